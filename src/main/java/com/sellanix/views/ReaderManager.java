package com.sellanix.views;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.talmetec.GMGoogleAnalytics;
import com.sellanix.BaseGPApplication;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.animationAction;
import com.sellanix.actions.audioAction;
import com.sellanix.actions.contentScrollerAction;
import com.sellanix.actions.jumpAction;
import com.sellanix.actions.myRect;
import com.sellanix.actions.overlayAction;
import com.sellanix.actions.revealAction;
import com.sellanix.actions.slideshowAction;
import com.sellanix.actions.socialMediaAction;
import com.sellanix.actions.stackAction;
import com.sellanix.actions.urlAction;
import com.sellanix.actions.videoAction;
import com.sellanix.actions.widgetAction;
import com.sellanix.bookmark.ScrapbookData;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPagePosition;
import com.sellanix.gp.GPPagePositionList;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Holds the reading position in the loaded edition and the open layers, overlays and animation
 * paths of each segment, and routes taps and shakes to page actions.
 */
public class ReaderManager {
	
	public static String TAG = ReaderManager.class.getCanonicalName();
	
	/**
	 * These constants are compared against a close action's displayEffect to decide whether a
	 * close pops only the sublayer or closes every layer.
	 */
	public static int kCloseCurrentLayer = 0;
	public static int kCloseAllLayers = 1;

    public final static Boolean YES = true;
    public final static Boolean NO = false;

    public boolean addingScrapPage = false;

	// The edition currently loaded
	public GPEdition issue;
	
	// Page position lists for the edition can be regenerated as necessary
	public GPPagePositionList portraitPagePositions;
	public GPPagePositionList landscapePagePositions;

	// Tracks which page position list is currently active
	public GPPagePositionList currentPagePositions;

	// Pointer to the page being read
	public GPPagePosition currentDoc;

	// The current (1-based) page number
	public int currentPage;
	
	// The total number of pages in the edition
	public int numPages;
	
	// The current (1-based) segment number
	public int currentSegment;
	
	// The previous page number (used by jumpActions)
	public int previousPage;
	
	// The previous segment number (used by jumpActions)
	public int previousSegment;
	
	// Whether or not we are jumping to the segment using an animated scroll
	public boolean animateScroll;
	
	// segment to scroll to, -1 if done
	public int scrollToSegment;
	
	// The transition to use between page "segments"
	public int segmentDisplayEffect;
	
	// The bookmark name for a jump action that references a bookmark
	public String jumpActionbookmarkDesc;
	

		
	public void rebuildPagePositionLists()
	{
		// The orientation is captured before the lists are touched. It compares references, so
		// when currentPagePositions is null it only counts as portrait if portraitPagePositions is
		// also null. Only lists that are null get rebuilt, so a list must be set to null first to
		// regenerate it.
		Boolean isPortrait = (portraitPagePositions == currentPagePositions);

		if (portraitPagePositions == null)
		{
			portraitPagePositions = GPPagePositionList.initWithInterfaceOrientation(Configuration.ORIENTATION_PORTRAIT, issue);
		}

		if (landscapePagePositions == null)
		{
			landscapePagePositions = GPPagePositionList.initWithInterfaceOrientation(Configuration.ORIENTATION_LANDSCAPE, issue);
		}

		currentPagePositions = (isPortrait) ? portraitPagePositions : landscapePagePositions;
	}
	
	// Active layer and sub layer for each segment
	private Hashtable<Integer, stackAction> segmentLayers = new Hashtable<Integer, stackAction>();
	private Hashtable<Integer, stackAction> segmentSubLayers = new Hashtable<Integer, stackAction>();
	
	// Protected structures to handle overlay actions
	private Hashtable<Integer, ArrayList<overlayAction>> segmentOverlays = new Hashtable<Integer, ArrayList<overlayAction>>();

	// Active animation paths on each segment
	private Hashtable<Integer, ArrayList<animationAction>> segmentAnimations = new Hashtable<Integer, ArrayList<animationAction>>();
	
	public Boolean havePinchPages()
	{
	    return currentPagePositions.pinchPageCount > 0;
	}

	public void loadIssue(GPEdition theIssue)
	{
		try {
			issue = theIssue;
			
			currentPage = 1;
			currentSegment = 1;
			scrollToSegment = -1;
			previousPage = -1;
			previousSegment = -1;
			segmentDisplayEffect = 0;
		    addingScrapPage = false;

			portraitPagePositions = GPPagePositionList.initWithInterfaceOrientation(Configuration.ORIENTATION_PORTRAIT, issue);
			landscapePagePositions = GPPagePositionList.initWithInterfaceOrientation(Configuration.ORIENTATION_LANDSCAPE, issue);
			currentPagePositions = portraitPagePositions;
			// currentPage starts at 1, so the first page position is index 0.
			currentDoc = currentPagePositions.pagePositionAtIndex(currentPage - 1);
			
			// The page count comes from the portrait list only.
			numPages = portraitPagePositions.pagePositions.size();
		    resetSegmentLayers();
			resetSegmentOverlays();
			resetSegmentAnimationPaths();
		    resetPlayOnceActions();
		} catch (Exception e) {
		    // Exceptions are logged and swallowed, so fields assigned before a failure keep their
		    // new values.
		    Helper.oppLog(Log.ERROR, TAG, e.getMessage());
		}
	}
	
	public void refreshCurrentDoc()
	{
		// Looks up by the 1-based currentPage against the currently active orientation list.
		currentDoc = currentPagePositions.allPositions().get(currentPage - 1);
	}
	
	public void resetSegmentLayers() {
		segmentLayers.clear();
		segmentSubLayers.clear();
	}
	
	public void resetSegmentOverlays() {
		segmentOverlays.clear();
	}
	
	public void resetSegmentAnimationPaths() {
		segmentAnimations.clear();
	}
	
	// Keep track of active overlays (and their state)
	public ArrayList<overlayAction> findActiveOverlaysForSegment(int segNo)
	{
		// Returns the stored list itself, or null when the segment has none, so callers must check
		// for null. Changing the returned list changes the active state.
		ArrayList<overlayAction> ret = null;
		
		if (segmentOverlays != null && segmentOverlays.size() > 0) {
			ret = segmentOverlays.get(segNo);
		}
		
		return ret;
	}
	
	// Keep track of active animationPaths (and their state)
	public ArrayList<animationAction> findActiveAnimationPathsForSegment(int segNo)
	{
		// Returns the stored list itself, or null when nothing is active on the segment.
		ArrayList<animationAction> ret = null;
			
		if (segmentAnimations != null && segmentAnimations.size() > 0) {
			ret = segmentAnimations.get(segNo);
		}
			
		return ret;
	}
	
	// Mark all the videoActions, overlayActions, etc as having not played
	private void resetPlayOnceActions() {
		// Uses an exact class match, so subclasses of these actions keep their played flags. Every
		// document in the issue is reset, not only the current page.
		if (issue != null) {
			for (GPDocument walkdoc : issue.documentList) {
				for (GPTabletAction ta : walkdoc.tabletActionList) {
					if (ta.getClass() == videoAction.class) {
						videoAction va = (videoAction)ta;
						va.hasPlayed = NO.booleanValue();
					}
					if (ta.getClass() == audioAction.class) {
						audioAction va = (audioAction)ta;
						va.hasPlayed = NO.booleanValue();
					}
					if (ta.getClass() == overlayAction.class) {
						overlayAction oa = (overlayAction)ta;
						oa.hasPlayed = NO.booleanValue();
					}
					if (ta.getClass() == animationAction.class) {
						animationAction oa = (animationAction)ta;
						oa.hasPlayed = NO.booleanValue();
					}
				}
			}
		}
	}
	
