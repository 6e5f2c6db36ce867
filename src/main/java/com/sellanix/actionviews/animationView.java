/*
 * Builds and plays one animated overlay on a page from an animation action and its placement. The
 * constructor loads the layer image into a web view. It then chooses either a path animation
 * (driven by SVGPath) or a straight-line transition between two scaled page positions. Fade,
 * rotation and zoom animators are collected with the movement into myanimations, and
 * setDelayedInitialStates adds short animators that pin the start values. playAnimations then
 * starts them all at once. When a play-once action has already played, each effect gets a
 * near-instant animator that snaps to its final state instead. A static helper draws the final
 * frames of qualifying layers onto a thumbnail bitmap.
 */
package com.sellanix.actionviews;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;
import Helpers.Helper;

import JSON.JSONUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.larvalabs.svgandroid.SVGParser;
import com.sellanix.BaseGPApplication;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.PathView;
import com.sellanix.actions.SVGPath;
import com.sellanix.actions.animationAction;
import com.sellanix.actions.myRect;
import com.sellanix.comms.CGSize;
import com.sellanix.gp.GPDocument;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class animationView extends BaseView {
	public myRect placementFrame;
	public NoTouchWebView overlayImageView;
	public double initialScale = 0;
	public static String TAG="com.sellanix.actionview.overlayView";

	/**
	 * Set only by initPathAnimation; killAnimation stops it if present.
	 */
	private SVGPath svgpath = null;
	private PathView pathview = null;
	
	private animationAction action;
	public int LeftMargin;
	public int TopMargin;
	/**
	 * Size and location of the layer image; when it is null the constructor adds no web view,
	 * though the animations are still built.
	 */
	public SimpleImageInfo AnimationPathImageInfo;
	/**
	 * Both zoom fields are written only by calculateZoomValues and read right after it by addZoom
	 * and setDelayedInitialStates.
	 */
	float zoomBeginScale;
	float zoomEndScale;
	public Context context=null;
	/**
	 * Final position in unscaled page units, read from the placement metadata by
	 * initStandardPathAnimation.
	 */
	double contentTop = 0;
	double contentLeft = 0;
	/**
	 * Every animator built for this view. playAnimations starts them together, and killAnimation
	 * cancels and empties the list.
	 */
	private ArrayList<ObjectAnimator> myanimations = new ArrayList<ObjectAnimator>();
	
	double i_height,i_width;
	double initViewAlpha,originalXpos,originalYPos;
	// Easing types
	public static final int aFunctionDefault = -1; // treated as linear
	public static final int aFunctionLinear = 0;
	public static final int aFunctionEaseIn = 1;
	public static final int aFunctionEaseOut = 2;
	public static final int aFunctionEaseInEaseOut = 3;
	 
	public animationView(Context context)
	{
		super(context);
	}
	 
	public animationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	 
	public animationView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * The order of steps matters. Margins are fixed first because every position below adds them,
	 * and the image view is attached before animations target this view. hasPlayed is set last, so
	 * this run animates fully and a later view built from the same action object with playOnce set
	 * takes the snap-to-end branches.
	 */
	public animationView(Context con, final animationAction theAction,BasePageViewController theParentController,GPTabletActionPlacement thePlacement) {
		super(con);
		this.context = con;
		action = theAction;
		parentController = theParentController;
		placement = thePlacement;
		this.setBackgroundColor(Color.TRANSPARENT );

		LeftMargin = (int)BasePageViewController.LeftMargin;
		TopMargin = (int)BasePageViewController.TopMargin;
		// When the page is butted to the top, no top margin is applied, so y positions are just
		// the scaled values.
		if ( BasePageViewController.isTallPageButtedToTheTop()) {
			TopMargin = 0;
		
		}

		AnimationPathImageInfo = parentController.readerManager.currentDoc.l_document.getImageInformation(placement.segment,placement.isLandscape, action.contentLayer,(!action.transparentBackground != false) );
		if ( AnimationPathImageInfo != null ) {
			drawView();


			// Clears any previous children in layout so only the one web view remains.
			this.removeAllViewsInLayout();
			this.addView(overlayImageView);


		}
		
		
		if ( action.pathAnim ) {
			initPathAnimation();
		}
		else {
			initStandardPathAnimation();
		}
		action.hasPlayed  = action.playOnce;
		


	}
	
	/**
	 * Cancelling leaves each property at whatever value it had reached. Because the list is
	 * cleared, playAnimations has nothing to start until one of the init methods rebuilds it.
	 */
	public void killAnimation() {
		Helper.oppLog(Log.DEBUG,"animationPathView ", "killAnimation " + action.name );
		if ( svgpath != null ) {
			svgpath.stop();
		}
		
		for (ObjectAnimator anim : myanimations) {
			anim.cancel();
		}
		myanimations.clear();
		this.clearAnimation();
		 
		
	}
	/**
	 * Each animator gets its own AnimatorSet and starts in the same loop, so all run concurrently;
	 * only start delays order them.
	 */
	public void  playAnimations() {
		AnimatorSet tempanimSet;
		for (int i = 0 ; i < myanimations.size(); i++) {
			 tempanimSet = new AnimatorSet();
			tempanimSet.play(myanimations.get(i));
			tempanimSet.start();
			
		}
	}

	/**
	 * The path comes from the "animationPath" key of the placement's JSON model. Newlines are
	 * flattened to spaces and the ends are trimmed before SVGPath loads it with the current
	 * margins. The other effects are then added the same way as for a standard transition.
	 */
	public void initPathAnimation() {
		
		String svgPathJSON = placement.actionPlacementModel;

		JSONObject jsonObj = JSONUtils.getJSONObject(svgPathJSON);
		String svgPath = JSONUtils.getJSONString(jsonObj, "animationPath" );
		 
		svgPath = svgPath.replace("\n", " ");
		svgPath = svgPath.trim(); 
		
		Map<String, String> svgPathDict=new Hashtable<String, String>();
		svgPathDict.put("animationPath", svgPath);
		
		 svgpath = new SVGPath();
		   
		 svgpath.loadpath(svgPath, pathview, this,LeftMargin,TopMargin);
		 boolean reverse = (action.pathAnimReverse);
		 if (action.hasPlayed  && action.playOnce  ) {
			 
			 svgpath.animateToFinalPosition(this,reverse);
			 
		 }
		 else {
			 // Seconds become milliseconds, for example 1.5 s gives 1500.
			 int duration = (int)(action.pathAnimDuration*1000d);
			 int delay = (int)(action.pathAnimDelay *1000d);
			 int repeat = action.pathAnimRepeat;
			 if ( repeat <= 0 ) {
				 repeat = 0;
			 }
			 // The count passed on is repeat plus one, so 0 or a negative value gives 1 and 2
			 // gives 3.
			 repeat += 1;
			 svgpath.animate(duration , this,reverse,repeat,delay,action.pathAnimEasing );
		     
				 
		 }
		 
		 addFadeIn();
		 addFadeOut();
		 addRotate();
		 addZoom();
		 setDelayedInitialStates();
		
		// The path itself is run by svgpath, so playAnimations is needed only when some other
		// effect added animators.
		if ( myanimations.size() > 0 )
		     playAnimations();
		 
		
	}
	
	/**
	 * Moves the view between the placement's x,y and its content position, both multiplied by
	 * scalingRatio and offset by the margins. For example, contentLeft 100 with ratio 0.5 and
	 * LeftMargin 20 gives a final x of 70. The list is cleared first so a rebuild does not start
	 * old animators again.
	 */
	public void initStandardPathAnimation()
	{
	
		myanimations.clear();
		// JSON metadata supplies fTop and fLeft directly; anything that does not parse as JSON
		// falls through to the caret-separated form.
		JSONObject jsonObj = JSONUtils.getJSONObject(placement.metadata);
		if ( jsonObj != null ) {
			contentTop = JSONUtils.getJSONDouble(jsonObj, "fTop" );
			contentLeft = JSONUtils.getJSONDouble(jsonObj, "fLeft" );
		}
		else {  // '^'-separated metadata: label^top^left
			String tmpMetadata;
			// StringTokenizer drops empty tokens, so a leading caret with an empty label would
			// shift the fields. A space is prepended to keep a label token: "^12.5^30" becomes "
			// ^12.5^30", giving top 12.5 and left 30.
			if ( placement.metadata.startsWith("^") ) {
				tmpMetadata = " " + placement.metadata ;
				
			}
			else {
				tmpMetadata = placement.metadata ;
			}
			StringTokenizer tokens = new StringTokenizer(tmpMetadata,"^");
	
			// With fewer than three tokens the content position keeps its earlier value, 0 on a
			// fresh view.
			if ( tokens.countTokens() >= 3 ) {
				tokens.nextToken(); // skip the label
				contentTop = Double.parseDouble(tokens.nextToken());
				contentLeft = Double.parseDouble(tokens.nextToken());
			}
		}
		float x_finalpos = (float ) (contentLeft*BasePageViewController.scalingRatio) + LeftMargin;
		float y_finalpos = (float ) (contentTop *BasePageViewController.scalingRatio) + TopMargin;
			 
		if ( action.transitionAnim ) {
			// OK, do the transition animation, but if it has been played and 
			//  it's a play once, don't animate any more.. just makes sure itemis at the end
			//  and not the beginning of the path
			if (action.hasPlayed  && action.playOnce  ) {
				// A reversed transition travels out and back, so its resting place is the start
				// position rather than the content position.
				if ( action.transitionAnimReverse ) {
					x_finalpos = (float ) (placement.x*BasePageViewController.scalingRatio) + LeftMargin;
					y_finalpos = (float ) (placement.y*BasePageViewController.scalingRatio) + TopMargin;
				} 
				// A 1-pixel move over 10 ms snaps the view into place at the end position without
				// a visible transition.
				ObjectAnimator animX = ObjectAnimator.ofFloat(this, "x", x_finalpos-1,x_finalpos );
		        ObjectAnimator animY = ObjectAnimator.ofFloat(this, "y", y_finalpos-1,y_finalpos);
		        animX.setDuration(10);
		        animY.setDuration(10);
		        myanimations.add(animX);
		        myanimations.add(animY);
			}
			else {
				float x_startpos = (float ) (placement.x*BasePageViewController.scalingRatio) + LeftMargin;
				float y_startpos = (float ) (placement.y*BasePageViewController.scalingRatio) + TopMargin;
			 
		        ObjectAnimator animX = ObjectAnimator.ofFloat(this, "x", x_startpos,x_finalpos );
		        ObjectAnimator animY = ObjectAnimator.ofFloat(this, "y", y_startpos,y_finalpos);
		        // Delay and duration are given in seconds; for example 0.25 s of delay becomes 250
		        // ms.
		        animX.setStartDelay((long)(action.transitionAnimDelay * 1000D)); 
		        animY.setStartDelay((long)(action.transitionAnimDelay * 1000D)); 
		        animX.setDuration((long)(action.transitionAnimDuration * 1000D)); 
		        animY.setDuration((long)(action.transitionAnimDuration * 1000D)); 
	
		        int repeatMode =  (action.transitionAnimReverse ) ? ValueAnimator.REVERSE : ValueAnimator.RESTART ;
		        int repeat = action.transitionAnimRepeat;
		        if ( repeat <= 0 ) repeat = 0;
		        // Android counts repeats after the first pass. Here 0 becomes 1, which is one trip
		        // out and back, and 2 becomes 5, which is six passes. The odd count makes a
		        // reversed animation end where it began.
		        if ( repeatMode == ValueAnimator.REVERSE ) {
		        	// in reverse mode each requested pass is a there-and-back trip
		        	if ( repeat == 0) repeat =1;
		        	else repeat = (repeat * 2) + 1;
		        }
		        animX.setRepeatCount(repeat);
		        animY.setRepeatCount(repeat);
		        animX.setRepeatMode(repeatMode);
		        animY.setRepeatMode(repeatMode);
		        setEasing(animX, action.transitionAnimEasing );
		        setEasing(animY, action.transitionAnimEasing );
		        myanimations.add(animX);
		        myanimations.add(animY);
			}
		}
		else {
			// When there is no transition, the view is simply snapped to the content position.
			ObjectAnimator animX = ObjectAnimator.ofFloat(this, "x", x_finalpos-1,x_finalpos );
	        ObjectAnimator animY = ObjectAnimator.ofFloat(this, "y", y_finalpos-1,y_finalpos);
	        animX.setDuration(10);
	        animY.setDuration(10);
	        myanimations.add(animX);
	        myanimations.add(animY);
		}
		
        addFadeIn();
        addFadeOut();
        addRotate();
        addZoom();
        
        setDelayedInitialStates();
    
               
    	playAnimations();
		 
	      
	}
	
	/**
	 * A delayed ObjectAnimator does not apply its start value until its delay ends, so without
	 * these the view would show its layout state during the delay. Each one is a 1 or 10 ms
	 * animator from value to value that sets the starting x,y, alpha or scale at once. The method
	 * is called after the effect animators are added, and all of them start together.
	 */
	public void setDelayedInitialStates() {
		if ( action.transitionAnim ) {
			// with a start delay, hold the view at its start position until the transition begins
			if ( action.transitionAnimDelay > 0.0  ) {
				// An action that has already played starts from its final state, so nothing is
				// pinned here.
				if (action.hasPlayed  && action.playOnce  ) {
				
				}
				else {
					float x_startpos = (float ) (placement.x*BasePageViewController.scalingRatio) + LeftMargin;
					float y_startpos = (float ) (placement.y*BasePageViewController.scalingRatio) + TopMargin;
				 
					if ( action.transitionAnimDelay > 0.0 ) {
				        ObjectAnimator animX1 = ObjectAnimator.ofFloat(this, "x",  x_startpos-1,x_startpos);
				        ObjectAnimator animY1 = ObjectAnimator.ofFloat(this, "y",  y_startpos-1,y_startpos);
				       
				        animX1.setDuration(1);
				        animY1.setDuration(1);
		   
				        myanimations.add(animX1);
				        myanimations.add(animY1);
					}
				}
			}
		}
		// When an action with playOnce and fadeIn has already played, addFadeIn already sets the
		// final alpha, so no starting alpha is forced.
		if (action.hasPlayed  && action.playOnce && action.fadeIn   )	 {
			
		}
		else {
			double alpha = getInitialAlphaState();
			// Alpha 1.0 is the view's normal opacity, so a hold animator is needed only for other
			// values.
			if ( alpha != 1.0 ) {
		      
				ObjectAnimator fadein = ObjectAnimator.ofFloat(this, "alpha", (float)alpha , (float)alpha  );
				fadein.setDuration(1 );
                 	      
				myanimations.add(fadein);
			}
		        
		} 
	    // Only a delayed zoom needs its begin scale pinned. Without a delay, the zoom animator
	    // sets it itself.
	    if ( action.zoomAnim &&  action.zoomAnimDelay > 0.0 ) {
	    	
	    	if (action.hasPlayed  && action.playOnce  ) {
	    		
	    	}
			else { 
	    	

	    	   calculateZoomValues();
	    	   if ( zoomBeginScale != 1.0 ) {
			      
		    	    ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", zoomBeginScale,zoomBeginScale);
		        	ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", zoomBeginScale,zoomBeginScale);
		        
		        	scaleX.setDuration(10);
		        	scaleY.setDuration(10);
		        	myanimations.add(scaleX);
		        	myanimations.add(scaleY);
		    	}
	        
			}
		} 	        
		        
	}
	/**
	 * Returns the opacity the view should show before any fade starts. With only a fade-in it is
	 * 0. With both fades it is 0 unless the fade-in starts strictly later than the fade-out:
	 * delays of 1 and 2 give 0, while a fade-in at 2 and fade-out at 1 keep action.alpha.
	 * Otherwise it is action.alpha.
	 */
	public double getInitialAlphaState() {
		double alpha = action.alpha;
		if ( action.fadeIn && action.fadeOut )  {
			// check if fade in delay > fadeout delay
			if ( !(action.fadeInDelay > action.fadeOutDelay) ) {
				alpha = 0.0;
			}
			
		}
		else if ( action.fadeIn  ) {
			alpha = 0.0;
		}
		return alpha;
	}
	 
/**
 * Fades from action.alpha to 0, or in reverse mode out and back so it ends visible. A play-once
 * action that has already played is set straight to that end value.
 */
public void addFadeOut() {
            	
        	if ( action.fadeOut  ) {
        		
        		if (action.hasPlayed  && action.playOnce  ) {
            		float fadeoutEndValue = (!action.fadeOutReverse ) ? 0  :(float)  action.alpha;
                    ObjectAnimator fadeout = ObjectAnimator.ofFloat(this, "alpha", fadeoutEndValue , fadeoutEndValue  );
                    fadeout.setDuration(10 );
            	      
                    myanimations.add(fadeout);
            	}
        		else { 
        			ObjectAnimator fadeout = ObjectAnimator.ofFloat(this, "alpha",(float) action.alpha, 0 ); 
                    // A zero duration still gets 10 ms, so the fade runs as a near-instant step.
                    if ( action.fadeOutDuration == 0 )
                        fadeout.setDuration(10);
                    else 	
                     fadeout.setDuration((long)(action.fadeOutDuration * 1000D));
        		
        		    fadeout.setStartDelay((long)(action.fadeOutDelay * 1000D));
            	    
        		    int repeatMode = (action.fadeOutReverse ) ? ValueAnimator.REVERSE : ValueAnimator.RESTART ;
                    int repeat = action.fadeOutRepeat;
                    if ( repeat <= 0 ) repeat = 0;
                    if ( repeatMode == ValueAnimator.REVERSE ) {
                    	// in reverse mode each requested pass is a there-and-back trip
                    	if ( repeat == 0) repeat =1;
                    	else repeat = (repeat * 2) + 1;
                    }
                    fadeout.setRepeatCount(repeat);
                    fadeout.setRepeatMode(repeatMode);
                    setEasing(fadeout, action.fadeOutEasing );
                   
            		myanimations.add(fadeout);
            	}
            		
            	
        	}
        }
/**
 * Fades from 0 up to action.alpha, using the same delay, repeat and easing rules as the fade-out.
 * A reversed fade-in comes back to 0, so an action that has already played snaps to 0 in that case
 * and to action.alpha otherwise.
 */
public void addFadeIn() {
	         float fadeinStartValue;
	         float fadeinEndValue;
	         ObjectAnimator fadein;
	         
        	if ( action.fadeIn  ) {
        		
        		if (action.hasPlayed  && action.playOnce  ) {
            		// The variable names say fade-out but this is the final fade-in value.
            		float fadeoutEndValue = (!action.fadeInReverse ) ? (float)  action.alpha : 0 ;
                    ObjectAnimator fadeout = ObjectAnimator.ofFloat(this, "alpha", fadeoutEndValue , fadeoutEndValue  );
                    fadeout.setDuration(10 );
            	      
                    myanimations.add(fadeout);
            	}
        		else {
                	    fadeinStartValue = 0 ;
                	    fadeinEndValue = (float)  action.alpha  ;
                			            			            			
                	    fadein = ObjectAnimator.ofFloat(this, "alpha", fadeinStartValue , fadeinEndValue  );
        		
        		if ( action.fadeInDuration == 0 )
        			fadein.setDuration(10);
        		else 	
        		 fadein.setDuration((long)(action.fadeInDuration * 1000D));
        	
        			fadein.setStartDelay((long)(action.fadeInDelay * 1000D));
        		
        		
        		int repeatMode = (action.fadeInReverse ) ? ValueAnimator.REVERSE : ValueAnimator.RESTART ;
                int repeat = action.fadeInRepeat;
                if ( repeat <= 0 ) repeat = 0;
                if ( repeatMode == ValueAnimator.REVERSE ) {
                	// in reverse mode each requested pass is a there-and-back trip
                	if ( repeat == 0) repeat =1;
                	else repeat = (repeat * 2) + 1;
                }
                fadein.setRepeatCount(repeat);
                fadein.setRepeatMode(repeatMode);
                setEasing(fadein, action.fadeInEasing );
                
        		myanimations.add(fadein);
        		}
 
        	}
        }
/**
 * Rotates from 0 to the action angle, negated when anticlockwise. For an action that has already
 * played, a forward rotation snaps to its end angle. A reversed one is left at 0, where its
 * out-and-back trip ends.
 */
public void addRotate() {
	        	   
     	
     	if ( action.rotationAnim  ) {
     		 
     		
     		if (action.hasPlayed  && action.playOnce  ) {
         		if ( !action.rotationAnimReverse ) {
         			// A full 360 turn ends at the same orientation as 0, so no snap is needed.
         			if ( action.rotationAnimAngle == 360 )  {
         				// do nothing
             		}
         			else {
             			float rotateStartValue = 0 ;
                 	    float rotateEndValue = (float) (action.rotationAnimAntiClockWise ? -action.rotationAnimAngle : action.rotationAnimAngle) ;
                     		ObjectAnimator rotate = ObjectAnimator.ofFloat(this, "rotation",  rotateStartValue, rotateEndValue );
                     		rotate.setDuration(10);
                 	    	myanimations.add(rotate);
         			}	
         		 
         		}
         			
	     	}
     		else { 
     			float rotateStartValue = 0 ;
         	    float rotateEndValue = (float) (action.rotationAnimAntiClockWise ? -action.rotationAnimAngle : action.rotationAnimAngle) ;
         		ObjectAnimator rotate = ObjectAnimator.ofFloat(this, "rotation",  rotateStartValue, rotateEndValue );
         		 rotate.setDuration((long)(action.rotationAnimDuration * 1000D));
 	    		 rotate.setStartDelay((long)(action.rotationAnimDelay * 1000D));
 	    		 
 	    		int repeatMode = (action.rotationAnimReverse ) ? ValueAnimator.REVERSE : ValueAnimator.RESTART ;
 	    		int repeat = action.rotationAnimRepeat;
                 if ( repeat <= 0 ) repeat = 0;
                 if ( repeatMode == ValueAnimator.REVERSE ) {
                 	// in reverse mode each requested pass is a there-and-back trip
                 	if ( repeat == 0) repeat =1;
                 	else repeat = (repeat * 2) + 1;
                 }
 	    		 rotate.setRepeatCount(repeat);
                 rotate.setRepeatMode(repeatMode);
                 setEasing(rotate, action.rotationAnimEasing );
                  
         		 myanimations.add(rotate);
        		}
     	}
	}
/**
 * Maps the direction code to begin and end scales: 0 goes 1 to 4, 1 goes 4 to 1, 2 goes 0.1 to 1,
 * 3 goes 1 to 0.1, 4 goes 4 to 0.1 and 5 goes 0.1 to 4. Any other code keeps the 1 to 4 set before
 * the switch.
 */
public void calculateZoomValues() {
	zoomBeginScale = 1;
	zoomEndScale = 4;
	
	switch ( action.zoomAnimDirection ) {
	case 0:
		zoomBeginScale = 1;
		zoomEndScale = 4;
		break;
	case 1:
		zoomBeginScale = 4;
		zoomEndScale = 1;
		break;
	case 2:
		zoomBeginScale = 0.1f;
		zoomEndScale = 1;
		break;
	case 3:
		zoomBeginScale = 1;
		zoomEndScale = 0.1f;
		break;
	case 4:
		zoomBeginScale = 4;
		zoomEndScale = 0.1f;
		break;
	case 5:
		zoomBeginScale = 0.1f;
		zoomEndScale = 4;
		break;
	default:
		
		break;
	}
	
}
/**
 * Scales x and y together between the computed begin and end scales. For a play-once action that
 * has already played, it snaps to the end scale, or to the begin scale when reversed, and skips
 * the snap when that value is 1.
 */
public void addZoom() {
	        	
        	if ( action.zoomAnim   ) {
        		
        		calculateZoomValues();
        		
        		if (action.hasPlayed  && action.playOnce  ) {
                		
        			float fadeoutEndValue = (action.zoomAnimReverse ) ? zoomBeginScale : zoomEndScale ;
        			if ( fadeoutEndValue != 1.0 ) {
			    	    ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", fadeoutEndValue,fadeoutEndValue);
			        	ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", fadeoutEndValue,fadeoutEndValue);
			        
			        	scaleX.setDuration(10);
			        	scaleY.setDuration(10);
			        	myanimations.add(scaleX);
			        	myanimations.add(scaleY);
        			}
	
                }
        		else {
                	ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", zoomBeginScale,zoomEndScale);
                	ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", zoomBeginScale,zoomEndScale);
                
                scaleX.setDuration((long)(action.zoomAnimDuration * 1000D));
                scaleY.setDuration((long)(action.zoomAnimDuration * 1000D));
                
                scaleX.setStartDelay((long)(action.zoomAnimDelay * 1000D));
                scaleY.setStartDelay((long)(action.zoomAnimDelay * 1000D));
                
                int repeatMode = (action.zoomAnimReverse ) ? ValueAnimator.REVERSE : ValueAnimator.RESTART ;
                int repeat = action.zoomAnimRepeat;
                if ( repeat <= 0 ) repeat = 0;
                if ( repeatMode == ValueAnimator.REVERSE ) {
                	// in reverse mode each requested pass is a there-and-back trip
                	if ( repeat == 0) repeat =1;
                	else repeat = (repeat * 2) + 1;
                }
                scaleX.setRepeatCount(repeat);
                scaleX.setRepeatMode(repeatMode);
                scaleY.setRepeatCount(repeat);
                scaleY.setRepeatMode(repeatMode);
                setEasing(scaleX, action.zoomAnimEasing );
                setEasing(scaleY, action.zoomAnimEasing );
                // to make it bounce on the way up before coming back down again
                if ( action.zoomAnimBounce && (action.zoomAnimDirection == 1 || action.zoomAnimDirection == 2)) {
                	scaleX.setInterpolator(new OvershootInterpolator( 0.9f));
                	scaleY.setInterpolator(new OvershootInterpolator( 0.9f));
                }
        		myanimations.add(scaleX);
        		myanimations.add(scaleY);
        		
        		}	
        	}
	}

/**
 * ObjectAnimator treats a null interpolator as linear. That covers aFunctionLinear,
 * aFunctionDefault and any unknown code.
 */
private void setEasing(ObjectAnimator anim, int easingType) {
	switch (easingType) {
	   case aFunctionEaseIn:
	       anim.setInterpolator(new AccelerateInterpolator());
	       break;
	   case aFunctionEaseOut:
	       anim.setInterpolator(new DecelerateInterpolator());
	       break;
	   case aFunctionEaseInEaseOut:
	       anim.setInterpolator(new AccelerateDecelerateInterpolator());
	       break;
	   case aFunctionLinear:
	   default:
	       anim.setInterpolator(null);
	       break; 
	}
}


	 /**
	  * Draws the final visible state of qualifying animation layers onto basethumb. A layer
	  * qualifies when it plays immediately, does not fade out, has no reversed fade-in, and either
	  * has no zoom or zooms to end at scale 1 (directions 1 and 2, not reversed). If a layer image
	  * fails to load, the thumb is returned
	  * with only the layers drawn so far.
	  */
	 public static Bitmap getAllAnimationImagesResized(boolean isRetina, Bitmap basethumb,final GPDocument document, int segment, boolean isLandscape, float theRatio,CGSize baseBounds) {
		
	        // Only actions whose class is exactly animationAction are considered, since the check
	        // compares classes rather than using instanceof. Each qualifying placement on this
	        // segment and orientation with no layer name is drawn at its end position.
	        ArrayList<GPTabletAction> tableActionList = document.tabletActionList;
	        
	        if (tableActionList != null && tableActionList.size() > 0) {
		        for (GPTabletAction walkAction: tableActionList) {
		        	if (walkAction.getClass() == animationAction.class) {
		        		
		        		animationAction oa = (animationAction)walkAction;
		        		if (oa.playImmediately == true && oa.fadeOut == false && !(oa.fadeIn && oa.fadeInReverse) && (oa.zoomAnim == false || (oa.zoomAnimReverse == false && (oa.zoomAnimDirection == 1 || oa.zoomAnimDirection == 2)))) {
		        			for (GPTabletActionPlacement pl: walkAction.tabletActionPlacementList ) {
		        				// Placements that name a layer are skipped.
		        				if (pl.layername == null || (pl.layername != null && pl.layername.length() <= 0)) {
		        					if (pl.segment == segment && pl.isLandscape == isLandscape) {
		        						float width;
		        						float height;
		        						float listimageX;
		        						float listimageY;
		        						
		        						Bitmap originalImage;
		        						Bitmap scaledImage;
		        						
		        						String orientation = "P";
		        						if (isLandscape) {
	        								orientation = "L";
	        							}
	        							
		        								    			
				        			   	String suffix =  (oa.transparentBackground != false) ? ".png" : ".jpg" ;
			        		            // The layer file name is built from the document id,
			        		            // segment, P or L orientation and content layer, for
			        		            // example d7-s3-L-2.png. The @2x variant is used when it
			        		            // exists in the issue folder and is not empty.
			        		            String loResfilename = "d"+oa.docID+"-s" + segment + "-" +orientation +"-"+oa.contentLayer+"" + suffix;	
			        		            String hiResFilename = "d"+oa.docID+"-s" + segment + "-" +orientation +"-"+oa.contentLayer+"@2x" + suffix;
			        		            String filename;
			        		            if ( FileUtilities.fileExistsAndIsNotZeroBytes(BasePageViewController.basePageViewControllerContext.readerManager.issue.getIssueFolder(), hiResFilename,true)) {
			        		            	filename = hiResFilename;
			        		            }
			        		            else {
			        		            	filename = loResfilename;
			        		            }
			        		            originalImage = document.getLayerImg( (BasePageViewController.basePageViewControllerContext.readerManager.issue.getIssueFolder() + "/" + filename)) ;

			        		            if (originalImage == null) {
			        	                    Helper.oppLog(Log.ERROR,"getAllcontentScrollerImagesResized", "failed to create thumb image");
			        	                    return basethumb;
			        		            }
			        	                		
			        						// Image size and position are divided by theRatio, so
			        						// a 400-pixel image at ratio 2 is drawn 200 pixels
			        						// wide.
			        						width = (int)(originalImage.getWidth() / theRatio);
			        						height = (int)(originalImage.getHeight() / theRatio);
			        						listimageX = (int)(pl.content_x / theRatio);
			        						listimageY = (int)(pl.content_y / theRatio);
			        							
			        						// The rest point of a path animation is the end of the
			        						// parsed SVG path, or its start when reversed. It is
			        						// found with PathMeasure.getPosTan and replaces
			        						// content_x and content_y.
			        						if (oa.pathAnim) {
				        						String svgPathJSON = pl.actionPlacementModel;
			                					JSONObject jsonObj =  JSONUtils.getJSONObject(svgPathJSON);
			                					String svgPath = JSONUtils.getJSONString(jsonObj, "animationPath" );
			                		 
			                					svgPath = svgPath.replace("\n", " ");
			                					svgPath = svgPath.trim(); 
			                		
			                					Map<String, String> svgPathDict=new Hashtable<String, String>();
			                					svgPathDict.put("animationPath", svgPath);
			                					Path newSVGPath = SVGParser.parsePath(svgPath);
			                					PathMeasure measure = new PathMeasure(newSVGPath, false);
			                		 
			                		 			float[] pos = new float[2];
				        		                float[] tan = new float[2];
		        		               			if ( oa.pathAnimReverse ) {
			        		               			measure.getPosTan(0, pos, tan);
			        		               		}
			        		               		else {
			        		               			measure.getPosTan(measure.getLength(), pos, tan);
			        		               		}
			        		               		listimageX = pos[0] / theRatio;
			        		               		listimageY = pos[1] / theRatio;
				        								
				        						
			        						}
			        						else if (oa.transitionAnim && oa.transitionAnimReverse) {
			        							listimageX = (int)(pl.x / theRatio);
				        						listimageY = (int)(pl.y / theRatio);
				        							
			        						}
			        						// Only the position is doubled; width and height keep
			        						// their values from above.
			        						if (isRetina) {
			    		                		// scale for retina display
			    		                		listimageX *= 2;
			    		                		listimageY *= 2;
			    		                		
			    		                	}
			        								
				                		
			        			        	// Draws only when the scaled image overlaps the base
			        			        	// bounds. An image lying entirely left of, above,
			        			        	// right of or below the bounds is skipped.
			        			        	if ( !((listimageX+width) <= 0.0f) && !(listimageX >= baseBounds.getWidth()) && !((listimageY+height) <= 0.0f) && !(listimageY >= baseBounds.getHeight())) {
				    		                		
			        							scaledImage = Bitmap.createScaledBitmap(originalImage, (int)width, (int)height, true);
			        						
			        							if (scaledImage != null) {
			        								basethumb = GraphicsHelper.combineBitmaps(basethumb,scaledImage, listimageX, listimageY);
			        							}
				        						else {
				        		                    Helper.oppLog(Log.ERROR,"getAllcontentScrollerImagesResized", "failed to create scaled image");
				        		                    return basethumb;
				        		            	}
			        						}
			        					}
		        					}
		        					
		        				}
		        			}
		        				
		        		}
		        	}
		        }
		
		return basethumb;
	      
	}
	 
	  /**
	   * The image is shown in a web view sized to the image times scalingRatio. Software layering
	   * is requested on API 11 and above. The base URL is the image folder, so the page can
	   * reference the image by its full path under that root.
	   */
	  private void drawView() {
		  	this.setBackgroundColor(Color.TRANSPARENT );
		  	overlayImageView = new NoTouchWebView(this.getContext());
		  	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			            overlayImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		  	 
		  	 overlayImageView.setVerticalScrollBarEnabled(false);
		  	 overlayImageView.setHorizontalScrollBarEnabled(false);
		  	overlayImageView.setLayoutParams(new RelativeLayout.LayoutParams( (int)(AnimationPathImageInfo.getWidth()*BasePageViewController.scalingRatio), (int)(AnimationPathImageInfo.getHeight()*BasePageViewController.scalingRatio)));

			overlayImageView.setBackgroundColor(Color.TRANSPARENT);
			
			 overlayImageView.setScrollbarFadingEnabled(true);
			 String html = buildHTMLStringPage(AnimationPathImageInfo.folder + "/" + AnimationPathImageInfo.filename);
			 String root = "file:///" + AnimationPathImageInfo.folder + "/";
			 
			 overlayImageView.loadDataWithBaseURL(root,html, "text/html","UTF-8", null);

		  }
	  
	  /**
	   * Fills the shared HTML template by replacing _MAXSCALE_ with '1.0' and _LEFTIMAGE_ with the
	   * image path.
	   */
	  public String buildHTMLStringPage(String filePath) {

          String returnval;
          
          returnval = String.valueOf(BaseGPApplication.html_overlay_page).replace("_MAXSCALE_", "'1.0'");
          returnval = returnval.replace("_LEFTIMAGE_", filePath);
      
          Helper.oppLog(Log.DEBUG,"ANIMATIONPATHVIEW",returnval);
          return (returnval);
	}
}
