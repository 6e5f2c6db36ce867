/*
 * Extends NonLeakingWebView to show one or two page images through HTML templates held by
 * BaseGPApplication, filling placeholders such as _LEFTIMAGE_ and _IMAGEWIDTH_ with file names and
 * sizes. Every build method first calls calcWidth, which reads BasePageViewController: for pinch
 * issues it scales the left image by the initialScale that calcInitialScale sets, otherwise it
 * takes the controller's scaled screen size and centers it. Touches reach the gesture detector
 * only when pinchenabled is true, and initWebView must have created the detector by then.
 * previewEvent uses the scroll figures from measure to decide whether a horizontal drag stays with
 * this view.
 */
package com.sellanix.views;

import Helpers.Helper;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.sellanix.BaseGPApplication;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.io.File;
import java.io.IOException;

/**
 * The PinchingWebView is using NonLeakingWebView with additional stuff to support 
 * pinch zooming of single and double HTML pages.
 */
public class PinchingWebView extends NonLeakingWebView {

	protected static final String TAG = PinchingWebView.class
			.getCanonicalName();

	public Boolean pinchenabled = false;
	public int viewWidth = 0;
	public int viewHeight = 0;
	public int innerWidth = 0;
	public int scrollBarLeftPos = 0;
	public int scrollBarRightPos = 0;
	public int scrollBarTopPos = 0;
	public Boolean contigous = false;
	public int scrollBarBottomPos = 0;
	/**
	 * padLeft, padTop and initialScale are static, so all instances share them and the last
	 * calculation wins.
	 */
	public static double padLeft = 0;
	public static double padTop = 0;
	public static double initialScale = 0;
	public int contigousheight;
	public SimpleImageInfo imageInfoLeft = null;
	public SimpleImageInfo imageInfoRight = null;
	/**
	 * Set by refreshScrollParams when the view is at its left or right scroll edge; read by
	 * previewEvent.
	 */
	protected Boolean overscrolled = false;
	public Boolean zoomedIn = false;
	/**
	 * X coordinate of the previous event seen by previewEvent, compared with the new X to tell the
	 * drag direction.
	 */
	public int lastScrollX = 0;
	/**
	 * Set once a multi-pointer event is seen; this class never resets it.
	 */
	public Boolean pinching = false;
	/**
	 * Created by initWebView; onTouchEvent uses it as soon as pinchenabled is true.
	 */
	protected GestureDetector gestureDetector;

	public PinchingWebView(Context context) {
		super(context);
		// The cast requires an Activity context; initWebView later replaces this client with a
		// plain WebViewClient.
		setWebViewClient(new NonLeakingWebView.MyWebViewClient(
				(Activity) context));
		this.setDrawingCacheEnabled(false);
	}