	/**
	 * An empty list is dropped from the map, so a lookup for that segment returns null rather than
	 * an empty list.
	 */
	public void removeOverlayFromSegment(overlayAction action, int segNo) {
		ArrayList<overlayAction> overlayArray = findActiveOverlaysForSegment(segNo);
		if (overlayArray != null) {
			overlayArray.remove(action);
			if (overlayArray.size() == 0) {
			segmentOverlays.remove(segNo);
			}
		}
	}
	
	public void removeAnimationPathFromSegment(animationAction action, int segNo) {
		ArrayList<animationAction> animationArray = findActiveAnimationPathsForSegment(segNo);
		if (animationArray != null) {
			animationArray.remove(action);
			if (animationArray.size() == 0) {
				segmentAnimations.remove(segNo);
			}
		}
	}
	
	/**
	 * If the overlay belongs to a non-empty activationGroup, every active overlay in the same
	 * group (compared case-insensitively) is removed first, so at most one overlay per group stays
	 * active. A freshly created list is empty, so it needs no such check. The contains test keeps
	 * an overlay from being listed twice.
	 */
	public void addOverlayToSegment(overlayAction action, int segNo) {
		ArrayList<overlayAction> overlayArray = findActiveOverlaysForSegment(segNo);
		if (overlayArray == null) {
			overlayArray = new ArrayList<overlayAction>();
			segmentOverlays.put(segNo, overlayArray);
		}
		else {
			// See if this overlay is a member of an activationGroup
			if (action.activationGroup != null && action.activationGroup.length() > 0) {
				// Build a temporary array so we do not modify the current array we are walking
				ArrayList<overlayAction> expireArray = new ArrayList<overlayAction>();
				// See if any of the current actions are in the same group
				for (overlayAction walkOverlay : overlayArray) {
					if (walkOverlay.activationGroup != null && walkOverlay.activationGroup.length() != 0) {
						// If same group then remove it
						if (walkOverlay.activationGroup.equalsIgnoreCase(action.activationGroup)) {
							expireArray.add(walkOverlay);
						}
					}
				}
				// Turn off all the overlays in the same group
				for (overlayAction walkOverlay : expireArray) {
					overlayArray.remove(walkOverlay);
				}
			}
		}
		if (!overlayArray.contains(action)) {
			overlayArray.add(action);
		}
	}
	
	/**
	 * Uses the same activationGroup rule as addOverlayToSegment: adding a grouped path removes any
	 * active path in that group, and duplicates are never added.
	 */
	public void addAnimationPathToSegment(animationAction action, int segNo) {
		ArrayList<animationAction> animationArray = findActiveAnimationPathsForSegment(segNo);
		if (animationArray == null) {
			animationArray = new ArrayList<animationAction>();
			segmentAnimations.put(segNo, animationArray);
		}
		else {
			// See if this animation path is a member of an activationGroup
			if (action.activationGroup != null && action.activationGroup.length() > 0) {
				// Build a temporary array so we do not modify the current array we are walking
				ArrayList<animationAction> expireArray = new ArrayList<animationAction>();
				// See if any of the current actions are in the same group
				for (animationAction walkAnim : animationArray) {
					if (walkAnim.activationGroup != null && walkAnim.activationGroup.length() != 0) {
						// If same group then remove
						if (walkAnim.activationGroup.equalsIgnoreCase(action.activationGroup)) {
							expireArray.add(walkAnim);
						}
					}
				}
				// Turn off all the animation paths in the same group
				for (animationAction walkAnim : expireArray) {
					animationArray.remove(walkAnim);
				}
			}
		}
		if (!animationArray.contains(action)) {
			animationArray.add(action);
		}
	}
	
	// Methods for views to query
	public stackAction findCurrentActionForSegment(int segNo, Boolean isSubSeg)
	{
		// Returns null when no layer of that kind is open on the segment.
		stackAction ret = null;
		
		if (isSubSeg) {
			if (segmentSubLayers != null && segmentSubLayers.size() > 0) {
				ret = segmentSubLayers.get(segNo);
			}
		}
		else {
			if (segmentLayers != null && segmentLayers.size() > 0) {
				ret = segmentLayers.get(segNo);
			}
		}
		
		return ret;
	}

	/**
	 * Passing null closes the main layer or sublayer of the segment. Any other value replaces what
	 * was open.
	 */
	public void setCurrentActionForSegment(stackAction action, int segNo, Boolean isSubSeg)
	{
		if (action == null) {
			if (isSubSeg) {
				if (segmentSubLayers != null) {
					segmentSubLayers.remove(segNo);
				}
			}
			else {
				if (segmentLayers != null) {
					segmentLayers.remove(segNo);
				}
			}
		}
		else {
			if (isSubSeg) {
				if (segmentSubLayers == null) {
					Hashtable<Integer, stackAction> segSubLayers = new Hashtable<Integer, stackAction>();
					segmentSubLayers = segSubLayers;
				}
				segmentSubLayers.put(segNo, action);
			}
			else {
				if (segmentLayers == null) {
					Hashtable<Integer, stackAction> segLayers = new Hashtable<Integer, stackAction>();
					segmentLayers = segLayers;
				}
				segmentLayers.put(segNo, action);
			}
		}
	}

	public int getPageType(Boolean landscape, int segment, int pageIndex)
	{
		// Defaults to type 1 when the index is out of range or the position has no left document.
		// pageIndex is 1-based.
		int type = 1;
		int idx = pageIndex-1;
		if ((idx >= 0) && (idx < currentPagePositions.count()) ) {
			GPPagePosition pp = currentPagePositions.pagePositionAtIndex(idx);
			GPDocument doc = pp.l_document;
			if (doc != null) {
                type = doc.docType;
			}
		}
		return type; 
	}
	
	/**
	 * An open layer placed on this segment takes priority, and its path is returned without
	 * checking that the file exists. If a layer is open but not placed here, the segment file path
	 * is used. With no layer open, the Android-specific image is used when it exists and is not
	 * empty; otherwise the same segment file path is the fallback.
	 */
	public String getPageImagePath(Boolean landscape, int segment, boolean wantHiRes)
	{
		String androidPath = null;

		if (currentDoc != null)
		{
			// Use the active layer's image if it is placed on this segment
			stackAction currLayer = findCurrentActionForSegment(segment, NO);
			
			if (currLayer != null)
			{
				if (currLayer.isPlacedOn(segment, landscape))
				{
					stackAction currSubLayer = findCurrentActionForSegment(segment, YES);
					
					if ((currSubLayer != null) && (currSubLayer.isPlacedOn(segment, landscape)))
					{
						androidPath = currentDoc.l_document.getLayerPathStr(segment, landscape, wantHiRes, currLayer.layerName, currSubLayer.layerName, YES, NO);
					}
					else
					{
						androidPath = currentDoc.l_document.getLayerPathStr(segment, landscape, wantHiRes, currLayer.layerName, null, YES, NO);
					}
					return androidPath;
				}
			}
			else {
				androidPath = issue.getIssueFolder() + "/" + currentDoc.l_document.getSegmentAndroidPath(segment, landscape, wantHiRes);
				if (FileUtilities.fileExistsAndIsNotZeroBytes(androidPath, YES)) {
					return androidPath;
				}
			}
			androidPath = issue.getIssueFolder() + "/" + currentDoc.l_document.getSegmentFilePath(segment, landscape, wantHiRes);
		}
		return androidPath;
	}
	
