/*
 * Abstract base that stores the id string its subclasses expose through getId.
 */
package com.sellanix.youtube;

public abstract class YouTubeId
{
	public static String TAG = "com.sellanix.youtube.YouTubeId";

	protected String mId;

	public YouTubeId(String pId)
	{
		mId = pId;
	}

	public String getId()
	{
		return mId;
	}
}
