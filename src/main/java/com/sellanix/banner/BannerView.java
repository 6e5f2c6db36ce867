/*
 * Shows a rotating strip of banner images from the attachments folder, each drawn as an HTML page
 * in a WebView, using the portrait or landscape list that matches the current screen orientation.
 * initialise sizes the view from the first image's aspect ratio. It then builds a two-page
 * ViewFlipper, two stacked FrameLayouts for fading, or a ViewPager with page dots, and calls
 * startAnimating. A Timer posts UpdateBanner to the UI thread each period; each tick runs the
 * transition and, outside swipe mode, loads the next banner into one of two WebViews. The timer,
 * page control and rotation indexes are static and so shared by every instance.
 */
package com.sellanix.banner;

import Helpers.Helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.sellanix.BaseGPApplication;
import com.sellanix.actionviews.PageControlView;
import com.sellanix.gp.GPDocument;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BaseStoreViewController;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BannerView extends RelativeLayout implements View.OnClickListener {

	/* Constant Banner Position Types */
	public static final String TypeOverBanner = "overBanner";
	public static final String TypeTopScroller = "topScroller";
	public static final String TypeBottomPage = "bottomPage";
	public static final String TypeUnderBanner = "underBanner";

	/* Constant Animation Types */
	public static final String aTypeDefault = "default";
	public static final String aTypeCrossDissolve = "dissolve";
	public static final String aTypeFlipFromLeft = "flipLeft";
	public static final String aTypeFlipFromRight = "flipRight";
	public static final String aTypeFlipFromTop = "flipTop";
	public static final String aTypeFlipFromBottom = "flipBottom";
	public static final String aTypeSwipe = "swipe";

	/* Timer and Page Control variables */
	public static PageControlView pagecontrol = null;
	/**
	 * One timer for the whole class: when timer_running is set, starting any instance first
	 * cancels the schedule another instance started.
	 */
	private static Timer myTimer;
	/**
	 * These indexes outlive any single BannerView; stopAnimating() resets them to the first
	 * banner, and the portrait index also restarts there when it is past the end of the list.
	 */
	private static int P_Index = 0; // Portrait Index
	private static int L_Index = 0; // Landscape Index
	/**
	 * Set by startAnimating and cleared only by stopAnimating; stopTimerForThirtySeconds leaves it
	 * unchanged.
	 */
	public static boolean timer_running = false;

	/* Instance variables */
	private Activity context;
	/**
	 * Tick period in milliseconds, converted from the seconds value given to initialise; the
	 * cross-dissolve also lasts this long.
	 */
	private double duration;
	/**
	 * Compared case-insensitively with the a-type constants; a value matching none of them makes
	 * initialise build no child views and start no timer.
	 */
	public String typeAnimation;
	/**
	 * Banner picked by the latest getNextImage call; drawImage and the tap listener read it when
	 * they run, not when the listener was set.
	 */
	Bannerdata selected_banner = null;
	public ArrayList<Bannerdata> bannerpaths_L = new ArrayList<Bannerdata>();
	public ArrayList<Bannerdata> bannerpaths_P = new ArrayList<Bannerdata>();
	public WebView image1 = null;
	public WebView image2 = null;
	ViewFlipper flipper = null;
	String previous_selected_banner_url = null;
	FrameLayout layout1;
	FrameLayout layout2;
	/**
	 * Chooses which WebView the next drawView fills and which one CrossDissolve fades in; drawView
	 * toggles it after every draw.
	 */
	boolean flipdir = false;

	// variables for viewpager swipe implementation
	private ViewPager pager;
	private double bannerwidth;
	private double bannerheight;
	private GestureDetector gestureDetector;
	/**
	 * Swipe mode only: the page the next tick scrolls to.
	 */
	int currentpos = 0;

	public BannerView(Context context) {
		super(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Initialize the Banner View with user defined parameters
	public void initialise(ArrayList<Bannerdata> portBannerData,
			ArrayList<Bannerdata> landBannerData, Activity co,
			String antype, double dur) {
		// The Activity is kept because timer ticks reach the UI thread through its runOnUiThread.
		context = co;
		// Example: dur 2.5 gives a 2500 ms tick period and a 2500 ms dissolve.
		duration = 1000 * dur;
		typeAnimation = antype;

		// initialize landscape and portrait image arrays
		bannerpaths_L = landBannerData;
		bannerpaths_P = portBannerData;

		// Clears views left by an earlier initialise call before rebuilding.
		removeAllViews();

		// With both lists empty nothing is built and no timer starts.
		if (bannerpaths_P.size() == 0 && bannerpaths_L.size() == 0) {
			Helper.oppLog(Log.DEBUG, "BannerView",
					"Warning : There are no banner images");
		} else {
			// get the first banner for the currently selected orientation
			Bannerdata filedata = null;
			// Takes the first banner of the current orientation's list, falling back to the first
			// portrait banner, then the first landscape one; at least one list is non-empty here,
			// so filedata is set.
			if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_PORTRAIT
					&& bannerpaths_P.size() > 0)
				filedata = bannerpaths_P.get(0);
			else if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE
					&& bannerpaths_L.size() > 0)
				filedata = bannerpaths_L.get(0);

			if (filedata == null && bannerpaths_P.size() > 0) {
				filedata = bannerpaths_P.get(0);
			}

			if (filedata == null && bannerpaths_L.size() > 0) {
				filedata = bannerpaths_L.get(0);
			}

			String filename = filedata.url;

			bannerwidth = BaseGPApplication.getScreenWidth();

			// An empty first URL or an image whose size cannot be read leaves the view with no
			// children and no timer.
			if (filename != null && filename.length() != 0) {
				SimpleImageInfo img = GPDocument.getImageSize(
						BaseGPApplication.AttachmentsFolderPath, filename);

				if (img != null) {
					// Compute the aspect Ratio
					double ratio = img.getWidth() / img.getHeight();
					// Layout params must already exist, as when the view is inflated from a
					// layout; height and width are written into that object in place.
					android.view.ViewGroup.LayoutParams params = getLayoutParams();

					bannerheight = bannerwidth / ratio;
					params.height = (int) bannerheight;
					params.width = (int) bannerwidth;

					/* Create the two image objects */
					image1 = new WebView(context);
					image2 = new WebView(context);

					/* Based on the Animation Type, create the corresponding animation sequence */
					if (typeAnimation.equalsIgnoreCase(aTypeFlipFromLeft)
							|| typeAnimation.equalsIgnoreCase(aTypeFlipFromRight)
							|| typeAnimation.equalsIgnoreCase(aTypeFlipFromTop)
							|| typeAnimation.equalsIgnoreCase(aTypeFlipFromBottom)) {

						flipper = new ViewFlipper(context);
						addView(flipper);

						// add the two images to the view flipper
						flipper.addView(image1);
						flipper.addView(image2);

						// Starting with flipdir true makes the first draw go into image2 and fixes
						// the first flip direction.
						flipdir = true;
						startAnimating();
					} else if (typeAnimation.equalsIgnoreCase(aTypeCrossDissolve)
							|| typeAnimation.equalsIgnoreCase(aTypeDefault)) {

						layout1 = new FrameLayout(context);
						layout2 = new FrameLayout(context);

						// add image views to layouts
						layout1.addView(image1);
						// The white background of the lower layout shows while both images are
						// faded out.
						layout1.setBackgroundColor(Color.WHITE);
						layout2.addView(image2);

						// add layouts to view
						addView(layout1);
						addView(layout2);

						// Set Alpha Layer Alpha to zero
						image1.setAlpha(0);
						image2.setAlpha(0);

						// start the animation
						startAnimating();
					} else if (typeAnimation.equalsIgnoreCase(aTypeSwipe)) {
						pager = new ViewPager(context);

						// The adapter receives the same list objects, so it picks pages from the
						// same banners as this view.
						ViewPagerAdapter adapter = new ViewPagerAdapter(
								context, bannerpaths_P, bannerpaths_L,
								bannerwidth, bannerheight);
						pager.setAdapter(adapter);
						gestureDetector = new GestureDetector(context,
								new GestureListener());

						// set touch listener for swipe gesture detection
						pager.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View arg0, MotionEvent event) {
								// The detector only watches for flings; returning false lets the
								// pager still handle the drag.
								gestureDetector.onTouchEvent(event);
								return false;
							}
						});

						// listener to change the page dot when a new image is shown
						pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageScrollStateChanged(int arg0) {
							}

							@Override
							public void onPageSelected(int arg0) {
							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {
								// Keeping currentpos on the shown page makes the next tick
								// continue from a page the user swiped to.
								currentpos = pager.getCurrentItem();
								if(pagecontrol != null) {
									pagecontrol.setDots(currentpos);
								}
							}
						});

						// Set layout params to viewpager
						ViewGroup.LayoutParams pagerparams = new FrameLayout.LayoutParams((int) bannerwidth, (int)bannerheight);
					    // The pager sits in its own banner-sized RelativeLayout so the page
					    // control can be placed over it.
					    RelativeLayout rel = new RelativeLayout(context);
					    rel.setLayoutParams(pagerparams);
					    addView(rel);
						pager.setLayoutParams(pagerparams);
						rel.addView(pager);
						    					    
						/* Add page controls */
						pagecontrol = new PageControlView(context);
						pagecontrol.init(rel);
						
						// Dot count follows the current orientation's list and stays 0 when that
						// list is empty, matching the adapter's page count.
						int size = 0;
						if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_PORTRAIT
								&& bannerpaths_P.size() > 0)
							size = bannerpaths_P.size();
						else if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE
								&& bannerpaths_L.size() > 0)
							size = bannerpaths_L.size();
						pagecontrol.setMaxDots(size);
						currentpos = pager.getCurrentItem();
						startAnimating();
					}
				}
			}
		}
	}

	// Animate the cross dissolve between the two views with the given duration
	private void CrossDissolve(long dissolve_duration) {
		/* Do a cross dissolve between the two images */
		ObjectAnimator fadein;
		ObjectAnimator fadeout;

		// Fade-in Animation
		// Fade out animation
		if (flipdir) {
			// flipdir true fades image2 in over image1; false does the reverse.
			fadein = ObjectAnimator.ofFloat(image2, "alpha", 0f, 1f);
			fadeout = ObjectAnimator.ofFloat(image1, "alpha", 1f, 0f);
		} else {
			fadein = ObjectAnimator.ofFloat(image1, "alpha", 0f, 1f);
			fadeout = ObjectAnimator.ofFloat(image2, "alpha", 1f, 0f);
		}

		// Both fades run together for the full tick period, so one view finishes appearing as the
		// next tick begins.
		AnimatorSet fadeset = new AnimatorSet();
		fadeset.playTogether(fadein, fadeout);

		fadeset.setDuration(dissolve_duration);
		fadeset.start();
	}

	// Return the next image for the UI
	public Bannerdata getNextImage() {
		// Swipe mode reads the pager's page first, but the rotation below sets selected_banner
		// again whenever the current orientation's list is non-empty.
		int currentpos = 0;

		// get the current position of the pager for swipe animation
		if (typeAnimation.equalsIgnoreCase(aTypeSwipe)) {
			currentpos = pager.getCurrentItem();
			if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_PORTRAIT
					&& bannerpaths_P.size() > 0)
				selected_banner = bannerpaths_P.get(currentpos);
			else if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE
					&& bannerpaths_L.size() > 0)
				selected_banner = bannerpaths_L.get(currentpos);
		}

		// Rotate the arrays for each flip sequence
		if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_PORTRAIT
				&& bannerpaths_P.size() > 0) {
			// The static index can be left over from a longer list set earlier, so it is checked
			// against this list's size first.
			if (P_Index >= bannerpaths_P.size())
				P_Index = 0;
			selected_banner = bannerpaths_P.get(P_Index);
			// Advances with wraparound: with 3 banners successive picks are 0, 1, 2, 0.
			P_Index++;
			if (P_Index == bannerpaths_P.size())
				P_Index = 0;
		} else {
			if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE
					&& bannerpaths_L.size() > 0) {
				selected_banner = bannerpaths_L.get(L_Index);
				L_Index++;
				if (L_Index == bannerpaths_L.size())
					L_Index = 0;
			}
		}

		// Returns the previous selection when neither orientation branch applies.
		return selected_banner;
	}

	/**
	 * True when the current orientation's list has at least two banners; any other orientation
	 * value counts as enough. Example: portrait with one portrait banner gives false, so
	 * startAnimating runs one update instead of a timer.
	 */
	public boolean weHaveEnoughImagesToAnimate() {
		return (BaseGPApplication.getRealOrientation() != Configuration.ORIENTATION_PORTRAIT || bannerpaths_P
				.size() >= 2)
				&& (BaseGPApplication.getRealOrientation() != Configuration.ORIENTATION_LANDSCAPE || bannerpaths_L
						.size() >= 2);
	}

	/**
	 * Each call loads the next banner into the other WebView than the previous call used.
	 */
	public void drawView() {
		if (flipdir == false) {
			getNextImage();
			drawImage(image1);
			flipdir = true;
		} else {
			getNextImage();
			drawImage(image2);
			flipdir = false;
		}
	}

	public void ShowWebView(String url) {

		// Open the URL applicable
		if (url.length() != 0 && !WebPanelDialog.showing) {
			WebPanelDialog webPanel = new WebPanelDialog(
					url,
					(BaseStoreViewController.self));
			// Not cancelable, so the panel closes only through its close button or code.
			webPanel.setCancelable(false);
			webPanel.show();
		}
	}

	public void drawImage(final WebView image) {
		// Reloads only when no earlier URL is recorded or the selected URL differs from it,
		// ignoring case.
		if (previous_selected_banner_url == null
				|| !selected_banner.url
						.equalsIgnoreCase(previous_selected_banner_url)) {
			// Base URL for the page, so the HTML resolves files relative to the attachments
			// folder.
			String root = "file:///" + BaseGPApplication.AttachmentsFolderPath
					+ "/";
			this.setBackgroundColor(Color.TRANSPARENT);

			image.setVerticalScrollBarEnabled(false);
			image.setHorizontalScrollBarEnabled(false);

			// Reset the Image dimensions
			android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(
					(int) BaseGPApplication.getScreenWidth(),
					(int) bannerheight);
			// Size is reset on every draw to screen width by the banner height computed in
			// initialise.
			image.setLayoutParams(layoutParams);
			image.setBackgroundColor(Color.TRANSPARENT);
			image.setScrollbarFadingEnabled(true);
			image.setFocusable(false);

			if (selected_banner != null && selected_banner.url != null) {
				String imagepath = BaseGPApplication.AttachmentsFolderPath
						+ "/" + selected_banner.url;
				String html = buildHTMLStringPage(imagepath);
				image.loadDataWithBaseURL(root, html, "text/html", "UTF-8",
						null);

				// Add On touch Listener
				image.setOnTouchListener(new View.OnTouchListener() {
					// Opens the link on ACTION_UP and returns false so the WebView still receives
					// every event.
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							break;
						case MotionEvent.ACTION_UP:
							ShowWebView(selected_banner.linkurl);
							break;
						case MotionEvent.ACTION_CANCEL:
							break;
						default:
							break;
						}
						return false;
					}
				});
			}
		}
	}

	public String buildHTMLStringPage(String filePath) {
		// Fills the banner HTML template: every _MAXSCALE_ becomes '1.0' with its quotes and every
		// _LEFTIMAGE_ becomes the image path.
		String templatePage = String.valueOf(BaseGPApplication.html_banner_page);
		String maxscale = "'1.0'";
		templatePage = templatePage.replace("_MAXSCALE_", maxscale);
		templatePage = templatePage.replace("_LEFTIMAGE_", filePath);
		return templatePage;
	}

	// Start the timer for Animation
	public void startAnimating() {
		if (weHaveEnoughImagesToAnimate()) {
			Helper.oppLog(Log.DEBUG, "BannerView", "Timer Start Called");

			// If the timer is running, stop the timer and start the animation freshly
			if (timer_running)
				stopAnimating();
			// The stop above also resets both rotation indexes, so a restart begins again from the
			// first banner.
			timer_running = true;

			myTimer = new Timer();
			// First tick after 1 ms, then one every duration ms; the timer thread only posts
			// UpdateBanner, since views must change on the UI thread.
			myTimer.schedule(new TimerTask() {
				public void run() {
					context.runOnUiThread(UpdateBanner);
				}
			}, 1, (long) duration);
		} else {
			// With fewer than two banners a single update draws the one banner and no timer runs.
			context.runOnUiThread(UpdateBanner);
		}
	}

	// Pause the timer for thirty seconds, then resume the animation
	public void stopTimerForThirtySeconds() {
		Helper.oppLog(Log.DEBUG, "BannerView",
				"Timer Stop Called for 30n seconds");

		// Unlike stopAnimating, indexes and timer_running stay as they are, so the rotation
		// resumes where it paused.
		if (myTimer != null)
			myTimer.cancel();

		myTimer = new Timer();
		// Resumes after 30000 ms, then ticks at the usual period.
		myTimer.schedule(new TimerTask() {
			public void run() {
				context.runOnUiThread(UpdateBanner);
			}
		}, 30000, (long) duration);
	}

	// stop the timer
	public static void stopAnimating() {
		Helper.oppLog(Log.DEBUG, "BannerView", "Timer Stop Called");
		if (myTimer != null)
			myTimer.cancel();
		timer_running = false;

		// Reset the indexes also
		P_Index = 0;
		L_Index = 0;
	}

	/**
	 * Each tick runs the transition first and then, outside swipe mode, loads the next banner
	 * through drawView.
	 */
	private Runnable UpdateBanner = new Runnable() {
		@Override
		public void run() {
			Helper.oppLog(Log.DEBUG, "BannerView", "Timer Tick");
			/*
			 * Based on the Animation Type, create the corresponding animation
			 * sequence
			 */
			if (typeAnimation.equalsIgnoreCase(aTypeFlipFromLeft)) {
				// The flip direction alternates with flipdir; the Right type uses the opposite
				// pairing to Left, and Top the opposite to Bottom.
				if (flipdir) {
					AnimationFactory.flipTransition(true, flipper,
							AnimationFactory.FlipDirection.LEFT_RIGHT);
				} else {
					AnimationFactory.flipTransition(true, flipper,
							AnimationFactory.FlipDirection.RIGHT_LEFT);
				}
			} else if (typeAnimation.equalsIgnoreCase(aTypeFlipFromRight)) {
				if (flipdir) {
					AnimationFactory.flipTransition(true, flipper,
							AnimationFactory.FlipDirection.RIGHT_LEFT);
				} else {
					AnimationFactory.flipTransition(true, flipper,
							AnimationFactory.FlipDirection.LEFT_RIGHT);
				}
			} else if (typeAnimation.equalsIgnoreCase(aTypeFlipFromBottom)) {
				if (flipdir) {
					AnimationFactory.flipTransition(false, flipper,
							AnimationFactory.FlipDirection.LEFT_RIGHT);
				} else {
					AnimationFactory.flipTransition(false, flipper,
							AnimationFactory.FlipDirection.RIGHT_LEFT);
				}
			} else if (typeAnimation.equalsIgnoreCase(aTypeFlipFromTop)) {
				if (flipdir) {
					AnimationFactory.flipTransition(false, flipper,
							AnimationFactory.FlipDirection.RIGHT_LEFT);
				} else {
					AnimationFactory.flipTransition(false, flipper,
							AnimationFactory.FlipDirection.LEFT_RIGHT);
				}
			} else if (typeAnimation.equalsIgnoreCase(aTypeCrossDissolve)) {
				// The default type behaves the same as dissolve.
				CrossDissolve((long) duration);
			} else if (typeAnimation.equalsIgnoreCase(aTypeDefault)) {
				CrossDissolve((long) duration);
			} else if (typeAnimation.equalsIgnoreCase(aTypeSwipe)) {
				// Scrolls to the page chosen last tick, then aims at the page after it, wrapping
				// to 0 at the end. Example: with 3 pages, landing on page 2 gives 3, which becomes
				// 0.
				pager.setCurrentItem(currentpos, true);
				currentpos = getItem(+1);
				if (currentpos == pager.getAdapter().getCount()) {
					currentpos = 0;
				}
			}

			if (!typeAnimation.equalsIgnoreCase(aTypeSwipe)) {
				drawView();
			}
		}
	};

	// to increment or decrement the current position
	private int getItem(int i) {
		// Offset from the pager's current page; the result can equal the page count, which the
		// caller wraps to 0.
		int current = pager.getCurrentItem();
		return current + i;
	}

	// to check left swipe or right swipe gesture
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		// pauses the timer on any fling in either direction
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Both directions pause the timer the same way; returning false leaves the fling to
			// the pager.
			if (velocityX < 0) {
				stopTimerForThirtySeconds();
				Log.d("swipeleft", "swipeleft");
			} else {
				stopTimerForThirtySeconds();
				Log.d("swiperight", "swiperight");
			}
			return false;
		}
	}

	@Override
	public void onClick(View view) {
		// Only logs the click.
		Helper.oppLog(Log.DEBUG, "clicked", "clicked");
	}
}
