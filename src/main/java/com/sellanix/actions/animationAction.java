/*
 * Holds the settings of one animation action, read from a JSON metadata string. There are six
 * effect groups: fade in, fade out, path, transition, rotation and zoom. Each group has an on
 * flag, an easing code, a duration, a delay, a repeat count and a reverse flag, and some groups
 * have extra fields. The constructor first sets defaults and then replaces them from the JSON when
 * an object can be read. The two GPDocument methods copy or delete the overlay path of
 * contentLayer for each placement.
 */
package com.sellanix.actions;

import JSON.JSONUtils;

import com.sellanix.gp.GPDocument;

import org.json.JSONObject;

public class animationAction extends GPTabletAction {
	/**
	 * Easing codes for the easing fields. SVGPath.setEasing uses the same numbering: 1 accelerate,
	 * 2 decelerate, 3 both, anything else linear.
	 */
	public static final int aFunctionLinear = 0;
	public static final int aFunctionEaseIn = 1;
	public static final int aFunctionEaseOut = 2;
	public static final int aFunctionEaseInEaseOut = 3;



	/**
	 * Codes for zoomAnimDirection, which is read as a raw integer from "zoomDirection".
	 */
	public final static int eZoomToInfinity = 0;
	public final static int eZoomFromInfinity = 1; 
	public final static int eZoomFromPoint = 2; 
	public final static int eZoomToPoint = 3; 
	public final static int eZoomFromInfinityToPoint = 4; 
	public final static int eZoomFromPointToInfinity = 5; 
	public final static boolean YES = true;
	public final static boolean NO = false;

	//parent wrapper
	int parentID = -1;
	
	
	private static final long serialVersionUID = 1L;
	public boolean playOnce;
	public boolean playImmediately;
	public boolean transparentBackground;
	public boolean hideWhenOtherLayersActive;
	/**
	 * Starts at 1.0, but this default is kept only when no JSON object is read.
	 */
	public double alpha;
	
	public boolean fadeIn;
	public int fadeInEasing; //range 0 - 3 (see aFunction members above)
	public double fadeInDuration;
	public double fadeInDelay;
	public int fadeInRepeat;
	public boolean fadeInReverse;
	public boolean fadeOut;
	public int fadeOutEasing; //range 0 - 3 (see aFunction members above)
	public double fadeOutDuration;
	public double fadeOutDelay;
	public int fadeOutRepeat;
	public boolean fadeOutReverse;
	
	public boolean pathAnim;
	public int pathAnimEasing; //range 0 - 3 (see aFunction members above)
	public double pathAnimDuration;
	public double pathAnimDelay;
	public int pathAnimRepeat;
	public boolean pathAnimReverse;
	
	public boolean transitionAnim;
	public int transitionAnimEasing; //range 0 - 3 (see aFunction members above)
	public double transitionAnimDuration;
	public double transitionAnimDelay;
	public int transitionAnimRepeat;
	public boolean transitionAnimReverse;
	
	public boolean rotationAnim;
	public int rotationAnimEasing; //range 0 - 3 (see aFunction members above)
	public double rotationAnimDuration;
	public double rotationAnimDelay;
	public int rotationAnimRepeat;
	public boolean rotationAnimReverse;
	public double rotationAnimAngle;
	public boolean rotationAnimAntiClockWise;
	
	public boolean zoomAnim;
	public int zoomAnimEasing; //range 0 - 3 (see aFunction members above)
	public double zoomAnimDuration;
	public double zoomAnimDelay;
	public int zoomAnimRepeat;
	public boolean zoomAnimReverse;
	public int zoomAnimDirection;
	public boolean zoomAnimBounce;
	public boolean hasPlayed;
	/**
	 * Layer whose overlay path the copy and delete methods work on. It is "" by default.
	 */
	public String contentLayer;
	public String activationGroup;
	
	
	
