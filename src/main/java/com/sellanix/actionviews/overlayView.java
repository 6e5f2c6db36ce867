/*
 * Builds and animates a page overlay: a transparent web view that shows one overlay image at its
 * placement on the page, and a static helper that draws the overlays of a segment onto a thumbnail
 * bitmap. The custom constructor reads the image's size and sets the view's start frame, which is
 * off-screen for slide transitions and at rest for zoom and plain cases. It then builds the child
 * web view and snaps the view to that frame. animateoverlay() runs later and moves, scales and
 * fades the view from that start state to its resting placement. Fields set in the constructor
 * (frame, margins, zoom scales, isZoomAnimation) are shared with animateoverlay(), so the
 * constructor must run first.
 */
package com.sellanix.actionviews;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;
import Helpers.Helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.overlayAction;
import com.sellanix.comms.CGSize;
import com.sellanix.gp.GPDocument;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.ArrayList;

public class overlayView extends BaseView
{
	public static String TAG="com.sellanix.actionview.overlayView";
	
	/**
	 * The action whose flags (transition, fadeIn, fadeOut, bounce, playOnce, hasPlayed) and
	 * timings drive both the start frame and the animations.
	 */
	public overlayAction  OverlayAction = null;
	 /**
	  * Size and file location of the overlay image; when it is null the constructor builds no
	  * child view.
	  */
	 public SimpleImageInfo OverlayImageInfo = null;
	 /**
	  * Child web view that renders the image through an HTML page; animateoverlay() fades its
	  * alpha while this view is moved and scaled.
	  */
	 public NoTouchWebView overlayImageView = null;
	 /**
	  * Start position in screen pixels, set by the constructor; only left and top are read as
	  * animation start values.
	  */
	 private Rect frame=new Rect();
	 /**
	  * Set by animateoverlay(); in the normal play branch it is left empty, because each animator
	  * there is started in its own set.
	  */
	 public AnimatorSet animSet = null;
	 double i_height;
	 double i_width;
	 
	 /**
	  * Page offsets in pixels, added to every scaled x and y so placements line up with the page
	  * inside the screen.
	  */
	 public int LeftMargin, TopMargin;
	 /**
	  * Start and end scale factors for zoom cases 9 to 14, read only when isZoomAnimation is true.
	  */
	 public float zoomBeginScale, zoomEndScale;
	 double originalXpos, originalYPos;
	 public double initialScale = 0;
	 public boolean isZoomAnimation = false;
	 
	  public overlayView(Context context)
	  {
		  super(context);
		  
	  }

	  public overlayView(Context context, AttributeSet attrs)
	  {
		  super(context, attrs);
		  
	  }

	  public overlayView(Context context, AttributeSet attrs, int defStyle)
	  {
		  super(context, attrs, defStyle);
		
	  }
	 
