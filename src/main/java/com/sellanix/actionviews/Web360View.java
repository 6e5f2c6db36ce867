/*
 * Shows a 360-degree spin as a list of HTML pages, one per picture, and loads a single page at a
 * time into the web view. buildHTML fills imglist360 from the slide show's pictures through a
 * template, and drawFrame loads one page by index. goForward and goBackward step through the pages
 * with wraparound and count completed laps. Auto-rotation is a loop: rotaterunnable calls
 * animateView, which steps a frame, and processAutoRotate reposts the runnable every updateSpeed
 * ms. The loop runs only while autorotate is true and the static FORCE_STOP_ANIMATION, shared by
 * all instances, is false. A fling starts the loop, a scroll steps frames by hand, and a single
 * tap stops the loop and returns to frame 0.
 */
package com.sellanix.actionviews;

import Helpers.Helper;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.DirectionalViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.sellanix.BaseGPApplication;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.slideshowAction;
import com.sellanix.gp.GPPicture;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.LockableScrollview;
import com.sellanix.views.NonLeakingWebView;

import java.util.ArrayList;

public class Web360View extends NonLeakingWebView {
	
	public static Boolean FORCE_STOP_ANIMATION = true;

	/**
	 * These direction values are static but not final; animateView compares animationState against
	 * them.
	 */
	public static int animationState_FORWARD = 1;
	public static int animationState_BACKWARD = 2;
	public static int animationState_STATIONARY = 3;
	
	private int currentPos = 0;
	
    private GestureDetector gestureDetector;
    
    private boolean bAllowScroll = false;
    
    public slideshowAction slideShow = null;
    
    public GPTabletActionPlacement placement = null;
    
    public SimpleImageInfo OverlayImageInfo = null;
    
    public ArrayList<String> imglist360 = new ArrayList<String>();
    
    public int animationState = animationState_STATIONARY; 
    
    /**
     * This is the delay between auto-rotation frames in ms; 36 frames at 100 ms take 3.6 s per
     * lap.
     */
    public int updateSpeed = 100; 
    
    public Boolean autorotate = false;
    
    private Handler animHandler360 = new Handler();
    
    /**
     * Counts laps completed since startAnimation reset it; goForward and goBackward compare it
     * with 1 for startSpinningOnce.
     */
    public int rotations = 0;
    
    public Runnable rotaterunnable = new Runnable() {
        @Override 
        public void run() {
        	// autorotate is checked when the runnable runs, so a step already posted does nothing
        	// after stopAnimation.
        	if(autorotate)
        	{
        		animateView();
        	}
        }
    };
    
	public Web360View(Context context) {
		super(context);
		init();
	}
	
	public Web360View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public Web360View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setAllowScroll(int allowScroll)
	{
		// Any nonzero value allows scrolling; disallowing it also snaps the page back to its
		// origin and hides the scroll bars.
		bAllowScroll = (allowScroll != 0);
		
		if(!bAllowScroll)
		{
			super.scrollTo(0,0);
		}
				
		setHorizontalScrollBarEnabled(bAllowScroll);
		setVerticalScrollBarEnabled(bAllowScroll);
	}
	
	public void init()
	{
		gestureDetector = new GestureDetector(getContext(), new GestureListener());
		
		this.setScrollbarFadingEnabled(true);
		
		// A wide viewport with overview mode lets each frame page size itself to the view width.
		this.getSettings().setUseWideViewPort(true);
		this.getSettings().setLoadWithOverviewMode(true);
	}
	
