/*
 * Parses a video action from a tilde-separated metadata string plus a pipe-separated media list,
 * producing the playback flags and one GPPicture for the video file. Positions are fixed:
 * parentID, video id, autoplay, full screen, force download, hide-when-others-active, repeat,
 * interaction, controls, fade, hide-when-finished, play-once, rotate, load-page-after. Each
 * position is optional. For example, "7~42~1~0" gives parentID 7, video 42, autoplay on and full
 * screen off.
 */
package com.sellanix.actions;

import com.sellanix.gp.GPPicture;

public class 											videoAction
				extends 								GPTabletAction
{
	public static final long 							serialVersionUID = 1L;
	
	//region Public Properties
	public int 											parentID = -1;
	public boolean 										hideWhenOtherLayersActive;
	
	public GPPicture 									theVideoFile;
	
	public boolean 										allowUserInteraction;
	public boolean 										fadeIn;
	public boolean 										showControls;
	public boolean 										repeat;
	public boolean 										hideWhenFinished;
	public boolean 										playOnlyOnce;
	public boolean 										hasPlayed;
	public boolean 										canRotateFullScreen;
	public boolean 										loadPageAfterVideo;
	public int 											fVideoID = 0;
	
	public String 										metadata;
	public String 										pubID;
	public String 										issueID;
	
	/**
	 * These three flags have no default set in the constructor and start false until their fields
	 * are present.
	 */
	public boolean 										isAutoPlay;
	public boolean 										isFullScreen;
	public boolean 										isForceDownload;
	//endregion
    
	//region Constants
	public static String 								TAG = "com.sellanix.actions.videoAction";
	//endregion
	
	public videoAction(
						String p_metadata,
						String p_mediaList,
						String p_pubID,
						String p_issueID
					) 
	{
		super();
		parentID = -1;
		
		pubID = p_pubID;
		issueID = p_issueID;
		
		metadata = p_metadata;
		hideWhenOtherLayersActive = false;
		
		showControls = true;
		repeat = false;
		allowUserInteraction = true;
		fadeIn = false;
		hideWhenFinished = false;
		playOnlyOnce = false;
		hasPlayed = false;
		canRotateFullScreen = false;
		loadPageAfterVideo = false;
		
		// Empty metadata skips all parsing, including the media list, so theVideoFile stays null.
		if(p_metadata.length() > 0)
		{
			String[] chunks = p_metadata.split("~");
            if(chunks.length > 0)
			{
				// A non-numeric id throws NumberFormatException out of the constructor.
				parentID = Integer.parseInt(chunks[0]);
			}
			if(chunks.length > 1)
			{
				fVideoID = Integer.parseInt(chunks[1]);
			}

            // [2] Indicates if video is autoplayed
            //
            if(chunks.length > 2)
            {
                isAutoPlay = chunks[2].equals("1");
            }

            // [3] Indicates if video should play full screen
            //
            if(chunks.length > 3)
            {
                isFullScreen = chunks[3].equals("1");
            }

            // [4] Should we download if the content is not there offline?
            //
            if(chunks.length > 4)
            {
                isForceDownload = chunks[4].equals("1");
            }

            // [5] Layer visibility behaviour
			if(chunks.length > 5)
			{
				hideWhenOtherLayersActive = chunks[5].equals("1");
			}
			if(chunks.length > 6)
			{
				repeat = chunks[6].equals("1");
			}
			if(chunks.length > 7)
			{
				allowUserInteraction = chunks[7].equals("1");
			}
			if(chunks.length > 8)
			{
				showControls = chunks[8].equals("1");
			}
			if(chunks.length > 9)
			{
				fadeIn = chunks[9].equals("1");
			}
			if(chunks.length > 10)
			{
				hideWhenFinished = chunks[10].equals("1");
			}
			if(chunks.length > 11)
			{
				playOnlyOnce = chunks[11].equals("1");
			}
			if(chunks.length > 12)
			{
				canRotateFullScreen = chunks[12].equals("1");
			}
			if(chunks.length > 13)
			{
				loadPageAfterVideo = chunks[13].equals("1");
			}
		
			if(p_mediaList != null && p_mediaList.length() > 0)
			{
				// The pipe is escaped because split takes a regular expression, in which a bare
				// "|" would match empty strings.
				String[] picRecords = p_mediaList.split("\\|");
				
				for (int i = 0; i < picRecords.length; i++)
				{
					GPPicture pic = new GPPicture(picRecords[i]);
					// pubID and issueID must be numeric strings, or Integer.valueOf throws. Both
					// are parsed again for every record.
					pic.pubID = Integer.valueOf(pubID);
					pic.issueID = Integer.valueOf(issueID);
					// Each record overwrites the previous one, so only the last entry in the list
					// is kept.
					theVideoFile = pic;
				}
			}
		}
	} 
}