	  /**
	   * Only this constructor sets up the overlay; the other three leave every overlay field at
	   * its default.
	   */
	  public overlayView(Context context, overlayAction theAction, BasePageViewController parentController, GPTabletActionPlacement placement)
	  {
			super(context);
			this.OverlayAction										= theAction;
			this.parentController									= parentController;
			this.placement											= placement;
			// Page margins are cast to int once here, so every frame below is computed in whole
			// pixels.
			LeftMargin = (int) BasePageViewController.LeftMargin;
			TopMargin = (int) BasePageViewController.TopMargin;
			// On a tall page butted to the top there is no top offset, so y values start at the
			// screen's top edge.
			if (BasePageViewController.isTallPageButtedToTheTop())
			{
				TopMargin = 0;
			}
			
			// Animation is only pending when a slide or a fade is requested; a play-once action
			// that already ran starts at its final state instead.
			Boolean willPlayAnimation = (OverlayAction.transition == true || OverlayAction.fadeIn== true);
			if (OverlayAction.playOnce == true && willPlayAnimation && OverlayAction.hasPlayed == true)
			{
				willPlayAnimation = false;
			}
			
			// Looks up the overlay image for this segment, orientation and content layer; a null
			// result skips all view setup below.
			OverlayImageInfo = parentController.readerManager.currentDoc.l_document.getImageInformation(placement.segment, placement.isLandscape, OverlayAction.contentLayer, OverlayAction.jpegContent);
			if (OverlayImageInfo != null)
			{
				// The view is sized to the image times the page scale, e.g. a 300 x 200 image at
				// scalingRatio 2 becomes 600 x 400 pixels.
				setLayoutParams(new RelativeLayout.LayoutParams((int)(OverlayImageInfo.getWidth() * BasePageViewController.scalingRatio), (int)(OverlayImageInfo.getHeight() * BasePageViewController.scalingRatio)));	
			
				// Slide transitions start the view outside the screen on the side given by
				// transitionDirection; zoom cases start at the resting position.
				if (OverlayAction.transition == true && willPlayAnimation)
				{
					//Start the view off-screen for slide transitions
					switch (OverlayAction.transitionDirection)
					{
						// Same x as at rest, with top at minus the scaled image height, so the
						// image sits just above the top edge.
						case 1:
						{
							frame = new Rect((int)(placement.content_x * BasePageViewController.scalingRatio ) + LeftMargin,  (int)-(OverlayImageInfo.getHeight() * BasePageViewController.scalingRatio) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);
						}
						break;
					
						// Starts at the scaled screen height, i.e. just below the bottom edge.
						case 2:
						{
							frame = new Rect((int)(placement.content_x * BasePageViewController.scalingRatio ) + LeftMargin,  (int)(BasePageViewController.screenScaledHeight) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);
						}
						break;
					
						// Starts one scaled image width left of the left edge, at the resting y.
						case 3:
						{
							frame = new Rect((int)-(OverlayImageInfo.getWidth() * BasePageViewController.scalingRatio ) + LeftMargin,  (int)(placement.content_y * BasePageViewController.scalingRatio) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);
						}
						break;
					
						// Starts at the scaled screen width, just past the right edge, at the
						// resting y.
						case 4:
						{
							frame = new Rect((int)(BasePageViewController.screenScaledWidth) + LeftMargin,  (int)(placement.content_y * BasePageViewController.scalingRatio) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);
						}
						break;
					
						// Combines the cases 3 and 1 offsets: off the left edge and above the top
						// edge.
						case 5:
						{
							frame = new Rect((int)-(OverlayImageInfo.getWidth() * BasePageViewController.scalingRatio ) + LeftMargin,  (int)-(OverlayImageInfo.getHeight() * BasePageViewController.scalingRatio) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);
						}
						break;
					
						// Past the right edge and above the top edge.
						case 6:
						{
							frame = new Rect((int)(BasePageViewController.screenScaledWidth) + LeftMargin,  (int)-(OverlayImageInfo.getHeight() * BasePageViewController.scalingRatio) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);
						}
						break;
					
						// Off the left edge and below the bottom edge.
						case 7:
						{
							frame = new Rect((int)-(OverlayImageInfo.getWidth() * BasePageViewController.scalingRatio ) + LeftMargin,  (int)(BasePageViewController.screenScaledHeight) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);
						}
						break;
					
						// Past the right edge and below the bottom edge.
						case 8:
						{
							frame = new Rect((int) (BasePageViewController.screenScaledWidth) + LeftMargin,  (int)(BasePageViewController.screenScaledHeight) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);
						}
						break;

						// Cases 9 to 14 do not slide; they keep the resting frame and only choose
						// begin and end scale factors for addScaleAnim().
						case 9:
						{
							frame = new Rect((int)(placement.content_x * BasePageViewController.scalingRatio ) + LeftMargin, (int)(placement.content_y * BasePageViewController.scalingRatio) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);
							isZoomAnimation = true;
							zoomBeginScale = 1.0f;
							zoomEndScale = 4.0f;
						}
						break;

						// With bounce, the zoom ends at 0.9 instead of 1.0.
						case 10:
						{
							frame = new Rect((int)(placement.content_x * BasePageViewController.scalingRatio ) + LeftMargin, (int)(placement.content_y * BasePageViewController.scalingRatio) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);
							isZoomAnimation = true;
							zoomBeginScale = 4.0f;
							zoomEndScale = (OverlayAction.bounce ? 0.9f : 1.0f);
						}
						break;

						// With bounce, the zoom ends at 1.1 instead of 1.0.
						case 11:
						{
							frame = new Rect((int)(placement.content_x * BasePageViewController.scalingRatio ) + LeftMargin, (int)(placement.content_y * BasePageViewController.scalingRatio) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);
							isZoomAnimation = true;
							zoomBeginScale = .1f;
							zoomEndScale = (OverlayAction.bounce ? 1.1f : 1.0f);
			
						}
						break;

						case 12:
						{
							frame = new Rect((int)(placement.content_x * BasePageViewController.scalingRatio ) + LeftMargin, (int)(placement.content_y * BasePageViewController.scalingRatio) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);
							isZoomAnimation = true;
							zoomBeginScale = 1.0f;
							zoomEndScale = .1f;
						}
						break;
						
						case 13:
						{
							frame = new Rect((int)(placement.content_x * BasePageViewController.scalingRatio ) + LeftMargin, (int)(placement.content_y * BasePageViewController.scalingRatio) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);
							isZoomAnimation = true;
							zoomBeginScale = 4.0f;
							zoomEndScale = .1f;
						}
						break;
						
						case 14:
						{
							frame = new Rect((int)(placement.content_x * BasePageViewController.scalingRatio ) + LeftMargin, (int)(placement.content_y * BasePageViewController.scalingRatio) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);
							isZoomAnimation = true;
							zoomBeginScale = .1f;
							zoomEndScale = 4.0f;
						}
						break;

						// Any other direction value, including 0 and -1, starts at the resting
						// frame.
						default:
						{
							frame = new Rect((int)(placement.content_x * BasePageViewController.scalingRatio ) + LeftMargin, (int)(placement.content_y * BasePageViewController.scalingRatio) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);
						}
						break;
						
					}
				}
				else
				{
					// Resting frame, e.g. content_x 100 at scalingRatio 2 with LeftMargin 10 gives
					// left = 210.
					frame = new Rect((int)(placement.content_x * BasePageViewController.scalingRatio ) + LeftMargin, (int)(placement.content_y * BasePageViewController.scalingRatio) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);
				}
				// drawView() reads OverlayImageInfo and creates overlayImageView, so it must run
				// before the alpha calls below.
				drawView();
				// A pending fade-in starts fully transparent; otherwise the action's own alpha is
				// used, while the fade-in animator always goes from 0 to 1.
				if (OverlayAction.fadeIn == true && willPlayAnimation == true)
				{
					overlayImageView.setAlpha(0);
				}
				else
				{
					overlayImageView.setAlpha((float)OverlayAction.alpha);
				}
				this.addView(overlayImageView);
				
				//Bubble up a layout
				ObjectAnimator animX = ObjectAnimator.ofFloat(this, "x", (float)frame.left, (float)frame.left);
				ObjectAnimator animY = ObjectAnimator.ofFloat(this, "y", (float)frame.top, (float)frame.top);
				// A 1 ms animation from frame to frame just places the view at its start position
				// through the x and y properties.
				AnimatorSet myanimSet = new AnimatorSet();
				myanimSet.playTogether(animX, animY);
				myanimSet.setDuration((long)1);
				myanimSet.start();
				
			}
	  }
	
