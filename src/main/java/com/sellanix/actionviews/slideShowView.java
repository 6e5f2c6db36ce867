/*
 * Shows a placement's pictures either as one spinning 360-degree web view or as a pager of
 * web-view slides with optional captions. The constructor picks the mode from the action's
 * threeSixtyDegree flag, and in pager mode getRelativeLayoutForSlide builds one slide by loading
 * an HTML template filled with the fitted image size and padding. Taps toggle captions or switch
 * between placement size and full screen, and each switch builds a new pager at lastScrollPosition
 * before releasing the old pager's slides. In full screen, a repeating timer or a looping zoom
 * animation advances slides through changeView. lastScrollPosition is the current index shared by
 * these paths, and isFullScreen must be set before a pager is rebuilt because slide sizing reads
 * it.
 */
package com.sellanix.actionviews;

import Helpers.Helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.DirectionalViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.slideshowAction;
import com.sellanix.fullscreen.FullScreenSlideShowActivity;
import com.sellanix.gp.GPPicture;
import com.sellanix.image_utilities.GifWebView;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.LockableScrollview;
import com.sellanix.views.PinchingWebView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class slideShowView extends BaseView{

	public static long SCROLL_TIMER_VALUE = 50000;
	public static long SCROLL_ZOOM_INCREMENT = 1;
	public static long SCROLL_ZOOM_OUT_INCREMENT = 5;
	public static long PANNING_INCREMENT = 100;
	public static String TAG  = "com.sellanix.actionview.SlideShowView";
	
	public boolean pageControlIsChangingPage;
	
	/**
	 * pandistancex and pandistancey start at 0 and are the distances each pan leg adds to the
	 * fullscreen layout's x or y.
	 */
	public int theWidth,theHeight,ypos,pandistancex=0,pandistancey=0,currentFullScreenScrollImageIdx;
	public int lastScrollPosition;
	
	/**
	 * PanAndZoom keeps the previous (last*) and current (new*) scale and translation so that each
	 * call animates from the old transform to the new one.
	 */
	public float captionYPosOffset,lastscalefactor=1.0f,newscalefactor=1.0f,lastx=0.0f,newx=0.0f,newy=0.0f,lasty=0.0f;

	public TextView captionView;
	
	public int zoom_scale=2;
	
	public Bitmap currentFullSizePic;
	
	ArrayList<ObjectAnimator> myanimations=new ArrayList<ObjectAnimator>();
	
	public Rect saveFrame;
	
	/**
	 * While true, each ScrollViews animation restarts itself when it ends; doubleTapped clears it
	 * to end the loop.
	 */
	private boolean zoomingSlide=false;
	
	/**
	 * captionShowing is the caption visibility that tap handlers toggle and that each newly built
	 * slide reads.
	 */
	public boolean orientationNotifierAdded,isLoadingImages,zoomingIn,captionShowing,isPanningUp,isPanningLeft;
	
	public double timeImageDisplayed;
	
	public AnimationSet animSet=null;
	
	public ProgressBar loadingActivityView;
	
	public boolean isFullScreen=false;
	
	/**
	 * Set true when ChangeViews schedules cycling and false by stopCyclingImages.
	 */
	public boolean timer_running=false;
	
	public slideshowAction slideShow;

	public Web360View view360;	//the wrapper of the WebView once it's drawn.//
	
	public MyDirectionalSlideViewPager view;  //the wrapper of the WebViews once they're drawn.//
	
	public Timer zoomTimer;

	/**
	 * Each ChangeViews call creates a new Timer here, and stopCyclingImages cancels whichever
	 * timer this field holds at that moment.
	 */
	private Timer imageChangeTimer;


	public MySlideAdapter mySlideAdapter;
	
	public static final int down = 0x4;
	public static final int left = 0x1;
	public static final int right = 0x2;
	public static final int up = 0x3;
	public Context context=null;
	
	public View zoomingView;
	
	/**
	 * Optional; when set, slideChanged moves its dots to the new index.
	 */
	public PageControlView pageControl=null;
	
	/**
	 * pan animates this layout's x or y property, so it must be assigned before pan runs in
	 * full-screen mode.
	 */
	RelativeLayout fullscreen=null;
	
	/**
	 * MyAnimationListener invalidates this field; the local im in getRelativeLayoutForSlide
	 * shadows it and does not assign it.
	 */
	GifWebView im=null;
	

	public slideShowView(Context ctx,slideshowAction mySlideShow,BasePageViewController parent, GPTabletActionPlacement place) {
		super(ctx);
		context = ctx;
		slideShow = mySlideShow;
		

		parentController =  parent;
		placement = place;
		
		// In 360 mode only the Web360View is built and the constructor returns early, so view and
		// mySlideAdapter stay null and only destroySlideShowView's 360 branch applies to this
		// instance.
		if (slideShow.threeSixtyDegree){
			view360  = new Web360View(ctx);	
			view360.setBackgroundColor(0);
			view360.slideShow=slideShow;
			view360.placement = placement;
			addView(view360);
			view360.buildHTML(parentController);
			view360.drawFrame(0);

			if (slideShow.startSpinningImmediately==true) {
				view360.startAnimation(Web360View.animationState_FORWARD);
			}
			return;
		}
		
		// Captions start visible whenever they are enabled at all.
		captionShowing = slideShow.showCaptions;
		view = new MyDirectionalSlideViewPager(ctx);

		view.setSlideShowView(this);
		
		mySlideAdapter = new MySlideAdapter();
		// The adapter's slide count is the number of pictures, and changeView wraps around at this
		// count.
		mySlideAdapter.setNumSlides(mySlideShow.pictureList.size());
		mySlideAdapter.setCtx(ctx);
		mySlideAdapter.setSlideShowView(this);
		

		view.setAdapter(mySlideAdapter);
		
		if (slideShow.scrollOrientation){
			view.setOrientation(DirectionalViewPager.VERTICAL);
		}
		else{
			view.setOrientation(DirectionalViewPager.HORIZONTAL);
		}
		
		// lastScrollPosition and the pager's current item both start at 0 so that later rebuilds
		// and changeView begin from the first slide.
		lastScrollPosition = 0;
		view.setCurrentItem(0);
		
		SlideOnChangeListener pageChangeListener = new SlideOnChangeListener();
		pageChangeListener.setSlideShowView(this);
        view.setOnPageChangeListener( pageChangeListener );
		
		addView(view);
	}
	
	/**
	 * Records the page index as lastScrollPosition so that rebuilds and timed advances continue
	 * from it, and moves the page-control dots when a page control exists.
	 */
	public void slideChanged(int index){
		lastScrollPosition = index;
		if (pageControl != null){
			pageControl.setDots(index);			
		}
	}
	
	
	/*
	 * For given position generate the placement view which contains the webview and caption 
	 */
	public RelativeLayout getRelativeLayoutForSlide(int pos)
	{
		// pos must be a valid index into pictureList, otherwise get throws
		// IndexOutOfBoundsException.
		GPPicture pict = slideShow.pictureList.get(pos);
		
		RelativeLayout rl = new RelativeLayout(context);
		
		// When no image information is found, the method returns an empty layout with no image and
		// no caption.
		SimpleImageInfo OverlayImageInfo = parentController.readerManager.currentDoc.l_document.getSlideImageInformationPath(pict.hiresPath,pict.slidePath,Boolean.TRUE,Boolean.TRUE,null);
		
		if (OverlayImageInfo != null){
			GifWebView im = new GifWebView(context);
			
			im.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				
			{
				double wscale;
				double hscale;
		    	int scaled_width,scaled_height,xoffset=0,yoffset=0;
		    	
				// Full-screen fit is computed in density-independent units. For example, a
				// 1600x2560 px screen at density 2 is 800x1280; a 1000x500 image gives wscale 0.8
				// and hscale 2.56, so 0.8 is kept, the image becomes 1600x800 px, xoffset is 0 and
				// yoffset is 880.
				if (isFullScreen){

		    		float scrdens = BasePageViewController.getScreenDensity();

		    		wscale = BasePageViewController.screenScaledWidth / scrdens / OverlayImageInfo.getWidth();
		    		hscale = BasePageViewController.screenScaledHeight / scrdens / OverlayImageInfo.getHeight();

		    		// Taking the smaller of the two scales keeps the whole image inside both
		    		// dimensions.
		    		if (wscale > hscale){
		    			wscale = hscale;
		    		}

		    		// The scale is capped at 1, so an image is never enlarged past one unit per
		    		// image pixel.
		    		if (wscale > 1.0){
		    			wscale = 1.0;
		    		}

		    		scaled_width = (int)(OverlayImageInfo.getWidth() * wscale * scrdens);
		    		scaled_height = (int)(OverlayImageInfo.getHeight() * wscale * scrdens);

		    		xoffset = (int)(((BasePageViewController.screenScaledWidth) - (double)scaled_width)/2);
		    		yoffset = (int)(((BasePageViewController.screenScaledHeight) - (double)scaled_height)/2);



		    		im.setVerticalScrollBarEnabled(false);
					im.setHorizontalScrollBarEnabled(false);
					im.setScrollbarFadingEnabled(true);
					
					im.getSettings().setUseWideViewPort(true);
					im.getSettings().setLoadWithOverviewMode(true);

					// In full screen the web view covers the whole screen on black, and the image
					// position comes from the HTML padding rather than from the layout.
					RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams((int)BasePageViewController.screenScaledWidth,(int)(BasePageViewController.screenScaledHeight + 1));
					im.setBackgroundColor(0xff000000);
					
					im.setLayoutParams(sp);

					//Build the full HTML page in memory and load it into the web view,
					//with a Base URL based on the location of the file. 
					String strText = buildHTMLStringPage(OverlayImageInfo.folder + "/" + OverlayImageInfo.filename,scaled_width,scaled_height,xoffset,yoffset);

					String baseUrl = "file:///" + OverlayImageInfo.folder + "/";
					im.loadDataWithBaseURL(baseUrl, strText, "text/html", "UTF-8", null);


				}

				else{
					// Placement fit uses the placement size times scalingRatio with no density
					// step. For example, a 400x300 placement at ratio 1.5 gives 600x450; a
					// 1200x600 image gets scale 0.5, becomes 600x300, with xoffset 0 and yoffset
					// 75.
					wscale = (double)((int)(placement.width*BasePageViewController.scalingRatio)) / OverlayImageInfo.getWidth();
					hscale = (double)((int)(placement.height*BasePageViewController.scalingRatio)) / OverlayImageInfo.getHeight();

					if (wscale > hscale){
						wscale = hscale;
					}

					if (wscale > 1.0){
						wscale = 1.0;
					}

					scaled_width = (int)(OverlayImageInfo.getWidth() * wscale);
					scaled_height = (int)(OverlayImageInfo.getHeight() * wscale);

					double px = (placement.width*BasePageViewController.scalingRatio) - (double)scaled_width;
					xoffset = (int)(px/2);


					yoffset = (int)(((placement.height*BasePageViewController.scalingRatio) - (double)scaled_height)/2);

					im.setScrollbarFadingEnabled(true);
					im.setVerticalScrollBarEnabled(false);
					im.setHorizontalScrollBarEnabled(false);
					
					im.getSettings().setUseWideViewPort(true);
					im.getSettings().setLoadWithOverviewMode(true);
					
					// These params are replaced below by centered wrap-content params, because
					// isFullScreen is false in this branch.
					RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams(scaled_width,scaled_width);
					im.setBackgroundColor(0x00000000);
					
					im.setLayoutParams(sp);
					

					//Build the full HTML page in memory and load it into the web view,
					//with a Base URL based on the location of the file. 
					String strText = buildHTMLStringPage(OverlayImageInfo.folder + "/" + OverlayImageInfo.filename,scaled_width,scaled_height,xoffset,yoffset);
					String baseUrl = "file:///" + OverlayImageInfo.folder + "/";
					im.loadDataWithBaseURL(baseUrl, strText, "text/html", "UTF-8", null);	

					}
			}	
		
			// Outside full screen, the slide is centered in its container and sized by its
			// content.
			if (!isFullScreen){
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
				im.setLayoutParams(params);
			}
		
			// The image is child 0 and the caption container is added next as child 1; tapped
			// relies on that index.
			rl.addView(im);
		
			if (slideShow.showCaptions) {
				RelativeLayout tl = new RelativeLayout(context);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				if(captionShowing) {
					tl.setVisibility(View.VISIBLE);
				}
				else {
					tl.setVisibility(View.INVISIBLE);
				}
				
				// captionPosition 1 aligns the caption to the top, 3 centers it vertically, and
				// any other value aligns it to the bottom.
				int captionPos = slideShow.captionPosition;
				
				if(captionPos == 1){
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				else if(captionPos == 3){
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
				}
				else{
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				
				tl.setLayoutParams(lp);
				
				TextView tv = new TextView(context);
				
				//get color
				int temp = slideShow.captionTextColor;
				int red = temp & 0xFF;
				temp = temp >> 8;
				int green = temp & 0xFF;
				temp = temp >> 8;
				int blue = temp & 0xFF;
				int ret_color = Color.argb(255, red, green, blue);
				tv.setTextColor(ret_color);
				
				//get color
				temp = slideShow.captionBgColor;
				red = temp & 0xFF;
				temp = temp >> 8;
				green = temp & 0xFF;
				temp = temp >> 8;
				blue = temp & 0xFF;
				
				// Opacity is scaled to an alpha value and truncated; for example, 0.5 gives 127.
				int alpha = (int)(255.0*slideShow.captionBgOpacity);
				
				ret_color = Color.argb(alpha, red, green, blue);
				
				tv.setBackgroundColor(ret_color);
				
				// The caption spans the screen width in full screen and the scaled placement width
				// otherwise.
				if (isFullScreen){
					tv.setWidth((int) BasePageViewController.screenScaledWidth);
				}
				else{
					tv.setWidth((int)(placement.width*BasePageViewController.scalingRatio));
				}
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				tv.setTextSize((float) slideShow.captionFontSize);
				tv.setText(pict.caption);
				
				tl.addView(tv);
				
				
				rl.addView(tl);		
			}
		}

		return rl;
	}
	
	/**
	 * Fills the single-page HTML template: the maximum scale is fixed at '1.0', and pixel sizes
	 * and offsets are divided by screen density and truncated, so a width of 1600 at density 2
	 * becomes 800.
	 */
	public String buildHTMLStringPage(String path,int width,int height,int left,int top){


		String strText=null;

		float density = BasePageViewController.getScreenDensity();

		// String.replace replaces every occurrence of each placeholder, not just the first.
		strText = String.valueOf(BaseGPApplication.html_single_page).replace("_MAXSCALE_", "'1.0'");
		strText = strText.replace("_LEFTIMAGE_", path);

		int w = (int)((float)width / density);
		int h = (int)((float)height / density);
		int l = (int)((float)left / density);
		int t = (int)((float)top / density);

		strText = strText.replace("_IMAGEWIDTH_","" + w);
		strText = strText.replace("_IMAGEHEIGHT_","" + h);
		strText = strText.replace("_TOPPAD_","" + t);
		strText = strText.replace("_LEFTPAD_","" + l);

		return strText;
	}

	
	//Stops the 360 animation or releases the slides held by the pager.
	public void destroySlideShowView(){
		// Pager mode stops the cycling timer and then destroys every item the pager still holds,
		// at that item's own position.
		if (slideShow.threeSixtyDegree==true){
			this.view360.stopAnimation();
		}
		else{
			stopCyclingImages();
			MySlideAdapter adapter = (MySlideAdapter)view.getAdapter();
			
			int numHeldSlides = view.getNumMItems();
			for (int s =0; s < numHeldSlides;s++){
				adapter.destroyItem((View) view,view.getNthMItemPosition(s),view.getNthMItemObject(s));
			}
		}
	}
	
	public void doubleTapped(int lastTouchX,int lastTouchY ){
		
		// The toggled flag affects only slides built afterwards; existing slides keep their
		// current caption visibility.
		if (slideShow.showCaptions) {
			if(captionShowing) {
				captionShowing = false;
				} else {
					captionShowing = true;
				
			}
		}
		// Leaving full screen stops the timer, ends the zoom loop, clears the running animation,
		// and rebuilds the pager at placement size at the same slide.
		if (isFullScreen){
			stopCyclingImages();
			zoomingSlide = false;
			isFullScreen = false;
			this.clearAnimation();
			drawPlacementView();
		}
		else{
			if (slideShow.tapForFullScreen){
				// isFullScreen is set before the rebuild or launch so that slides built from now
				// on use full-screen sizing.
				isFullScreen = true;
				if (slideShow.panningOn){
					Intent fullscreenslideshow = new Intent(context,FullScreenSlideShowActivity.class);
					//build critical objects
					FullScreenSlideShowActivity.pictureList = slideShow.pictureList;
					FullScreenSlideShowActivity.parent = this;
					
					fullscreenslideshow.putExtra("lastScrollPosition",lastScrollPosition); 
					fullscreenslideshow.putExtra("secondsToChangeImage", slideShow.secondsToChangeImage);
					fullscreenslideshow.putExtra("changeImage", slideShow.changeImage);
					BasePageViewController.basePageViewControllerContext.startActivity(fullscreenslideshow);
				}
				else{
					drawFullScreenView();
				}
			}
		}
	}
	
	/**
	 * With captions enabled, a single tap toggles caption visibility on every slide the pager
	 * holds. Without captions it behaves exactly like doubleTapped.
	 */
	public void tapped(int lastTouchX,int lastTouchY ){
		
		if (slideShow.showCaptions) {
			this.clearAnimation();
			if(captionShowing) {
				captionShowing = false;
			} else {
				captionShowing = true;
			}
			int numSlides = view.getNumMItems();
			for(int i = 0; i<numSlides;i++){
				int pos = view.getNthMItemPosition(i);
				RelativeLayout rl = (RelativeLayout)view.getViewAtPosition(pos);
				
				// This is null for a slide built without image information, because that layout
				// has no children.
				RelativeLayout tl = (RelativeLayout)rl.getChildAt(1);
				if (tl != null){
					if(captionShowing) {
						tl.setVisibility(View.VISIBLE);
					}
					else {
						tl.setVisibility(View.INVISIBLE);
					}
				}
					
			}
		}
		else{
			doubleTapped(lastTouchX,lastTouchY);
		}
	}
	
	
	/**
	 * Removes the pager, sizes this view to the scaled placement at its scaled offset plus the
	 * page padding, then attaches a fresh pager at lastScrollPosition. padTop is dropped when a
	 * tall page sits against the top.
	 */
	private void drawPlacementView(){
		removeView(view);
		setBackgroundColor(Color.argb(0, 0, 0, 0));	

		android.widget.RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams((int)(placement.width*BasePageViewController.scalingRatio),(int)(placement.height*BasePageViewController.scalingRatio));

		double padTop = PinchingWebView.padTop;

		if (BasePageViewController.isTallPageButtedToTheTop()){
			padTop = 0.0;
		}

		sp.leftMargin = (int)((int)(placement.x*BasePageViewController.scalingRatio)+PinchingWebView.padLeft);
		sp.topMargin =(int)( (int)(placement.y*BasePageViewController.scalingRatio) + padTop);

		setLayoutParams(sp);

		// The old pager is kept so that its held slides can be destroyed after the new pager is
		// attached.
		MyDirectionalSlideViewPager oldSlideView = view;

		view = new MyDirectionalSlideViewPager(context);

		view.setSlideShowView(this);

		mySlideAdapter = new MySlideAdapter();
		mySlideAdapter.setNumSlides(slideShow.pictureList.size());
		mySlideAdapter.setCtx(context);
		mySlideAdapter.setSlideShowView(this);


		view.setAdapter(mySlideAdapter);

		if (slideShow.scrollOrientation){
			view.setOrientation(DirectionalViewPager.VERTICAL);
		}
		else{
			view.setOrientation(DirectionalViewPager.HORIZONTAL);
		}

		view.setCurrentItem(lastScrollPosition);

		SlideOnChangeListener pageChangeListener = new SlideOnChangeListener();
		pageChangeListener.setSlideShowView(this);
		view.setOnPageChangeListener( pageChangeListener );
		addView(view);

		destroyOldSlideView(oldSlideView);
	}
	
	private void drawFullScreenView(){
		
		// In pager mode the pager is the only child added, so removing child 0 detaches it before
		// this view is resized to fill the screen.
		removeViewAt(0);
		bringToFront();
		

		android.widget.RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams((int)BasePageViewController.screenScaledWidth,(int)(BasePageViewController.screenScaledHeight+1));
		

		double padTop = PinchingWebView.padTop;
		
		if (BasePageViewController.isTallPageButtedToTheTop()){
			padTop=0.0;
		}
		
		sp.leftMargin = (int)PinchingWebView.padLeft;
		sp.topMargin = (int)(padTop);
		
		// The parent must be a RelativeLayout, or the cast throws. When the grandparent's class is
		// exactly LockableScrollview, its scroll offset is added so the frame covers the visible
		// area; for example, scrollY 500 with padTop 20 gives a topMargin of 520.
		RelativeLayout parentView = (RelativeLayout)this.getParent();
		
		if (parentView.getParent() != null && parentView.getParent().getClass() ==LockableScrollview.class){
			LockableScrollview parentScroller = (LockableScrollview)parentView.getParent();
			sp.topMargin+=parentScroller.getScrollY();
		}
		
		
		
		setLayoutParams(sp);
		
		setBackgroundColor(Color.BLACK);

		
		MyDirectionalSlideViewPager oldSlideView = view;
		
		view = new MyDirectionalSlideViewPager(context);
		view.setSlideShowView(this);
		
		mySlideAdapter = new MySlideAdapter();
		mySlideAdapter.setNumSlides(slideShow.pictureList.size());
		mySlideAdapter.setCtx(context);
		mySlideAdapter.setSlideShowView(this);
		

		view.setAdapter(mySlideAdapter);
		
		if (slideShow.scrollOrientation){
			view.setOrientation(DirectionalViewPager.VERTICAL);
		}
		else{
			view.setOrientation(DirectionalViewPager.HORIZONTAL);
		}
		
		view.setCurrentItem(lastScrollPosition);
		

		SlideOnChangeListener pageChangeListener = new SlideOnChangeListener();
		pageChangeListener.setSlideShowView(this);
        view.setOnPageChangeListener( pageChangeListener );
		
		addView(view);
		
		// destroyOldSlideView stops cycling, so it must run before ChangeViews below; otherwise it
		// would cancel the timer just started.
		destroyOldSlideView(oldSlideView);
		
		// changeImage without scrolling cycles slides on a timer, scrollingOn starts the zoom
		// loop, and with neither the slides stay still.
		if (slideShow.changeImage && !slideShow.scrollingOn){
			ChangeViews(slideShow.secondsToChangeImage);
		}
		else{
			if (slideShow.scrollingOn){
				zoomingSlide = true;
				zoomingIn = true;
				ScrollViews();		
			}
		}
	}
	
	
	/**
	 * Scales the whole view from 1 to 1.5, or back from 1.5 to 1, over 3000 ms. When the animation
	 * ends while zoomingSlide is true, the direction is flipped, the slide advances and the next
	 * leg starts, so slides alternate between zooming in and zooming out.
	 */
	public void ScrollViews(){
		
		//TODO: slideShowView has other slide animation functions, consider merging or moving them into MyDirectionalSlideViewPager
		
		
		float start,end;
		
		if (zoomingIn){
			start = 1;
			end = 1.5f;
		}
		else{
			start = 1.5f;
			end = 1;
		}
		
		
		//TODO: if original placement of WebView were exactly the size of its drawing space, could do away with pivot points and zoom whole over all
		
      ScaleAnimation zoomAnim = new ScaleAnimation(
              start, end,       // Start and end values for the X axis scaling
              start, end);    // Start and end values for the Y axis scaling
      
      // No pivot is given, so scaling happens about the view's top-left corner.
      zoomAnim.initialize((int)(view.getWidth()*BasePageViewController.scalingRatio), (int)(view.getHeight()*BasePageViewController.scalingRatio), (int)BasePageViewController.screenScaledWidth, (int)BasePageViewController.screenScaledHeight);
      
      zoomAnim.setDuration(3000);

      Animation.AnimationListener listener = new Animation.AnimationListener() {
		
    	  
    		public void onAnimationStart(Animation animation) {
			}
		
			public void onAnimationRepeat(Animation animation) {
			}
		
			public void onAnimationEnd(Animation animation) {
				
				if (zoomingSlide){
					zoomingIn = !zoomingIn;
					changeView();
					ScrollViews();
				}
			}
      };
      
      zoomAnim.setAnimationListener(listener);
      
      startAnimation(zoomAnim);
	}
	
	/**
	 * The (long) cast truncates before multiplying, so 2.7 seconds becomes 2000 ms, and any result
	 * under 1000 ms (including zero or negative) is raised to 1000. The task first runs after one
	 * interval and then repeats, posting changeView to the UI thread, so context must be an
	 * Activity.
	 */
	public void ChangeViews(double arg){
		
		long segmentTime;
		
		segmentTime = (long)arg * 1000;

		if (segmentTime < 1000)
		{
			segmentTime = 1000;
		}

		timer_running=true;

                imageChangeTimer = new Timer();

		imageChangeTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				((Activity)context).runOnUiThread(UpdateSlideOnTimer);
				

			}
		}, segmentTime, segmentTime);
		

	}

	/**
	 * Does nothing to any timer when none exists. A cancelled Timer cannot be rescheduled, which
	 * is why ChangeViews always creates a new one.
	 */
	public void stopCyclingImages(){
		Helper.oppLog(Log.DEBUG, "slideShowView", "Timer Stop Called");
		if (imageChangeTimer!=null){
			imageChangeTimer.cancel();
		}
		timer_running=false;
	}
	
	private Runnable UpdateSlideOnTimer = new Runnable() {
        public void run() {
		
			changeView();
        	}
        };
	
	/**
	 * Advances one slide and wraps to the first; with 4 slides, index 3 becomes 4, which resets to
	 * 0. lastScrollPosition is updated before the pager moves.
	 */
	public void changeView(){
		
		// TODO: need a hook in the pager view to make this work nice with captions
		
		int numSlides = mySlideAdapter.getNumSlides();
		
		lastScrollPosition++;
		if(lastScrollPosition == numSlides) {
			lastScrollPosition = 0;
		} 

		view.setCurrentItemInternal(lastScrollPosition,true,true);
	}
	
	
	/**
	 * A value of -1 for scale, x or y keeps the current value, and a scale below 1 returns without
	 * changing any state. Current values shift into the last* fields, and a 1 ms animation with
	 * fill-after holds the new transform. For example, from scale 1, calling (2, -1, 30) scales
	 * from 1 to 2, keeps x, and moves y to 30.
	 */
	public void PanAndZoom(float scalefactor,float x,float y){
		if (scalefactor == -1.0f){
			scalefactor = newscalefactor;
		}
		
		if (scalefactor < 1.0f){
			return;
		}
		
		if (x == -1){
			x = newx;
		}
		
		if (y==-1){
			y = newy;
		}
		
		lastscalefactor = newscalefactor;
		newscalefactor = scalefactor;
		
		lastx = newx;
		lasty = newy;
		
		newx = x;
		newy = y;
		
		Helper.oppLog(Log.DEBUG, TAG, "SCALE FACTOR IS : " + scalefactor);
		Helper.oppLog(Log.DEBUG,TAG,"MOVE " + x + " " + y);
		
		animSet = new AnimationSet(false);
		
		animSet.setFillAfter(true);
		
		
            
         ScaleAnimation zoomAnim = new ScaleAnimation(
                 lastscalefactor, newscalefactor,       // Start and end values for the X axis scaling
                 lastscalefactor, newscalefactor);   	// Start and end values for the Y axis scaling
         
         zoomAnim.setDuration(1);

        TranslateAnimation tranAnim = new TranslateAnimation(lastx,newx, lasty, newy);
        
		tranAnim.setDuration(1);
		
		animSet.addAnimation(zoomAnim);
		animSet.addAnimation(tranAnim);
		
		startAnimation(animSet);
	}
	
	/**
	 * Flips the pan direction for the given axis and starts the next leg. For example, the first
	 * horizontal call sets isPanningLeft true and pans with dir -1.
	 */
	public void redirect(boolean horizontal){
		if (horizontal){
			isPanningLeft = !isPanningLeft;
			pan(true,isPanningLeft ? -1 : 1);
		}
		else{
			isPanningUp = !isPanningUp;
			pan(false,isPanningUp ? -1 : 1);
		}
		
	}
	/**
	 * Works only in full screen. It animates the fullscreen layout's x or y from its current value
	 * by pandistance*dir over 20 s, and the listener then calls redirect, so panning goes back and
	 * forth without end; with a distance of 0 it still loops every 20 s.
	 */
	public void pan(boolean horizontal,int dir){
		
		if (isFullScreen){
			
			float start,end;
			
			ObjectAnimator anim;
			
			if (horizontal){
				start = fullscreen.getX();
				
				end = start + pandistancex*dir;
			}
			else{
				start = fullscreen.getY();
				end = start + pandistancey*dir;
			}
			view.allowPinchAndZoom = true; //fullscreen panning
			anim = ObjectAnimator.ofFloat(fullscreen, horizontal ? "x" : "y", new float[]{start, end}); 
			
			anim.setDuration(20000);
			anim.start();
			
			MyAnimationListener listener = new MyAnimationListener(horizontal);
			anim.addListener(listener);
			
		}
	}
	
	/**
	 * Remembers which axis it animates, so that redirect keeps panning on that same axis.
	 */
	public class MyAnimationListener implements Animator.AnimatorListener{
		
		boolean mIsHoriz;
		
		MyAnimationListener(boolean isHoriz){
			mIsHoriz = isHoriz;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// im must be non-null here, because it is dereferenced before the next leg is started.
			im.invalidate();
			
			redirect(mIsHoriz);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationStart(Animator animation) {
			
		}
		
	}
	
	/**
	 * Stops cycling and then destroys each item the old pager holds, through that pager's own
	 * adapter.
	 */
	private void destroyOldSlideView(MyDirectionalSlideViewPager oldSlideView) {
		
		stopCyclingImages();
		int numItems = oldSlideView.getNumMItems();		
		MySlideAdapter adapter = (MySlideAdapter)oldSlideView.getAdapter();
		for (int i = 0; i < numItems; i++){
			adapter.destroyItem((View) oldSlideView, oldSlideView.getNthMItemPosition(i), oldSlideView.getNthMItemObject(i));
		}
		
	}

	
}