	/**
	 * Returns null when there is no current page or no action list, and an empty list when nothing
	 * matches. Classes must match exactly.
	 */
	public ArrayList<GPTabletAction> getSlideShowsURLSAndVideos()
	{
		ArrayList<GPTabletAction> retList = null;

		if (currentDoc != null)
		{
			if ((currentDoc.l_document.getTabletActionList() != null))
			{
				retList = new ArrayList<GPTabletAction>();
				for (GPTabletAction ta : currentDoc.l_document.getTabletActionList())
				{
					if (ta.getClass().equals(slideshowAction.class))
					{
						retList.add(ta);
					}
					else if (ta.getClass().equals(contentScrollerAction.class))
					{
						retList.add(ta);
					}
					else if (ta.getClass().equals(videoAction.class))
					{
						retList.add(ta);
					}
					else if (ta.getClass().equals(audioAction.class))
					{
						retList.add(ta);
					}
					else if (ta.getClass().equals(urlAction.class))
					{
						urlAction ua = (urlAction)ta;
						// Browser and full-screen URLs are left out because checkUrlAction opens
						// those on tap.
						if (ua.openStyle != urlAction.URLACTION_OPEN_IN_BROWSER_WHEN_TAPPED &&
								ua.openStyle != urlAction.URLACTION_OPEN_FULL_SCREEN_WHEN_TAPPED)
						{
							// browser and fullscreeen handled by urlAction
							// otherwise the view controller handles the url
							retList.add(ta);
						}
					}
					else if (ta.getClass().equals(widgetAction.class))
					{
						widgetAction wa = (widgetAction)ta;
						retList.add(wa);
					}
					else if (ta.getClass().equals(revealAction.class))
					{
						revealAction wa = (revealAction)ta;
						retList.add(wa);
					}
					else if (ta.getClass().equals(animationAction.class))
					{
						animationAction wa = (animationAction)ta;
						retList.add(wa);
					}
				}
			}
		}

		return retList;
	}

	
	public Boolean goUp()
	{
		if (currentSegment == 1)
			return NO;

		// currentSegment never drops below 1.
		currentSegment--;
		return YES;
	}
	
	public Boolean goDown()
	{
		// If we are not on the last segment increm segment
		if (currentSegment == (currentPagePositions.allPositions().get(currentPage - 1)).l_document.getNumSegments()) {
			return NO;
		}
		
		currentSegment++;
		return YES;
	}

	public Boolean goLeft()
	{
		if (currentPage == 1)
			return NO;

		currentSegment = 1;
		currentPage--;
		currentDoc = currentPagePositions.allPositions().get(currentPage - 1);
	    // Layers, overlays and animation paths are keyed by segment within a page, so they are all
	    // cleared whenever the page changes.
	    resetSegmentLayers();
		resetSegmentOverlays();
		resetSegmentAnimationPaths();
		
		return YES;
	}

	public Boolean goRight()
	{
		// Page numbers run from 1 to the size of the active list.
		if (currentPage >= currentPagePositions.allPositions().size())
			return NO;

		currentSegment = 1;
		currentPage++;
		currentDoc = currentPagePositions.allPositions().get(currentPage - 1);
	    resetSegmentLayers();
		resetSegmentOverlays();
		resetSegmentAnimationPaths();
		
		return YES;
	}
	
	// Go to a page
	public Boolean goToPage(int pageNum)
	{
		// Asking for the page already showing changes nothing, and the layers, overlays and
		// animation paths are kept.
		if (currentPage == pageNum)
			return NO;

		currentSegment = 1;
		currentPage = pageNum;
		currentDoc = currentPagePositions.allPositions().get(currentPage - 1);
	    resetSegmentLayers();
		resetSegmentOverlays();
		resetSegmentAnimationPaths();

		return YES;
	}

	// Return YES if layers were actually opened or closed.
	public Boolean checkStackTapped(Point tapLocation, Boolean forLandscape, stackAction layer, double widthScale, double heightScale)
	{
        // Returns YES only if a layer was opened or closed. segmentDisplayEffect is reset first,
        // so it stays 0 when nothing changes.
        int closeType = kCloseCurrentLayer;
		segmentDisplayEffect = 0;
		if (currentDoc == null)
		{
			return NO;
		}
		else if ((currentDoc.l_document.getTabletActionList() == null) || (currentDoc.l_document.getTabletActionList().size() < 1))
		{
			return NO;
		}
		else
		{
			stackAction mainLayer = findCurrentActionForSegment(currentSegment, NO);
			stackAction subLayer = findCurrentActionForSegment(currentSegment, YES);
			Boolean hadClose = NO;
			// Find the tabletActionPlacement for the current segment under the tap and of type stackAction
			// If this is a stack open action
			// If there is no current layer or the current layer is not modal then set current layer to the stack
			// If there is a stack currently open then add the stack as the sublayer

			int realCurrentSegment = currentSegment + currentDoc.l_startSegment;

			// Placements store segment numbers counted across the whole document, while
			// currentSegment counts from 1 within this page position. The two are joined by adding
			// l_startSegment; for example, currentSegment 1 with l_startSegment 2 matches
			// placements on segment 3. The layer maps, however, stay keyed by currentSegment.
			for (GPTabletAction ta : currentDoc.l_document.getTabletActionList())
			{
				if (ta.getClass() == stackAction.class)
				{
					stackAction sa = (stackAction)ta;
					Boolean isModal = NO;

					if (mainLayer != null)
					{
						isModal = mainLayer.isModal;
					}

					for (GPTabletActionPlacement tp : sa.tabletActionPlacementList) {
						// selct only placements on current segment and current orientation
						if ((tp.segment == realCurrentSegment) && (tp.isLandscape == forLandscape))
						{
							String placementLayer = tp.layername;
							Boolean isClose = NO;
							if (sa.name.equalsIgnoreCase("close"))
							{
								isClose = YES;
							}
							Boolean isLayerClose = NO;
							if (sa.name.equalsIgnoreCase("layerclose"))
							{
								isLayerClose = YES;
							}

							// A "close" action matches whatever layer is open. Any other placement
							// with no layer name matches only while no layer is open. A named
							// placement matches only when its name equals the open layer's name,
							// and here the comparison is case-sensitive.
							if (isClose || 
									( (placementLayer == null || placementLayer.length() <= 0) && layer == null) ||
									( (placementLayer != null && placementLayer.length() > 0) && layer != null && layer.layerName.equals(placementLayer)  ) )
							{
								// Check if tap location is within the placement frame
								if (tp.frame.contains(tapLocation.x, tapLocation.y, widthScale, heightScale))
								{
									// Close placements do not act straight away. They are recorded
									// and the scan goes on, so an open or toggle placement under
									// the same tap takes priority. The close itself is applied
									// after the loop, and the displayEffect of the last close
									// action seen becomes the close type.
									if (isClose || isLayerClose)
									{
										hadClose = YES;
										closeType = sa.displayEffect;
										continue;
									}
									// Tapping the open main layer's own placement closes both the
									// main layer and any sublayer.
									if (mainLayer == sa)
									{
										// Close all open layers
										// Closing a layer could be a pop or a close all
										// This depends on the sa display effect
										setCurrentActionForSegment(null, currentSegment, NO);
										setCurrentActionForSegment(null, currentSegment, YES);
										segmentDisplayEffect = sa.displayEffect;
										logEventChangeAnalytics(sa);
										return YES;
									}
									if (subLayer == sa)
									{
										// Close current sublayer
										setCurrentActionForSegment(null, currentSegment,YES);
										segmentDisplayEffect = sa.displayEffect;
										logEventChangeAnalytics(sa);
										return YES;
									}

									// We have a tap location that is one of the placements but its not a main / sub layer
									// We need to open a new layer.  If the current layer is modal then its a sub layer
									if (isModal)
									{
										setCurrentActionForSegment(sa,currentSegment, YES);
										segmentDisplayEffect = sa.displayEffect;
										logEventChangeAnalytics(sa);
										return YES;
									}

									// We have a tap location that is one of the placements and we have no layer current
									// This means we have a main layer
									setCurrentActionForSegment(sa,currentSegment, NO);
									segmentDisplayEffect = sa.displayEffect;
									logEventChangeAnalytics(sa);
									return YES;
								}
							}
						}
					}
				}
			}
			// A close pops the sublayer first. The main layer also goes when no sublayer was open,
			// or when the close type equals kCloseAllLayers. segmentDisplayEffect ends up holding
			// the effect of the last layer removed.
			if (hadClose)
			{
				if (subLayer != null)
				{
					// Close current sublayer
					setCurrentActionForSegment(null, currentSegment,YES);
					segmentDisplayEffect = subLayer.displayEffect;
					if (mainLayer != null)
					{
						// If closeall then nuke the main layer too
						if (closeType == kCloseAllLayers)
						{
							setCurrentActionForSegment(null, currentSegment,NO);
							segmentDisplayEffect = mainLayer.displayEffect;
						}
					}
					return YES;
				}
				else if (mainLayer != null)
				{
					setCurrentActionForSegment(null, currentSegment,NO);
					segmentDisplayEffect = mainLayer.displayEffect;
					return YES;
				}
			}
		}
		return NO;
	}

