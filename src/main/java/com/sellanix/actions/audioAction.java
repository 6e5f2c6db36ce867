/*
 * Reads an audio action's settings from a "~" separated string and attaches an audio file built
 * from a "|" separated media list. The pub and issue ids are copied onto that file, and getSize
 * reports the file's size.
 */
package com.sellanix.actions;

import com.sellanix.gp.GPPicture;

public class audioAction extends GPTabletAction {

	private static final long serialVersionUID = 1L;
	public static final int eStartStop = 0;
	public static final int eVideoStyle = 1;
	public static final int fshakeToActivate_6 = 6;
	public static final int fnumShakes_7 = 7;
	public Integer audioID;
	public boolean playImmediately;
	public boolean playOnlyOnce;
	public boolean showControls;
	public int controlType;
	public GPPicture theAudioFile;
	public final Boolean YES = true;
	public final Boolean NO = false;
	public boolean hasPlayed;
	public boolean hideWhenOtherLayersActive;
	public boolean shakeToActivate;
	public int numShakes;
	
	
	//parent wrapper
	public int parentID = -1;

	public audioAction(String theData,String mediaList,int the_pubID,int the_issueID) {
		pubID = the_pubID;
		issueID = the_issueID;
		metadata = theData;
		playImmediately = NO;
		playOnlyOnce = NO;
		showControls = YES;
		controlType = eStartStop;
		hasPlayed = NO;
		hideWhenOtherLayersActive = NO;	
		
		// The first six fields are read only when all six are present: parent id, audio id, play
		// at once, play once, show controls and control type. "1" means true for the flags, and
		// text that is not a number throws NumberFormatException.
		if(theData.length() > 0){
			String [] chunks = theData.split("~");
			if(chunks.length >= 6){
				//parent wrapper
				parentID = Integer.valueOf(chunks[0]);
				
				audioID = Integer.valueOf(chunks[1]);
				playImmediately = Integer.valueOf(chunks[2]) == 1? YES : NO;
				playOnlyOnce = Integer.valueOf(chunks[3]) ==1? YES:NO;
				showControls = Integer.valueOf(chunks[4]) ==1?YES:NO;
				// Any control type other than 0 becomes eVideoStyle.
				controlType = Integer.valueOf(chunks[5]) == 0? eStartStop : eVideoStyle  ;
			}	
			// Optional seventh and eighth fields. For example, "3~12~1~0~1~0~1~4" turns shake to
			// activate on with 4 shakes.
			if(chunks.length > 6){
				shakeToActivate = chunks[6].equals("1");
			}		
			if(chunks.length > 7){
				
				numShakes = Integer.valueOf(chunks[7]);	
			}						
			
		}
		if(mediaList != null && mediaList.length() > 0){
			String [] pr = mediaList.split("\\|");
			// A GPPicture is built for each entry, but only the last one is kept as theAudioFile.
			for(int i = 0; i < pr.length;i++){
				GPPicture the_audio_file = new GPPicture(pr[i]);
				the_audio_file.pubID = pubID;
				the_audio_file.issueID = issueID;				
				theAudioFile = the_audio_file;
			}
		}
	}
	

	/**
	 * Returns 0 when no media list gave an audio file.
	 */
	public double getSize(String home_id){
	if (theAudioFile == null)
		return 0;
	else
		return theAudioFile.getSize(home_id);
	}	
	
}
