/*
 * Builds and drives the single large item on the store front page. It sizes every section from a
 * baseline page scaled to the device, shows the selected issue's cover in a web view with its
 * title, description and state-dependent buttons, and hosts the issue scrubber and optional tabs.
 * showCover waits for a layout pass, then runs calculateScreenScale and drawView; drawView picks
 * the selected issue, sizes each section, wires the scrubber and tabs, and finally shows an issue.
 * The selected issue lives in static fields shared with BaseNewStoreFrontView and
 * BaseStoreViewController.frontCoverList. Right and left sets of buttons and progress views exist
 * side by side, and rightshowing, set from the cover's shape, decides which set the accessor
 * methods return.
 */
package com.sellanix.newstorelayout;

import Helpers.ConnectivityHelper;
import Helpers.FileUtilities;
import Helpers.GraphicsHelper;
import Helpers.Helper;
import Helpers.MySize;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.banner.BannerView;
import com.sellanix.gp.GPEdition;
import com.sellanix.scrubber.GalleryScrubber;
import com.sellanix.scrubber.IGalleryScrubber;
import com.sellanix.scrubber.VerticalGalleryScrubber;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.viewcontrollers.MessageTypes;
import com.sellanix.views.GalleryImage;
import com.preferences.PrefsHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gallery image for the 'newstore' front page. It shows the selected issue's
 * cover, title, description and buttons, together with the issue scrubber and
 * the optional tabs.
 * 
 * This class provides hook methods that are called during display setup so
 * subclasses can customise layout details without duplicating the core
 * drawing pipeline.
 */
public class BaseNewStoreGalleryImage extends GalleryImage {

	// Width of the image section when the cover is wider than it is tall
	public static int IMAGE_WIDTH_RIGHT_P = 350;
	/**
	 * Landscape counterpart of the width above. setImageSectionSize and showMainIssue use these
	 * widths only when rightshowing is false, that is, after showLeft has chosen the left layout
	 * for a cover wider than it is tall.
	 */
	public static int IMAGE_WIDTH_RIGHT_L = 450;

	/******************** Component Sizes **********************/

	public static double IPAD_TAB_HEIGHT = 49.0;

	/**
	 * Tab sizes in baseline units, passed through MySize with screen_scale in drawTabs.
	 * setScrubberSize also multiplies the portrait height by display density to shorten the scrub
	 * area.
	 */
	public static double CUSTOM_TAB_HEIGHT_P = 30.0;
	public static double CUSTOM_TAB_WIDTH_P = 200.0;

	public static double CUSTOM_TAB_HEIGHT_L = 30.0;
	public static double CUSTOM_TAB_WIDTH_L = 150.0;

	public static double CUSTOM_PORTRAIT_BUTTON_HOLDER_WIDTH = 30.0;

	/**
	 * Baseline page sizes the layout is scaled from
	 */
	public static double PAGEWIDTH_PORTRAIT = BasePageViewController.PAGEWIDTH_PORTRAIT;
	/**
	 * Heights subtract IPAD_TAB_HEIGHT, so the baseline ratios and scales are measured against the
	 * page minus its tab strip. IPAD_TAB_HEIGHT must stay declared above these fields because
	 * static initialisers run in textual order.
	 */
	public static double PAGEHEIGHT_PORTRAIT = BasePageViewController.PAGEHEIGHT_PORTRAIT
			- IPAD_TAB_HEIGHT;

	public static double PAGEWIDTH_LANDSCAPE = BasePageViewController.PAGEWIDTH_LANDSCAPE;
	public static double PAGEHEIGHT_LANDSCAPE = BasePageViewController.PAGEHEIGHT_LANDSCAPE
			- IPAD_TAB_HEIGHT;

	// Height of the top banner
	public static double BANNER_HEIGHT = 155;

	/******************** end component sizes **********************/

	public static SimpleIssue selected_content = null;
	/**
	 * -1 means no issue is recorded. setSelectedContent uses this id to find the same issue again
	 * in a rebuilt coverList.
	 */
	public static int selected_issue_id = -1;
	/**
	 * Each constructor call overwrites this field, so it refers to the most recently created
	 * instance.
	 */
	public static BaseNewStoreGalleryImage self = null;
	public static boolean isdesignersapp = false; // used to change the top banner
	public static boolean laidout = false;
	/**
	 * drawOverBanner resets this to false every time and sets it to true only when the banner JSON
	 * is processed successfully.
	 */
	public static boolean containsOverBanner = false;

	/**
	 * Width-over-height of the baseline pages. calculateScreenScale compares the device's usable
	 * ratio with these to decide whether height or width limits the scale.
	 */
	public double ipad_screen_ratio_landscape = PAGEWIDTH_LANDSCAPE
			/ PAGEHEIGHT_LANDSCAPE;
	public double ipad_screen_ratio_portrait = PAGEWIDTH_PORTRAIT
			/ PAGEHEIGHT_PORTRAIT;

	/**
	 * true selects the inherited right-side controls, used for covers that are not wider than
	 * tall. false selects the L-suffixed left-side controls. Every accessor such as progBar() and
	 * buyButton() branches on this flag.
	 */
	public boolean rightshowing = true;

	/**
	 * Stays 1.0 until calculateScreenScale runs. Every MySize built in this class receives it as
	 * its first argument.
	 */
	protected double screen_scale = 1.0;
	/**
	 * Set by calculateScreenScale. The height has the bottom tab strip already subtracted, so
	 * drawMainBackground and setGapsection work with the reduced height.
	 */
	protected double device_screen_width = 0;
	protected double device_screen_height = 0;

	/**
	 * drawTabs rebuilds this list on every call, in tab-name order. assigntabFilters relies on
	 * that order: index 0 shows all issues and index 1 shows the specials.
	 */
	protected ArrayList<View> tablist = new ArrayList<View>();

	/**
	 * Set only when setGalleryLayout finds the portrait layout, and null in landscape.
	 * setScrubberSize touches it only in its portrait branch.
	 */
	protected RelativeLayout scrub = null;

	protected IGalleryScrubber scrubber;

	/**
	 * The L fields mirror inherited right-side controls that have the same names without the L.
	 * assignLeftButtons and assignProgressLeft look them up, and they are shown when rightshowing
	 * is false.
	 */
	protected Button buyButtonL;
	protected Button downloadButtonL;
	protected Button pauseButtonL;
	protected Button viewButtonL;
	protected Button deleteButtonL;
	protected Button subscribeButtonL;
	protected Button loginButtonL;
	protected LinearLayout progressBackL;
	protected ProgressBar progBarL;
	protected TextView progTextL;
	protected View buttonsectionLeft;
	protected View buttonsection;
	protected TextView title;
	protected TextView latesttext;
	protected Button loginButton;

	protected ImageView topBar;
	protected RelativeLayout mainbackground;
	protected LinearLayout galleryimagebackground;

	// Whether there are special issues, which decides if the tabs are shown
	protected boolean contains_special_issues;

	/**
	 * Starts with ed and fname both null, so the first loadCover call for a real edition always
	 * replaces this instance.
	 */
	DownloadCoverTask newStoreTask = new DownloadCoverTask();

	public BaseNewStoreGalleryImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		self = this;
	};

	/**
	 * Custom Gallery Layout.
	 * 
	 * Inflates front_gallery_image.xml and grabs the scrubber views for the
	 * current orientation.
	 */
	@Override
	public void setGalleryLayout() {
		galleryLayout = (LinearLayout) inflate(this.getContext(),
				R.layout.front_gallery_image, null);

		// The orientation read here has to match the one the later drawing code reads, because
		// setScrubberSize treats scrub as present only in portrait.
		int orientation = BaseGPApplication.getRealOrientation();

		// Landscape layouts hold a vertical scrubber and no scrub container. A cast mismatch
		// falls back to the views the inflated layout actually holds.
		try {
			boolean isLandscape = false;

			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				isLandscape = true;
			}

			if (isLandscape) {
				scrubber = (VerticalGalleryScrubber) galleryLayout
						.findViewById(R.id.scrubber);
				scrub = null;
			} else {
				scrubber = (GalleryScrubber) galleryLayout
						.findViewById(R.id.scrubber);
				scrub = (RelativeLayout) galleryLayout.findViewById(R.id.scrub);
			}
		} catch (ClassCastException e) {
			Helper.oppLog(Log.ERROR, "setGalleryLayout", "scrubber type mismatch");
			// Looks the view up through the interface alone, so any scrubber class is accepted.
			// scrub is null if the layout has no such view.
			scrubber = (IGalleryScrubber) galleryLayout.findViewById(R.id.scrubber);
			scrub = (RelativeLayout) galleryLayout.findViewById(R.id.scrub);
		}
	}

	@Override
	public void setInitialButtonState(GPEdition ed) {
	}

	/**
	 * The null check covers calls made before setTopBarSize has looked the view up.
	 */
	public void hideTopBar() {
		if (topBar != null) {
			topBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reads the static specials list shared with the front view. That list must be non-null when
	 * this is called.
	 */
	public boolean areThereAnySpecials() {
		return (BaseNewStoreFrontView.specials.size() > 0);
	}

	// Reads the issue description from the JSON metadata
	public String getTextFromMetadata(SimpleIssue issue) {

		String text = "";
		String meta = issue.ed.metadata;

		// Any JSONException yields an empty string, whether the metadata is malformed or has no
		// description key. org.json's get throws for a missing key rather than returning null.
		try {
			JSONObject json = new JSONObject(meta);
			text = (String) json.get("description");
			if (text == null)
				text = "";
		} catch (JSONException e) {
			text = "";
		}

		return text;

	}

	/**
	 * drawView calls this after all built-in sizing and the over-banner, so anything a subclass
	 * sets here overrides those values.
	 */
	protected void setCustomUI() {
		// Implement me in Subclasses
	}

	@Override
	public int NumberInRow() {
		return 1;
	}

	/**
	 * Waits for the next layout pass, then recalculates the screen scale and
	 * redraws the whole view.
	 */
	@Override
	public void showCover(Boolean blank) {

		// Requesting a layout guarantees that a layout pass follows, so the listener registered
		// below fires even when nothing else has changed.
		requestLayout();

		final ViewTreeObserver vto = this.getViewTreeObserver();

		@SuppressWarnings("deprecation")
		final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Helper.oppLog(Log.INFO, "Laid out", "show cover");

				ViewTreeObserver obs = BaseNewStoreGalleryImage.this.getViewTreeObserver();

				// The listener removes itself on its first call, so each showCover produces
				// exactly one recalculate-and-draw. It removes itself from this view's observer.
				obs.removeGlobalOnLayoutListener(this);

				// The scale must be recomputed before drawView, because every section size is
				// derived from it and the layout pass may follow a rotation.
				calculateScreenScale();
				drawView();

			}
		};

		vto.addOnGlobalLayoutListener(layoutListener);

	}

	/**
	 * Fits the baseline page into the device's usable area. The dimension that is relatively
	 * tighter sets the scale, so the scaled page fits both ways.
	 */
	private void calculateScreenScale() {

		double ipad_screen_ratio;
		double ipad_screen_height;
		double ipad_screen_width;

		// This value is multiplied by display density below. At density 2.0 the usable height
		// drops by 128 pixels.
		int tab_height = 64;// amount taken off the bottom of the screen

		int orientation = BaseGPApplication.getRealOrientation();

		boolean isLandscape = false;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		}

		if (isLandscape) {
			ipad_screen_ratio = ipad_screen_ratio_landscape;
			ipad_screen_height = PAGEHEIGHT_LANDSCAPE;
			ipad_screen_width = PAGEWIDTH_LANDSCAPE;
		} else {
			ipad_screen_ratio = ipad_screen_ratio_portrait;
			ipad_screen_height = PAGEHEIGHT_PORTRAIT;
			ipad_screen_width = PAGEWIDTH_PORTRAIT;
		}

		device_screen_width = BaseGPApplication.getScreenWidth();
		device_screen_height = BaseGPApplication.getScreenHeight()
				- (tab_height * GraphicsHelper.GetDensity());
		double screen_ratio = device_screen_width / device_screen_height;
		// When the two ratios are exactly equal, neither branch runs and the scale stays at this
		// 1.0.
		this.screen_scale = 1.0;
		// Example: a usable area of 1280 by 640 has ratio 2.0. Against a baseline ratio of 1.5 it
		// is wider, so height limits the scale, which becomes 640 divided by the baseline height.
		if (screen_ratio > ipad_screen_ratio) {
			screen_scale = device_screen_height / ipad_screen_height;
		} else if (screen_ratio < ipad_screen_ratio) {
			screen_scale = device_screen_width / ipad_screen_width;
		}

	}

	/**
	 * Sets the top bar height from the artwork's drawable ratio. Landscape divides the device
	 * width by that ratio; portrait divides the baseline portrait width, which MySize then handles
	 * with screen_scale. Example: width 1280 and ratio 8 give a height of 160.
	 */
	public void setTopBarSize(boolean isLandscape) {

		double h;

		double screenwidth = BaseGPApplication.getScreenWidth();

		MySize topbarSize;
		if (isLandscape) {
			h = GraphicsHelper.getDrawableRatio(R.drawable.libraryl);
			topbarSize = new MySize(screen_scale, screenwidth, screenwidth / h);
		} else {
			h = GraphicsHelper.getDrawableRatio(R.drawable.libraryp);
			topbarSize = new MySize(screen_scale,
					BasePageViewController.PAGEWIDTH_PORTRAIT,
					BasePageViewController.PAGEWIDTH_PORTRAIT / h);
		}

		// The bar is made visible on every draw. drawView calls drawOverBanner later, which hides
		// it again when a banner replaces it, so that order matters.
		topBar = (ImageView) galleryLayout.findViewById(R.id.topBar);
		topBar.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams p = topBar
				.getLayoutParams();

		p.height = (int) topbarSize.height;

		// The image is swapped only when isdesignersapp is set. The localtesting preference then
		// chooses designer or production artwork for the current orientation.
		if (isdesignersapp) {
			Boolean designMode = PrefsHelper.getBooleanPref("localtesting", false);
			if (designMode) {

				if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					topBar.setImageDrawable(getResources().getDrawable(
							R.drawable.designerl));
				} else {
					topBar.setImageDrawable(getResources().getDrawable(
							R.drawable.designerp));
				}

			} else {
				if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					topBar.setImageDrawable(getResources().getDrawable(
							R.drawable.productionl));
				} else {
					topBar.setImageDrawable(getResources().getDrawable(
							R.drawable.productionp));
				}
			}

		}
	}

	public void setGapsection(boolean isLandscape) {
		// Landscape leaves the gap section at its layout size. In portrait, a third of the height
		// left over after the scaled content becomes the gap.
		if (!isLandscape) {
			double vertical_spaceused = 871 * screen_scale;
			double gap_space_remainder = device_screen_height
					- vertical_spaceused;
			View view = galleryLayout.findViewById(R.id.gapsection);
			// The int cast applies to the remainder before dividing, so the division is on
			// integers. Example: a height of 1800 and a scale of 1.5 use 1306.5, which leaves
			// 493.5; this is cast to 493, and 493 / 3 gives 164.
			view.getLayoutParams().height = (int) gap_space_remainder / 3;
		}
	}

	/**
	 * Must run after showLeft or showRight, because rightshowing selects one of the four sizes.
	 * showMainIssue repeats the same four cases for the HTML image size.
	 */
	public void setImageSectionSize(boolean isLandscape) {
		MySize bminsize = null;

		if (isLandscape && rightshowing) {
			bminsize = new MySize(screen_scale, 332, 434, 50, 0, 23, 0);
		} else if (isLandscape && !rightshowing) {
			bminsize = new MySize(screen_scale, IMAGE_WIDTH_RIGHT_L, 460, 50, 0,
					23, 0);
		} else if (!isLandscape && rightshowing) {
			bminsize = new MySize(screen_scale, 332, 434, 50, 0, 23, 0);
		} else if (!isLandscape && !rightshowing) {
			bminsize = new MySize(screen_scale, IMAGE_WIDTH_RIGHT_P, 434, 50, 0,
					23, 0);
		}

		ViewGroup view = (ViewGroup) galleryLayout
				.findViewById(R.id.leftmidsection);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		params.height = (int) bminsize.height;
		params.width = (int) bminsize.width;

		params.setMargins((int) bminsize.left, (int) bminsize.top,
				(int) bminsize.right, (int) bminsize.bottom);

		updatebadge = (ImageView) galleryLayout.findViewById(R.id.updatebadge);

		// The update badge is square at half the section width. A section 300 pixels wide gets a
		// 150 by 150 badge.
		updatebadge.getLayoutParams().height = (int) (bminsize.width / 2);
		updatebadge.getLayoutParams().width = (int) (bminsize.width / 2);
	}

	@Override
	public void showUpdate() {

		// Hiding first means every early return below leaves the badge hidden.
		if (updatebadge != null)
			updatebadge.setVisibility(View.INVISIBLE);

		if (com.sellanix.BaseGPApplication.ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE
				&& !ConnectivityHelper.isConnected())
			return;

		// The badge appears only for a real edition flagged hasChanged, whose product id is
		// neither of the two placeholder ids, and while the inherited update field is null.
		if (selected_content != null
				&& selected_content.ed != null
				&& !selected_content.productID
						.equalsIgnoreCase("subscribebutton")
				&& !selected_content.productID.equalsIgnoreCase("scrapbookcover")
				&& selected_content.ed.hasChanged && update == null) {
			updatebadge.setVisibility(View.VISIBLE);
		}
	}

	public String[] getTabList() {
		if (BaseGPApplication.TAB_NAMES.equalsIgnoreCase("")) {
			return null; // no tab names set
		}

		// The pipe is escaped because split takes a regular expression. "A|B" gives two tabs,
		// "A||B" gives an empty middle tab, and trailing empty names are dropped by split.
		return BaseGPApplication.TAB_NAMES.split("\\|");
	}

	/**
	 * Sizes the bottom section that holds the scrubber, sizes the scrubber itself, initialises it,
	 * and then draws the tabs and arrows.
	 */
	public void setScrubberSize(boolean isLandscape) {

		double h;

		// The banner height always comes from the landscape production artwork's ratio, whatever
		// the orientation. bsh is the device height left below it.
		h = GraphicsHelper
				.getDrawableRatio(R.drawable.productionl);
		MySize bannersize = new MySize(screen_scale,
				BasePageViewController.PAGEWIDTH_LANDSCAPE,
				BasePageViewController.PAGEWIDTH_LANDSCAPE / h);

		int bsh = (int) (device_screen_height - bannersize.height);

		MySize botsectionsize;

		if (isLandscape) {
			// In landscape, the scrubber column is 300 units wide and offset down by the banner
			// height plus 20.
			botsectionsize = new MySize(screen_scale, 300, bsh, 0,
					bannersize.height + 20, 0, 0);
		} else {
			botsectionsize = new MySize(screen_scale,
					BasePageViewController.PAGEWIDTH_PORTRAIT, 300);
		}

		ViewGroup view = (ViewGroup) galleryLayout.findViewById(R.id.botsection);

		if (isLandscape) {
			// Landscape fills the height beside the content. Portrait uses a fixed 300-unit strip
			// across the baseline width.
			view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			view.getLayoutParams().width = (int) botsectionsize.width;
			view.setBackgroundColor(BaseGPApplication.FRONT_SCRUBBER_GALLERY_BACKGROUND);
		} else {
			view.getLayoutParams().height = (int) botsectionsize.height;
			view.getLayoutParams().width = (int) botsectionsize.width;

			// Here we stop the scrubber from overcolouring the space for the
			// custom tabs
			scrub.getLayoutParams().height = (int) (botsectionsize.height - (CUSTOM_TAB_HEIGHT_P * GraphicsHelper
					.GetDensity()));
			scrub.setBackgroundColor(BaseGPApplication.FRONT_SCRUBBER_GALLERY_BACKGROUND);
		}

		MySize scsize;

		if (isLandscape) {
			scsize = new MySize(screen_scale, Constants.VERTICAL_SCRUBBER_WIDTH,
					Constants.VERTICAL_SCRUBBER_HEIGHT);
		} else {
			scsize = new MySize(screen_scale,
					Constants.HORIZONTAL_SCRUBBER_WIDTH,
					Constants.HORIZONTAL_SCRUBBER_HEIGHT);
		}

		// The cast requires the scrubber's parent in the inflated layout to be a RelativeLayout.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) ((View) scrubber)
				.getLayoutParams();
		p.width = (int) scsize.width;
		p.height = (int) scsize.height;

		// init receives the scale and this image before the tabs are built. initScrubberIssues
		// later fills the items.
		scrubber.init(screen_scale, this);
		scrubber.setScrollbarFadingEnabled(false);
		scrubber.setOverScrollMode(View.OVER_SCROLL_NEVER);

		drawTabs(isLandscape);
		drawArrows(isLandscape);
	}

	/**
	 * Sets only the arrow widths: 56 units in landscape and 28 in portrait. Heights stay as the
	 * layout defines them.
	 */
	protected void drawArrows(boolean isLandscape) {

		MySize arrowsize;

		if (isLandscape) {
			arrowsize = new MySize(screen_scale, 56, 28);
		} else {
			arrowsize = new MySize(screen_scale, 28, 56);
		}

		View leftarrow = galleryLayout.findViewById(R.id.leftbtn);
		View rightarrow = galleryLayout.findViewById(R.id.rightbtn);

		leftarrow.getLayoutParams().width = (int) arrowsize.width;
		rightarrow.getLayoutParams().width = (int) arrowsize.width;

	}

	protected void drawTabs(boolean isLandscape) {

		MySize tabsize;

		if (isLandscape) {
			tabsize = new MySize(screen_scale, CUSTOM_TAB_WIDTH_L,
					CUSTOM_TAB_HEIGHT_L);
		} else {
			tabsize = new MySize(screen_scale, CUSTOM_TAB_WIDTH_P,
					CUSTOM_TAB_HEIGHT_P);
		}

		LinearLayout tabcontainer = (LinearLayout) galleryLayout
				.findViewById(R.id.tabs);

		// Clearing the container first stops repeated draws from stacking duplicate tabs.
		tabcontainer.removeAllViews();
		// One LayoutParams instance is shared by every tab, so all tabs get identical sizes.
		LinearLayout.LayoutParams tabparams = new LinearLayout.LayoutParams(
				(int) tabsize.width, (int) tabsize.height);

		// drawView sets contains_special_issues just before this runs. When there are no specials
		// the whole tab row is GONE and takes no space.
		if (contains_special_issues) {
			tabcontainer.setVisibility(View.VISIBLE);
			String[] tabnames = getTabList();// This does the parsing

			if (tabnames == null) {
				// default tabs when no tab names are specified
				tabnames = new String[] {
						"REGULAR ISSUES", "SPECIAL ISSUES" };
			}

			// A fresh list drops references to the previous draw's tabs, so assigntabFilters wires
			// only the views now on screen.
			tablist = new ArrayList<View>();

			if (tabnames != null) {
				for (int i = 0; i < tabnames.length; i++) {
					TextView tab = new TextView(this.getContext());
					tab.setLayoutParams(tabparams);
					setTabTextNumberOfLines(tab);
					tab.setText(tabnames[i]);
					setTabTextGravity(tab);
					setTabTextSize(tab);
					setTabTextColour(tab);
					setTabBackground(i, tab);

					tablist.add(tab);
					tabcontainer.addView(tab);
				}
			}

			assigntabFilters();
		} else {
			tabcontainer.setVisibility(View.GONE);
		}
	}

	protected void setTabTextSize(TextView tab) {
		// Any other size name from getSizeName leaves the TextView's default text size.
		if (Helper.getSizeName().equalsIgnoreCase("normal")
				|| Helper.getSizeName().equalsIgnoreCase("small")) {
			tab.setTextSize(10);
		} else if (Helper.getSizeName().equalsIgnoreCase("large")) {
			tab.setTextSize(12);
		}
	}

	protected void setTabTextColour(TextView tab) {
		tab.setTextColor(BaseGPApplication.TAB_TEXT_COLOUR);
	}

	protected void setTabTextNumberOfLines(TextView tab) {
		tab.setMaxLines(1);
	}

	protected void setTabTextGravity(TextView tab) {
		tab.setGravity(Gravity.CENTER);
	}

	protected void setTabBackground(int i, TextView tab) {
		// Tab 0 starts in the on state. That matches the scrubber, which holds allissues after
		// initScrubberIssues.
		if (i == 0) {
			tab.setBackgroundResource(R.drawable.tab_buttons_on);
		} else {
			tab.setBackgroundResource(R.drawable.tab_buttons_off);
		}
	}

	/**
	 * The first tab shows all issues and the second, when there is one, shows specials. Further
	 * tabs get no click handler.
	 */
	@Override
	public void assigntabFilters() {
		super.assigntabFilters();

		if (tablist.size() > 0) {
			tablist.get(0).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					highlightSelectedTab(v);
					showAllIssues();
				}
			});

			if (tablist.size() > 1) {
				tablist.get(1).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						highlightSelectedTab(v);
						showSpecialIssues();
					}
				});
			}
		}

	}

	@Override
	public void highlightSelectedTab(View selectedtab) {
		super.highlightSelectedTab(selectedtab);
		// Tabs are compared by reference: every tab except the clicked view is turned off, and
		// then the clicked one is turned on.
		for (View tab : tablist) {
			if (tab != selectedtab) {
				tab.setBackgroundResource(R.drawable.tab_buttons_off);
			}
		}

		selectedtab.setBackgroundResource(R.drawable.tab_buttons_on);

	}

	@Override
	public boolean ShouldWeShowTabs() {
		super.ShouldWeShowTabs();
		// The returned value depends only on whether the specials list is non-empty.
		return BaseNewStoreFrontView.specials.size() != 0;
	}

	protected void showAllIssues() {
		// A null list is still handed to the scrubber. jumpTo(0) runs only when there is at least
		// one issue to jump to.
		scrubber.setScrubberItems(BaseNewStoreFrontView.allissues);

		if (BaseNewStoreFrontView.allissues != null
				&& BaseNewStoreFrontView.allissues.size() > 0) {
			scrubber.jumpTo(0);
		}
	}

	protected void showSpecialIssues() {
		scrubber.setScrubberItems(BaseNewStoreFrontView.specials);

		if (BaseNewStoreFrontView.specials != null
				&& BaseNewStoreFrontView.specials.size() > 0) {
			scrubber.jumpTo(0);
		}
	}

	protected void initScrubberIssues() {
		// Each call replaces the scrubber's items, so after both calls the scrubber holds
		// allissues.
		scrubber.setScrubberItems(BaseNewStoreFrontView.specials);
		scrubber.setScrubberItems(BaseNewStoreFrontView.allissues);
	}

	public void clearText() {

		// Looks the views up again, so this works even before setTextSectionSize has assigned
		// them.
		title = (TextView) galleryLayout.findViewById(R.id.latesttitle);
		title.setText("");
		latesttext = (TextView) galleryLayout.findViewById(R.id.latesttext);
		latesttext.setText("");

	}

	public void setTextSectionSize(boolean isLandscape) {

		// The size comes from the real orientation read here, not from the isLandscape argument.
		MySize sectionsize = calculateTextSectionSize(BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE);

		resizeTextSection(sectionsize);

		// These assignments are what showMainIssue and showNothing rely on when they set the title
		// and description text.
		title = (TextView) galleryLayout.findViewById(R.id.latesttitle);
		latesttext = (TextView) galleryLayout.findViewById(R.id.latesttext);

		customiseFonts();

	}

	protected void customiseFonts() {
		// An empty font name keeps the default typeface. Otherwise the typeface is loaded from the
		// app assets on every call.
		if (BaseGPApplication.ISSUE_TITLE_FONTNAME.length() > 0) {
			if (title != null) {
				Typeface tf = Typeface.createFromAsset(
						BaseGPApplication.context.getAssets(),
						BaseGPApplication.ISSUE_TITLE_FONTNAME);
				if (tf != null) {
					title.setTypeface(tf);
				}
			}
		}
		if (BaseGPApplication.ISSUE_DESCRIPTION_FONTNAME.length() > 0) {
			if (latesttext != null) {
				Typeface tf = Typeface.createFromAsset(
						BaseGPApplication.context.getAssets(),
						BaseGPApplication.ISSUE_DESCRIPTION_FONTNAME);
				if (tf != null) {
					latesttext.setTypeface(tf);
				}
			}
		}
	}

	/**
	 * One MySize is reused for all 14 buttons, seven on each side. assignButtons must have run so
	 * that none of them is null.
	 */
	protected void resizeButtons() {

		MySize buttonsize = calculateButtonSize();

		resizeDownloadButton(buttonsize);
		resizeDownloadButtonL(buttonsize);

		resizePauseButton(buttonsize);
		resizePauseButtonL(buttonsize);

		resizeViewButton(buttonsize);
		resizeViewButtonL(buttonsize);

		resizeSubscribeButton(buttonsize);
		resizeSubscribeButtonL(buttonsize);

		resizeBuyButton(buttonsize);
		resizeBuyButtonL(buttonsize);

		resizeDeleteButton(buttonsize);
		resizeDeleteButtonL(buttonsize);

		resizeLoginButton(buttonsize);
		resizeLoginButtonL(buttonsize);

	}

	protected void resizeTextSection(MySize sectionsize) {
		View view;
		view = galleryLayout.findViewById(R.id.rightmidsection);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
				.getLayoutParams();

		params.height = (int) sectionsize.height;
		params.width = (int) sectionsize.width;

		params.setMargins((int) sectionsize.left, (int) sectionsize.top,
				(int) sectionsize.right, (int) sectionsize.bottom);
	}

	protected MySize calculateTextSectionSize(boolean isLandscape) {

		MySize sectionsize;
		if (isLandscape) {
			sectionsize = new MySize(screen_scale, 500, 434, 0, 0, 50, 0);
		} else {
			sectionsize = new MySize(screen_scale, 350, 434, 0, 0, 50, 0);
		}
		return sectionsize;
	}

	protected MySize calculateScrollSize() {
		MySize scrollsize = new MySize(screen_scale, 312, 260);

		return scrollsize;
	}

	protected MySize calculatePrgressBarSize() {
		MySize progbarize = new MySize(screen_scale, 312, 16);

		return progbarize;
	}

	// all buttons have the same size so we make it once and reuse it on all
	// of them

	protected MySize calculateButtonSize() {
		MySize buttonsize = new MySize(screen_scale, 114, 38);

		return buttonsize;
	}

	protected MySize calculateTitleSize() {
		MySize titlesize = new MySize(screen_scale, 312, 38);
		return titlesize;
	}

	// here we resize the UIs

	protected void resizeProgBarL(MySize progbarize) {
		progBarL.getLayoutParams().height = (int) progbarize.height;
		progBarL.getLayoutParams().width = (int) progbarize.width;

	}

	protected void resizeDeleteButtonL(MySize buttonsize) {

		deleteButtonL.getLayoutParams().height = (int) buttonsize.height;
		deleteButtonL.getLayoutParams().width = (int) buttonsize.width;

	}

	protected void resizeBuyButtonL(MySize buttonsize) {

		buyButtonL.getLayoutParams().height = (int) buttonsize.height;
		buyButtonL.getLayoutParams().width = (int) buttonsize.width;

	}

	protected void resizeSubscribeButtonL(MySize buttonsize) {

		subscribeButtonL.getLayoutParams().height = (int) buttonsize.height;
		subscribeButtonL.getLayoutParams().width = (int) buttonsize.width;

	}

	protected void resizeSubscribeButton(MySize buttonsize) {

		subscribeButton.getLayoutParams().height = (int) buttonsize.height;
		subscribeButton.getLayoutParams().width = (int) buttonsize.width;

	}

	protected void resizeLoginButton(MySize buttonsize) {
		loginButton.getLayoutParams().height = (int) buttonsize.height;
		loginButton.getLayoutParams().width = (int) buttonsize.width;
	}

	protected void resizeLoginButtonL(MySize buttonsize) {
		loginButtonL.getLayoutParams().height = (int) buttonsize.height;
		loginButtonL.getLayoutParams().width = (int) buttonsize.width;
	}

	protected void resizeViewButtonL(MySize buttonsize) {

		viewButtonL.getLayoutParams().height = (int) buttonsize.height;
		viewButtonL.getLayoutParams().width = (int) buttonsize.width;

	}

	protected void resizePauseButtonL(MySize buttonsize) {

		pauseButtonL.getLayoutParams().height = (int) buttonsize.height;
		pauseButtonL.getLayoutParams().width = (int) buttonsize.width;

	}

	protected void resizeDownloadButtonL(MySize buttonsize) {

		downloadButtonL.getLayoutParams().height = (int) buttonsize.height;
		downloadButtonL.getLayoutParams().width = (int) buttonsize.width;

	}

	protected void resizeDeleteButton(MySize buttonsize) {

		deleteButton.getLayoutParams().height = (int) buttonsize.height;
		deleteButton.getLayoutParams().width = (int) buttonsize.width;

	}

	protected void resizeBuyButton(MySize buttonsize) {

		buyButton.getLayoutParams().height = (int) buttonsize.height;
		buyButton.getLayoutParams().width = (int) buttonsize.width;

	}

	protected void resizeViewButton(MySize buttonsize) {

		viewButton.getLayoutParams().height = (int) buttonsize.height;
		viewButton.getLayoutParams().width = (int) buttonsize.width;

	}

	protected void resizePauseButton(MySize buttonsize) {

		pauseButton.getLayoutParams().height = (int) buttonsize.height;
		pauseButton.getLayoutParams().width = (int) buttonsize.width;

	}

	protected void resizeDownloadButton(MySize buttonsize) {

		downloadButton.getLayoutParams().height = (int) buttonsize.height;
		downloadButton.getLayoutParams().width = (int) buttonsize.width;

	}

	/**
	 * Left screen setup
	 */
	public void assignProgressLeft() {
		// Looks up the left-side progress views used when rightshowing is false. assignProgress
		// calls this after the inherited setup.
		progBarL = (ProgressBar) galleryLayout.findViewById(R.id.progressBarLeft);
		progTextL = (TextView) galleryLayout.findViewById(R.id.progressTextLeft);
		progressBackL = (LinearLayout) galleryLayout.findViewById(R.id.progBackLeft);
	}

	public void assignLeftButtons() {

		// Called from assignButtons after the right-side buttons are set, so both sets exist
		// before resizeButtons or any Show/Hide method runs.
		downloadButtonL = (Button) galleryLayout.findViewById(R.id.downloadbuttonLeft);
		buyButtonL = (Button) galleryLayout.findViewById(R.id.buybuttonLeft);
		viewButtonL = (Button) galleryLayout.findViewById(R.id.viewbuttonLeft);
		deleteButtonL = (Button) galleryLayout.findViewById(R.id.deletebuttonLeft);
		pauseButtonL = (Button) galleryLayout.findViewById(R.id.pausebuttonLeft);

		buttonsectionLeft = galleryLayout.findViewById(R.id.buttonsectionLeft);

		assignSubscribeButtonLeft();
		assignLoginButtonLeft();
	}

	protected void assignSubscribeButtonLeft() {
		subscribeButtonL = (Button) galleryLayout.findViewById(R.id.subscribebuttonLeft);
	}

	protected void assignLoginButtonLeft() {
		loginButtonL = (Button) galleryLayout.findViewById(R.id.loginbuttonLeft);

		// The left login button acts only while BaseNewStoreFrontView.self is set. The right one
		// in assignButtons has no such check.
		loginButtonL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseNewStoreFrontView.self != null) {

					loginClicked();

				}
			}
		});
	}

	/**
	 * Both login buttons route through here, so a subclass can override it to change what a login
	 * click does.
	 */
	protected void loginClicked() {
		sendLoginMessage();
	}

	protected void logoutClicked() {
		sendLogoutMessage();
	}

	/**
	 * Shows the progress area and pause button on whichever side rightshowing selects, with a
	 * fixed queueing label.
	 */
	@Override
	public void showQueing() {
		progressBack().setVisibility(View.VISIBLE);
		ShowButtonPause();
		progBar().setVisibility(View.VISIBLE);
		progText().setVisibility(View.VISIBLE);
		progText().setTextColor(BaseGPApplication.GALLERY_TEXT_COLOUR);
		progText().setText("Queueing......");
	}

	@Override
	public void updatePrice() {
		// Needs a selected edition and a purchase module. The inner block runs only for an
		// unpurchased edition with a non-empty product id.
		if (selected_content != null && selected_content.ed != null && com.sellanix.BaseGPApplication.purchaseModule != null) {
			if (!selected_content.ed.purchased
					&& selected_content.ed.productID != null
					&& selected_content.ed.productID.length() != 0) {

				// The Free label can be replaced straight away, because setPriceText below writes
				// any non-null price the purchase module returns.
				if (selected_content.ed.productID.equalsIgnoreCase("free"))
				{
					setPriceTextToFree();
				}

				if (selected_content.ed != null) {
					// The ownership result is written back to the edition's purchased flag, which
					// isfree reads when button states are set later.
					selected_content.ed.purchased = ownItem(selected_content.ed);

					if (selected_content.ed.purchased) {
						setButtonState(selected_content.ed.getDownloadState());
					} else {
						buyButton().setVisibility(View.VISIBLE);
					}
				}

				setPriceText();
			}
		}

	}

	protected void setPriceText() {
		// A null price leaves the buy button's current text as it was.
		String price = com.sellanix.BaseGPApplication.purchaseModule
				.getItemPrice(selected_content.ed.productID);
		if (price != null) {
			buyButton().setText(price);
		}
	}

	/**
	 * Despite the isFree name, this returns whether the user may have the item. The checks run in
	 * order: an empty or FREE id (any case), then no purchase module, then all content free, then
	 * purchased by id and date, then purchased by edition.
	 */
	public boolean ownItem(GPEdition ed) {

		boolean isFree = false;

		if (ed.productID == null || ed.productID.length() == 0
				|| ed.productID.equalsIgnoreCase("FREE")) {
			isFree = true;
		} else {

			if (com.sellanix.BaseGPApplication.purchaseModule == null) {
				isFree = true;
			} else if (com.sellanix.BaseGPApplication.purchaseModule
					.isAllContentFree()) {
				isFree = true;
			} else if (com.sellanix.BaseGPApplication.purchaseModule
					.isItemPurchased(ed.productID, ed.date)) {
				isFree = true;
			} else if (com.sellanix.BaseGPApplication.purchaseModule
					.isItemPurchased(ed)) {
				isFree = true;
			}

		}

		return isFree;
	}

	@Override
	protected Boolean isfree() {

		// With no edition there is nothing to buy. The FREE comparison below is case-sensitive,
		// and with billing disabled the result is always true.
		if (selected_content.ed == null) {
			return true;
		}

		// If the id is not free and the ed is not purchased and
		// we have billing enabled - make them buy it.
		if (!selected_content.ed.productID.equals("FREE")
				&& !selected_content.ed.purchased
				&& com.sellanix.BaseGPApplication.BILLING_ENABLED) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Each Hide method covers both the right and left controls, so nothing stays visible from the
	 * other side.
	 */
	public void HideAll() {
		HideButtonDownload();
		HideButtonBuy();
		HideButtonView();
		HideButtonDelete();
		HideButtonPause();
		HideProgressBack();
		HideProgBar();
		HideButtonSubscribe();
		HideButtonLogin();
	}

	@Override
	public void setButtonState(int downloadstate) {

		// The badge is refreshed and every control hidden before the early return, so a null or
		// dummy selection shows no buttons.
		showUpdate();
		HideAll();

		if (selected_content == null || IsDummy) {
			return; // nothing to show without content or for a dummy image
		} else if (com.sellanix.BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY)
		{
			ShowButtonSubscribe();
		}

		if (com.sellanix.BaseGPApplication.SHOW_LOGIN_BUTTON_IN_NEW_STORE) {
			ShowButtonLogin();
		}

		// While downloading, only the progress views and pause button appear, and the force flags
		// below are ignored.
		if (downloadstate == GPEdition.DOWNLOAD_STATE_IN_PROGRESS) // DOWNLOADING
		{
			ShowProgressBack();
			ShowProgBar();
			ShowButtonPause();
		} else if (downloadstate == GPEdition.DOWNLOAD_STATE_CANCELLED) {
			ShowButtonDownload();
		} else {
			if (downloadstate == GPEdition.DOWNLOAD_STATE_COMPLETED) {
				// DOWNLOADED
				ShowButtonView();
				ShowButtonDelete();
			} else if (downloadstate == GPEdition.DOWNLOAD_STATE_NOT_STARTED
					|| downloadstate == GPEdition.DOWNLOAD_STATE_CANCELLED) {
				if (!selected_content.deleting) {
					if (isfree()) {
						ShowButtonDownload();
					} else {
						ShowButtonBuy();
					}

					// refreshProgress is visible while the issue is being deleted and hidden
					// otherwise.
					refreshProgress.setVisibility(View.INVISIBLE);
				} else {
					refreshProgress.setVisibility(View.VISIBLE);
				}
			}

			// When both flags are set, forceHideBuy runs last and wins: download is shown and buy
			// is hidden.
			if (forceShowBuy) {
				HideButtonDownload();
				ShowButtonBuy();
			}

			if (forceHideBuy) {
				ShowButtonDownload();
				HideButtonBuy();
			}
		}

	}

	@Override
	public void assignButtons() {
		// The inherited assignment runs first, then this adds the right button section, the login
		// button and every left-side control.
		super.assignButtons();
		buttonsection = galleryLayout.findViewById(R.id.buttonsection);

		loginButton = (Button) galleryLayout.findViewById(R.id.loginbutton);

		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loginClicked();
			}
		});

		assignLeftButtons();
	}

	/**
	 * This sends a message to the view controller that the user has requested a
	 * login.
	 */
	protected void sendLoginMessage() {
		// Broadcast intent with the store controller's action and a message-type extra. Any
		// receiver registered for that action gets it, and sendBroadcast returns without waiting
		// for receivers.
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE);
		i.putExtra(MessageTypes.MSG_TYPE, MessageTypes.MSG_LOGIN_CLICKED);
		BaseGPApplication.getAppContext().sendBroadcast(i);

	}

	/**
	 * This sends a message to the view controller that the user has requested a
	 * logout.
	 */
	protected void sendLogoutMessage() {
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE);
		i.putExtra(MessageTypes.MSG_TYPE, MessageTypes.MSG_LOGOUT_CLICKED);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}

	@Override
	public void assignProgress() {
		super.assignProgress();
		assignProgressLeft();
	}

	public void showLeft() {
		// The left section replaces the right one. Only the right progress area is hidden here;
		// progressBackL keeps its current visibility.
		rightshowing = false;
		buttonsectionLeft.setVisibility(View.VISIBLE);
		progressBack.setVisibility(View.INVISIBLE);
		buttonsection.setVisibility(View.INVISIBLE);

	}

	public void showRight() {
		rightshowing = true;
		buttonsectionLeft.setVisibility(View.INVISIBLE);
		progressBack.setVisibility(View.VISIBLE);
		buttonsection.setVisibility(View.VISIBLE);
	}

	public void showNothing() {
		// Needs title and latesttext already assigned by setTextSectionSize, as well as the update
		// badge from setImageSectionSize.
		imageWebView.setVisibility(View.INVISIBLE);
		buttonsectionLeft.setVisibility(View.INVISIBLE);
		buttonsection.setVisibility(View.INVISIBLE);
		progressBack().setVisibility(View.INVISIBLE);
		updatebadge.setVisibility(View.INVISIBLE);
		title.setText("");
		latesttext.setText("");
	}

	/**
	 * Shows a message in the middle of the page when there are no editions to
	 * display.
	 */
	protected void showNoEditions() {
		RelativeLayout middle = (RelativeLayout) galleryLayout.findViewById(R.id.middle);
		TextView txt = new TextView(BaseNewStoreFrontView.context);
		txt.setText("There are no editions to display");
		setNoEditionsTextSize(txt);
		setNoEditionsTextColour(txt);
		// When the layout has no middle view the text is not attached; the layout params set below
		// then have no effect.
		if (null != middle) {
			middle.addView(txt);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		txt.setLayoutParams(params);
	}

	protected void setNoEditionsTextSize(TextView txt) {
		txt.setTextSize(BaseGPApplication.NEW_STORE_NOEDITIONS_TEXT_SIZE);
	}

	protected void setNoEditionsTextColour(TextView txt) {
		txt.setTextColor(BaseGPApplication.NEW_STORE_NOEDITIONS_TEXT_COLOUR);
	}

	public void refreshImage(int issueid) {
		// Redraws only when the refreshed issue is the one currently selected.
		if (selected_issue_id == issueid) {
			showMainIssue();
		}
	}

	/*
	 * Shows the actively selected issue, scaled according to the device
	 * orientation, or the "no editions" message when there is none.
	 */
	public void showMainIssue() {

		if (selected_content != null && selected_content.ed != null) {

			double h;

			MySize size = new MySize(screen_scale, 332, 434);

			String root = "file:///android_res/drawable/";
			String html = "";

			imageWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			imageWebView.setScrollbarFadingEnabled(true);
			imageWebView.setVerticalScrollBarEnabled(false);
			imageWebView.setHorizontalScrollBarEnabled(false);

			imageWebView.setVisibility(View.VISIBLE);

			// A missing or zero-byte cover starts a background download and draws the placeholder
			// for now. The finished task calls showCover, which redraws.
			boolean blank = true;
			if (FileUtilities.fileExistsAndIsNotZeroBytes(
					selected_content.ed.getIssueFolder(),
					selected_content.filename, true)) {
				blank = false;
			} else {
				loadCover(selected_content.ed, selected_content.filename);
			}

			BitmapFactory.Options options = GraphicsHelper
					.getBitmapOptionsImageSize(selected_content.ed
							.getIssueFolder()
							+ "/"
							+ selected_content.filename);

			double w = options.outWidth;
			h = options.outHeight;

			// A cover wider than it is tall uses the left layout; otherwise the right one is used.
			// When the width and height are equal, including both zero, the right layout is
			// chosen.
			if (w > h) {
				showLeft();
			} else {
				showRight();
			}

			boolean isLandscape = false;

			if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				isLandscape = true;
			}

			// This sizing must follow showLeft or showRight, because rightshowing selects the
			// section size.
			setImageSectionSize(isLandscape);
			showUpdate();
			setTextSectionSize(isLandscape);

			if (isLandscape && rightshowing) {
				size = new MySize(screen_scale, 332, 434, 50, 0, 23, 0);
			} else if (isLandscape && !rightshowing) {
				size = new MySize(screen_scale, IMAGE_WIDTH_RIGHT_L, 460, 50, 0,
						23, 0);
			} else if (!isLandscape && rightshowing) {
				size = new MySize(screen_scale, 332, 434, 50, 0, 23, 0);
			} else if (!isLandscape && !rightshowing) {
				size = new MySize(screen_scale, IMAGE_WIDTH_RIGHT_P, 434, 50, 0,
						23, 0);
			}

			// Progress comes from the progBar() and progText() of the side that was just chosen.
			progBar().setProgress(selected_content.currentprogress);
			if (selected_content.progressmsg != null) {
				progText().setText(selected_content.progressmsg);
			} else {
				progText().setText("");
			}

			if (!blank) {
				html = buildHTMLString(selected_content.filename,
						(int) size.width, (int) size.height);
				// The base URL becomes the issue folder, so the bare file name in the HTML
				// resolves to the downloaded cover.
				root = "file:///" + selected_content.ed.getIssueFolder() + "/";
				Helper.oppLog(Log.DEBUG, GalleryImage.TAG, root
						+ selected_content.filename);

				blankLoaded = false;
				coverLoaded = true;
			} else {
				// A file name containing frontL gets the landscape placeholder. The root stays at
				// the app's drawable resources, where both placeholders are resolved.
				if (selected_content.filename.contains("frontL")) {
					html = buildHTMLString("nocoverl.png",
							(int) size.width, (int) size.height);
				} else {
					html = buildHTMLString("nocover.png",
							(int) size.width, (int) size.height);
				}
				blankLoaded = true;
				coverLoaded = false;
			}
			// A transparent web view background lets the gallery background show around the cover.
			this.imageWebView.setBackgroundColor(0x00000000);
			// clear the cache before loading the data
			this.imageWebView.clearCache(true);
			this.imageWebView.loadDataWithBaseURL(root, html, "text/html",
					"UTF-8", null);
			this.imageWebView.invalidate();

			title.setText(selected_content.ed.name);
			latesttext.setText(getTextFromMetadata(selected_content));

			latesttext.setTextColor(BaseGPApplication.GALLERY_TEXT_COLOUR);

			title.setTextColor(BaseGPApplication.GALLERY_TEXT_COLOUR);

			// Button state is set before the price, so updatePrice can work on buttons that are
			// already shown or hidden.
			setButtonState(selected_content.ed.downloadState);
			updatePrice();

		} else {
			showNothing();
			showNoEditions();
		}

	}

	@Override
	public void changeSelectedIssueContent(SimpleIssue simpleIssue) {
		// Points the old issue's view at null and the new one at this image, so only the shown
		// issue refers back to this view.
		super.changeSelectedIssueContent(simpleIssue);

		if (selected_content != null) {
			selected_content.view = null;
		}

		if (simpleIssue.ed != null) {
			// An issue without an edition keeps the previous selected_issue_id.
			selected_issue_id = simpleIssue.ed.issueID;
		}

		selected_content = simpleIssue;
		selected_content.view = this;

		// The shared front cover list is replaced under its own lock, leaving exactly the newly
		// selected issue in it.
		synchronized (BaseStoreViewController.frontCoverList) {
			BaseStoreViewController.frontCoverList.clear();
			BaseStoreViewController.frontCoverList.add(selected_content);
		}

		// The scale is refreshed before showing the issue, because showMainIssue sizes everything
		// from it.
		calculateScreenScale();
		showMainIssue();
	}

	protected void drawMainBackground(boolean isLandscape) {
		mainbackground = (RelativeLayout) galleryLayout.findViewById(R.id.mainbackground);

		// Uses the usable device size from calculateScreenScale, with the bottom tab strip already
		// subtracted.
		mainbackground.getLayoutParams().height = (int) device_screen_height;
		mainbackground.getLayoutParams().width = (int) device_screen_width;

		mainbackground
				.setBackgroundColor(BaseGPApplication.GALLERY_BACKGROUND_COLOUR);
	}

	protected void drawGalleryBackground(boolean isLandscape) {
		galleryimagebackground = (LinearLayout) galleryLayout
				.findViewById(R.id.galleryimagebackground);
		galleryimagebackground
				.setBackgroundColor(Color.TRANSPARENT);
		// Raising the gallery background above its siblings keeps it on top of sections drawn
		// earlier in the same parent.
		galleryimagebackground.bringToFront();
	}

	protected void drawOverBanner() {
		containsOverBanner = false;
		BaseNewStoreFrontView.context.OverBanner = ((BannerView) galleryLayout
				.findViewById(R.id.overbanner));

		// The front view's banner parser decides whether there is a banner. Only on success is the
		// banner shown, its attachments initialised, and possibly made the active banner.
		boolean result = BaseNewStoreFrontView.context.processBannerJSON();

		if (result) {
			containsOverBanner = true;
			BaseNewStoreFrontView.context.OverBanner.setVisibility(View.VISIBLE);
			BaseNewStoreFrontView.context.InitialiseBannerAttachments();

			// The banner draws itself, so hide the top bar when it is shown
			// for this orientation
			if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_PORTRAIT
					&& BaseNewStoreFrontView.context.showportbanner) {
				hideTopBar();
				BaseNewStoreFrontView.context
						.setActivebanner(BaseNewStoreFrontView.context.OverBanner);
			} else if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE
					&& BaseNewStoreFrontView.context.showlandbanner) {
				hideTopBar();
				BaseNewStoreFrontView.context
						.setActivebanner(BaseNewStoreFrontView.context.OverBanner);
			}
		}

	}

	/**
	 * Restores the issue with the remembered id from coverList. If none matches, it falls back to
	 * the first cover, or to the inherited content when the list is empty. Each path updates the
	 * id and leaves frontCoverList holding just the chosen issue.
	 */
	public void setSelectedContent() {
		if (selected_issue_id != -1) {
			for (SimpleIssue issue : BaseNewStoreFrontView.coverList) {
				if (issue.ed != null) {
					if (selected_issue_id == issue.ed.issueID) {
						selected_content = issue;
						selected_content.view = this;

						BaseStoreViewController.frontCoverList.clear();
						BaseStoreViewController.frontCoverList
								.add(selected_content);
						return;
					}
				}
			}
		}

		// Reached when no issue matches: the id is reset to -1 and then set from the chosen
		// issue's edition if it has one.
		if (BaseNewStoreFrontView.coverList.size() > 0) {
			selected_content = BaseNewStoreFrontView.coverList.get(0);
			selected_content.view = this;
			selected_issue_id = -1;
			if (selected_content != null && selected_content.ed != null) {
				selected_issue_id = selected_content.ed.issueID;
			}

		} else {
			selected_content = content;
			selected_content.view = this;
			selected_issue_id = -1;
			if (selected_content != null && selected_content.ed != null) {
				selected_issue_id = selected_content.ed.issueID;
			}
		}
		BaseStoreViewController.frontCoverList.clear();
		BaseStoreViewController.frontCoverList.add(selected_content);
	}

	protected void drawView() {

		// Must be set before setScrubberSize, which calls drawTabs to decide whether tabs are
		// shown.
		contains_special_issues = areThereAnySpecials();

		boolean isLandscape = false;

		if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		}

		// Chooses the issue first, because showUpdate and the later sizing read selected_content.
		setSelectedContent();

		drawMainBackground(isLandscape);
		drawGalleryBackground(isLandscape);
		// The top bar is looked up and shown here, before drawOverBanner, which may hide it again.
		setTopBarSize(isLandscape);

		setImageSectionSize(isLandscape);
		showUpdate();
		setTextSectionSize(isLandscape);
		resizeButtons();
		showOptionalButtons();
		setGapsection(isLandscape);
		setScrubberSize(isLandscape);
		drawOverBanner();
		setCustomUI();

		// The scrubber was initialised in setScrubberSize, so it can take its items now.
		initScrubberIssues();

		// With no issues, showMainIssue is called directly and shows the no-editions state.
		// Otherwise jumpTo(0) on the scrubber is left to bring up the first issue.
		if (BaseNewStoreFrontView.allissues == null
				|| BaseNewStoreFrontView.allissues.size() <= 0) {
			showMainIssue();
		} else {
			scrubber.jumpTo(0);
		}

	}

	protected void showOptionalButtons() {
		// The second button row is shown when either login or fake subscription is enabled. When
		// neither is, it is GONE and takes no space.
		boolean show = false;
		if (BaseGPApplication.SHOW_LOGIN_BUTTON_IN_NEW_STORE) {
			show = true;
		}
		if (com.sellanix.BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY) {
			show = true;
		}
		ViewGroup optionalButtons = (ViewGroup) galleryLayout.findViewById(R.id.buttonsection2);
		if (show) {
			optionalButtons.setVisibility(View.VISIBLE);
		} else {
			optionalButtons.setVisibility(View.GONE);
		}
	}

	public void showProgressAndText(SimpleIssue sissue) {
		Helper.oppLog(Log.ERROR, "showProgressAndText", "current progress = "
				+ sissue.currentprogress);
		Helper.oppLog(Log.ERROR, "showProgressAndText",
				"current progress text = " + sissue.progressmsg);
		// Editions are compared by reference, so progress from another issue's download never
		// reaches this view. selected_content must be non-null.
		if (sissue.ed == selected_content.ed) {
			progBar().setVisibility(View.VISIBLE);
			progText().setVisibility(View.VISIBLE);
			progText().setTextColor(BaseGPApplication.GALLERY_TEXT_COLOUR);
			progBar().setProgress(sissue.currentprogress);
			progText().setText(sissue.progressmsg);
		}
	}

	public void hideProgressAndText(SimpleIssue sissue) {
		if (sissue.ed == selected_content.ed) {
			progBar().setVisibility(View.INVISIBLE);
			progText().setVisibility(View.INVISIBLE);
		}
	}

	public void refreshDownloadState(int editionID) {
		// Needs a selected issue with an edition. Issues with other ids are ignored.
		if (selected_content.ed.issueID == editionID) {
			setButtonState(selected_content.ed.getDownloadState());
		}
	}

	/**
	 * An AsyncTask instance can be executed only once, so a call for another cover creates a new
	 * newStoreTask. A call for the cover that newStoreTask already took executes it again, which
	 * throws and is only logged, so a cover that fails to download is not fetched over and over
	 * through showCover. Cancelling a running task does not make it reusable.
	 */
	public void loadCover(GPEdition ed, String fname) {

		// A running task is asked to stop before a new request is made for a possibly different
		// cover.
		if (newStoreTask.getStatus() == AsyncTask.Status.RUNNING) {
			newStoreTask.cancel(true);
		}

		if (newStoreTask.ed != ed || !TextUtils.equals(newStoreTask.fname, fname)) {
			newStoreTask = new DownloadCoverTask();
		}
		newStoreTask.ed = ed;
		newStoreTask.fname = fname;

		try {
			newStoreTask.execute();
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, "load Cover", e.getMessage());
		}
	}

	/**
	 * Downloads one cover file into the issue folder in the background, then triggers a redraw on
	 * the UI thread.
	 */
	protected class DownloadCoverTask extends AsyncTask<Void, Void, Void> {

		public GPEdition ed;
		public String fname;

		public GalleryImage galleryImage;

		public String portraitUrl = "";
		Boolean flag;

		public Boolean coverDownloaded = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... v) {

			// Locking on the edition keeps two tasks for the same edition from fetching its cover
			// at the same time. The existence check is repeated inside the lock.
			synchronized (ed) {
				if (!FileUtilities.fileExistsAndIsNotZeroBytes(
						ed.getIssueFolder(), fname, true)) {
					portraitUrl = BaseGPApplication
							.getURLFormatter()
							.formatDocumentURL(fname, ed.getPath(),
									ed.getPubID(), ed.getIssueID());
					Helper.oppLog(Log.INFO, "DownloadCoverTask",
							"Downloading Cover (newstore) " + portraitUrl);
					FileUtilities.FileToStorage(portraitUrl,
							ed.getIssueFolder(), fname, null, false);
					// Success is judged only by a non-empty file being present after the download
					// call.
					if (FileUtilities.fileExistsAndIsNotZeroBytes(
							ed.getIssueFolder(), fname, true)) {
						coverDownloaded = true;
					}
				} else {
					coverDownloaded = true;
					Helper.oppLog(Log.INFO, "DownloadCoverTask",
							"Cover already exists (newstore) "
									+ ed.getIssueFolder() + fname);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// showCover is called either way and redraws the whole view. showMainIssue then checks
			// for the file again itself.
			if (coverDownloaded) {
				showCover(false);
			} else {
				showCover(true);
			}
			flag = false;
		}

	}

	// Here we get the progress bar of the side that is showing
	public ProgressBar progBar() {
		// Each accessor below picks the right-side control when rightshowing is true and the
		// left-side one otherwise.
		return rightshowing ? progBar : progBarL;
	}

	// Here we get the progress text of the side that is showing
	public TextView progText() {
		return rightshowing ? progText : progTextL;
	}

	// Here we get the download button of the side that is showing
	public Button downloadButton() {
		return rightshowing ? downloadButton : downloadButtonL;
	}

	// Here we get the buy button of the side that is showing
	public Button buyButton() {
		return rightshowing ? buyButton : buyButtonL;
	}

	// Here we get the view button of the side that is showing
	public Button viewButton() {
		return rightshowing ? viewButton : viewButtonL;
	}

	// Here we get the delete button of the side that is showing
	public Button deleteButton() {
		return rightshowing ? deleteButton : deleteButtonL;
	}

	// Here we get the pause button of the side that is showing
	public Button pauseButton() {
		return rightshowing ? pauseButton : pauseButtonL;
	}

	// Here we get the subscribe button of the side that is showing
	public Button subscribeButton() {
		return rightshowing ? subscribeButton : subscribeButtonL;
	}

	public Button loginButton() {
		return rightshowing ? loginButton : loginButtonL;
	}

	// Here we get the progress background of the side that is showing
	public LinearLayout progressBack() {
		return rightshowing ? progressBack : progressBackL;
	}

	protected void SetButtonBuyTextColour() {
		buyButton().setTextColor(Color.WHITE);
	}

	protected void UpdateButtonBuyPrice() {
		updatePrice();
	}

	protected void HideProgBar() {
		// Hide methods act on both sides, and Show methods act only on the side rightshowing
		// selects.
		progBar.setVisibility(View.INVISIBLE);
		progBarL.setVisibility(View.INVISIBLE);
	}

	protected void ShowProgBar() {
		progBar().setVisibility(View.VISIBLE);
	}

	protected void HideProgressBack() {
		progressBack.setVisibility(View.INVISIBLE);
		progressBackL.setVisibility(View.INVISIBLE);
	}

	protected void ShowProgressBack() {
		progressBack().setVisibility(View.VISIBLE);
	}

	protected void HideButtonSubscribe() {
		subscribeButton.setVisibility(View.INVISIBLE);
		subscribeButtonL.setVisibility(View.INVISIBLE);
	}

	protected void ShowButtonSubscribe() {
		// Hiding both sides first makes sure that only the current side's button ends up visible.
		HideButtonSubscribe();
		subscribeButton().setVisibility(View.VISIBLE);
	}

	protected void HideButtonBuy() {
		buyButton.setVisibility(View.INVISIBLE);
		buyButtonL.setVisibility(View.INVISIBLE);
	}

	protected void ShowButtonBuy() {
		// Colour and price are set through updatePrice before the current side's buy button is
		// made visible.
		HideButtonBuy();
		SetButtonBuyTextColour();
		UpdateButtonBuyPrice();
		buyButton().setVisibility(View.VISIBLE);
	}

	protected void HideButtonLogin() {
		loginButtonL.setVisibility(View.INVISIBLE);
		loginButton.setVisibility(View.INVISIBLE);
	}

	protected void ShowButtonLogin() {
		HideButtonLogin();
		loginButton().setVisibility(View.VISIBLE);
	}

	protected void HideButtonDelete() {
		deleteButton.setVisibility(View.INVISIBLE);
		deleteButtonL.setVisibility(View.INVISIBLE);
	}

	protected void ShowButtonDelete() {
		HideButtonDelete();

		deleteButton().setVisibility(View.VISIBLE);
	}

	protected void HideButtonView() {
		viewButton.setVisibility(View.INVISIBLE);
		viewButtonL.setVisibility(View.INVISIBLE);
	}

	protected void ShowButtonView() {
		HideButtonView();
		viewButton().setVisibility(View.VISIBLE);
	}

	protected void HideButtonDownload() {
		downloadButton.setVisibility(View.INVISIBLE);
		downloadButtonL.setVisibility(View.INVISIBLE);
	}

	protected void ShowButtonDownload() {
		HideButtonDownload();
		downloadButton().setVisibility(View.VISIBLE);
	}

	protected void HideButtonPause() {
		pauseButton.setVisibility(View.INVISIBLE);
		pauseButtonL.setVisibility(View.INVISIBLE);
	}

	protected void ShowButtonPause() {
		HideButtonPause();
		pauseButton().setVisibility(View.VISIBLE);
	}

	protected void setPriceTextToFree() {
		// Writes the label on whichever buy button the current side uses.
		buyButton().setText("Free");
	}

}