	public PinchingWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new NonLeakingWebView.MyWebViewClient(
				(Activity) context));
		this.setDrawingCacheEnabled(false);
	}

	public PinchingWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWebViewClient(new NonLeakingWebView.MyWebViewClient(
				(Activity) context));
		this.setDrawingCacheEnabled(false);
	}	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Boolean imageTouched;
		// With pinching disabled, every touch is reported as not consumed and the WebView's own
		// handling is skipped.
		if (!pinchenabled) {
			return false;
		} else {
			imageTouched = gestureDetector.onTouchEvent(event);
			// If the detector consumes the event, that result is returned; otherwise the WebView
			// handles the event normally.
			return (imageTouched) ? imageTouched : super.onTouchEvent(event);
		}
	}

	/**
	 * Computes the scale that fits the page image (doubled in landscape)
	 * into the given screen size.
	 */
	public void calcInitialScale(Boolean isLand, double screen_w,
			double screen_h) {
		double image_width;
		double image_height;
		double testscalew;
		double testscaleh;
		double finalscale;
		SimpleImageInfo img = null;

		//
		// Figure which page has a photo to see.
		//

		img = imageInfoLeft;
		if (img == null) {
			img = imageInfoRight;
		}

		if (img != null) {

			image_width = img.getWidth();

			// In landscape two pages sit side by side, so the width to fit doubles.
			if (isLand) {

				image_width = image_width * 2.0;
			}

			image_height = img.getHeight();

			testscalew = screen_w / image_width;
			testscaleh = screen_h / image_height;

			finalscale = testscalew;

			// The smaller ratio fits both dimensions. Example: screen 1280x800, landscape, image
			// 600x900 gives width 1200, ratios 1.067 and 0.889, so initialScale is 0.889.
			if (testscalew > testscaleh) {

				finalscale = testscaleh;

			}
			initialScale = finalscale;

		}

	}

	/**
	 * Also sets the default zoom to FAR.
	 */
	public void initWebView() {
		gestureDetector = new GestureDetector(new GestureListener());
		this.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		this.setWebViewClient(new WebViewClient());
	}

	/**
	 * Centers the scaled image on the screen.
	 */
	public void calcPadding(double screen_w, double screen_h, double i_width) {

		// Example: screen width 1280, initialScale 0.889 and i_width 1200 give a scaled width of
		// about 1067, so padLeft = floor(213.2 / 2) = 106. padTop always uses imageInfoLeft, so it
		// must be set.
		padLeft = Math.floor(((screen_w - (initialScale * i_width)) / 2.0));

		padTop = Math.floor(((screen_h - (initialScale * imageInfoLeft
				.getHeight())) / 2.0));

	}
	/**
	 * Scaled page size in pixels, written by calcWidth and read by the build methods after they
	 * call it.
	 */
	double i_height, i_width;
	protected void calcWidth() {
		int deltawidth;

		// Pinch issues take the left image scaled by initialScale, so imageInfoLeft and
		// calcInitialScale must be set first; padding is left unchanged on this path.
		if (BasePageViewController.isPinchPageIssue) {
			i_width = Math.round(initialScale * imageInfoLeft.getWidth());
			i_height = Math.round(initialScale * imageInfoLeft.getHeight());
			
		}
		else {
			// Otherwise the controller's scaled screen size is used and centered horizontally
			// within the actual screen width.
			i_width = BasePageViewController.screenScaledWidth;
			i_height = BasePageViewController.screenScaledHeight;
			deltawidth = (int) (BasePageViewController.actualScreenWidth
					- BasePageViewController.screenScaledWidth);
			padLeft = Math.floor((double) (deltawidth) / 2.0);

			BasePageViewController.getScreenDensity();
			// Height available below the status bar
			double maxHeight = BasePageViewController.actualScreenHeight
					- BasePageViewController.STATUS_BAR_HEIGHT;
			// Example: screen height 800, status bar 50 and scaled height 700 give padTop =
			// floor(50 / 2) = 25.
			padTop = Math.floor((maxHeight - BasePageViewController.screenScaledHeight) / 2.0);
		}		
	}

	/**
	 * Fills the double-page template. Sizes are divided by screen density, so i_width 1067 at
	 * density 2.0 becomes 533.5 and the double width becomes 1067.0.
	 */
	public String buildHTMLStringPage(String filel, String filer) {
		String fileContents;
		float scale;

		scale = BasePageViewController.getScreenDensity();

		calcWidth();

		// replace returns new strings, so the stored template itself is never changed.
		fileContents = String.valueOf(BaseGPApplication.html_double_page);
		
		fileContents = fileContents.replace("_LEFTIMAGE_", filel);
		fileContents = fileContents.replace("_RIGHTIMAGE_", filer);
		fileContents = fileContents.replace("_IMAGEWIDTH_", (i_width / scale)
				+ "");
		fileContents = fileContents.replace("_IMAGEHEIGHT_", (i_height / scale)
				+ "");
		fileContents = fileContents.replace("_DOUBLEIMAGEWIDTH_",
				(2 * i_width / scale) + "");	
		fileContents = fileContents.replace("_TITLE_", filel + " , " + filer);
		
		return fileContents;

	}

	/**
	 * The non-pinch single template takes only the image name; calcWidth still runs and updates
	 * the sizes and padding.
	 */
	public String buildHTMLStringPage(String filel) {
		String fileContents;
		calcWidth();
		fileContents = String.valueOf(BaseGPApplication.html_single_page_non_pinch);		
		fileContents = fileContents.replace("_LEFTIMAGE_", filel);
		return fileContents;
	}

	/**
	 * The HD pinch template receives the image name and the density-scaled size only.
	 */
	public String buildHTMLStringHDPinchPagePage(String filel) {

		calcWidth();

		float scale = BasePageViewController.getScreenDensity();
		String fileContents = String.valueOf(BaseGPApplication.html_single_page_hd_pinch);
		fileContents = fileContents.replace("_LEFTIMAGE_", filel); 
		fileContents = fileContents.replace("_IMAGEWIDTH_", (i_width / scale) + ""); 		
		fileContents = fileContents.replace("_IMAGEHEIGHT_", (i_height / scale) + ""); 
		return fileContents;

	}		

	public String buildHTMLStringPagePinch(String filel) {
		String fileContents;
		float scale;

		calcWidth();

		scale = BasePageViewController.getScreenDensity();

		// Both templates get zero padding here, so the padLeft and padTop set by calcWidth do not
		// reach the page.
		if (BasePageViewController.isPinchPageIssue.booleanValue() == false) {
			fileContents = String.valueOf(BaseGPApplication.html_single_page);
		} else {
			fileContents = String.valueOf(BaseGPApplication.html_single_page_pinch);
		}
		
		fileContents = fileContents.replace("_LEFTIMAGE_", filel); 

		fileContents = fileContents.replace("_IMAGEWIDTH_", (i_width / scale) + ""); 		
		fileContents = fileContents.replace("_IMAGEHEIGHT_", (i_height / scale) + ""); 
		
		fileContents = fileContents.replace("_TOPPAD_", 0 + "");
		fileContents = fileContents.replace("_LEFTPAD_", 0 + "");

		return fileContents;

	}

	/**
	 * Logs single and double taps and returns the base results, which report neither tap as
	 * consumed.
	 */
	protected class GestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Helper.oppLog(Log.INFO, TAG, "Single tap");
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Helper.oppLog(Log.INFO, TAG, "Double tap");
			return super.onDoubleTap(e);
		}		

	}

	/**
	 * Reads the dimensions of an image file, or returns null if they cannot be read.
	 */
	public static SimpleImageInfo getImageSize(String folder, String filename) {

		SimpleImageInfo retValue = null;

		if ((folder != null) && (filename != null)) {

			// Null arguments or a read failure leave the result null; a failure is also printed.
			File img = new File(folder, filename);
			try {
				retValue = new SimpleImageInfo(img);
			} catch (IOException e) {

				e.printStackTrace();
			}
			if (retValue != null) {
				Helper.oppLog(Log.DEBUG,TAG, retValue.toString());
			}
		}
		return retValue;
	}

	/**
	 * Decides whether a touch event should be locked to this view,
	 * based on the current horizontal scroll position.
	 */
	public Boolean previewEvent(MotionEvent event) {
		Boolean retValue = false;
		int xx = (int) event.getX();

		// Any multi-touch event marks a pinch in progress.
		if (event.getPointerCount() > 1) {
			pinching = true;
		}

		// Scroll figures are re-measured on every call, so overscrolled reflects the current
		// position.
		refreshScrollParams();

		// Content as wide as the view, or one pixel wider, cannot scroll sideways, so the event is
		// not locked.
		if ((viewWidth == innerWidth) || (viewWidth == innerWidth + 1)) {
			retValue = false;
		} else {

			if (innerWidth == 0) {
				retValue = false;
			} else {
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				// A down event is never locked; only later events in the gesture can be.
				if (action == MotionEvent.ACTION_DOWN) {
					retValue = false;
				} else {

					// First check for bounce

					if (overscrolled == true) {

						if (lastScrollX > xx) { // user scrolls left

							if (scrollBarLeftPos <= 0) {
								retValue = true;
							} else {
								retValue = false;
							}

						} else if (lastScrollX < xx) { // user scrolls right

							if (scrollBarRightPos >= innerWidth) {
								retValue = true;
							} else {
								retValue = false;
							}
						}

					} else {
						// Away from both edges, the event always stays with this view.
						retValue = true;
					}

				}

			}

		}
		// Stored on every path, including down events, so the next move compares against it.
		lastScrollX = (int) event.getX();
		return retValue;
	}

	/**
	 * Copies the scroll extent, range and offsets into the public fields; the right and bottom
	 * positions are offset plus extent, so offset 400 and extent 800 give scrollBarRightPos 1200.
	 */
	public void measure() {

		this.viewWidth = this.computeHorizontalScrollExtent();
		this.viewHeight = this.computeVerticalScrollExtent();
		this.innerWidth = this.computeHorizontalScrollRange();
		this.scrollBarLeftPos = this.computeHorizontalScrollOffset();
		this.scrollBarRightPos = this.scrollBarLeftPos + this.viewWidth;
		this.scrollBarTopPos = this.computeVerticalScrollOffset();
		this.scrollBarBottomPos = this.scrollBarTopPos + this.viewHeight;
	}

	/**
	 * Flags overscrolled when the visible window touches either end of the content, but never when
	 * the content width is zero.
	 */
	protected void refreshScrollParams() {
		this.invalidate();
		overscrolled = false;
		measure();
		if ((scrollBarLeftPos == 0) || (scrollBarRightPos >= innerWidth)) {
			overscrolled = true;
		}
		if (innerWidth == 0) {
			overscrolled = false;
		}
	}


}