	/**
	 * Clears any view animation and drops the animSet reference.
	 */
	public void killAnimation()
	{
		this.clearAnimation();
		animSet = null;
	}
	
	/**
	 * Builds every animator for the overlay from the action settings and starts each one on its
	 * own, so each runs on its own start delay and duration.
	 */
	public void animateoverlay()
	  {
		  //Now let's do the animation
		  ArrayList<ObjectAnimator> myanimations=new ArrayList<ObjectAnimator>();
		  Helper.oppLog(Log.DEBUG, "oppAnims", "animateoverlay: " + OverlayAction.name);
		  
		  if (OverlayAction.fadeIn == true)
		  {
			  Helper.oppLog(Log.DEBUG, "oppAnims", "fadeIn: " + OverlayAction.fadeDuration + ", " + OverlayAction.fadeInAfterThisTime);
		  }
		  
		  if (OverlayAction.fadeOut == true)
		  {
			  Helper.oppLog(Log.DEBUG, "oppAnims", "fadeOut: " + OverlayAction.fadeOutDuration + ", " + OverlayAction.fadeOutAfterThisTime);
		  }
		  
		  animSet = new AnimatorSet();
		  // A play-once action that already ran just snaps to frame within 1 ms, with no slide,
		  // zoom or fade.
		  if (OverlayAction.playOnce == true && OverlayAction.hasPlayed == true)
		  {
				ObjectAnimator animX = ObjectAnimator.ofFloat(this, "x", (float)frame.left, (float)frame.left);
				ObjectAnimator animY = ObjectAnimator.ofFloat(this, "y", (float)frame.top, (float)frame.top);
				animSet.playTogether(animX, animY);
				animSet.setDuration((long)1);
				animSet.start();
		  }
		  else
		  {
			  int transDir = OverlayAction.transitionDirection;
			  // -1 is treated as 0, which means no slide.
			  if (transDir == -1) transDir = 0;
			  // Marks the action as played only when it is play-once, so later calls take the snap
			  // branch above.
			  OverlayAction.hasPlayed = OverlayAction.playOnce;
			  if (OverlayAction.transition == true)
			  {
				  // Resting frame that slides end on, computed as in the constructor's
				  // no-transition case.
				  Rect endFrame = new Rect((int)(placement.content_x * BasePageViewController.scalingRatio ) + LeftMargin, (int)(placement.content_y * BasePageViewController.scalingRatio) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);

				  // Zoom cases and direction 0 add no slide animators; the view stays where the
				  // constructor put it.
				  if (isZoomAnimation == true || transDir == 0)
				  {
					  //do no transition here
				  }
				  else
				  {		
					  ObjectAnimator animX = ObjectAnimator.ofFloat(this, "x", (float)frame.left, (float)endFrame.left);
					  ObjectAnimator animY = ObjectAnimator.ofFloat(this, "y", (float)frame.top, (float)endFrame.top);
					  
					  if (OverlayAction.bounce == true)
					  {
						  animX.setInterpolator(new OvershootInterpolator(0.9f));
						  animY.setInterpolator(new OvershootInterpolator(0.9f));
					  }
					  
					  // Durations and delays are given in seconds and converted to milliseconds,
					  // e.g. 0.75 s becomes 750 ms.
					  animX.setDuration((long)(OverlayAction.transitionDuration * 1000));
					  animX.setStartDelay((long)(OverlayAction.transitionDelay * 1000));
					  animY.setDuration((long)(OverlayAction.transitionDuration * 1000));
					  animY.setStartDelay((long)(OverlayAction.transitionDelay * 1000));
					  
					  myanimations.add(animX);
					  myanimations.add(animY);
				  }
		
				  // Slide directions 1 to 8 already end at endFrame; every other direction gets
				  // the 1 ms nudge below.
				  if (transDir == 1 || transDir == 2 || transDir == 3 || transDir == 4 || transDir == 5 || transDir == 6 || transDir == 7 || transDir == 8)
				  {
					  //do nothing
				  }
				  else
				  {
					  // Moves from one pixel off to the resting spot in 1 ms, so x and y end
					  // exactly at endFrame.
					  ObjectAnimator animX = ObjectAnimator.ofFloat(this, "x", (float)(endFrame.left - 1), (float)(endFrame.left));
					  ObjectAnimator animY = ObjectAnimator.ofFloat(this, "y", (float)(endFrame.top - 1), (float)(endFrame.top));
					  animX.setDuration((long)1);
					  animY.setDuration((long)1);
					  
					  myanimations.add(animX);
					  myanimations.add(animY);
				  }
					  	
				  	// Scale animators share the transition's duration, delay and bounce setting.
				  	if (isZoomAnimation)
				  	{
				  		addScaleAnim(myanimations, zoomBeginScale, zoomEndScale);
				  	}
					  	
					  	
					  	
			  }
			  else
			  {
				  	// Without a transition, frame already equals this frame, so the 1 ms animators
				  	// only set x and y.
				  	Rect endFrame = new Rect((int)(placement.content_x * BasePageViewController.scalingRatio ) + LeftMargin, (int)(placement.content_y * BasePageViewController.scalingRatio) + TopMargin,(int)((placement.content_x + OverlayImageInfo.getWidth()) * BasePageViewController.scalingRatio) + LeftMargin, (int)((placement.content_y + OverlayImageInfo.getHeight()) * BasePageViewController.scalingRatio) + TopMargin);

					ObjectAnimator animX = ObjectAnimator.ofFloat(this, "x", (float)frame.left, (float)endFrame.left);
					ObjectAnimator animY = ObjectAnimator.ofFloat(this, "y", (float)frame.top, (float)endFrame.top);
					animX.setDuration((long)1);
					animY.setDuration((long)1);
					  					  
					myanimations.add(animX);
					myanimations.add(animY);
			  }
		  
			  if (OverlayAction.fadeIn == true)
			  {
				  ObjectAnimator alpha = ObjectAnimator.ofFloat(overlayImageView, "alpha", 0f, 1f);
				  // A zero fade duration is replaced by 10 ms, so the fade-in still runs as an
				  // animation.
				  if (OverlayAction.fadeDuration == 0)
				  {
					  alpha.setDuration(10);
				  }
				  else
				  {
					  alpha.setDuration((long)(OverlayAction.fadeDuration * 1000));
				  }
				  // The fade-in waits fadeInAfterThisTime seconds before starting.
				  alpha.setStartDelay((long)(OverlayAction.fadeInAfterThisTime *1000));
				  myanimations.add(alpha);
				  
				  if (OverlayAction.fadeOut == true)
				  {
					  ObjectAnimator alpha2 = ObjectAnimator.ofFloat(overlayImageView, "alpha", 1f, 0f);
					  alpha2.setDuration((long)(OverlayAction.fadeOutDuration * 1000));
					  // The fade-out starts after the fade-in delay, the fade-in length and the
					  // fade-out delay; e.g. 1 s + 0.5 s + 2 s gives 3500 ms.
					  alpha2.setStartDelay((long)(((OverlayAction.fadeDuration + OverlayAction.fadeInAfterThisTime + OverlayAction.fadeOutAfterThisTime) *1000)));
					  myanimations.add(alpha2);
				  }
			  }
			  else
			  {
				  if (OverlayAction.fadeOut == true)
				  {
					  ObjectAnimator alpha = ObjectAnimator.ofFloat(overlayImageView, "alpha", 1f, 0f);
					  // As with fade-in, a zero fade-out duration becomes 10 ms.
					  if (OverlayAction.fadeOutDuration == 0)
					  {
						  alpha.setDuration(10);
					  }
					  else
					  {
						  alpha.setDuration((long)(OverlayAction.fadeOutDuration * 1000));
					  }
					  alpha.setStartDelay((long)(OverlayAction.fadeOutAfterThisTime *1000));
					  myanimations.add(alpha);
				  }
			  }

			  // Each animator gets its own AnimatorSet and starts right away; no set ties them
			  // together.
			  for(int i=0 ; i<myanimations.size(); i++)
			  {
				 AnimatorSet tempanimSet = new AnimatorSet();
				 tempanimSet.play(myanimations.get(i));
				 tempanimSet.start();
			  }
		  }
	  }
	
