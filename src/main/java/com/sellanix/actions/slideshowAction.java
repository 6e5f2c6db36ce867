/*
 * Builds a slideshow's display settings from a tilde-separated string whose slot indexes are the
 * private f-constants. It builds a picture list from a pipe-separated media string and stamps each
 * picture with the publication and issue IDs. The constructor sets defaults, overwrites one field
 * per slot present, then builds the list. The remaining methods walk that list to download, size,
 * delete or copy the pictures. Download, delete and copy skip any entry whose runtime class is not
 * exactly GPPicture, while size counts every entry.
 */
package com.sellanix.actions;

import android.util.Log;
import Helpers.Helper;

import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.gp.GPPicture;

import java.util.ArrayList;

public class slideshowAction extends GPTabletAction 
{
	private static final long serialVersionUID = 1L;
	public static String TAG = "com.sellanix.actions.slideshowAction";
	// Format is "Attribute name_Slot number"
	
	private final static int fParentActionID_0 = 0;
	private final static int fSlideShowBasketID_1 = 1;
	private final static int fTapForFullScreen_2 = 2;
	private final static int fChangeImage_3 = 3;
	private final static int fChangeImageInterval_4 = 4;
	private final static int fPanImage_5 = 5;
	private final static int fPanZoomSpeed_6 = 6;
	private final static int fSwipeOrientation_7 = 7;
	private final static int fContinuousScrolling_8 = 8;
	private final static int fCaptionFontSize_9 = 9;
	private final static int fCaptionBackgroundOpacity_10 = 10;
	private final static int fUnused3_11 = 11;
	private final static int fZoomImage_12 = 12;
	private final static int fUnused4_13 = 13;
	private final static int fUnused5_14 = 14;
	private final static int fUnused6_15 = 15;
	private final static int fShowCaptions_16 = 16;
	private final static int fCaptionFontName_17 = 17;
	private final static int fCaptionTextColour_18 = 18;
	private final static int fCaptionBackgroundColour_19 = 19;
	private final static int fCaptionPosition_20 = 20;
	private final static int fHideWhenOtherLayersActive_21 = 21;
	private final static int fPageControlType_22 = 22;
	private final static int f360show_23 = 23;
	private final static int fStartSpinningImmediately_24 = 24;
	private final static int fStartSpinningOnce_25 = 25;

	/**
	 * Not assigned by the constructor; parsed caption colours go into captionTextColor and
	 * captionBgColor below.
	 */
	public int captionBgColour;
	public int captionTextColour;

	// Show captions
	public boolean showCaptions;  

	// Caption font name
	public String captionFontName ;

	// Caption font size
	public double captionFontSize;

	// caption text colour
	public int captionTextColor;

	// caption bg colour
	public int captionBgColor;

	// caption background opacity
	public double captionBgOpacity;

	// Caption position
	public int captionPosition;

	public boolean hideWhenOtherLayersActive;

	/**
	 * Values for pageControlType, read as a plain integer from slot 22 with no range check.
	 */
	public static final int ePageControlNone          = 0;
	public static final int ePageControlAbove         = 1;
	public static final int ePageControlBelow         = 2;
	public static final int ePageControlTop           = 3;
	public static final int ePageControlMiddle        = 4;
	public static final int ePageControlBottom        = 5;
	public static final int ePageControlLeft          = 6;
	public static final int ePageControlRight         = 7;
	public static final int ePageControlLeftInside 	  = 8;
	public static final int ePageControlRightInside   = 9;

	// Page control
	public int pageControlType ;

	/**
	 * Values for captionPosition from slot 20; the default is eCaptionBottom.
	 */
	public static final int eCaptionTop               = 1 ;
	public static final int eCaptionBottom            = 2 ;
	public static final int eCaptionCenter            = 3 ;

	public boolean threeSixtyDegree;
	public boolean startSpinningImmediately;
	public boolean startSpinningOnce;

	public int parentID = -1;
	public int basketID = -1;
	public boolean tapForFullScreen;  // switch
	public boolean panningOn = false; 
	public double scrollingSpeed ;
	public boolean scrollOrientation = false;
	public boolean continousScrolling = false;
	public boolean scrollingOn = false;
	public double secondsToChangeImage = 2000;

	public boolean changeImage = false;
	/**
	 * Filled from slots 11, 13, 14 and 15, so those slots must still parse as numbers when
	 * present.
	 */
	public double fUnused3;
	public double fUnused4;
	public double fUnused5;
	public double fUnused6;
 
	public String pubID;
	public String issueID;
	public ArrayList<GPPicture> pictureList;

