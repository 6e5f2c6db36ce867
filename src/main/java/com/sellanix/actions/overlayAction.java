/*
 * Holds the settings of an overlay layer, parsed from a tilde-separated string in which each slot
 * index is named by an f-constant. It also lets a document copy or delete that layer's content for
 * each placement. The constructor first sets each value to a default, then overwrites one field
 * per slot present, so a shorter string leaves the later fields at their defaults. The two content
 * methods walk the inherited placement list and pass each segment and orientation, plus
 * contentLayer, to the document.
 */
package com.sellanix.actions;

import com.sellanix.gp.GPDocument;

public class overlayAction extends GPTabletAction 
{
	private static final long serialVersionUID = 1L;
	public static String TAG = "com.sellanix.actions.overlayAction";
	public int getParentID() {
		return parentID;
	}
	public void setParentID(int parentID) {
		this.parentID = parentID;
	}
	
	/**
	 * Codes for the transition direction; transitionDirection is read as a plain integer from slot
	 * 8 with no range check.
	 */
	public static final int eNoTransition                      = 0;
	public static final int eTransitionFromTop                 = 1;
	public static final int eTransitionFromBottom              = 2;
	public static final int eTransitionFromLeft                = 3;
	public static final int eTransitionFromRight               = 4;
	public static final int eTransitionFromTopLeft             = 5;
	public static final int eTransitionFromTopRight            = 6;
	public static final int eTransitionFromBottomLeft          = 7;
	public static final int eTransitionFromBottomRight         = 8;
	public static final int eTransitionZoomToInfinity          = 9;
	public static final int eTransitionZoomFromInfinity        = 10;
	public static final int eTransitionZoomFromPoint           = 11;
	public static final int eTransitionZoomToPoint             = 12;
	public static final int eTransitionZoomFromInfinityToPoint = 13;
	public static final int eTransitionZoomFromPointToInfinity = 14;

	// properties

	public int parentID;
	// Format is "Attribute name_Slot number"
	public final static int fParentActionID_0 = 0;
	/**
	 * Each constant is a slot index into the split data string; slot 0 holds the parent action ID.
	 */
	public final static int fContentLayer_1 = 1;

	public final static int fAlpha_2 = 2;
	public final static int fFadeIn_3 = 3;
	public final static int fFadeDuration_4 = 4;
	public final static int fTransition_5 = 5;
	public final static int fTransitionDuration_6 = 6;
	public final static int fTransitionDelay_7 = 7;
	public final static int fTransitionDirection_8 = 8;
	public final static int fBounce_9 = 9;
	public final static int fPlayOnlyOnce_10 = 10;
	public final static int fHiddenWhenPopupActive_11 = 11;
	public final static int fTransparentBackground_12 = 12;
	public final static int fPlayImmediately_13 = 13;
	public final static int fActivationGroup_14 = 14;
	public final static int fFadeOut_15 = 15;
	public final static int fFadeOutAfterThisTime_16 = 16;
	public final static int fFadeOutDuration_17 = 17;
	public final static int fFadeInAfterThisTime_18 = 18;
	public final static int fshakeToActivate_19 = 19;
	public final static int fnumShakes_20 = 20;
	public final static int fjpegContent_21 = 21;
	// Values

	public double alpha;
	public boolean transparentBackground;
	public boolean hideWhenOtherLayersActive;
	public boolean fadeIn;
	public double fadeDuration;
	public boolean fadeOut;
	public double fadeOutAfterThisTime;
	public double fadeOutDuration;
	public boolean transition;
	public double transitionDuration;
	public double transitionDelay;
	public int transitionDirection;
	public boolean bounce;
	public boolean playOnce;
	public boolean playImmediately;
	/**
	 * Not read from the data string; the constructor starts it at false.
	 */
	public boolean hasPlayed;
	public String contentLayer;
	public String activationGroup;
	public boolean shakeToActivate;
	public int numShakes;
    public boolean jpegContent;