	public animationAction(String jMetaData) {
		
		// Keeps the raw string in the inherited jMetadata field.
		jMetadata = jMetaData;
		alpha = 1.0f;
		playOnce = false;
		playImmediately = false;
		transparentBackground = false;
		hideWhenOtherLayersActive = false;

		fadeIn = false;
		fadeInEasing = 0; //range 0 - 3 (see aFunction members above)
		fadeInDuration = 0.0f;
		fadeInDelay = 0.0f;
		fadeInRepeat = 0;
		fadeInReverse = false;
		
		fadeOut = false;
		fadeOutEasing = 0; //range 0 - 3 (see aFunction members above)
		fadeOutDuration = 0.0f;
		fadeOutDelay = 0.0f;
		fadeOutRepeat = 0;
		fadeOutReverse = false;
		
		pathAnim = false;
		pathAnimEasing = 0; //range 0 - 3 (see aFunction members above)
		pathAnimDuration = 0.0f;
		pathAnimDelay = 0.0f;
		pathAnimRepeat = 0;
		pathAnimReverse = false;
		
		transitionAnim = false;
		transitionAnimEasing = 0; //range 0 - 3 (see aFunction members above)
		transitionAnimDuration = 0.0f;
		transitionAnimDelay = 0.0f;
		transitionAnimRepeat = 0;
		transitionAnimReverse = false;
		
		rotationAnim = false;
		rotationAnimEasing = 0; //range 0 - 3 (see aFunction members above)
		rotationAnimDuration = 0.0f;
		rotationAnimDelay = 0.0f;
		rotationAnimRepeat = 0;
		rotationAnimReverse = false;
		rotationAnimAngle = 0.0f;
		rotationAnimAntiClockWise = false;
		
		zoomAnim = false;
		zoomAnimEasing = 0; //range 0 - 3 (see aFunction members above)
		zoomAnimDuration = 0.0f;
		zoomAnimDelay = 0.0f;
		zoomAnimRepeat = 0;
		zoomAnimReverse = false;
		zoomAnimDirection = 0;
		zoomAnimBounce = false;
		hasPlayed = false;
		contentLayer = "";
		activationGroup = "";
		// An empty string skips parsing and keeps every default. jMetaData must not be null, or
		// length() throws.
		if(jMetaData.length() > 0){
			

			JSONObject jsonObj = JSONUtils.getJSONObject(jMetadata);
			
			// When no JSON object comes back, all the defaults set above are kept.
			if(jsonObj != null){
			
			//parent wrapper
			parentID = JSONUtils.getJSONInteger(jsonObj,"parentActionID");
			
			contentLayer = JSONUtils.getJSONString(jsonObj,"contentLayer");
			
			// JSON keys differ from the field names. For example, "playOnlyOnce" fills playOnce
			// and "hiddenWhenPopupActive" fills hideWhenOtherLayersActive.
			playOnce = JSONUtils.getJSONBoolean(jsonObj,"playOnlyOnce");
			hideWhenOtherLayersActive = JSONUtils.getJSONBoolean(jsonObj,"hiddenWhenPopupActive");
			transparentBackground = JSONUtils.getJSONBoolean(jsonObj,"transparentBackground");
			playImmediately = JSONUtils.getJSONBoolean(jsonObj,"playImmediately");
			activationGroup = JSONUtils.getJSONString(jsonObj,"activationGroup");
			
			// Once an object is read, every field below is always assigned from the helpers,
			// whether or not its key is present.
			alpha = JSONUtils.getJSONDouble(jsonObj,"alpha");

			fadeIn = JSONUtils.getJSONBoolean(jsonObj,"fadeIn");
			fadeInEasing = JSONUtils.getJSONInteger(jsonObj,"easingTypeFadeIn");
			// The fade-in duration is read from the key "fadeDuration", while fade out uses
			// "fadeOutDuration".
			fadeInDuration = JSONUtils.getJSONDouble(jsonObj,"fadeDuration");
			fadeInDelay = JSONUtils.getJSONDouble(jsonObj,"fadeInDelay");
			fadeInRepeat = JSONUtils.getJSONInteger(jsonObj,"repeatCountFadeIn");
			fadeInReverse = JSONUtils.getJSONBoolean(jsonObj,"reverseAnimFadeIn");
			
			fadeOut = JSONUtils.getJSONBoolean(jsonObj,"fadeOut");
			fadeOutEasing = JSONUtils.getJSONInteger(jsonObj,"easingTypeFadeOut");
			fadeOutDuration = JSONUtils.getJSONDouble(jsonObj,"fadeOutDuration");
			fadeOutDelay = JSONUtils.getJSONDouble(jsonObj,"fadeOutDelay");
			fadeOutRepeat = JSONUtils.getJSONInteger(jsonObj,"repeatCountFadeOut");
			fadeOutReverse = JSONUtils.getJSONBoolean(jsonObj,"reverseAnimFadeOut");

			pathAnim = JSONUtils.getJSONBoolean(jsonObj,"pathAnimation");
			pathAnimEasing = JSONUtils.getJSONInteger(jsonObj,"easingTypeAnimPath");
			pathAnimDuration = JSONUtils.getJSONDouble(jsonObj,"animPathDuration");
			pathAnimDelay = JSONUtils.getJSONDouble(jsonObj,"animPathDelay");
			pathAnimRepeat = JSONUtils.getJSONInteger(jsonObj,"repeatCountAnimPath");
			pathAnimReverse = JSONUtils.getJSONBoolean(jsonObj,"reverseAnimPath");

			transitionAnim = JSONUtils.getJSONBoolean(jsonObj,"transition");
			transitionAnimEasing = JSONUtils.getJSONInteger(jsonObj,"easingTypeTrans");
			transitionAnimDuration = JSONUtils.getJSONDouble(jsonObj,"transitionDuration");
			transitionAnimDelay = JSONUtils.getJSONDouble(jsonObj,"transitionDelay");
			transitionAnimRepeat = JSONUtils.getJSONInteger(jsonObj,"repeatCountTrans");
			transitionAnimReverse = JSONUtils.getJSONBoolean(jsonObj,"reverseAnimTrans");

			rotationAnim = JSONUtils.getJSONBoolean(jsonObj,"rotation");
			rotationAnimEasing = JSONUtils.getJSONInteger(jsonObj,"easingTypeRotation");
			rotationAnimDuration = JSONUtils.getJSONDouble(jsonObj,"rotationDuration");
			rotationAnimDelay = JSONUtils.getJSONDouble(jsonObj,"rotationDelay");
			rotationAnimRepeat = JSONUtils.getJSONInteger(jsonObj,"repeatCountRotation");
			rotationAnimReverse = JSONUtils.getJSONBoolean(jsonObj,"reverseRotation");
			// The rotation angle and its direction are read only for the rotation group.
			rotationAnimAngle = JSONUtils.getJSONDouble(jsonObj,"rotationAngle");
			rotationAnimAntiClockWise = JSONUtils.getJSONBoolean(jsonObj,"antiClockwiseRotation");

			zoomAnim = JSONUtils.getJSONBoolean(jsonObj,"zoom");
			zoomAnimEasing = JSONUtils.getJSONInteger(jsonObj,"easingTypeZoom");
			zoomAnimDuration = JSONUtils.getJSONDouble(jsonObj,"zoomDuration");
			zoomAnimDelay = JSONUtils.getJSONDouble(jsonObj,"zoomDelay");
			zoomAnimRepeat = JSONUtils.getJSONInteger(jsonObj,"repeatCountZoom");
			zoomAnimReverse = JSONUtils.getJSONBoolean(jsonObj,"reverseZoom");
			zoomAnimDirection = JSONUtils.getJSONInteger(jsonObj,"zoomDirection");
			zoomAnimBounce = JSONUtils.getJSONBoolean(jsonObj,"zoomBounce");
			}
		
		}
		
	}


	/**
	 * For each placement, passes its segment and orientation together with contentLayer.
	 */
	public void makeCopyAnimationPathToScrapbook(GPDocument theDoc) {
		for (GPTabletActionPlacement pl : tabletActionPlacementList) {
				theDoc.makeCopyOverlayPath(pl.segment, pl.isLandscape,contentLayer);		
		}
	}
	
	/**
	 * Removes the same overlay path for each placement that the copy method copies.
	 */
	public void deleteAnimationPath(GPDocument theDoc) {
		for (GPTabletActionPlacement pl : tabletActionPlacementList) {
			theDoc.deleteOverlayPath(pl.segment, pl.isLandscape,contentLayer);		
	}
			
	}
}