	/**
	 * pubID and issueID are kept as strings but must parse as integers whenever mediaList has
	 * records, since each picture receives them as ints.
	 */
	public slideshowAction(String theData, String mediaList, String pubID, String issueID)
	{
		super();
		this.pubID = pubID;
		this.issueID = issueID;
		pictureList = new ArrayList<GPPicture>();
		showCaptions  = false;
		captionFontName  = "Helvetica-Bold";
		captionFontSize  = 10;
		captionTextColor  = 16777215;
		captionBgColor  = 0;
		captionBgOpacity  = 75;
		captionPosition  = eCaptionBottom;
		hideWhenOtherLayersActive = false;
		pageControlType = ePageControlNone;
		threeSixtyDegree = false;
		startSpinningImmediately = false;
		startSpinningOnce = false;
		this.metadata = theData;

		// The first slot is parsed unguarded, so theData must start with an integer field. A
		// shorter string leaves later fields at their defaults; for example, "3~12" sets only
		// parentID 3 and basketID 12.
		String[] chunks = theData.split("~");
		if (chunks.length > 0)	parentID = Integer.parseInt(chunks[fParentActionID_0]);
		if (chunks.length > 1)	basketID = Integer.parseInt(chunks[fSlideShowBasketID_1]);
		if (chunks.length > 2)	tapForFullScreen = chunks[fTapForFullScreen_2].equals("1");
		// Flags are true only for the exact text "1".
		if (chunks.length > 3)  changeImage = chunks[fChangeImage_3].equals("1");
		if (chunks.length > 4)  secondsToChangeImage = Double.parseDouble(chunks[fChangeImageInterval_4]);
		if (chunks.length > 5)	panningOn = chunks[fPanImage_5].equals("1");
		if (chunks.length > 6)	scrollingSpeed = Double.parseDouble(chunks[fPanZoomSpeed_6]);
		if (chunks.length > 7)	scrollOrientation = chunks[fSwipeOrientation_7].equals("1");
		if (chunks.length > 8)	continousScrolling = chunks[fContinuousScrolling_8].equals("1");
		if (chunks.length > 9)	captionFontSize = Double.parseDouble(chunks[fCaptionFontSize_9]);
		if (chunks.length > 10) captionBgOpacity = Double.parseDouble(chunks[fCaptionBackgroundOpacity_10]);
		if (chunks.length > 11) fUnused3 = Double.parseDouble(chunks[fUnused3_11]);
		// scrollingOn is taken from slot 12, the slot named fZoomImage_12.
		if (chunks.length > 12) scrollingOn = chunks[fZoomImage_12].equals("1");
		if (chunks.length > 13) fUnused4 = Double.parseDouble(chunks[fUnused4_13]);
		if (chunks.length > 14) fUnused5 = Double.parseDouble(chunks[fUnused5_14]);
		if (chunks.length > 15) fUnused6 = Double.parseDouble(chunks[fUnused6_15]);
		if (chunks.length > 16) showCaptions = chunks[fShowCaptions_16].equals("1");
		if (chunks.length > 17) captionFontName = chunks[fCaptionFontName_17];
		if (chunks.length > 18) captionTextColor = Integer.parseInt(chunks[fCaptionTextColour_18]);
		if (chunks.length > 19) captionBgColor = Integer.parseInt(chunks[fCaptionBackgroundColour_19]);
		if (chunks.length > 20) captionPosition = Integer.parseInt(chunks[fCaptionPosition_20]);
		if (chunks.length > 21) hideWhenOtherLayersActive = chunks[fHideWhenOtherLayersActive_21].equals("1");
		if (chunks.length > 22) pageControlType = Integer.parseInt(chunks[fPageControlType_22]);
		// A font size of 0 parsed from slot 9 becomes 14. When slot 9 is absent, the default of 10
		// is kept.
		if (captionFontSize == 0) captionFontSize = 14;
		if (chunks.length > 23) threeSixtyDegree = chunks[f360show_23].equals("1");
		if (chunks.length > 24) startSpinningImmediately = chunks[fStartSpinningImmediately_24].equals("1");
		if (chunks.length > 25) startSpinningOnce = chunks[fStartSpinningOnce_25].equals("1");
		if (mediaList != null && mediaList.length() > 0)
		{
			// The pipe is escaped because split takes a regular expression, and each record is
			// handed whole to GPPicture to parse. A null or empty mediaList leaves the list empty.
			String[] picRecords = mediaList.split("\\|");
			for (int i = 0; i < picRecords.length; i++)
			{
				
				GPPicture pic = new GPPicture(picRecords[i]);
				pic.pubID = Integer.parseInt(this.pubID);
		    	pic.issueID =Integer.parseInt(this.issueID);
				pictureList.add(pic);
			}
		}

	}

	/**
	 * Passes the URL formatter and pictureBasePath to each picture's downloadImages. An empty list
	 * returns at once, and entries of any subclass are logged at debug level and skipped.
	 */
	public void downLoadPicture(IBaseURLFormatter urlFormatter, String pictureBasePath)
	{
		if(pictureList == null || pictureList.size() < 1)
			return;

		for(GPPicture thePic: pictureList)
		{
			if (thePic.getClass() != GPPicture.class)
			{
				Helper.oppLog(Log.DEBUG,TAG,"Found non Picture Class in Slideshow picture list");
				continue;
			}
			thePic.downloadImages(urlFormatter, pictureBasePath);
		}
	}

	/**
	 * Returns the sum of each picture's reported size under pictureBasePath, or 0 for an empty
	 * list. Unlike the other loops, it applies no class check.
	 */
	public double getSize(String pictureBasePath)
	{
		double size = 0;
		if(pictureList == null || pictureList.size() < 1)
			return size;

		for(GPPicture thePic: pictureList)
		{
			size += thePic.getSize(pictureBasePath);
		}
		
		return size;
	}


	/**
	 * Calls delete with pictureBasePath on each exact GPPicture, logging and skipping other
	 * classes.
	 */
	public void deletePicture(String pictureBasePath)
	{
		if(pictureList == null || pictureList.size() < 1)
			return;

		for(GPPicture thePic: pictureList)
		{
			if (thePic.getClass() != GPPicture.class)
			{
				Helper.oppLog(Log.DEBUG,TAG,"Found non Picture Class in Slideshow picture list");
				continue;
			}
			thePic.delete(pictureBasePath);
		}
	}

	/**
	 * Copies each exact GPPicture to the scrapbook with the same skip-and-log rule; no path is
	 * passed here.
	 */
	public void makeCopyPictureToScrapbook()
	{
		if(pictureList == null || pictureList.size() < 1)
			return;

		for(GPPicture thePic: pictureList)
		{
			if (thePic.getClass() != GPPicture.class)
			{
				Helper.oppLog(Log.DEBUG,TAG,"Found non Picture Class in Slideshow picture list");
				continue;
			}
			thePic.makeCopyToScrapbook();
		}
	}
}