	public overlayAction(String theData) 
	{
		super();
		parentID = -1;
		alpha = 1;
		transparentBackground = false;
		// Keeps the raw string in the inherited metadata field.
		metadata = theData;
		hideWhenOtherLayersActive = false;
		fadeIn = false;
		fadeDuration = 1;
		fadeOut = false;
		fadeOutAfterThisTime = 0;
		fadeOutDuration = 0;
		transition = false;
		transitionDuration = 0;
		transitionDelay = 0;
		transitionDirection = 0;
		bounce = false;
		playOnce = false;
		playImmediately = false;
		hasPlayed = false;
		contentLayer = "";
		activationGroup = "";
		shakeToActivate = false;
		numShakes = 0;
        jpegContent = false;

		// Splitting a non-empty string yields at least one element, so theData must start with a
		// numeric field or parsing the parent ID throws NumberFormatException. Example:
		// "5~layerA~0.5~1" gives parentID 5, contentLayer "layerA", alpha 0.5 and fadeIn true, and
		// leaves fadeDuration at 1.
		String[] chunks = theData.split("~");
		if (chunks.length > 0)	parentID = Integer.valueOf(chunks[0]);
		if (chunks.length > 1)	contentLayer = chunks[fContentLayer_1];
		if (chunks.length > 2)	alpha = Double.valueOf(chunks[fAlpha_2]);
		// Flag slots count as true only when they equal "1" exactly; any other text, such as
		// "true", gives false.
		if (chunks.length > 3)	fadeIn = chunks[fFadeIn_3].equals("1");
		if (chunks.length > 4)	fadeDuration = Double.valueOf(chunks[fFadeDuration_4]);
		if (chunks.length > 5)	transition = chunks[fTransition_5].equals("1");
		if (chunks.length > 6)	transitionDuration = Double.valueOf(chunks[fTransitionDuration_6]);
		if (chunks.length > 7)	transitionDelay = Double.valueOf(chunks[fTransitionDelay_7]);
		if (chunks.length > 8)	transitionDirection = Integer.valueOf(chunks[fTransitionDirection_8]);
		if (chunks.length > 9)	bounce = chunks[fBounce_9].equals("1");
		if (chunks.length > 10) playOnce = chunks[fPlayOnlyOnce_10].equals("1");
		if (chunks.length > 11) hideWhenOtherLayersActive = chunks[fHiddenWhenPopupActive_11].equals("1");
		if (chunks.length > 12) transparentBackground = chunks[fTransparentBackground_12].equals("1");
		if (chunks.length > 13) playImmediately = chunks[fPlayImmediately_13].equals("1");
		if (chunks.length > 14) activationGroup = chunks[fActivationGroup_14];
		if (chunks.length > 15) fadeOut = chunks[fFadeOut_15].equals("1");
		if (chunks.length > 16) fadeOutAfterThisTime = Double.valueOf(chunks[fFadeOutAfterThisTime_16]);
		if (chunks.length > 17) fadeOutDuration = Double.valueOf(chunks[fFadeOutDuration_17]);
		// Assigns a field declared at the end of the class. It has no explicit default, so it
		// stays 0.0 when this slot is absent.
		if (chunks.length > 18) fadeInAfterThisTime = Double.valueOf(chunks[fFadeInAfterThisTime_18]);
		if (chunks.length > 19) shakeToActivate = chunks[fshakeToActivate_19].equals("1");
		if (chunks.length > 20) numShakes = Integer.valueOf(chunks[fnumShakes_20]);
		if (chunks.length > 21) jpegContent = chunks[fjpegContent_21].equals("1");
	}
	
	
	/**
	 * Asks the document to delete the overlay path of contentLayer once per placement, keyed by
	 * that placement's segment and orientation. An empty placement list does nothing.
	 */
	public void deleteContent(GPDocument theDoc)
	{
		for (GPTabletActionPlacement pl : this.tabletActionPlacementList)
		{
			theDoc.deleteOverlayPath(pl.segment, pl.isLandscape, contentLayer);
		}
	}

	/**
	 * Same walk as deleteContent, but asks the document to copy each overlay path to the
	 * scrapbook.
	 */
	public void makeCopyContentToScrapbook(GPDocument theDoc)
	{
		for (GPTabletActionPlacement pl : this.tabletActionPlacementList)
		{
			theDoc.makeCopyOverlayPath(pl.segment, pl.isLandscape, contentLayer);
		}
	}
	
	
	public double fadeInAfterThisTime;

}