	/**
	 * Appends scaleX and scaleY animators from startZoom to endZoom, using the transition's
	 * duration, delay and bounce; the caller starts them.
	 */
	public void addScaleAnim(ArrayList<ObjectAnimator> animsList, float startZoom, float endZoom)
	{
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(this,  "scaleX", startZoom, endZoom);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(this,  "scaleY", startZoom, endZoom);

		scaleX.setDuration((long)(OverlayAction.transitionDuration * 1000));
		scaleY.setDuration((long)(OverlayAction.transitionDuration * 1000));
	    
		scaleX.setStartDelay((long)(OverlayAction.transitionDelay * 1000));
		scaleY.setStartDelay((long)(OverlayAction.transitionDelay * 1000));
		
		// OvershootInterpolator with tension 0.9 passes the end scale slightly and then settles
		// back.
		if (OverlayAction.bounce == true)
		{
			scaleX.setInterpolator(new OvershootInterpolator(0.9f));
			scaleY.setInterpolator(new OvershootInterpolator(0.9f));
		}
	    
		animsList.add(scaleX);
		animsList.add(scaleY);
	}
	  
	
	
	/**
	 * Draws every immediately playing, non-fading-out overlay of the given segment and orientation
	 * onto basethumb and returns the combined bitmap. Image sizes and positions are divided by
	 * theRatio, and positions are doubled when isRetina is true. Overlays entirely outside
	 * baseBounds are skipped. If any image fails to decode, the bitmap built so far is returned at
	 * once and the remaining overlays are not drawn.
	 */
	public static Bitmap getAllOverlaysImagesResized(boolean isRetina, Bitmap basethumb, GPDocument document, int segment, boolean isLandscape, float theRatio, CGSize baseBounds)
	{
		ArrayList<GPTabletAction>tableActionList = document.tabletActionList;
		if (tableActionList != null && tableActionList.size() > 0)
		{
			overlayAction oa;
			//run through all the actions and process the overlayActions
			for (GPTabletAction walkAction: tableActionList)
			{
				// Exact class match, so only plain overlayAction instances are drawn, not
				// subclasses.
				if (walkAction.getClass() == overlayAction.class)
				{
					oa = (overlayAction)walkAction;
					// Overlays that play immediately and never fade out are the ones visible when
					// the page first shows.
					if (oa.playImmediately == true && oa.fadeOut == false)
					{
						for (GPTabletActionPlacement pl: walkAction.tabletActionPlacementList)
						{
							String placementLayer = pl.layername;
							// Skips placements that name a layer, belong to another segment or are
							// in the other orientation.
							if ((placementLayer != null && placementLayer.length() > 0) || pl.segment != segment || pl.isLandscape != isLandscape)
							{
								continue;
							}
							
							String filename;
							String orientation = "P";
						

							if (isLandscape) orientation = "L";
							
							String suffix = ".jpg";
							if (oa.transparentBackground) suffix = ".png";
							
							// Names follow "d<docID>-s<segment>-<P|L>-<contentLayer>", with ".png"
							// for transparent backgrounds and ".jpg" otherwise; the hi-res name
							// adds "@2x" before the suffix.
							String loResfilename = "d" + oa.docID + "-" + "s" + segment + "-" + orientation + "-" + oa.contentLayer + suffix;
							String hiResFilename = "d" + oa.docID + "-" + "s" + segment + "-" + orientation + "-" + oa.contentLayer + "@2x" + suffix;
							
							// The "@2x" file is used when it exists and is not empty; otherwise
							// the normal file is used.
							if (FileUtilities.fileExistsAndIsNotZeroBytes(BasePageViewController.basePageViewControllerContext.readerManager.issue.getIssueFolder(), hiResFilename, true))
							{
								filename = hiResFilename;
							}
							else
							{
								filename = loResfilename;
							}
							
							String fullpath = BasePageViewController.basePageViewControllerContext.readerManager.issue.getIssueFolder() + "/" + filename;
							final BitmapFactory.Options options = new BitmapFactory.Options();
							// Decodes only the image header, so width and height are known without
							// loading the pixels.
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(fullpath, options);
							
							final int imageHeight = options.outHeight;
							final int imageWidth = options.outWidth;
							
							
							// Sizes and positions are truncated to whole pixels, e.g. width 400 at
							// ratio 4 gives 100, and content_x 200 gives 50, or 100 on retina.
							float scaledWidth = (int) (imageWidth/theRatio);
							float scaledHeight = (int) (imageHeight/theRatio);
							
							float scaledX = (int) (pl.content_x/theRatio);
							float scaledY = (int)  (pl.content_y/theRatio);
							
							 if (isRetina == true)
							 {
								 scaledX = (scaledX * 2);
								 scaledY = (scaledY * 2);
							 }
								 
								
							//don't draw it, if we don't need to
							if ((scaledX + scaledWidth <= 0 || scaledX >= baseBounds.getWidth()) ||
											(scaledY + scaledHeight <= 0 || scaledY >= baseBounds.getHeight()))
										{
											// The image lies completely outside the thumbnail on
											// one axis, so it is left out.
											continue;
										}
							
							// Loads a sampled-down bitmap near the target size, then scales it to
							// the exact scaled width and height.
							Bitmap scaledImage = GraphicsHelper.decodeSampledBitmap(BasePageViewController.basePageViewControllerContext.readerManager.issue.getIssueFolder() + "/" + filename, (int)scaledWidth, (int)scaledHeight);
									
							if (scaledImage != null) scaledImage = Bitmap.createScaledBitmap(scaledImage, (int)scaledWidth, (int)scaledHeight, true);
							
							// On failure, the bitmap combined so far is returned and any later
							// overlays are left out.
							if (scaledImage == null)
							{
								Helper.oppLog(Log.ERROR, "getAllOverlaysImagesResized", "failed to create scaled image");
								return basethumb;
							}
							else
							{
									// The combined bitmap becomes the new base, so later overlays
									// are drawn on top of earlier ones.
									basethumb = GraphicsHelper.combineBitmaps(basethumb, scaledImage, scaledX, scaledY);

							}
							  
							  
						}
					}
				}
			}
		}
						
		// If the document has no actions or no overlay matches, basethumb is returned as it was
		// passed in.
		return basethumb;
	}
	