	public void logEventChangeAnalytics(GPTabletAction gAction){

		// An event is sent only when analytics is enabled, the issue has a non-empty ua_number,
		// and the action's enabled flag is 1. issue must be non-null when this is called.
		if(BaseGPApplication.GOOGLE_ANALYTICS_ENABLED && issue.ua_number!=null &&  !issue.ua_number.equals("") && gAction.enabled ==1) {

			String eventName = String.format(
					"Analytic Event: category:%s action:%s label:%s",
					gAction.category,gAction.analytics,gAction.label);
			Helper.oppLog(Log.DEBUG, TAG, eventName);
			GMGoogleAnalytics.eventChangeAnalytics(gAction);
		}
	}
	
	public ArrayList<GPTabletAction> getOverlayActions()
	{
		ArrayList<GPTabletAction> retList = null;

		if (currentDoc != null)
		{
			if ((currentDoc.l_document.getTabletActionList() != null))
			{
				retList = new ArrayList<GPTabletAction>();
				for (GPTabletAction ta : currentDoc.l_document.getTabletActionList())
				{
					if (ta.getClass().equals(overlayAction.class))
					{
						retList.add(ta);
					}
				}
			}
		}

		return retList;
	}
	
	// Return YES if an overlay was toggled
	public Boolean checkOverlayTapped(Point tapPoint, Boolean forLandscape, stackAction layer, double widthScale, double heightScale)
	{
		// Only overlays that do not play immediately respond to taps. A matching tap toggles the
		// overlay on or off for currentSegment.
		if (currentDoc == null)
		{
			return NO;
		}
		else if (currentDoc.l_document.getTabletActionList() == null)
		{
			return NO;
		}
		else if (currentDoc.l_document.getTabletActionList().size() < 1)
		{
			return NO;
		}
		else
		{
			int realCurrentSegment = currentSegment + currentDoc.l_startSegment;

			for (GPTabletAction ta : currentDoc.l_document.getTabletActionList())
			{
				if (ta.getClass() == overlayAction.class)
				{
					overlayAction oa = (overlayAction)ta;
					if (!oa.playImmediately)
					{
						for (GPTabletActionPlacement tp : oa.tabletActionPlacementList) {
							// selct only placements on current segment and current orientation
							if ((tp.segment == realCurrentSegment) && (tp.isLandscape == forLandscape))
							{
								String placementLayer = tp.layername;
								if ((placementLayer == null || placementLayer.length() <= 0) && layer == null ||
									( (placementLayer != null && placementLayer.length() > 0) && layer != null && layer.layerName.equalsIgnoreCase(placementLayer)  ))
								{
									// Check if tap location is within the placement frame
									if (tp.frame.contains(tapPoint.x, tapPoint.y, widthScale, heightScale))
									{
										// Check if we are on or off
										Boolean isActive = NO;

										ArrayList<overlayAction> segOverlays = findActiveOverlaysForSegment(currentSegment);

										if (segOverlays != null)
										{
											if (segOverlays.indexOf(oa) != -1)
											{
												isActive = YES; 
											}
										}

										if (isActive)
										{
											removeOverlayFromSegment(oa,currentSegment);
										}
										else
										{
											addOverlayToSegment(oa,currentSegment);
										}

										logEventChangeAnalytics(oa);
										return YES;
									}
								}
							}
						}
					}
				}
			}
		}
		return NO;
	}
	