	public void drawFrame(int pos)
	{
		// Out-of-range positions are ignored, and currentPos then keeps its old value.
		if(imglist360 != null && imglist360.size() != 0 && imglist360.size() > pos)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			// The base URL is the folder of the last picture resolved by buildHTML, so buildHTML
			// must run first; relative references in the page resolve against that folder.
			String root = "file:///" + this.OverlayImageInfo.folder + "/";
			this.loadDataWithBaseURL(root, this.imglist360.get(pos), "text/html", "UTF-8", null);
			
			this.currentPos = pos;
		}
	}
	
	public void startAnimation(int aState)
	{
		FORCE_STOP_ANIMATION = false;
		this.rotations = 0;
		this.autorotate = true;
		this.animationState = aState;
		animateView();
	}
	
	public void stopAnimation()
	{
		this.autorotate = false;
	}
	
	@Override
	public void goForward()
	{
		currentPos++;
		
		// Passing the last frame wraps to 0 and counts a lap; with 36 frames, going from 35 to 36
		// becomes 0 with rotations 1, and startSpinningOnce then ends the loop after that first
		// lap.
		if(currentPos == imglist360.size())
		{
			currentPos = 0;
			rotations++;
			if(this.slideShow.startSpinningOnce && rotations == 1)
			{
				stopAnimation();
			}
		}
		
		drawFrame(currentPos);
		processAutoRotate();
	}
	
	public void goBackward()
	{
		currentPos--;
		
		// Going below 0 wraps to the last frame and counts a lap, the mirror of goForward.
		if(currentPos < 0)
		{
			currentPos = imglist360.size() - 1;
			rotations++;
			if(this.slideShow.startSpinningOnce && rotations == 1)
			{
				stopAnimation();
			}
		}
		
		drawFrame(currentPos);
		// This reschedules the next step only while auto-rotation is active, so manual steps do
		// not start the loop.
		processAutoRotate();
	}
	
	public void reset()
	{
		currentPos = 0;
		drawFrame(currentPos);
	}
	
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
        	// Clearing autorotate ends the loop before the view returns to frame 0.
        	autorotate = false;
            reset();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	Helper.oppLog(Log.INFO, "360WebView", "On fling " + velocityX);
        	
        	// velocityX is in pixels per second; a fling faster than 1000 one way, such as 1500,
        	// starts auto-rotation forward, and below -1000 it starts backward.
        	if(velocityX > 1000)
        	{
        		autorotate = true;
        		FORCE_STOP_ANIMATION = false;
        		animationState = animationState_FORWARD;
        		Helper.oppLog(Log.INFO, "360WebView", "On fling trigger");
        		goForward();
        	}
        	else if(velocityX < -1000)
        	{
        		autorotate = true;
        		FORCE_STOP_ANIMATION = false;
        		animationState = animationState_BACKWARD;
        		Helper.oppLog(Log.INFO, "360WebView", "On fling trigger");
        		goBackward();
        	}
                
            return true;
        }

		/**
		 * Slide left to right --> distanceX is less than 0
		 * Slide right to left --> distanceX is more than 0
		 * */
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			Helper.oppLog(Log.INFO, "360WebView", "on scroll");
			// Each scroll event stops auto-rotation and moves exactly one frame, so the spin
			// follows the finger event by event.
			autorotate = false;
    		FORCE_STOP_ANIMATION = false;
    		animationState = animationState_STATIONARY;
			
    		if(distanceX < 0)
    		{
    			goForward();
    		}
    		else
    		{
    			goBackward();
    		}
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector handles are reported as unhandled and never reach the WebView's own
        // touch handling.
        Boolean res = gestureDetector.onTouchEvent(event);
        boolean result;
        if(res)
        {
            result = false;
        }
        else
        {
            switch (event.getAction())
            {
	            case MotionEvent.ACTION_DOWN:
	            {
	                if (!bAllowScroll)
	                {
	                    long eventduration = event.getEventTime();
	                }
	                break;
	            }
	            case MotionEvent.ACTION_MOVE:
	            {
		            // This assumes the view sits inside two RelativeLayouts; other parent types
		            // make these casts throw ClassCastException.
		            RelativeLayout rl = (RelativeLayout)getParent();
		            RelativeLayout rl2 = (RelativeLayout)rl.getParent();
		        	ViewParent parent = rl2.getParent();	 
		        	// Exact class checks match only these containers; when one holds the view, it
		        	// is told not to take over the drag, so moves keep reaching the gesture
		        	// detector.
		        	if(parent.getClass() == ScrollView.class || parent.getClass() == LockableScrollview.class )
		        	{
		        		ScrollView sv = (ScrollView)parent;
		        		sv.requestDisallowInterceptTouchEvent(true);
		        	}
		            if(parent.getClass() == DirectionalViewPager.class)
		            {
		            	DirectionalViewPager dvp  = (DirectionalViewPager )parent;   		
		            	dvp.requestDisallowInterceptTouchEvent(true);
		            }
		            
	                break;
	            }
	            default:
	            {
	                break;
	            }
            }
            
            result = super.onTouchEvent(event);
        }

        return result;
    }
    
    private void processAutoRotate()
    {    	
        if (autorotate && !FORCE_STOP_ANIMATION)
        {
            // Removing any pending step first keeps a single step queued; without it, each call
            // would add another loop and speed up the spin.
            animHandler360.removeCallbacks(rotaterunnable);
            animHandler360.postDelayed(rotaterunnable, updateSpeed);
        }
    }
    
    private void animateView()
    {
        if (this.animationState == animationState_FORWARD)
        {
           	goForward();
        }
        else if (this.animationState == animationState_BACKWARD)
        {
           	goBackward();
        }
    }
    
  	public void buildHTML(BasePageViewController parentController)
  	{
  		// The list is rebuilt from scratch; the loop stops at the first picture whose image
  		// information is missing, so only the pictures before it become frames.
  		this.imglist360.clear();
  		GPPicture pic = null;
  		
  		for(GPPicture p: this.slideShow.pictureList)
  		{
  			pic = p;
  			SimpleImageInfo info = parentController.readerManager.currentDoc.l_document.getSlideImageInformationPath(pic.hiresPath, pic.slidePath, Boolean.TRUE, Boolean.TRUE, null);

  			if(info == null)
  			{
  				break;
  			}
  			OverlayImageInfo = info;
  			
  			// Placement size times scalingRatio is cut to whole pixels; for example, width 400
  			// times 1.5 gives 600.
  			double scaled_width = (int)(placement.width * BasePageViewController.scalingRatio);
			double scaled_height = (int)(placement.height * BasePageViewController.scalingRatio);
			
  	        imglist360.add(buildHTMLStringPage(OverlayImageInfo.folder + "/" + OverlayImageInfo.filename, scaled_width, scaled_height));
  	 	}
  	}
  	
    /**
     * Fills the single-page template by replacing every placeholder, converting the pixel size to
     * density-independent units.
     */
    public String buildHTMLStringPage(String Image, double w, double h)
	{
        float density = BasePageViewController.getScreenDensity();
        
        String htmltext = String.valueOf(BaseGPApplication.html_single_page);
        htmltext = htmltext.replace("_MAXSCALE_", "'1.0'");
        htmltext = htmltext.replace("_LEFTIMAGE_", Image);
        // Dividing by screen density turns pixels into page units; 600 px at density 2.0 gives
        // 300.
        htmltext = htmltext.replace("_IMAGEWIDTH_", "" + (int)(w / density));
        htmltext = htmltext.replace("_IMAGEHEIGHT_", "" + (int)(h / density));
        htmltext = htmltext.replace("_TOPPAD_", "0");
        htmltext = htmltext.replace("_LEFTPAD_", "0");
         
        return htmltext;
	}
  	
}
