/*
 * Shows slideshow pictures full screen in a WebView placed inside an oversized layout that slowly
 * pans back and forth. onCreate reads the start index and timing from the intent extras. It then
 * calls pan(), which builds the views, loads the first picture through changeImage() and starts
 * one animation leg per axis. Each leg's end calls redirect(), which reverses that axis and starts
 * the next leg while panning is allowed. When the changeImage extra is set, a Timer posts
 * changeImage() to the UI thread to advance pictures, and closeView() stops the timer and clears
 * the static parent and pictureList.
 */
package com.sellanix.fullscreen;

import Helpers.Helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.actionviews.slideShowView;
import com.sellanix.gp.GPPicture;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FullScreenSlideShowActivity extends Activity {
	

	public boolean isPanningLeft;
	public boolean isPanningUp;
	 public double actualimagewidth=0;
	 public double actualimageheight=0;
	 public boolean allow_horizontal_panning=true;
	 public boolean allow_vertical_panning=true;
	 RelativeLayout fullscreen=null;
	 /**
	  * Both scaled dimensions are this multiple of the screen's scaled size, so the picture is
	  * fitted to twice the screen width.
	  */
	 private double zoom_scale=2;
	 /**
	  * Index into pictureList of the next picture to load; changeImage() advances it and wraps it
	  * to 0.
	  */
	 private int lastScrollPosition=0;
	 WebView im=null;
	
	/**
	 * Replaced by getExtras() whenever the intent has extras, with 0.0 if the key is absent, which
	 * ChangeViews then raises to one second.
	 */
	private double secondsToChangeImage = 2.0f;
    private boolean changeImage = false;
    public static slideShowView parent;
    /**
     * Pictures to cycle through; a null value makes changeImage() stop cycling, and closeView()
     * sets it back to null.
     */
    public static ArrayList<GPPicture> pictureList ;
    private Timer imageChangeTimer;
    public boolean timer_running=false;
    /**
     * Screen scaled size times zoom_scale, truncated to whole pixels in pan(); the fitted image
     * width and the pan distances come from these.
     */
    double scaled_width,scaled_height;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_slideshow);
		// Extras must be read before pan(), which loads the picture at lastScrollPosition and may
		// start the timer.
		getExtras();
		pan();
	}
	@Override
	protected void onPause() {
		// Reader statistics for the current issue are paused while the activity is in the
		// background and resumed in onResume.
		if (BaseGPApplication.readerStats != null) {
			BaseGPApplication.readerStats.pause(BaseGPApplication.readerManager.issue);
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if (BaseGPApplication.readerStats != null) {
			BaseGPApplication.readerStats.resume(BaseGPApplication.readerManager.issue);
		}
		super.onResume();
	}
	
	
	

    private void getExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Absent keys give the Bundle defaults: index 0, 0.0 seconds and no cycling.
			lastScrollPosition = extras.getInt("lastScrollPosition");
			secondsToChangeImage = extras
					.getDouble("secondsToChangeImage");
			changeImage = extras.getBoolean("changeImage");
		} 
	}
    
    
    private void pan()
    {
       // Example: a screen scaled width of 1080 gives a scaled_width of 2160.
       scaled_width=(int) (BasePageViewController.screenScaledWidth*zoom_scale);
   	   scaled_height=(int) (BasePageViewController.screenScaledHeight*zoom_scale);
    	fullscreen= new RelativeLayout(this);
    	 // Twice the zoomed size each way, with clipping turned off here and on the root, so the
    	 // moved container and its WebView can draw beyond the bounds they start in.
    	 RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams((int)scaled_width*2,(int)scaled_height*2);
    	 fullscreen.setLayoutParams(params);
    	 fullscreen.setClipChildren(false);
    	 RelativeLayout rootPageLayout = (RelativeLayout) findViewById(R.id.layout);
         final FrameLayout.LayoutParams frparams = (FrameLayout.LayoutParams) rootPageLayout.getLayoutParams();
         frparams.width=(int) scaled_width;
         rootPageLayout.setClipChildren(false);
    	 rootPageLayout.addView(fullscreen);
    	 
    	
    	     	 
		  im = new WebView(this);
		 RelativeLayout.LayoutParams sp= new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		 im.setLayoutParams(sp);
		 im.bringToFront();
		  // Lifting a finger anywhere on the picture closes the slideshow; returning false leaves
		  // the event to the WebView as well.
		  im.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_UP:
						closeView();
						finish();
						break;
						}

					
					return false;
				}
			});
		  
		
		  
		    fullscreen.addView(im);
		    // changeImage() must run before the first legs, because it sets pandistancex and
		    // pandistancey, which pan(boolean,int) reads for its end points.
		    changeImage();
		    // Both flags start true to match the first legs' direction of -1 (left and up);
		    // redirect() flips them at the end of each leg.
		    isPanningUp=true;
			isPanningLeft=true;
	        pan(true,-1);
	        pan(false,-1);
	    
		
	    if (changeImage)
	     {
	       ChangeViews( secondsToChangeImage);
         }
    }
    


	@Override
	public void onBackPressed() {
		closeView();
		super.onBackPressed();
	}
	
	@Override
	protected void onStop() {
		// Back and a tap have closed the view already and are finishing; leaving the slideshow
		// any other way closes it here.
		if (!isFinishing()) {
			closeView();
		}
		finish();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Each leg's end starts the next, so the legs are let go of before they are cancelled.
		for (Animator anim : panAnimators) {
			anim.removeAllListeners();
			anim.cancel();
		}
		super.onDestroy();
	}

    /**
     * Ends cycling and releases the static state; parent must still be non-null here, so each exit
     * path calls this only once.
     */
    public void closeView() {
    	stopCyclingImages();
    	pictureList=null;
		parent.isFullScreen=false;
		parent=null;
	}
    
    public void ChangeViews(double seconds) {
		// The cast applies to seconds before the multiply, so 2.5 seconds gives 2000 ms; anything
		// under one second, including 0, becomes 1000 ms.
		long renderTimemili = (long) seconds * 1000;
		if (renderTimemili < 1000) {
			renderTimemili = 1000;
		}
		timer_running = true;
		
		imageChangeTimer = new Timer();
		// The task runs on the Timer thread, so the picture change is posted to the UI thread,
		// first after one period and then every period after that.
		imageChangeTimer.schedule(new TimerTask() {
			public void run() {            
				BasePageViewController.basePageViewControllerContext
						.runOnUiThread(UpdateSlideOnTimer);
			}
		}, renderTimemili, renderTimemili);
	}
    
    public void stopCyclingImages() {
		Helper.oppLog(Log.DEBUG, "fullscreenslideShowView", "Timer Stop Called");
		if (imageChangeTimer != null) {
			imageChangeTimer.cancel();
		}
		timer_running = false;
	}

	private Runnable UpdateSlideOnTimer = new Runnable() {
		public void run() {
			changeImage();
		}
	};
	
	public void changeImage() {
		if(pictureList==null)
		{
			 stopCyclingImages();
			return;
		}
		
		// The picture is read at lastScrollPosition, and the index only advances below once a
		// picture has actually been loaded.
		final GPPicture pic = pictureList.get(lastScrollPosition);
		SimpleImageInfo OverlayImageInfo=BasePageViewController.basePageViewControllerContext.readerManager.currentDoc.l_document.getSlideImageInformationPath(pic.hiresPath, pic.slidePath, true, true, null);
		
		if (OverlayImageInfo!=null  && im!=null) {
			 double iwidth = OverlayImageInfo.getWidth();
			 double iheight = OverlayImageInfo.getHeight();
			 double ratio=iwidth/iheight;
			 // The image is fitted to scaled_width and its height follows the aspect ratio: a
			 // 4000x3000 image with a scaled_width of 2160 gets a height of 1620.
			 actualimagewidth=scaled_width;
		     actualimageheight=actualimagewidth/ratio;
		    // An axis only keeps panning when the fitted image reaches at least the screen's
		    // scaled size on that axis; redirect() reads these flags before each further leg.
		    if (actualimageheight<BasePageViewController.screenScaledHeight)
		    {
		    	allow_vertical_panning=false;
		    }
		    else
		    {
		    	allow_vertical_panning=true;
		    }
		    
		    if (actualimagewidth<BasePageViewController.screenScaledWidth)
		    {
		    	allow_horizontal_panning=false;
		    }
		    else
		    {
		    	allow_horizontal_panning=true;
		    }
		    
		    // Pan distance is the overflow past the screen, clamped to 0: with a 1080x1920 screen
		    // and the 2160x1620 image above, x gives 1080 and y gives -300, which becomes 0.
		    pandistancex=(int)(actualimagewidth-BasePageViewController.screenScaledWidth);
		    pandistancey=(int)(actualimageheight-BasePageViewController.screenScaledHeight);
		    
		    if(pandistancex<0)
		    {
		    	pandistancex=0;
		    }
		    if(pandistancey<0)
		    {
		    	pandistancey=0;
		    }
		    
		    String html = buildHTMLStringPage(
					OverlayImageInfo.folder+"/"+OverlayImageInfo.filename, // left image
					(int) actualimagewidth, (int) actualimageheight, 0, 0);
			
			// The base URL is the image's folder, so relative references in the page resolve
			// there.
			String root = "file:///" +OverlayImageInfo.folder+"/";

			im.loadDataWithBaseURL(root, html, "text/html", "UTF-8", null);
	        lastScrollPosition++;
			if (lastScrollPosition >= pictureList.size()) {
				lastScrollPosition = 0;
			}
		} 
		
	}
    
	   
	   public int pandistancex=0;
	   public int pandistancey=0;
	   // The running leg of each axis, horizontal first.
	   private Animator[] panAnimators=new Animator[2];
	   /**
	    * Animates the container's x or y from its current value by that axis's pan distance times
	    * dir over 20 seconds, storing the animator so onDestroy can stop it. The first legs run
	    * even when an axis may not pan, because only redirect() checks the flags.
	    */
	   public void pan(boolean horiz,int dir)
	    {
		   float start,end;
		   
		  
	         
	         
		   if(horiz)
		   {
			  start=fullscreen.getX();
		      end=start+pandistancex*dir;
		   }
		   else
		   {
			   start=fullscreen.getY();
			   end=start+pandistancey*dir;
		   }
		   
	        
	         ObjectAnimator anim=ObjectAnimator.ofFloat(fullscreen,(horiz) ? "x":"y",start,end);
	         panAnimators[horiz ? 0 : 1]=anim;
	         anim.setDuration(20000);
	         anim.start();
	        anim.addListener(new MyAnimationListener(horiz));
	      
	       
	    }
	   
	   /**
	    * Only the end of a leg matters; the listener passes the axis it was created for to
	    * redirect().
	    */
	   public class MyAnimationListener implements Animator.AnimatorListener 
	   {
		    boolean mIsHoriz;
		    
		    MyAnimationListener(boolean horiz) 
		    {
		    	mIsHoriz=horiz;
		    	
		    }


		@Override
		public void onAnimationCancel(Animator animation) {
			
		}
		@Override
		public void onAnimationEnd(Animator animation) {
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
	   * Flips the axis's direction flag and starts the opposite leg from the current position, so
	   * with an unchanged distance the container swings between two positions. When the current
	   * picture does not allow panning on that axis, the axis stops after the leg that just ended.
	   */
	  public void redirect(boolean horiz)
	   {
		   if(horiz)
		   {
			  if(allow_horizontal_panning)
			  {
				  isPanningLeft=!isPanningLeft;
			        if(isPanningLeft)
			        {
			        	pan( true,-1);
			        }
			        else if(!isPanningLeft)
			        {
			        	pan( true,1);
			        }
			  }
		   }
		   else
		   {
			   if(allow_vertical_panning)
			   {
				   isPanningUp=!isPanningUp;
				      if(isPanningUp)
				        {
				        	pan( false,-1);
				        }
				        else if(!isPanningUp)
				        {
				        	pan( false,1);
				        }
			   }
			 
		   }
		   
	   }

	/**
	 * Fills the placeholders of the single-page HTML template. Sizes and paddings are pixel values
	 * divided by screen density, so a width of 2160 at density 3 becomes 720, and _MAXSCALE_ is
	 * replaced with '1.0', quotes included.
	 */
	public String buildHTMLStringPage(String filel, int w,
			int h,int leftpad,int toppad) {
		
		float density = BasePageViewController.getScreenDensity();
		String htmltext = String.valueOf(BaseGPApplication.html_single_page).replace("_MAXSCALE_", "'1.0'");
		
		
		htmltext = htmltext.replace("_LEFTIMAGE_", filel);
		htmltext = htmltext.replace("_IMAGEWIDTH_", "" + (int) (w / density));
		htmltext = htmltext.replace("_IMAGEHEIGHT_", ""
				+ (int) (h / density));
	
		htmltext = htmltext.replace("_TOPPAD_", ""+ (int) (toppad / density));
	
		htmltext = htmltext.replace("_LEFTPAD_", ""+ (int) (leftpad / density));
		

		return htmltext ;
	}

}