	/**
	 * Builds the transparent, non-scrolling web view that shows the overlay image at its scaled
	 * size.
	 */
	private void drawView()
	{
		this.setBackgroundColor(Color.TRANSPARENT);
		
		overlayImageView= new NoTouchWebView(getContext());	
		// Software layer rendering is set only on API 11 and later, where setLayerType exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			overlayImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		overlayImageView.setVerticalScrollBarEnabled(false);
		overlayImageView.setHorizontalScrollBarEnabled(false);
		overlayImageView.setLayoutParams(new RelativeLayout.LayoutParams((int)(OverlayImageInfo.getWidth() * BasePageViewController.scalingRatio), (int)(OverlayImageInfo.getHeight() * BasePageViewController.scalingRatio)));	
		overlayImageView.setBackgroundColor(Color.TRANSPARENT);
		overlayImageView.setScrollbarFadingEnabled(true);
		// The page refers to the image by its folder and file name.
		String html = buildHTMLStringPage(OverlayImageInfo.folder + "/" + OverlayImageInfo.filename);
		// The image folder as a file URL is used as the base URL, so relative references in the
		// page resolve against it.
		String root = "file:///" + OverlayImageInfo.folder + "/";
		
		overlayImageView.loadDataWithBaseURL(root, html, "text/html", "UTF-8", null);
	}

		//Fills the overlay page template with the image path
		public String buildHTMLStringPage(String filel)
		{
		  // Puts "'1.0'" in place of _MAXSCALE_ and the image path in place of _LEFTIMAGE_ in the
		  // shared overlay template.
		  return (String.valueOf(BaseGPApplication.html_overlay_page).replace("_MAXSCALE_", "'1.0'").replace("_LEFTIMAGE_", filel));
		}	
}
