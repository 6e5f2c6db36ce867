/*
 * Reads the settings of a scrolling content layer from a "~" separated string. Each field is
 * optional, in a fixed order, and a missing field keeps its default. The delete and copy methods
 * act on the layer for each placement. transparentBackground decides whether they use the overlay
 * path or the layer path.
 */
package com.sellanix.actions;

import com.sellanix.gp.GPDocument;

public class contentScrollerAction extends GPTabletAction {
	// page controller type
	public final static int ePageControlNone = 0;
	/**
	 * Positions for the page control, stored in pageControlType.
	 */
	public final static int ePageControlAbove = 1;
	public final static int ePageControlBelow = 2;
	public final static int ePageControlTop = 3;
	public final static int ePageControlMiddle = 4;
	public final static int ePageControlBottom = 5;
	public final static int ePageControlLeft = 6;
	public final static int ePageControlRight = 7;
	public final static int ePageControlLeftInside = 8;
	public final static int ePageControlRightInside = 9;

	
	/**
	 * Caption position codes, starting at 1.
	 */
	public final static int eCaptionTop = 1;
	public final static int eCaptionBottom = 2;
	public final static int eCaptionCenter = 3;

	public static final long serialVersionUID = 1L;
	public static String TAG = "com.sellanix.actions.contentscrollerAction";
	
	/**
	 * Orientation codes for scrollOrientation. They are static but not final.
	 */
	public static int eScrollHoriz = 1;
	public static int eScrollVert = 2;
	public static int eScrollBoth = 3;
	
	public int scrollOrientation;
	public boolean continousScrolling;
	public boolean hideWhenOtherLayersActive;
	public boolean pinchPanZoom;
	public int pageControlType;
	public boolean transparentBackground;
	public boolean invertScrollPosition;
	/**
	 * Stays null unless a second field is given, and it is passed to GPDocument as is.
	 */
	public String layerName;
	public boolean loopContent;
	public boolean hideScrollBars;
	public boolean sizeProportionally;
	
	
	//parent wrapper
	public int parentID;
	
	
	/**
	 * Leaves every field at its Java default, so parentID and scrollOrientation are 0 and
	 * layerName is null.
	 */
	public contentScrollerAction() {
		super();
	}
	
	public contentScrollerAction(String theData) {
		parentID = -1;
		scrollOrientation = eScrollHoriz;
		continousScrolling = false;
		metadata = theData;
		hideWhenOtherLayersActive = false;
		pinchPanZoom = false;
		pageControlType = ePageControlNone;
		transparentBackground = false;
		invertScrollPosition = false;
		loopContent = false;
		hideScrollBars = false;
		sizeProportionally = false;
		// For example, "5~Gallery~2~1" gives parentID 5, layer "Gallery", vertical scrolling and
		// continuous scrolling.
		if(theData.length() > 0){
			String [] chunks = theData.split("~");
			if(chunks.length > 0){
				// parseInt throws on text that is not a number, and this also applies to the
				// orientation and page control fields.
				parentID = Integer.parseInt(chunks[0]);
			}
			if(chunks.length > 1){
				layerName = chunks[1];
			}
			if(chunks.length > 2){
				// Taken as given, with no check against the eScroll codes.
				scrollOrientation = Integer.parseInt(chunks[2]);
			}
			if(chunks.length > 3){
				continousScrolling = chunks[3].equals("1");
			}
			if(chunks.length > 4){
				hideWhenOtherLayersActive = chunks[4].equals("1");
			}
			if(chunks.length > 5){
				pinchPanZoom = chunks[5].equals("1");
			}
			if(chunks.length > 6){
				pageControlType = Integer.parseInt(chunks[6]);
			}
			if(chunks.length > 7){
				transparentBackground = chunks[7].equals("1");
			}
			if(chunks.length > 8){
				invertScrollPosition = chunks[8].equals("1");
			}
			if(chunks.length > 9){
				loopContent = chunks[9].equals("1");
			}
			if(chunks.length > 10){
				hideScrollBars = chunks[10].equals("1");
			}
			if(chunks.length > 11){
				sizeProportionally = chunks[11].equals("1");
			}
		}
	}
	
	public void deleteContent(GPDocument theDoc){
		for (GPTabletActionPlacement pl : tabletActionPlacementList) {
			// Transparent layers are stored as overlay paths. Others use the layer path, with null
			// as the last argument.
			if(transparentBackground){
				theDoc.deleteOverlayPath(pl.segment, pl.isLandscape,layerName);	
			}else{
				theDoc.deleteLayerPath(pl.segment, pl.isLandscape,layerName,null);
			}
		}
	}
	
	/**
	 * Uses the same overlay or layer choice as deleteContent.
	 */
	public void makeCopyContentToScrapbook(GPDocument theDoc) {
		for (GPTabletActionPlacement pl : tabletActionPlacementList) {
			if(transparentBackground){
				theDoc.makeCopyOverlayPath(pl.segment, pl.isLandscape,layerName);	
			}else{
				theDoc.makeCopyLayerPath(pl.segment, pl.isLandscape,layerName,null);
			}
		}
	}			

}