	// Return YES if an animation path was toggled
	public Boolean checkAnimationPathTapped(Point tapPoint, Boolean forLandscape, stackAction layer, double widthScale, double heightScale)
	{
		// Hotspots come from each placement's metadata rather than its frame. The layer test here
		// runs only after the hit test succeeds.
		if (currentDoc == null)
		{
			return NO;
		}
		else if (currentDoc.l_document.getTabletActionList() == null)
		{
			return NO;
		}
		else if (currentDoc.l_document.getTabletActionList().size() < 1)
		{
			return NO;
		}
		else
		{
			int realCurrentSegment = currentSegment + currentDoc.l_startSegment;

			for (GPTabletAction ta : currentDoc.l_document.getTabletActionList())
			{
				if (ta.getClass() == animationAction.class)
				{
					animationAction oa = (animationAction)ta;
					if (!oa.playImmediately)
					{
						for (GPTabletActionPlacement tp : oa.tabletActionPlacementList) {
							// selct only placements on current segment and current orientation
							if ((tp.segment == realCurrentSegment) && (tp.isLandscape == forLandscape))
							{
								String tmpMetadata;
								// StringTokenizer skips empty fields, so a leading "^" would drop
								// the first field and shift every later index. Prefixing a space
								// keeps the first field in place. For example, "^a^b^1^2^3^4"
								// gives the tokens " ", "a", "b", "1", "2", "3", "4", which yields
								// left 1, top 2, width 3 and height 4. Empty fields in the middle
								// still collapse.
								if (tp.metadata.startsWith("^")) {
									tmpMetadata = " " + tp.metadata;
								}
								else {
									tmpMetadata = tp.metadata;
								}
								//Get left, top, width, height
								StringTokenizer tokens = new StringTokenizer(tmpMetadata, "^");
								if (tokens.countTokens() >= 7) {
									// Skip the first three fields
									tokens.nextToken();
									tokens.nextToken();
									tokens.nextToken();
									// Fields four to seven are read as left, top, width and
									// height. The (int) casts below truncate toward zero, so 10.9
									// becomes 10.
									double fHotSpotLeft =   Double.parseDouble(tokens.nextToken());
									double fHotSpotTop =    Double.parseDouble(tokens.nextToken());
									double fHotSpotWidth =  Double.parseDouble(tokens.nextToken());
									double fHotSpotHeight = Double.parseDouble(tokens.nextToken());

									//Define frame from left, top, width, height
									myRect tapFrame = new myRect((int)fHotSpotLeft, (int)fHotSpotTop, (int)fHotSpotWidth, (int)fHotSpotHeight);
									if (tapFrame.contains(tapPoint.x, tapPoint.y, widthScale, heightScale)) {
										String placementLayer = tp.layername;
										if ((placementLayer == null || placementLayer.length() <= 0) && layer == null ||
												((placementLayer != null && placementLayer.length() > 0) && layer != null && layer.layerName.equalsIgnoreCase(placementLayer))) {
											// Check if we are on or off
											Boolean isActive = NO;

											ArrayList<animationAction> segAnims = findActiveAnimationPathsForSegment(currentSegment);

											if (segAnims != null) {
												if (segAnims.indexOf(oa) != -1) {
													isActive = YES;
												}
											}

											if (isActive) {
												removeAnimationPathFromSegment(oa, currentSegment);
											} else {
												addAnimationPathToSegment(oa, currentSegment);
											}

											logEventChangeAnalytics(oa);
											return YES;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return NO;
	}
	
	/**
	 * Only adds overlays and never removes them. suppressAnimations blocks them only while no
	 * layer is open. Returns YES when at least one overlay became newly active.
	 */
	public Boolean loadAutoPlayOverlays(Boolean forLandscape, stackAction layer)
	{
		Boolean foundOne = NO;
		if (currentDoc == null)
		{
			return NO;
		}
		else if (currentDoc.l_document.tabletActionList == null)
		{
			return NO;
		}
		else if (currentDoc.l_document.tabletActionList.size() < 1)
		{
			return NO;
		}
		// do not show overlays if we are suppressing animations
		else if (currentDoc.suppressAnimations && layer == null)
		{
			return NO;
		}
		else
		{
			int realCurrentSegment = currentSegment + currentDoc.l_startSegment;

			for (GPTabletAction ta : currentDoc.l_document.getTabletActionList())
			{
				if (ta.getClass().equals(overlayAction.class))
				{
					overlayAction oa = (overlayAction)ta;
					if (oa.playImmediately)
					{
						for (GPTabletActionPlacement tp : oa.tabletActionPlacementList) {
							// selct only placements on current segment and current orientation
							if ((tp.segment == realCurrentSegment) && (tp.isLandscape == forLandscape))
							{
								String placementLayer = tp.layername;
								if ((placementLayer == null || placementLayer.length() <= 0) && layer == null ||
										( (placementLayer != null && placementLayer.length() > 0) && layer != null && layer.layerName.equals(placementLayer)  ) )
								{
									// Check if we are on or off
									Boolean isActive = NO;

									ArrayList<overlayAction> segOverlays = findActiveOverlaysForSegment(currentSegment);

									if (segOverlays != null)
									{
										if (segOverlays.indexOf(oa) != -1)
										{
											isActive = YES; 
										}
									}

									if (!isActive) {
										foundOne = YES;
										addOverlayToSegment(oa,currentSegment);
									}
								}
							}
						}
					}
				}
			}
		}

		return foundOne;
	}

	/**
	 * Follows the same rules as loadAutoPlayOverlays, but for animation paths that play
	 * immediately.
	 */
	public Boolean loadAutoPlayAnimationPaths(Boolean forLandscape, stackAction layer)
	{
		Boolean foundOne = NO;
		if (currentDoc == null)
		{
			return NO;
		}
		else if (currentDoc.l_document.tabletActionList == null)
		{
			return NO;
		}
		else if (currentDoc.l_document.tabletActionList.size() < 1)
		{
			return NO;
		}
		// do not show animation paths if we are suppressing animations
		else if (currentDoc.suppressAnimations && layer == null)
		{
			return NO;
		}
		else
		{
			int realCurrentSegment = currentSegment + currentDoc.l_startSegment;

			for (GPTabletAction ta : currentDoc.l_document.getTabletActionList())
			{
				if (ta.getClass().equals(animationAction.class))
				{
					animationAction oa = (animationAction)ta;
					if (oa.playImmediately)
					{
						for (GPTabletActionPlacement tp : oa.tabletActionPlacementList) {
							// selct only placements on current segment and current orientation
							if ((tp.segment == realCurrentSegment) && (tp.isLandscape == forLandscape))
							{
								String placementLayer = tp.layername;
								if ((placementLayer == null || placementLayer.length() <= 0) && layer == null ||
										( (placementLayer != null && placementLayer.length() > 0) && layer != null && layer.layerName.equals(placementLayer)  ) )
								{
									// Check if we are on or off
									Boolean isActive = NO;

									ArrayList<animationAction> segAnimationPaths = findActiveAnimationPathsForSegment(currentSegment);

									if (segAnimationPaths != null)
									{
										if (segAnimationPaths.indexOf(oa) != -1)
										{
											isActive = YES; 
										}
									}

									if (!isActive) {
										foundOne = YES;
										addAnimationPathToSegment(oa,currentSegment);
									}
								}
							}
						}
					}
				}
			}
		}

		return foundOne;
	}

	public Boolean checkJumpAction(Point tapPoint, Boolean forLandscape, stackAction layer, double widthScale, double heightScale, Boolean lhs)
	{
		if (currentDoc == null)
		{
			return NO;
		}
		GPDocument tapDoc = null;
		// lhs selects the left or right document of the spread, and the segment offset is taken
		// from the same side.
		if (lhs)
		{
			tapDoc = currentDoc.l_document;
		}
		else
		{
			tapDoc = currentDoc.r_document;
		}
		
		if (tapDoc == null)
		{
			return NO;
		}
		
		if (tapDoc.tabletActionList == null)
		{
			return NO;
		}
		else if (tapDoc.tabletActionList.size() < 1)
		{
			return NO;
		}
		else
		{
			int realCurrentSegment = currentSegment + ((lhs) ? currentDoc.l_startSegment : currentDoc.r_startSegment);
			
			for (GPTabletAction ta : tapDoc.getTabletActionList())
			{
				if (ta.getClass().equals(jumpAction.class))
				{
					jumpAction ja = (jumpAction)ta;
					for (GPTabletActionPlacement tp : ja.tabletActionPlacementList) {
						// selct only placements on current segment and current orientation
						if ((tp.segment == realCurrentSegment) && ((tp.isLandscape == forLandscape) || currentDoc.isPinch))
						{
							// Check if tap location is within the placement frame
							if (tp.frame.contains(tapPoint.x, tapPoint.y, widthScale, heightScale))
							{
								// On pinch pages both orientations match and the layer test is
								// skipped.
								if (!currentDoc.isPinch)
								{
									String placementLayer = tp.layername;
									if (!((placementLayer == null || placementLayer.length() <= 0) && layer == null ||
											( (placementLayer != null && placementLayer.length() > 0) && layer != null && layer.layerName.equals(placementLayer)  ) ) )
									{
										continue;
									}
								}
                                // Bookmark jumps never navigate here. checkBookMarkAction picks
                                // them up and only records their description.
                                if(ja.isBookmark){
                                    continue;
                                }
								int jumpToPageNum = ja.jumpToPage;
								int jumpToSegment = ja.jumpToSegment;
								
								// If we have a previous page stored then we go back there
								// otherwise go to page number
								if (jumpToPageNum == -1) {
									// A jumpToPage of -1 means "go back": it returns to the page
									// and segment saved by the last jump. If no jump has happened
									// yet, both are still -1, and the placement is skipped below.
									jumpToPageNum = previousPage;
									jumpToSegment = previousSegment;
								}
								if (jumpToPageNum == -1) {
									continue;
								}
								
								for (GPPagePosition pp : currentPagePositions.allPositions())
								{
									if (pp.l_document.pageNumber == jumpToPageNum)
									{
										// Both jump targets and l_startSegment are absolute
										// segment numbers. The target is rebased to this page
										// position below; for example, target 5 with
										// l_startSegment 3 gives currentSegment 2.
										if (jumpToSegment > pp.l_startSegment + pp.l_numSegments) {
											continue;
										}
										
										Helper.oppLog(Log.INFO, TAG, "ACTION NAME = "+ja.name);
										// The previous page and segment are saved before the page
										// changes, so a later -1 jump can return here.
										previousPage = currentPage;
										previousSegment = currentSegment;
										
										animateScroll = ja.animate;
										
										currentDoc = pp;
										// currentPage stays 1-based even though the list index is
										// 0-based.
										currentPage = currentPagePositions.allPositions().indexOf(pp) + 1;
									
										// Load the document defaulting to currentSegment = 1
										// If a segment was specified then use that
										currentSegment = 1;
										scrollToSegment = -1;
											
										if (jumpToSegment > pp.l_startSegment) {
											if (jumpToSegment <= pp.l_startSegment + pp.l_numSegments)
											{
												scrollToSegment = (jumpToSegment - pp.l_startSegment);
												currentSegment = scrollToSegment;
											}
										}
										resetSegmentLayers();
										resetSegmentOverlays();
										resetSegmentAnimationPaths();

										logEventChangeAnalytics(ta);
										return YES;
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * A match only records the bookmark's description in jumpActionbookmarkDesc; the caller
	 * decides what to do with it.
	 */
	public boolean checkBookMarkAction(Point tapPoint,  Boolean forLandscape, stackAction layer, double widthScale, double heightScale)
	{
		if (currentDoc == null)
		{
			return NO;
		}
		else if (currentDoc.l_document.tabletActionList == null)
		{
			return NO;
		}
		else if (currentDoc.l_document.tabletActionList.size() < 1)
		{
			return NO;
		}
		else
		{
			int realCurrentSegment = currentSegment + currentDoc.l_startSegment;

			for (GPTabletAction ta : currentDoc.l_document.getTabletActionList())
			{
				if (ta.getClass().equals(jumpAction.class))
				{
					jumpAction ja = (jumpAction)ta;
					for (GPTabletActionPlacement tp : ja.tabletActionPlacementList) {
						// select only placements on current segment and current orientation
						if ((tp.segment == realCurrentSegment) && (tp.isLandscape == forLandscape))
						{
							// Check if tap location is within the placement frame
							if (tp.frame.contains(tapPoint.x, tapPoint.y, widthScale, heightScale))
							{
								String placementLayer = tp.layername;
								if ((placementLayer == null || placementLayer.length() <= 0) && layer == null ||
										( (placementLayer != null && placementLayer.length() > 0) && layer != null && layer.layerName.equalsIgnoreCase(placementLayer)  ) )
								{
									// Skip jump actions not marked as a bookmark
									if (!ja.isBookmark) {
										continue;
									}
	
									// We have one to execute...
									jumpActionbookmarkDesc = ja.description;
									return true;
		
								}
							}
						}
					}
				}
			}
		}

		return false;
	}

	public void AddPageToScrapBook(String category) {
	    // The flag stops a second save from starting until the first one finishes. onPostExecute
	    // clears it on the main thread.
	    if (!addingScrapPage) {
	        addingScrapPage = true;
	        // The issue and document ID come from the application's reader manager and are
	        // captured when the save starts, so turning the page during the save does not change
	        // what gets stored.
	        AddPageToScrapbookTask task = new AddPageToScrapbookTask(BaseGPApplication.getReaderManager().issue,
                            BaseGPApplication.getReaderManager().currentDoc.l_document.docID,
                            category);
	        task.execute();
        }
    }

	
	public Boolean checkSocialMediaAction(Point tapPoint,  Boolean forLandscape, stackAction layer, double widthScale, double heightScale, Boolean lhs)
	{
		if (currentDoc == null)
		{
			return NO;
		}

		GPDocument tapDoc = null;
		if (lhs)
		{
			tapDoc = currentDoc.l_document;
		}
		else
		{
			tapDoc = currentDoc.r_document;
		}
		
		if (tapDoc == null)
		{
			return NO;
		}

		if (tapDoc.tabletActionList == null)
		{
			return NO;
		}
		else if (tapDoc.tabletActionList.size() < 1)
		{
			return NO;
		}
		else
		{
			int realCurrentSegment = currentSegment + ((lhs) ? currentDoc.l_startSegment : currentDoc.r_startSegment);

			for (GPTabletAction ta : tapDoc.getTabletActionList())
			{
				if (ta.getClass().equals(socialMediaAction.class))
				{
					socialMediaAction pa = (socialMediaAction)ta;
					for (GPTabletActionPlacement tp : pa.tabletActionPlacementList) {
						// select only placements on current segment and current orientation
						if ((tp.segment == realCurrentSegment) && ((tp.isLandscape == forLandscape) || currentDoc.isPinch))
						{
							// Check if tap location is within the placement frame
							if (tp.frame.contains(tapPoint.x, tapPoint.y, widthScale, heightScale))
							{
								if (!currentDoc.isPinch)
								{
									String placementLayer = tp.layername;
									if (!((placementLayer == null || placementLayer.length() <= 0) && layer == null ||
											( (placementLayer != null && placementLayer.length() > 0) && layer != null && layer.layerName.equals(placementLayer)  ) ) )
									{
										continue;
									}
								}
								// The event is logged before sharing is attempted, so it is
								// recorded even when sharing is not configured.
								logEventChangeAnalytics(pa);
								if (pa.shareSocialMediaAction())
								{
									return YES;
								}
								else
								{
									showAlert("No Social Media Keys", "Social media is not configured for this publication");
									return NO;
								}
							}
						}
					}
				}
			}
		}

		return NO;
	}
	public void showAlert(String title,String message)
	{
		// The dialog cannot be dismissed by back or outside taps; only OK closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(BasePageViewController.basePageViewControllerContext);
		builder.setTitle(title);
		builder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog,  int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	public Boolean checkUrlAction(Point tapPoint,  Boolean forLandscape, stackAction layer, double widthScale, double heightScale, Boolean lhs, final BasePageViewController controller)
	{
		if (currentDoc == null)
		{
			return NO;
		}
		
		GPDocument tapDoc = null;
		if (lhs)
		{
			tapDoc = currentDoc.l_document;
		}
		else
		{
			tapDoc = currentDoc.r_document;
		}
		
		if (tapDoc == null)
		{
			return NO;
		}
		
		if (tapDoc.tabletActionList == null)
		{
			return NO;
		}
		else if (tapDoc.tabletActionList.size() < 1)
		{
			return NO;
		}
		else
		{
			int realCurrentSegment = currentSegment + ((lhs) ? currentDoc.l_startSegment : currentDoc.r_startSegment);
			
			for (GPTabletAction ta : tapDoc.getTabletActionList())
			{
				if (ta.getClass().equals(urlAction.class))
				{
					urlAction ua = (urlAction)ta;
					Boolean tappable = (ua.openStyle == urlAction.URLACTION_OPEN_IN_BROWSER_WHEN_TAPPED || ua.openStyle == urlAction.URLACTION_OPEN_FULL_SCREEN_WHEN_TAPPED );
					// check to see that its either open in broswer or open full screen
					// It does not propagate an event to the view controller so its handled here
					if (tappable)
					{
						for (GPTabletActionPlacement tp : ua.tabletActionPlacementList) {
							// select only placements on current segment and current orientation
							if ((tp.segment == realCurrentSegment) && ((tp.isLandscape == forLandscape) || currentDoc.isPinch ))
							{
								// Check if tap location is within the placement frame
								if (tp.frame.contains(tapPoint.x, tapPoint.y, widthScale, heightScale))
								{
									if (!currentDoc.isPinch)
									{
										String placementLayer = tp.layername;
										if (!((placementLayer == null || placementLayer.length() <= 0) && layer == null ||
												( (placementLayer != null && placementLayer.length() > 0) && layer != null && layer.layerName.equals(placementLayer)  ) ) )
										{
											continue;
										}
									}
									logEventChangeAnalytics(ua);
									// The controller gets first chance at the URL. When it reports
									// the URL as handled, nothing below runs for this placement.
									if (!controller.OverrideHandleURLAction(ua, tp))
									{
										if (ua.openStyle == urlAction.URLACTION_OPEN_IN_BROWSER_WHEN_TAPPED)
										{
											if (ua.url.startsWith("mailto://")) {
												Uri uri = Uri.parse(ua.url);

												String subject = uri.getQueryParameter("subject");
												String body = uri.getQueryParameter("body");
												// Handle url encoded version
												// mailto://<address>?subject=<URI>&body=<URI>

												String strEmail;
												int questionMarkLocation = ua.url.indexOf("?");

												if (questionMarkLocation == -1)
													questionMarkLocation = ua.url.length();

												strEmail = ua.url.substring(9, questionMarkLocation);

												if (subject == null)
													subject = "";
												if (body == null)
													body = "";
												if (strEmail == null)
													strEmail = "";

												Intent emailIntent = new Intent(Intent.ACTION_SEND);
												emailIntent.putExtra(Intent.EXTRA_EMAIL,
														new String[]{strEmail});
												emailIntent.putExtra(Intent.EXTRA_SUBJECT,
														subject);
												emailIntent.putExtra(Intent.EXTRA_TEXT, body);

												// Always use rich text MIME type so HTML email body can be interpreted.
												emailIntent.setType("text/richtext");
												BasePageViewController.basePageViewControllerContext.startActivity(emailIntent);

												// After the mail intent starts, the loop moves on to
												// the next placement instead of returning. This tap
												// can therefore still return NO.
												continue;
											}
											if (ua.url.startsWith("tel:")) {
												Intent callIntent = new Intent(Intent.ACTION_DIAL);
												callIntent.setData(Uri.parse(ua.url));
												BasePageViewController.basePageViewControllerContext.startActivity(callIntent);
												continue;
											}
											BasePageViewController.basePageViewControllerContext.openWebViewFullScreen(ua.url, false);

											return YES;
										}
										
										if (ua.openStyle == urlAction.URLACTION_OPEN_FULL_SCREEN_WHEN_TAPPED)
										{
											BasePageViewController.basePageViewControllerContext.openWebViewFullScreen(ua.url, false);

											return  YES;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return NO;
	}
	
	// checks if a segment has a video that loads the page after playing full screen
	public Boolean checkIfSegmentLoadsAfterFullScreenVideo(Boolean landscape, int segment, int pageIndex) {
		// Unlike getPageType, pageIndex is used as a 0-based index as given. segment is compared
		// to tp.segment directly, with no l_startSegment added.
		int idx = pageIndex;
		if (idx < 0) {
			return NO.booleanValue();
		}
		else if (idx > currentPagePositions.count()) {
			return NO.booleanValue();
		}

		GPPagePosition pp = currentPagePositions.pagePositionAtIndex(idx);
		if (pp != null) {
			for (GPTabletAction ta : pp.l_document.tabletActionList) {
				if (ta.getClass() == videoAction.class) {
					videoAction va = (videoAction)ta;
					// A video qualifies if it reloads the page and either may play again or has
					// not played yet. Only placements with no layer name count.
					if (va.loadPageAfterVideo && (!va.playOnlyOnce || !va.hasPlayed)) {
						for (GPTabletActionPlacement tp : ta.tabletActionPlacementList) {
							if ((tp.layername == null || tp.layername.length() <= 0) && (tp.segment == segment) && (tp.isLandscape == landscape)) {
								return YES.booleanValue();
							}
						}
					}
				}
			}
		}
		return NO.booleanValue();
	}
	
	public void displayComposerSheet(String url, BasePageViewController parentController)
	{		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url});
		emailIntent.setType("text/plain");

		BasePageViewController.basePageViewControllerContext.startActivity(Intent.createChooser(emailIntent, "Send a mail ..."));
	}

	/**
	 * Returns the largest shake count needed by any shake-enabled stack, overlay or audio action
	 * on the page, or 0 when there are none. For example, stacks needing 2 and 3 shakes give 3.
	 */
	public int getMaxShakeTimes()
	{
		int maxShakes = 0;
		if ((currentDoc != null) && (currentDoc.l_document != null) && (currentDoc.l_document.tabletActionList != null))
		{
			for (GPTabletAction ta : currentDoc.l_document.tabletActionList)
			{
				if (ta.getClass().equals(stackAction.class))
				{
					stackAction sa = (stackAction)ta;
					if ((sa != null) && (sa.shakeToActivate))
					{
						maxShakes = Math.max(maxShakes, sa.numShakes);
					}
				}
				else if (ta.getClass().equals(overlayAction.class))
				{
					overlayAction oa = (overlayAction)ta;

					if ((oa != null) && (oa.shakeToActivate))
					{
						maxShakes = Math.max(maxShakes, oa.numShakes);
					}
				}
				else if (ta.getClass().equals(audioAction.class))
				{
					audioAction aa = (audioAction)ta;

					if ((aa != null) && (aa.shakeToActivate))
					{
						maxShakes = Math.max(maxShakes, aa.numShakes);
					}
				}
			}
		}
		return maxShakes;
	}

	// Return YES if layers were actually opened or closed.
	public boolean checkStackShook(stackAction layer, int nShakes, Boolean forLandscape)
	{
        int closeType = kCloseCurrentLayer;
		segmentDisplayEffect = 0;
		if (currentDoc == null)
		{
			return false;
		}
		else if ((currentDoc.l_document.tabletActionList == null) || (currentDoc.l_document.tabletActionList.size() < 1))
		{
			return false;
		}
		else
		{
			stackAction mainLayer = findCurrentActionForSegment(currentSegment, NO);
			stackAction subLayer = findCurrentActionForSegment(currentSegment, YES);
			boolean hadClose = NO;
			// Find the tabletActionPlacement for the current segment of type stackAction with a matching shake count
			// If this is a stack open action
			// If there is no current layer or the current layer is not modal then set current layer to the stack
			// If there is a stack currently open then add the stack as the sublayer

			int realCurrentSegment = currentSegment + currentDoc.l_startSegment;

			// Only stacks that are enabled for shake and need exactly nShakes can respond. After
			// that the open/close rules match checkStackTapped.
			for (GPTabletAction ta : currentDoc.l_document.tabletActionList)
			{
				if (ta.getClass().equals(stackAction.class))
				{
					stackAction sa = (stackAction)ta;
					if ((sa.shakeToActivate) && (sa.numShakes == nShakes))
					{
						boolean isModal = NO;

						if (mainLayer != null)
						{
							isModal = mainLayer.isModal;
						}

						for (GPTabletActionPlacement tp : sa.tabletActionPlacementList) {
							// selct only placements on current segment and current orientation
							if ((tp.segment == realCurrentSegment) && (tp.isLandscape == forLandscape))
							{
								String placementLayer = tp.layername;
								Boolean isClose = NO;
								if (sa.name.equalsIgnoreCase("close"))
								{
									isClose = YES;
								}
								Boolean isLayerClose = NO;
								if (sa.name.equalsIgnoreCase("layerclose"))
								{
									isLayerClose = YES;
								}
								// For shakes there is no tap position to test. A placement with no
								// layer name is only compared against the open layer, and a named
								// placement is skipped unless it names the open layer.
								if (!isClose)
								{
									if ( (placementLayer == null || placementLayer.length() <= 0) && layer != null )
									{
										Helper.oppLog(Log.DEBUG, "checkShake", String.format("%s", placementLayer));
										if (layer.layerName.equalsIgnoreCase(placementLayer))
										{
											isLayerClose = YES;
										}
									}
									else
									if ( (placementLayer != null && placementLayer.length() > 0) )
									{
										if ( layer == null || !layer.layerName.equalsIgnoreCase(placementLayer) )
										{
											continue;
										}
									}
								}
								if (isClose || isLayerClose)
								{
									hadClose = YES;
									closeType = sa.displayEffect;
									// Now go search for other stackActions with the close flag
									continue;
								}
								if (mainLayer == sa)
								{
									// Close all open layers
									// Closing a layer could be a pop or a close all
									// This depends on the sa display effect
									setCurrentActionForSegment(null, currentSegment, NO);
									setCurrentActionForSegment(null, currentSegment, YES);
									segmentDisplayEffect = sa.displayEffect;
									logEventChangeAnalytics(sa);
									return true;
								}
								if (subLayer == sa)
								{
									// Close current sublayer
									setCurrentActionForSegment(null, currentSegment,YES);
									segmentDisplayEffect = sa.displayEffect;
									logEventChangeAnalytics(sa);
									return true;
								}

								// We have a placement that is not a main / sub layer
								// We need to open a new layer.  If the current layer is modal then its a sub layer
								if (isModal)
								{
									setCurrentActionForSegment(sa,currentSegment, YES);
									segmentDisplayEffect = sa.displayEffect;
									logEventChangeAnalytics(sa);
									return true;
								}

								// We have no layer currently as a main, so add this as the main layer
								setCurrentActionForSegment(sa,currentSegment, NO);
								segmentDisplayEffect = sa.displayEffect;
								logEventChangeAnalytics(sa);
								return true;
							}
						}
					}
				}
			}
			if (hadClose)
			{
				if (subLayer != null)
				{
					// Close current sublayer
					setCurrentActionForSegment(null, currentSegment,YES);
					segmentDisplayEffect = subLayer.displayEffect;
					if (mainLayer != null)
					{
						// If closeAll then also close main layer
						if (closeType == kCloseAllLayers)
						{
							setCurrentActionForSegment(null, currentSegment,NO);
							segmentDisplayEffect = mainLayer.displayEffect;
						}
					}
					return true;
				}
				else if (mainLayer != null)
				{
					setCurrentActionForSegment(null, currentSegment,NO);
					segmentDisplayEffect = mainLayer.displayEffect;
					return true;
				}
			}

		}

		return false;

	}

	/**
	 * Only overlays that do not play immediately, are enabled for shake, and need exactly nShakes
	 * can respond, and each match toggles the overlay like a tap.
	 */
	public boolean checkOverlayShook(stackAction layer, int nShakes, boolean forLandscape)
	{
		if (currentDoc == null)
		{
			return false;
		}
		else if (currentDoc.l_document.tabletActionList == null)
		{
			return false;
		}
		else if (currentDoc.l_document.getTabletActionList().size() < 1)
		{
			return false;
		}
		else
		{
			int realCurrentSegment = currentSegment + currentDoc.l_startSegment;

			for (GPTabletAction ta : currentDoc.l_document.tabletActionList)
			{
				if (ta.getClass().equals(overlayAction.class))
				{
					overlayAction oa = (overlayAction)ta;
					if ((!oa.playImmediately) && (oa.shakeToActivate != NO) && (oa.numShakes == nShakes))
					{
						for (GPTabletActionPlacement tp : oa.tabletActionPlacementList) {
							// select only placements on current segment and current orientation
							if ((tp.segment == realCurrentSegment) && (tp.isLandscape == forLandscape))
							{
								String placementLayer = tp.layername;
								if ((placementLayer == null || placementLayer.length() <= 0) && layer == null ||
										((placementLayer != null  && placementLayer.length() > 0 ) && layer != null && layer.layerName.equals(placementLayer)  ) )
								{

									// Check if we are on or off
									boolean isActive = NO;

									ArrayList<overlayAction> segOverlays = findActiveOverlaysForSegment(currentSegment);

									if (segOverlays != null)
									{
										if (segOverlays.indexOf(oa) != -1)
										{
											isActive = YES;
										}
									}

									if (isActive) {
										removeOverlayFromSegment(oa,currentSegment);
									} else {
										addOverlayToSegment(oa,currentSegment);
									}

									logEventChangeAnalytics(ta);
									return YES;
								}
							}
						}
					}
				}
			}
		}

		return NO;
	}

	private class AddPageToScrapbookTask extends AsyncTask<Void, Void, Void> {

		GPEdition mIssue;
		String mDocID;
		Boolean res = false;
		String mCategory = null;

		public AddPageToScrapbookTask(GPEdition issue, String docID, String category) {
			mIssue = issue;
			mDocID = docID;
			mCategory = category;
		}

		@Override
		protected void onPreExecute() {
            BaseGPApplication.showToast(BaseGPApplication.SAVING_SCRAP_TOAST_MESSAGE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// res is written here and read in onPostExecute, which AsyncTask runs on the main
			// thread after this method finishes.
			res = ScrapbookData.savePageToScrapBook(mIssue, mDocID, mCategory);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
            addingScrapPage = false;
			if (res) {
				BaseGPApplication.showToast(BaseGPApplication.SAVING_SCRAP_TO_TOAST_COMPLETE);
			} else {
				BaseGPApplication.showToast(String.format(BaseGPApplication.SCRAP_BOOK_ALERT_MESSAGE,mDocID));
			}

			super.onPostExecute(result);
		}
	}
}
