/*
 * Turns a tilde-separated string into jump settings: parent ID, target page, segment, an animate
 * flag, target document ID and a bookmark flag. Any field left out keeps its default.
 */
package com.sellanix.actions;

public class jumpAction extends GPTabletAction 
{
	public static final long serialVersionUID = 1L;
	public static String TAG = "com.sellanix.actions.jumpAction";
	public int parentID;
	public int jumpToPage;
	public int jumpToSegment;
	public boolean animate;			//default is true
	public boolean isBookmark;
	public int jumpToDocID;
	
	public jumpAction()
	{
		super();
	}
	
	public jumpAction(String theData)
	{
		super();
		
		parentID = -1;
		jumpToPage = 1;
		jumpToSegment = 1;
		animate = true;
		jumpToDocID = -1;
		if (theData.length()>0)
		{
			String[] chunks = theData.split("~");
			// Parent ID and page are set together only when two or more fields exist, so "7" alone
			// keeps parentID -1 and page 1.
			if (chunks.length > 1)
			{
				parentID = Integer.parseInt(chunks[0]);
				jumpToPage = Integer.parseInt(chunks[1]);
			}
			if (chunks.length > 2)
			{
				jumpToSegment = Integer.parseInt(chunks[2]);
			}
			if (chunks.length > 3)
			{
				animate = chunks[3].equals("1");
			}
			if (chunks.length > 4)
			{
				jumpToDocID = Integer.parseInt(chunks[4]);
			}
			if (chunks.length > 5)
			{
				isBookmark = chunks[5].equals("1");
			}
		}
	}
}
