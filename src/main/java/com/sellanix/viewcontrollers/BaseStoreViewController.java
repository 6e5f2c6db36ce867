/*
 * Runs a store screen that shows a publication's issues as covers in a snapping scroller, lets the
 * user buy, download, view, pause, delete or subscribe, and keeps covers in step with broadcast
 * messages about purchases, downloads and login. A call to refresh() posts one shared
 * MyRefreshRunnable after 500 ms on refreshHandler. That runnable starts DrawWindowThreadTask,
 * which rebuilds frontCoverList from the library in the background; AfterDrawWindow then wires the
 * scroller, banners and listeners, schedules a cover refresh and may start StoreRefreshTask to
 * load publications from the server. The static flags DrawWindowThreadExecuting and
 * StoreThreadExecuting keep the draw and fetch tasks from overlapping, and the runnable reposts
 * itself every 300 ms while the other task runs. Static fields such as frontCoverList,
 * publicationList, selectedIssue and self are shared by every instance, and many protected empty
 * methods are hooks for subclasses.
 */
package com.sellanix.viewcontrollers;

import Helpers.AlertHelper;
import Helpers.ConnectivityHelper;
import Helpers.Helper;

import JSON.JSONUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.actionviews.Web360View;
import com.sellanix.banner.BannerHelper;
import com.sellanix.banner.BannerView;
import com.sellanix.banner.Bannerdata;
import com.sellanix.gp.GPAttachment;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPLibrary;
import com.sellanix.gp.GPPublication;
import com.sellanix.network.Connectivity;
import com.sellanix.views.GalleryImage;
import com.sellanix.views.GeneralHelper;
import com.sellanix.views.HorizontalSnappingScrollView;
import com.sellanix.views.IssueBuySelected;
import com.sellanix.views.IssueDeleteSelected;
import com.sellanix.views.IssueDownloadSelected;
import com.sellanix.views.IssuePauseSelected;
import com.sellanix.views.IssueSelected;
import com.sellanix.views.IssueSubscribeSelected;
import com.sellanix.views.IssueViewSelected;
import com.sellanix.views.ScrollViewListener;
import com.sellanix.views.SnappingScrollView;
import com.sellanix.views.VerticalSnappingScrollView;

import download.Downloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements ScrollViewListener so the scroller's scroll events reach onScrollChanged;
 * afterSetScroller registers this activity as that listener.
 */
public class BaseStoreViewController extends Activity implements ScrollViewListener
{   // DEBUG TAGS
	public static String TAG = "com.sellanix.viewcontrollers.BaseStoreViewController";
    public boolean rotating = false;
	public static final int ISSUE_SELECTED = 1;
	public static final int ISSUE_VIEW = 2;
	public static final int ISSUE_DELETE = 3;
	public static final int ISSUE_DOWNLOAD = 4;
	 /**
	  * Filled by BuildFrontCoverList from the first publication's issue list and read by the
	  * static getIssue and getProductID lookups; null until the first build finds issues.
	  */
	 public static List<GPEdition> publicationList;
	 /**
	  * Set by the press handlers and dialogs to the edition the user last acted on.
	  */
	 public static GPEdition selectedIssue;
	 /**
	  * Guard for refreshVisibleCovers: a call made while a refresh is running returns at once, and
	  * the flag is cleared when the loop ends.
	  */
	 public static boolean refreshingCovers = false;
	/**
	 * Set in onCreate to the newest instance.
	 */
	public static Context storeContext = null;
	/**
	 * True from onStart or onResume until onPause or onStop.
	 */
	public static boolean BaseStoreControllerShowing = false;
	/**
	 * Set in onPause and consumed by the next onResume to force a full refresh. Because it is
	 * static, an earlier instance can leave it set; onActivityResult clears it after its own
	 * refresh so the following onResume does not refresh again.
	 */
	public static boolean didPause = false;
	/**
	 * Set before a DrawWindowThreadTask starts and cleared in AfterDrawWindow. While it is true,
	 * drawWindow ignores further calls and a fetch-only MyRefreshRunnable reposts itself.
	 */
	public static Boolean DrawWindowThreadExecuting = false;
	/**
	 * True while a StoreRefreshTask runs; a drawing MyRefreshRunnable waits in 300 ms steps until
	 * it clears.
	 */
	public static Boolean StoreThreadExecuting = false;
	/**
	 * Action of the IntentFilter registered in onResume; broadcasts with this action carry the
	 * message kind as an int extra.
	 */
	public static String MSG_TYPE = "android.intent.action.MAIN";
	/**
	 * Latest created instance; refeshRunnable reaches refreshVisibleCovers through it.
	 */
	public static BaseStoreViewController self = null;

	// Scroller gallery of covers
	public static ArrayList<SimpleIssue> frontCoverList = new ArrayList<SimpleIssue>();
	/**
	 * Found by the same view id in both modes and cast to the horizontal or vertical type by
	 * setScroller.
	 */
	public static SnappingScrollView scroller = null;
	public static Boolean frontCoverUpdated = false;

	//banner fields
	public boolean showportbanner = false;
    public boolean showlandbanner = false;
    /**
     * Banner view last passed to setActivebanner. onStop stops banner animation only when one has
     * been set.
     */
    private BannerView activebanner = null;

	/**
	 * Entries come from the "portraitBanners" key of the banner settings; AddToPList later fills
	 * their urls from the library attachments.
	 */
	public ArrayList<Bannerdata> portBannerData = new ArrayList<Bannerdata>();
	public ArrayList<Bannerdata> landBannerData = new ArrayList<Bannerdata>();

	/**
	 * Read from the banner settings. "overBanner", "underBanner" and "bottomPage" pick a view in
	 * showBanner, and "topScroller" makes showBannerInScroller put the banner inside the scroller.
	 */
	public String place;
    /**
     * typeAnimation and duration are passed to BannerView.initialise when a banner becomes active.
     */
    public String typeAnimation;
    public double duration;
    /**
     * The three placements are looked up by findBanners after each layout load and are null before
     * that.
     */
    public BannerView UnderBanner = null;
    public BannerView BannerBottom = null;
    public BannerView OverBanner = null;


	// For broadcast messages

	protected BroadcastReceiver mReceiver;
	/**
	 * Root layout that receives the configured gallery background colour.
	 */
	protected LinearLayout mainback;
    /**
     * Debounces refeshRunnable by 500 ms so a run of scroll events triggers one cover refresh.
     */
    public Handler scrollerHandler = null;
    /**
     * Carries mRefreshRunnable. refresh() removes any pending post before reposting, so several
     * refresh calls within 500 ms become one run that uses the last flags.
     */
    public Handler refreshHandler = null;

	/**
	 * True from ShowPageTask.onPreExecute until onActivityResult. While it is set, a configuration
	 * change only reloads the layout and skips the header and store refresh.
	 */
	public Boolean openingPage = false;
	/**
	 * Set in onCreate so the first onResume does a full refresh with a server fetch.
	 */
	public boolean justCreated = false;
	/**
	 * Records that the first resume locked the orientation. On the legacy front,
	 * refreshOnConfigChange uses it once to fetch from the server on the rotation that the lock
	 * causes.
	 */
	public boolean justLockedRotation = false;

	/**
	 * Opens the page viewer with request code 0; its result returns through onActivityResult,
	 * which clears openingPage.
	 */
	protected void StartPageView() {

		Intent s = new Intent(this, BasePageViewController.class);
		s.putExtra("caller", "store");
		startActivityForResult(s, 0);
	}


	/**
	 * A new receiver is registered on every resume and unregistered in onPause, so the store
	 * handles broadcasts only while in the foreground. The orientation is locked before the first
	 * refresh so the draw uses the locked orientation.
	 */
	@Override
	protected void onResume()
	{   super.onResume();

        BaseStoreControllerShowing = true;

		Helper.oppLog(Log.INFO, "oppInAppNotify", "onResume called");

		boolean rotationLocked = lockRotation();

		final IntentFilter intentFilter = new IntentFilter(MSG_TYPE);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A default of -1 means a broadcast without the extra fails the check below and is
				// ignored.
				int msg_type = intent.getIntExtra(MessageTypes.MSG_TYPE, -1);
				Helper.oppLog(Log.INFO, "oppInAppNotify", "onReceive called" + msg_type);
				if (msg_type > -1) {
					switch (msg_type) {
						// refresh(true,true) redraws from the local library and then fetches from
						// the server; refresh(true,false) only redraws.
						case MessageTypes.MSG_STORE_REFRESH: // Refresh
							refresh(true,true);
							break;
						case MessageTypes.MSG_STORE_PURCHASE_UPDATED: // Redraw without fetching from server
							refresh(true,false);
							break;
						case MessageTypes.MSG_STORE_PURCHASE_MADE:
							onMessagePurchaseMade(intent);
							break;
						case MessageTypes.MSG_STORE_PURCHASE_REVOKED:
							onMessagePurchaseRevoked(intent);
							break;
						case MessageTypes.MSG_STORE_PURCHASES_RESTORED: // update purchased
                            updatePurchased();
							break;
						case MessageTypes.MSG_STORE_PRICES_UPDATED: // update prices
							updatePrices();
						case MessageTypes.MSG_STORE_DOWNLOAD_INITIALISING:
							onMessageDownloadInitialising(intent);
							break;
						case MessageTypes.MSG_STORE_DOWNLOAD_STARTED:
							onMessageDownloadStarted(intent);
							break;
						case MessageTypes.MSG_STORE_DOWNLOAD_PROGRESS:
							onMessageDownloadProgress(intent);
							break;
						case MessageTypes.MSG_STORE_DOWNLOAD_FINISHED:
							onMessageStoreDownloadFinished(intent);
							break;
						case MessageTypes.MSG_TICKETEXPIRED:
							ticketExpired();
							break;
						case MessageTypes.MSG_LOGGED_OUT:
							// The message may be null when the broadcast carries no ERROR_MESSAGE
							// extra; it is passed as is to the hook.
							String err = intent.getStringExtra(MessageTypes.ERROR_MESSAGE);
							loggedOut(err);
							break;
						case MessageTypes.MSG_LOGGED_IN:

							err = intent.getStringExtra(MessageTypes.ERROR_MESSAGE);
							loggedIn(err);
							break;

						case MessageTypes.MSG_MAX_USERS_EXCEEDED:
							err = intent.getStringExtra(MessageTypes.ERROR_MESSAGE);
							maxUsersExceeded(err);
							break;

						case MessageTypes.MSG_LOGIN_CLICKED:
							onLoginClicked();
							break;

						case MessageTypes.MSG_LOGOUT_CLICKED:
							onLogoutClicked();
							break;
							
						case MessageTypes.MSG_SUBSCRIBE_BUTTON_CLICKED:
							onSubscribeClicked();
							break;

						case MessageTypes.MSG_RESTORE_PURCHASES:
							BaseGPApplication.purchaseModule.restorePreviousPurchases();
							break;

						// The four pager-arrow messages go to empty hooks for subclasses that draw
						// arrows.
						case MessageTypes.MSG_HORIZONTAL_PAGER_SHOW_BOTH_ARROW:
							onMessageHorizontalPagerShowBothArrow(intent);
							break;
						case MessageTypes.MSG_HORIZONTAL_PAGER_SHOW_NO_ARROW:
                            onMessageHorizontalPagerShowNoArrow(intent);
							break;
						case MessageTypes.MSG_HORIZONTAL_PAGER_SHOW_LEFT_ARROW:
                            onMessageHorizontalPagerShowLeftArrow(intent);
							break;
						case MessageTypes.MSG_HORIZONTAL_PAGER_SHOW_RIGHT_ARROW:
                            onMessageHorizontalPagerShowRightArrow(intent);
							break;

				}
			}
			}
		};
		registerReceiver(mReceiver, intentFilter);
		// If both this branch and the didPause branch run, the second refresh replaces the pending
		// runnable so only one draw follows, though resetContentView runs twice.
		if (justCreated) {
			justCreated = false;
			refresh(true,true);
			justLockedRotation = rotationLocked;
		}
		if (didPause) {
			didPause = false;
			refresh(true,true);
		}
		// Runs on every resume, not only when a refresh is made.
		refreshExternalSubscriptions();
	}

	/**
	 * Marks the matching edition and gallery entry as purchased; a broadcast with no MSG_SKU extra
	 * is ignored.
	 */
	protected void onMessagePurchaseMade(Intent intent) {
		Helper.oppLog(Log.DEBUG, "onMessagePurchaseMade:basestore", "Called");
		String sku = intent.getStringExtra(MessageTypes.MSG_SKU);
		Helper.oppLog(Log.INFO, "oppInAppNotify", "onMessagePurchaseMade: sku = " + sku);
		if (sku != null) {
			setPurchased(sku, true);
		}
	}

	protected void onMessagePurchaseRevoked(Intent intent) {
		Helper.oppLog(Log.DEBUG, "onMessagePurchaseRevoked:basestore", "Called");
		String sku = intent.getStringExtra(MessageTypes.MSG_SKU);
		Helper.oppLog(Log.INFO, "oppInAppNotify", "onMessagePurchaseRevoked: sku = " + sku);
		if (sku != null) {
			setPurchased(sku, false);
		}
	}

	/**
	 * A missing edition extra yields -1, for which FindSimpleIssue returns null, so the message
	 * does nothing.
	 */
	protected void onMessageDownloadInitialising(Intent intent) {
		Helper.oppLog(Log.DEBUG, "onMessageDownloadInit:basestore", "Called");
		int editionID = intent.getIntExtra(MessageTypes.MSG_EDITION, -1);
		SimpleIssue sissue = FindSimpleIssue(editionID);
		if (sissue != null) {
			sissue.refreshDownloadState();
		}
	}

	protected void onMessageDownloadStarted(Intent intent) {
		Helper.oppLog(Log.DEBUG, "onMessageDownloadStarted:basestore", "Called");
		int editionID = intent.getIntExtra(MessageTypes.MSG_EDITION, -1);
		SimpleIssue sissue = FindSimpleIssue(editionID);
		if (sissue != null) {
			// Only the legacy store front shows per-cover progress views here; other front types
			// ignore this message.
			if (BaseGPApplication.STORE_FRONT_TYPE == BaseGPApplication.STORE_FRONT_LEGACY) {
				sissue.refreshDownloadState();
				if (sissue.getProgBar() != null) {
					sissue.getProgBar().setVisibility(View.VISIBLE);
				}
				if (sissue.getProgText() != null) {
					sissue.getProgText().setVisibility(View.VISIBLE);
				}
			}
		}
	}

	protected void onMessageDownloadProgress(Intent intent) {
		int editionID = intent.getIntExtra(MessageTypes.MSG_EDITION, -1);
		SimpleIssue sissue = FindSimpleIssue(editionID);
		if (sissue != null) {
			// The progress values are stored on the entry for every front type, so the entry keeps
			// the latest state, but views are updated only on the legacy front.
			sissue.currentprogress = intent.getIntExtra(MessageTypes.MSG_PROGRESS_VALUE, 0);
			sissue.progressmsg = intent.getStringExtra(MessageTypes.MSG_PROGRESS_TEXT);
			if (BaseGPApplication.STORE_FRONT_TYPE == BaseGPApplication.STORE_FRONT_LEGACY) {
                if (sissue.getProgBar() != null)
                {
                    sissue.getProgBar().setProgress(sissue.currentprogress);
                }
                // A null progress text leaves the label showing its previous text.
                if (sissue.getProgText() != null && sissue.progressmsg != null) {
                    sissue.getProgText().setText(sissue.progressmsg);
                }
            }
		}
	}


	protected void onMessageHorizontalPagerShowBothArrow(Intent intent) {
	}

	protected void onMessageHorizontalPagerShowNoArrow(Intent intent) {
	}

	protected void onMessageHorizontalPagerShowLeftArrow(Intent intent) {
	}

	protected void onMessageHorizontalPagerShowRightArrow(Intent intent) {
	}

	/**
	 * Hides the progress views and refreshes the entry's state for every front type, unlike the
	 * start and progress handlers.
	 */
	protected void onMessageStoreDownloadFinished(Intent intent) {
		int editionID = intent.getIntExtra(MessageTypes.MSG_EDITION, -1);
		SimpleIssue sissue = FindSimpleIssue(editionID);
		if (sissue != null) {
			if (sissue.getProgBar() != null) {
				sissue.getProgBar().setVisibility(View.INVISIBLE);
			}
			if (sissue.getProgText() != null) {
				sissue.getProgText().setVisibility(View.INVISIBLE);
			}
			sissue.refreshDownloadState();
		}
	}

	/**
	 * Asks the purchase module to refresh subscriptions held outside the store, only when a module
	 * exists and supports them.
	 */
	protected void refreshExternalSubscriptions() {
		if (BaseGPApplication.purchaseModule != null && BaseGPApplication.purchaseModule.supportsExternalSubscriptions()) {
			BaseGPApplication.purchaseModule.refreshExternalSubscription();
		}
	}

	protected void onSubscribeClicked()
	{
		// stub implementation - called when 'Subscribe' clicked
	}

	protected void onLoginClicked()
	{
		// stub implementation - called when login is clicked
	}

	protected void onLogoutClicked()
	{
		// stub implementation - called when logout is clicked
	}

	protected void loggedOut(String errormessage)
	{
		//stub implementation
	}

	protected void maxUsersExceeded(String errormsg)
	{
		//stub implementation
	}

	protected void loggedIn(String errormessage)
	{
		//stub implementation
	}

	protected void ticketExpired()
	{
		//stub implementation
	}

	/**
	 * Linear search, under the list lock, for the cover whose edition has the given issue id.
	 * Entries without an edition, such as subscribe or scrapbook placeholders, never match, and
	 * ids of zero or below return null without taking the lock.
	 */
	public SimpleIssue FindSimpleIssue(int editionID) {
		if (editionID > 0 && frontCoverList != null) {
			synchronized (frontCoverList) {
				for (SimpleIssue issue: frontCoverList) {
					if (issue.ed != null && issue.ed.getIssueID() == editionID) {
						return issue;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A STORE_LOCK_ROTATION of -1 means no lock; any other value is passed to
	 * setRequestedOrientation and makes the method return true.
	 */
	public boolean lockRotation() {
		boolean rotationlocked = false;
		if (BaseGPApplication.STORE_LOCK_ROTATION != -1) {
			setRequestedOrientation(BaseGPApplication.STORE_LOCK_ROTATION);
			rotationlocked = true;
		}
		return rotationlocked;
	}

	@Override
	protected void onStart() {
		super.onStart();
		BaseStoreControllerShowing = true;
	}

	/**
	 * BannerView.stopAnimating is static, but it is called only once a banner has been made
	 * active.
	 */
	@Override
	protected void onStop() {
		super.onStop();
        if(activebanner != null)
        {
            BannerView.stopAnimating();
        }
		BaseStoreControllerShowing = false;
	}

	/**
	 * Undoes the registration made in onResume and sets didPause so the next resume does a full
	 * refresh.
	 */
	@Override
	protected void onPause()
	{   super.onPause();

		Helper.oppLog(Log.INFO, "oppInAppNotify", "onPause called");

		unregisterReceiver(mReceiver);
        BaseStoreControllerShowing = false;
        didPause = true;
	}

	/**
	 * The layout is set here and set again by InitializeUI through resetContentView. The handlers
	 * are created before onResume, whose refresh calls post to refreshHandler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{   super.onCreate(savedInstanceState);

		storeContext = this;
		justCreated = true;

		// Load the layout

		self = this;
		setContentView(R.layout.gallery_layout);

		InitializeUI();

		refreshHandler = new Handler();
        scrollerHandler = new Handler();
	}

	/**
	 * Matches the SKU without regard to case, for example "ABC" against a product id "abc". The
	 * first matching edition gets the new purchased flag. Every matching gallery image hides its
	 * buy button and starts a download when purchased, or shows the button when revoked. Nothing
	 * happens while publicationList is null.
	 */
	public void setPurchased(String sku, boolean purchased) {
		if (publicationList != null) {
			Helper.oppLog(Log.INFO, "oppInAppNotify", "setPurchased: sku = " + sku + (purchased ? " purchased = YES" : " purchased = NO"));
			for (GPEdition ed : publicationList) {
				if (ed != null) {
					// The loop stops at the first matching edition, while the gallery loop below
					// checks every image.
					if (ed.getProductID().toLowerCase(Locale.UK).equals(sku.toLowerCase())) {
						Helper.oppLog(Log.INFO, "oppInAppNotify", "setPurchased: matched = " + ed.getProductID() + ", Issue = " + ed.getName());
						ed.purchased = purchased;
						break;
					}
				}

			}

			for (GalleryImage gallery: VerticalSnappingScrollView.GalleryImages) {
				if (gallery != null && gallery.content != null && gallery.content.productID != null) {
					if (gallery.content.productID.toLowerCase(Locale.UK).equals(sku.toLowerCase())) {
						Helper.oppLog(Log.INFO, "oppInAppNotify", "setPurchased: gallery = " + gallery.content.productID + ", Issue = " + gallery.content.getIssueName());
						if (purchased) {
							gallery.hideBuy();
							IssueDownloadPressed(gallery.content);
						} else {
							gallery.showBuy();
						}
					}
				}
			}
		}
	}

    /**
     * Recomputes each edition's purchased flag through ownItem, then sets each gallery image's buy
     * button from its edition's flag.
     */
    public void updatePurchased() {
        if (publicationList != null) {
            for (GPEdition ed : publicationList) {
                if (ed != null) {
                    ed.purchased = ownItem(ed);
                }
            }
            for (GalleryImage gallery : VerticalSnappingScrollView.GalleryImages) {
                if (gallery != null && gallery.content != null && gallery.content.productID != null && gallery.content.ed != null) {
                    if (gallery.content.ed.purchased) {
                        gallery.hideBuy();
                    } else {
                        gallery.showBuy();
                    }
                }
            }
        }
    }

    /**
     * Each gallery image with an edition refreshes its own price; nothing runs without a purchase
     * module or before publicationList is built.
     */
    public void updatePrices()
	{
		if (BaseGPApplication.purchaseModule != null) {
			if (publicationList != null) {
				for (GalleryImage gallery : VerticalSnappingScrollView.GalleryImages) {
					if (gallery != null && gallery.content != null && gallery.content.productID != null && gallery.content.ed != null) {
						gallery.updatePrice();
					}
				}
			}
		}
	}


	/**
	 * Runs on create and on every configuration change: it reloads the layout and hides the
	 * spinner.
	 */
	public void InitializeUI()
	{
        resetContentView();
        hideSpinner();
	}

	/**
	 * Does nothing when the layout has no mainbackground view.
	 */
	protected void SetBackGroundColour()
	{	mainback = (LinearLayout) BaseStoreViewController.this.findViewById(R.id.mainbackground);
    	if(mainback != null)
    	{	mainback.setBackgroundColor(BaseGPApplication.GALLERY_BACKGROUND_COLOUR);
    	}
	}


	/**
	 * Loading the layout replaces every view, so the scroller and banner views must be looked up
	 * again afterwards; setScroller and InitBanner do that after the next draw. registerExtraUI
	 * runs right after the load so subclasses can bind their own views.
	 */
	public void resetContentView() {
		setContentView(R.layout.gallery_layout);
		registerExtraUI();
		SetBackGroundColour();

        if(BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_PORTRAIT && showportbanner)
        {   showBannerInScroller();
        }
        else if(BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE && showlandbanner)
        {   showBannerInScroller();
        }
	}

	public void registerExtraUI() {

	}

	public void processLogin() {
		Helper.oppLog(Log.DEBUG, "processLogin", "Stub implementation clicked");
	}
	
	/**
	 * Any exception while finding the spinner is logged and swallowed; hideSpinner has no such
	 * guard.
	 */
	public void showSpinner() {
		try {
			ProgressBar busySpinner = (ProgressBar) findViewById(R.id.busyspinner);
			if (busySpinner != null)
			{
				busySpinner.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e) {
			Helper.oppLog(Log.ERROR, "showSpinner", e.getMessage());
		}
	}

	public void hideSpinner() {
		ProgressBar busySpinner = (ProgressBar) findViewById(R.id.busyspinner);
		if (busySpinner != null)
		{
			busySpinner.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The activity handles its own configuration changes by rebuilding the layout for the new
	 * orientation and stopping banner animation first. While a page is opening, only the layout is
	 * rebuilt.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{	// Just redraw store
        BannerView.stopAnimating();
		InitializeUI();
		if (openingPage) {
			// do nothing
			super.onConfigurationChanged(newConfig);
		} else {
			processHeaderWdgetsOnConfigChange();
			refreshOnConfigChange();
			super.onConfigurationChanged(newConfig);
		}

	}

	protected void processHeaderWdgetsOnConfigChange() {
		// stub implementation
	}

	/**
	 * The new front only redraws. The legacy front also fetches from the server once, on the first
	 * change after the orientation was locked, and only redraws after that.
	 */
	protected void refreshOnConfigChange() {
		if (BaseGPApplication.STORE_FRONT_TYPE == BaseGPApplication.STORE_FRONT_NEW) {
			refresh(true, false);
		} else {
			if (justLockedRotation) {
				justLockedRotation = false;
				refresh(true,true);
			} else {
				refresh(true,false);
			}
		}
	}

	/**
	 * With drawStoreFirst the layout is reset at once, and the work runs 500 ms later. For
	 * example, refresh(true,true) followed 100 ms later by refresh(true,false) gives one run about
	 * 600 ms after the first call, with fetching off.
	 */
	public void refresh(final boolean drawStoreFirst, boolean fetchFromServer) {
		// Set up scroller for all recent issues

		Helper.oppLog(android.util.Log.DEBUG, "plug", "drawStoreFirst:start");

		if (drawStoreFirst) {
			resetContentView();
		}
        // The runnable is one shared instance, so its fields are overwritten and the earlier
        // pending post is dropped.
        refreshHandler.removeCallbacks(mRefreshRunnable);
        mRefreshRunnable.mDrawStoreFirst = drawStoreFirst;
        mRefreshRunnable.mFetchFromServer = fetchFromServer;
        refreshHandler.postDelayed(mRefreshRunnable, 500);
	}



	public void StoreRefreshComplete() {


	}
	public void BeforeDrawWindow() {

	}
	/**
	 * Runs on the UI thread after the cover list is built. Under the library lock it finds the
	 * scroller, wires banners and listeners, and schedules the cover refresh. The draw flag is
	 * cleared even with no library so later draws are not blocked, and the server fetch starts
	 * only after that.
	 */
	public void AfterDrawWindow(boolean mRefreshFromServerAfterDraw) {


		hideSpinner();
		if (BaseGPApplication.getLibrary() != null) {
			synchronized (BaseGPApplication.getLibrary()) {


				setScroller();
				Helper.oppLog(Log.DEBUG, "refreshCovers", "refreshCovers called from AfterDrawWindow");
				updateScroller();
                DrawWindowThreadExecuting = false;
			}
		}
        DrawWindowThreadExecuting = false;
		if (mRefreshFromServerAfterDraw) {
			refreshFromServer();
		}

	}

	/**
	 * The flag is checked and set on the UI thread, so a call made while a draw runs is dropped,
	 * not queued. From Honeycomb on the task runs on the thread pool instead of waiting behind
	 * other AsyncTasks on the serial executor.
	 */
	protected void drawWindow(Boolean refreshFromServerAfterDraw) {
		if (!DrawWindowThreadExecuting) {
			DrawWindowThreadExecuting = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			    new DrawWindowThreadTask(refreshFromServerAfterDraw).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new DrawWindowThreadTask(refreshFromServerAfterDraw).execute();
			}
		}
	}

	/**
	 * Cancels a fetch still marked as running before starting a new one. A cancelled AsyncTask
	 * does not run onPostExecute, so its redraw and StoreRefreshComplete are skipped.
	 */
	protected void refreshFromServer() {
		if (StoreThreadExecuting) {
			if (basestorerefreshtask != null) {
				basestorerefreshtask.cancel(true);
			}
			StoreThreadExecuting = false;
		}
		StoreThreadExecuting = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			basestorerefreshtask = (StoreRefreshTask) new StoreRefreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			basestorerefreshtask = (StoreRefreshTask) new StoreRefreshTask().execute();
		}
	}


    /*
    ################################################################################################################
    SETTING SCROLLER
     ################################################################################################################
     */
	BaseStoreViewController.StoreRefreshTask basestorerefreshtask = null;

	/**
	 * Posted on scrollerHandler; it goes through the static self, so it acts on the most recently
	 * created instance.
	 */
	protected Runnable refeshRunnable = new Runnable() {
		public void run () {
			BaseStoreViewController.self.refreshVisibleCovers();
		}
	};

	/**
	 * Loads application data if no library exists yet, then, when connected and pubID is above
	 * zero, loads the publications under the library lock. Afterwards it redraws only if the
	 * library reports a change, and it passes false so the redraw does not start another fetch.
	 */
	private class StoreRefreshTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Sets Web360View.FORCE_STOP_ANIMATION before fetching.
			Web360View.FORCE_STOP_ANIMATION = true;
			StoreThreadExecuting = true;
			showSpinner();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... coppies) {

			if (BaseGPApplication.getLibrary() == null) {
				BaseGPApplication.getInstance().loadApplicationData();
			}

			// When offline nothing is loaded, but onPostExecute still hides the spinner and
			// redraws if the library's change flag is already set.
			if (Connectivity.isConnected(BaseGPApplication.getAppContext())) {
				GPLibrary library  = BaseGPApplication.getLibrary();
				if (library != null && BaseGPApplication.pubID > 0) {
					synchronized(library) {
						library.loadPubs(BaseGPApplication.pubID);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideSpinner();
			GPLibrary library = BaseGPApplication.getLibrary();
			if (library != null) {
				if (library.changedLibrary) {
					drawWindow(false);
				}
			}
			StoreThreadExecuting = false;
			StoreRefreshComplete();
		}
	}

	/**
	 * Both modes use the same view id; only the cast differs with the large-image horizontal
	 * setting.
	 */
	public void setScroller() {

		if (BaseGPApplication.IS_HORIZONTAL_SCROLLING_STORE_LARGE_IMAGES) {
			scroller = (HorizontalSnappingScrollView) findViewById(R.id.imageScroller);
		} else {
			scroller = (VerticalSnappingScrollView) findViewById(R.id.imageScroller);
		}
		afterSetScroller();
	}

	/**
	 * InitBanner runs on every draw because resetContentView may have replaced the banner views.
	 * First and last flags are set by position: with three entries, entry 0 gets isFirst and entry
	 * 2 gets isLast; a single entry gets only isFirst.
	 */
	protected void afterSetScroller() {
		InitBanner();
		// Add covers to scroller

		// Mark First and last SimpleIssues
		if (frontCoverList.size() > 0) {
			frontCoverList.get(0).isFirst = true;
			if (frontCoverList.size() > 1) {
				frontCoverList.get(frontCoverList.size() - 1).isLast = true;
			}
		}

		scroller.setFeatureItems(frontCoverList);
		if(BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_PORTRAIT && showportbanner)
        {   showBannerInScroller();
        }
        else if(BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE && showlandbanner)
        {   showBannerInScroller();
        }

		// Set appropriate listeners for interactive content
		scroller.setScrollViewListener(this);
		// Entries without an edition are placeholders: "scrapbookcover" opens the scrapbook
		// through BaseMainMenu.context, and any other, such as the "subscribebutton" entry from
		// BuildFrontCoverList, opens the subscription screen. An entry with an edition opens only
		// when its download has completed; other states do nothing here.
		scroller.setGetSelectedIssueListener(new IssueSelected() {
			@Override
			public void IssueSelected(SimpleIssue issue)
			{
				if (issue.ed == null)
				{
					if (issue.productID.equalsIgnoreCase("scrapbookcover")) {
						 BaseMainMenu.context.showScrapbook();
					} else {
						IssueSubscribePressed(issue);
					}
				} else {
					// issue already downloaded
					if (issue.ed.downloadState == GPEdition.DOWNLOAD_STATE_COMPLETED) {
						selectedIssue = getIssue(issue.getIssueName());
						startIssueView(issue);
					}

				}
			}
		});

		scroller.setGetSelectedIssueViewListener(new IssueViewSelected() {

			@Override
			public void IssueViewSelected(SimpleIssue issue) {
				IssueViewPressed(issue);
			}

		});
		

		
		scroller.setGetSelectedIssuePauseListener(new IssuePauseSelected() {

			@Override
			public void IssuePauseSelected(SimpleIssue issue) {
				IssuePausePressed(issue);
			}

		});
		
		scroller.setGetSelectedIssueDeleteListener(new IssueDeleteSelected() {

			@Override
			public void IssueDeleteSelected(SimpleIssue issue) {
				IssueDeletePressed(issue);
			}

		});
		
		scroller.setGetSelectedIssueDownloadListener(new IssueDownloadSelected() {

			@Override
			public void IssueDownloadSelected(SimpleIssue issue) {
				IssueDownloadPressed(issue);
			}

		});
		
		scroller.setGetSelectedIssueBuyListener(new IssueBuySelected() {

			@Override
			public void IssueBuySelected(SimpleIssue issue) {
				IssueBuyPressed(issue);
			}

		});
		
		scroller.setGetSelectedIssueSubscribeListener(new IssueSubscribeSelected() {

			@Override
			public void IssueSubscribeSelected(SimpleIssue issue) {
				IssueSubscribePressed(issue);
			}

		});

	}

	/**
	 * Clears every side's padding, not just the top, on whichever scroller type is configured.
	 */
	private void RemoveTopMarginFromScroller()
	{
		if (BaseGPApplication.IS_HORIZONTAL_SCROLLING_STORE_LARGE_IMAGES) {
			HorizontalSnappingScrollView s = (HorizontalSnappingScrollView) findViewById(R.id.imageScroller);
			s.setPadding(0, 0, 0, 0);
		} else {
			VerticalSnappingScrollView s = (VerticalSnappingScrollView) findViewById(R.id.imageScroller);
			s.setPadding(0, 0, 0, 0);
		}

	}

	/**
	 * Acts only when a scroller has been found and the banner place is "topScroller"; other places
	 * are handled by showBanner.
	 */
	private void showBannerInScroller()
	{   if(scroller != null)
		{   if(place != null && place.equalsIgnoreCase("topScroller"))
			{	scroller.setBanner();
				RemoveTopMarginFromScroller();
			}
		}
    }

	/**
	 * selectedIssue is found by name ignoring case, while the product id comes from getProductID's
	 * exact name match. The purchase is requested only when a purchase module exists and reports
	 * that purchases can be made.
	 */
	protected void IssueBuyPressed(SimpleIssue issue)
	{
		if(issue != null)
		{
			selectedIssue = getIssue(issue.getIssueName());
			if(BaseGPApplication.purchaseModule != null && BaseGPApplication.purchaseModule.canMakePurchases()) {
				BaseGPApplication.purchaseModule.purchaseItem(getProductID(issue));
			}
		}
	}

	/**
	 * checkIsConnected shows its own alert when offline. If the reader cannot display the
	 * edition's data version, nothing happens and no message is shown.
	 */
	protected void IssueDownloadPressed(SimpleIssue issue)
	{	if((issue != null) && checkIsConnected())
		{
			selectedIssue = issue.ed;

			if(BaseGPApplication.checkIssueDataCanBeDisplayedByReader(selectedIssue.supportedReaderVersion))
			{ 	downloadIssue(issue);
			}
		}
	}

	/**
	 * Passes isUpdate false; the update path goes through showUpdateIssueDialog instead.
	 */
	protected void downloadIssue(SimpleIssue issue)
	{	startIssueDownload(issue, false);

	}

	protected void IssueImagePressed(SimpleIssue issue)
	{	if(issue != null)
		{
			selectedIssue = issue.ed;
		 	startIssueSelected(issue);
		}
	}

	protected void IssueViewPressed(SimpleIssue issue)
	{	if(issue != null)
		{
			selectedIssue = issue.ed;
		 	startIssueView(issue);
		}
	}


	protected void IssueDeletePressed(SimpleIssue issue)
	{	if(issue != null)
		{
			showDeleteDialog(issue);
		}
	}

	protected void IssuePausePressed(SimpleIssue issue)
	{	if(issue != null)
		{
			issue.pauseIssue();
		}
	}


	/**
	 * The issue is only checked for null; the purchase module shows its general subscription
	 * screen, not one tied to this issue.
	 */
	protected void IssueSubscribePressed(SimpleIssue issue)
	{	if(issue != null)
		{	if (BaseGPApplication.purchaseModule != null) {
				BaseGPApplication.purchaseModule.displaySubsUI(this);
			}
		}
	}


	/**
	 * Yes runs the onBeforeIssueDelete hook and then deletes the issue; No only closes the dialog.
	 * The name in the message goes through GeneralHelper.cleanName.
	 */
	public void showDeleteDialog(final SimpleIssue issue)
	{
		selectedIssue = getIssue(issue.getIssueName());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Delete Issue. Are you sure you want to delete " + GeneralHelper.cleanName(selectedIssue.getName()) + "?")
		.setCancelable(true)
		.setPositiveButton("Yes",
			new DialogInterface.OnClickListener()
			{
			public void onClick(DialogInterface dialog, int id)
			{
				onBeforeIssueDelete(issue);
				startIssueDelete(issue);
				dialog.cancel();
			}
			})
			.setNegativeButton("No",
				new DialogInterface.OnClickListener()
				{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	protected void onBeforeIssueDelete(SimpleIssue issue)
	{
		// Stub Implementation
	}

	/**
	 * super is not called, so Back never closes the store directly. Yes clears
	 * BaseMainMenu.SPLASH_SHOWN and finishes; No only closes the dialog.
	 */
	@Override
	public void onBackPressed()
	{
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.are_you_sure);
		
		Button yesbtn = (Button) dialog.findViewById(R.id.orangeyes);

		yesbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				BaseMainMenu.SPLASH_SHOWN = false;
				finish();
			}
		});
		Button nobtn = (Button) dialog.findViewById(R.id.orangeno);
		nobtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	
	/*
	################################################################################################################
	UTILITY METHODS
	 ################################################################################################################
	 */
	
	protected boolean checkIsConnected()
	{
		// Counts as connected when either the Wi-Fi or the mobile network reports connected; any
		// other network type counts as not connected, and then an alert is shown.
		boolean ret = true;
		
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo m3G = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
		if((mWifi == null || !mWifi.isConnected()) && (m3G == null || !m3G.isConnected())) {
			ret = false;
			AlertHelper.showAlert(this, "You need to connect to a network to download content");
		}
		
		return ret;
	}
	
	/**
	 * Matches names exactly, with case; returns an empty string when publicationList is null or no
	 * edition matches.
	 */
	public static String getProductID(SimpleIssue s)
	{	String ret = "";


		if(publicationList != null)
		{	for(GPEdition ed : publicationList)
			{	if(ed.getName().equals(s.getIssueName()))
				{	ret = ed.getProductID();
					break;
				}
			}
		}

		return ret;
	}
	
	/**
	 * Returns the first edition whose name matches ignoring case, or null when the issue or
	 * publicationList is null or nothing matches.
	 */
	public static GPEdition getIssue(SimpleIssue issue)
	{	GPEdition ret = null;

		if(issue != null)
		{	if(publicationList != null)
			{	for(GPEdition ed : publicationList)
				{	if(issue.getIssueName().equalsIgnoreCase(ed.getName()))
					{	ret = ed;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Same lookup as the SimpleIssue overload, by a name string.
	 */
	public static GPEdition getIssue(String issuename)
	{	GPEdition ret = null;

		if(issuename != null)
		{	if(publicationList != null)
			{	for(GPEdition ed : publicationList)
				{	if(issuename.equalsIgnoreCase(ed.getName()))
					{	ret = ed;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Marks every entry; BuildFrontCoverList clears the flag on each entry it reuses.
	 */
	protected void setDeleteFlags(ArrayList<SimpleIssue> list) {
		for (SimpleIssue i :list) {
			i.deleteFlag = true;
		}
	}

	/**
	 * Walks backwards so a removal never shifts an entry not yet visited. For [A marked, B kept, C
	 * marked], i=2 removes C, i=1 keeps B and i=0 removes A, leaving [B].
	 */
	protected void  clearSimpleIssuesThatAreSetToDelete(ArrayList<SimpleIssue> list) {
		for (int i = list.size() - 1; i > -1; i--) {
			if (list.get(i).deleteFlag) {
				list.remove(i);
			}
		}
	}

	/**
	 * Only lists larger than MAX_ISSUES_REFRESH_TRIGGER refresh on scroll; smaller lists are fully
	 * refreshed after each draw.
	 */
	@Override
	public void onScrollChanged(SnappingScrollView scrollView, int x, int y, int oldx, int oldy) {
		Helper.oppLog(android.util.Log.DEBUG, "onscrollchanged", "onscrollchanged");
		if (frontCoverList.size() > BaseGPApplication.MAX_ISSUES_REFRESH_TRIGGER) {
			updateScroller();
		}
	}

	/**
	 * Each call pushes the pending refresh back by 500 ms, so continuous scrolling triggers one
	 * refresh after it stops.
	 */
	protected void updateScroller() {
		if (refeshRunnable != null) {
			scrollerHandler.removeCallbacks(refeshRunnable);
			scrollerHandler.postDelayed(refeshRunnable, 500);
		}
	}

	// Builds the list of covers for the scrollview.
	public void BuildFrontCoverList() {
		// This is the same list object, not a copy, so flags set through it apply to
		// frontCoverList.
		ArrayList<SimpleIssue> mToBeDeleted = frontCoverList;
		// setup all to be deleted
		setDeleteFlags(mToBeDeleted);

		// Prices are wanted only when a purchase module exists and not all content is free.
		// Product ids with no cached price are collected and requested in one batch at the end.
		boolean wantPrices = (BaseGPApplication.purchaseModule != null);
		if (wantPrices) {
			wantPrices = !BaseGPApplication.purchaseModule.isAllContentFree();
		}
		ArrayList<String> skus =  null;
		if (wantPrices) {
			skus = new ArrayList<String>();
		}


		if (BaseGPApplication.library != null) {
			ArrayList<GPPublication> mypubs = BaseGPApplication.library.getPubList();
			if (mypubs == null || mypubs.size() == 0) {
				return;
			}
			// Only the first publication's issues are shown.
			publicationList = mypubs.get(0).getIssueList();
			if (publicationList == null) {
				return;
			}

			int index = 0;

			// On the legacy front, slot 0 is reserved for a subscribe or scrapbook placeholder. It
			// is created when the list is empty, or else the entry already in slot 0 is kept, and
			// real editions start at index 1.
			if (BaseGPApplication.STORE_FRONT_TYPE == BaseGPApplication.STORE_FRONT_LEGACY) {
				if (BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY) {

					if (frontCoverList.size() == 0) {
						SimpleIssue s = new SimpleIssue(BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY_TITLE, "subscribebutton");
						frontCoverList.add(s);
						// Initialise scroller index
						s.index = -1;

					} else {
						SimpleIssue s = frontCoverList.get(0);
						s.deleteFlag = false;
					}

					index++;

				} else if (BaseGPApplication.SHOW_SCRAPBOOK_LINK_IN_GALLERY) {
					if (frontCoverList.size() == 0) {
						SimpleIssue s = new SimpleIssue(BaseGPApplication.SHOW_SCRAPBBOK_IN_GALLERY_TITLE, "scrapbookcover");
						frontCoverList.add(s);
						// Initialise scroller index
						s.index = -1;

					} else {
						SimpleIssue s = frontCoverList.get(0);
						s.deleteFlag = false;
					}

					index++;

				}
			}
			int issuecount = 0;
			for (GPEdition ed : publicationList) {
				if (ed != null) {

					// Subclasses can override CanShowIssue to filter the issues shown
					if (!CanShowIssue(ed, issuecount)) {
						issuecount++;
						continue;
					}

					issuecount++;
					SimpleIssue s = null;
					// Entries are reused by slot. If the last build had 5 entries and now 3
					// editions are shown, entries 0 to 2 are renamed and refilled, and entries 3
					// and 4 stay marked and are removed.
					if (index >= frontCoverList.size()) {
						s = new SimpleIssue(ed.getName(), ed.getProductID());
						frontCoverList.add(s);
					} else {

						s = frontCoverList.get(index);
						s.setIssueName(ed.getName());
					}


					// The cover file is "frontP.jpg" unless the edition supports landscape but not
					// portrait, in which case it is "frontL.jpg".
					String filename = "frontP.jpg";
					Boolean wantL = ed.supportsOrientation(true);
					Boolean wantP = ed.supportsOrientation(false);
					if (!wantP && wantL) {
						filename = "frontL.jpg";
					}

					// The fake id uses the slot index before it is incremented: the first edition
					// gets "fake1" after a placeholder and "fake0" without one.
					if (BaseGPApplication.purchaseModule != null && BaseGPApplication.FAKEIDS_ENABLED) {
						// fill in fake product ids
						ed.productID = "fake" + index;
					}

					s.ed = ed;
					s.productID = ed.getProductID();
					s.setFilename(filename);
					s.issuefolder = ed.getIssueFolder();
					s.deleteFlag = false;

					if (BaseGPApplication.STORE_FRONT_TYPE == BaseGPApplication.STORE_FRONT_LEGACY) {
						// With the fake subscription placeholder, edition indexes are shifted down
						// by one so the first edition gets 0 and the placeholder keeps -1. With
						// the scrapbook placeholder there is no shift, so the first edition gets
						// 1.
						s.index = (BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY ? index - 1 : index);
					} else {
						s.index = index;
					}

					// check if the item is already owned

					boolean isFree = ownItem(ed);

		        	// Only a true result is written here, so an edition already marked purchased
		        	// stays so; setPurchased and updatePurchased are the paths that can set it to
		        	// false.
		        	if (isFree == true)
					{
						ed.purchased = isFree;
					}

					index++;

					if (wantPrices) {
						if (ed != null) {
							// Empty ids and "free" in any case are never sent for pricing.
							if (ed.productID != null && ed.productID.length() > 0 && !ed.productID.equalsIgnoreCase("free")) {
								String currentPrice = BaseGPApplication.purchaseModule.getItemPrice(ed.productID);
								if (currentPrice == null || currentPrice.length() == 0) {
									skus.add(ed.productID);
								}
							}
						}
					}
				}
			}
		}
		// delete any not found.
		clearSimpleIssuesThatAreSetToDelete(mToBeDeleted);

		if (wantPrices) {
			if (skus != null && skus.size() > 0) {
				BaseGPApplication.purchaseModule.requestPrices(skus);
			}
		}
	}

	/**
	 * Returns true when the product id is null, empty or "FREE" in any case, when there is no
	 * purchase module, when all content is free, or when the module reports the item purchased by
	 * id and date or by edition. Despite the local name, true means free or owned.
	 */
	public boolean ownItem(GPEdition ed)
	{	boolean isFree = false;
		if ((ed.productID != null) && (ed.productID.length() != 0) && (!ed.productID.equalsIgnoreCase("FREE"))) {
			// check if the item is already owned
			if(BaseGPApplication.purchaseModule == null) {
				isFree = true;
			} else if (BaseGPApplication.purchaseModule.isAllContentFree()) {
				isFree = true;
			} else if (BaseGPApplication.purchaseModule.isItemPurchased(ed.productID, ed.date)) {
				isFree = true;
			} else if (BaseGPApplication.purchaseModule.isItemPurchased(ed)) {
				isFree = true;
			}
		} else {
			isFree = true;
		}
		return isFree;
	}

		/**
		 * Runs on the UI thread through scrollerHandler. Each entry refreshes its cover, passing
		 * false when the list is larger than MAX_ISSUES_REFRESH_TRIGGER and true otherwise. An
		 * exception is logged and still lets the guard flag be cleared.
		 */
		public void refreshVisibleCovers() {
			Helper.oppLog(android.util.Log.DEBUG, "refreshCovers", "refreshCovers2 called in BaseStoreViewController");

		    if (refreshingCovers) {
		    	   // abandon so that we don't get 2 threads quarrelling
		    	Helper.oppLog(android.util.Log.DEBUG, "refreshCovers", "refreshCovers2 cancelled as already refreshing");
				return;

		    } else {
			    refreshingCovers = true;

			    try {
					synchronized (frontCoverList) {
						for (SimpleIssue i: frontCoverList) {
							if (frontCoverList.size() > BaseGPApplication.MAX_ISSUES_REFRESH_TRIGGER) {
								i.refreshCover(false);
							} else {
								i.refreshCover(true);
							}
						}
					}
				} catch (Exception e) {
					Helper.oppLog(Log.ERROR, "BaseSoreViewController:refreshVisibleCovers", e.getMessage());
				}

				refreshingCovers = false;
			}
		}


	public void startIssueSelected(SimpleIssue issue)
	{
			showIssue(issue);
	}


	public void startIssueDelete(SimpleIssue issue)
	{
		issue.deleteIssue();
	}

	/**
	 * ConnectivityHelper decides whether any download is possible. When only mobile data is
	 * available the user must confirm first, and Yes starts the download with the same isUpdate
	 * value.
	 */
	public void startIssueDownload(final SimpleIssue issue, final boolean isUpdate)
	{	
        if (ConnectivityHelper.checkCanDownload()) {
            
            if (ConnectivityHelper.ifJustOn3g()) {
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setMessage("No Wi-Fi network detected, Would you like to use your mobile carrier data to download this issue?")
				    .setCancelable(true)
				    .setPositiveButton("Yes",
					    new DialogInterface.OnClickListener()
					    {
					    public void onClick(DialogInterface dialog, int id)
					    {
						    issue.startDownload(isUpdate);
						    dialog.cancel();
					    }
					    })
					    .setNegativeButton("No",
						    new DialogInterface.OnClickListener()
						    {
						    public void onClick(DialogInterface dialog, int id)
						    {
							    dialog.cancel();
						    }
						    });
			    AlertDialog alert = builder.create();
			    alert.show();
            } else {
            	issue.startDownload(isUpdate);
            }
		} else {
            AlertHelper.showAlert(this, "You need to connect to a network to download content");
        }
	}

	public void IssueDownloaded(GPEdition edition)
	{
		// stub method
	}

	public static void startIssueBuy(SimpleIssue issue)
	{
		// stub method
	}



	public void startIssueView(SimpleIssue issue) {
			// Navigate to the page view immediately
		GPEdition theIssue = getIssue(issue.getIssueName());
		theIssue.setHasBeenRead();

		showIssue(issue);
	}


	public void startIssueSubscribe(SimpleIssue issue)
	{
		// stub method
	}

	/**
	 * Empties the shared list under its lock and gives the empty list to the scroller, so the
	 * store shows no covers while a page opens; the next draw rebuilds them.
	 */
	public void clearCovers()
	{	synchronized (frontCoverList) {
			frontCoverList.clear();
		}
		scroller.setFeatureItems(frontCoverList);
	}

	/**
	 * An edition flagged as changed asks whether to update first; otherwise the page opens at
	 * once.
	 */
	public void showIssue(SimpleIssue issue)
	{
		GPEdition theIssue = getIssue(issue.getIssueName());
		theIssue.setHasBeenRead();

		if ((theIssue != null) && theIssue.hasChanged)
		{
			showUpdateIssueDialog(issue);
		} else {
			showPage(issue);
		}
	}

	/**
	 * Loads the issue in the background on the thread pool and then opens the page viewer.
	 */
	protected void showPage(SimpleIssue issue) {
		ShowPageTask task = new ShowPageTask();
		task.issue = issue;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}						
	}

	/**
	 * Yes downloads the update with isUpdate true and does not open the issue; No opens the
	 * current copy.
	 */
	public void showUpdateIssueDialog(final SimpleIssue issue)
	{
		selectedIssue = getIssue(issue.getIssueName());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Some changes are available for this edition, would you like to update?")
		.setTitle("New issue updates")
		.setCancelable(true)
		.setPositiveButton("Yes",
			new DialogInterface.OnClickListener()
			{
			public void onClick(DialogInterface dialog, int id)
			{
				startIssueDownload(issue, true);
				dialog.cancel();
			}
			})
			.setNegativeButton("No",
				new DialogInterface.OnClickListener()
				{
				public void onClick(DialogInterface dialog, int id)
				{
					showPage(issue);
					dialog.cancel();
				}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}


	/**
	 * onPreExecute sets openingPage, clears the covers and stops banners. The issue is loaded into
	 * the reader manager off the UI thread, and the page activity starts only after loading
	 * finishes.
	 */
	public class ShowPageTask extends AsyncTask<Void, Void, Void>
	{public SimpleIssue issue = null;

		@Override
		protected void onPreExecute() {
			openingPage = true;
			clearCovers();
            BannerView.stopAnimating();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... urls) {
			BaseGPApplication.getReaderManager().loadIssue(getIssue(issue.getIssueName()));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			StartPageView();
			super.onPostExecute(result);
		}


	}

	/**
	 * Launching the page viewer paused the store, so didPause is set when this runs before
	 * onResume. On RESULT_OK the store refreshes here and clears didPause so onResume does not
	 * refresh again; on any other result, onResume's didPause branch does the refresh.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		openingPage = false;
		if (resultCode == Activity.RESULT_OK)
		{
			refresh(true,true);
			didPause = false;
		}
	}

	/**
	 * Returns Constants.YES for every edition; subclasses override it to filter, getting the
	 * edition's position among non-null editions.
	 */
	public boolean CanShowIssue(GPEdition issue, int index) {
		return Constants.YES;
	}


	// things related to banner
	public void AddBannerTop() {
        UnderBanner.setVisibility(View.VISIBLE);
        setActivebanner(UnderBanner);
    }

    /**
     * Raises the scroller's bottom margin to the banner artwork's height at full screen width,
     * using libraryp in portrait and libraryl otherwise. For example, an image 640 wide and 100
     * high gives a ratio of 0.15625, so on a 1080-pixel-wide screen the margin becomes 168.
     */
    public void AddBannerBottom() {
        BannerBottom.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) BannerBottom.getLayoutParams();
        params.topMargin = 0;
        setActivebanner(BannerBottom);
        //increase bottom margin of scroller.
        View s = (View)scroller;
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) s.getLayoutParams();

        Drawable pic = getResources().getDrawable(R.drawable.libraryp);

        if(BaseGPApplication.getRealOrientation() != Configuration.ORIENTATION_PORTRAIT)
        {   pic = getResources().getDrawable(R.drawable.libraryl);
        }

        double ratio = pic.getIntrinsicHeight() / (double)pic.getIntrinsicWidth();

        p.bottomMargin = (int)(BaseGPApplication.getScreenWidth() * ratio);
    }

    /**
     * The banner replaces the top bar, so the top bar is hidden; HideAllBanners shows it again.
     */
    public void AddBannerInBanner() {
        OverBanner.setVisibility(View.VISIBLE);
        setActivebanner(OverBanner);
        ShowHideTopBar(false);
    }

    public void ShowHideTopBar(boolean show) {
        ImageView topbar = (ImageView) findViewById(R.id.topBar);
        if (topbar != null) {
            topbar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * The place is matched ignoring case; "topScroller" and unknown places show nothing here.
     */
    public void showBanner() {
        if(place.equalsIgnoreCase("overBanner"))
        {   AddBannerInBanner();
        }
        else if(place.equalsIgnoreCase("underBanner"))
        {   AddBannerTop();
        }
        else if(place.equalsIgnoreCase("bottomPage"))
        {   AddBannerBottom();
        }
    }

    /**
     * Each view is checked for null because findBanners may not have found it; the top bar is
     * shown again.
     */
    public void HideAllBanners() {
        if (UnderBanner != null) {
            UnderBanner.setVisibility(View.GONE);
        }
        if (BannerBottom != null) {
            BannerBottom.setVisibility(View.GONE);
        }
        if (OverBanner != null) {
            OverBanner.setVisibility(View.GONE);
        }
        ShowHideTopBar(true);
    }

    /**
     * NoSuchFieldError is what a missing resource id raises at run time. Whether or not the
     * lookups succeed, all found banners start hidden.
     */
    public void findBanners() {
        try {
            OverBanner = (BannerView) findViewById(R.id.overbanner);
            UnderBanner = (BannerView) findViewById(R.id.bannertop);
            BannerBottom = (BannerView) findViewById(R.id.bannerbot);
        } catch (NoSuchFieldError e)
        {   Helper.oppLog(Log.ERROR, "Build12SanityCheck", "The banner placements are not in the xml layouts");

            e.printStackTrace();
        }

        HideAllBanners();
    }

    /**
     * Returns false when banners are disabled or no settings are stored. The new store front
     * always uses "overBanner" whatever the settings say. A true result tells InitBanner to go on
     * with attachments.
     */
    public boolean processBannerJSON() {
        if (BaseGPApplication.ALLOW_BANNERS) {
            String json = BannerHelper.LoadBannerSettings();
            if (json != null && json.length() > 0) {

                JSONObject jsonObj = JSONUtils.getJSONObject(json);
                place = JSONUtils.getJSONString(jsonObj, "place");

                typeAnimation = JSONUtils.getJSONString(jsonObj, "typeAnimation");

                duration = JSONUtils.getJSONDouble(jsonObj, "duration");

                if (BaseGPApplication.STORE_FRONT_TYPE == BaseGPApplication.STORE_FRONT_NEW) {
                    place = "overBanner";

                }

                BannerHelper.buildbannerArrays(jsonObj, portBannerData, "portraitBanners");
                BannerHelper.buildbannerArrays(jsonObj, landBannerData, "landscapeBanners");
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the first publication's attachments to fill the banner urls, then sets the show flags
     * from the result.
     */
    public void InitialiseBannerAttachments()
	{	if(BaseGPApplication.library.getPubList() != null && BaseGPApplication.library.getPubList().size() > 0)
		{	ArrayList<GPAttachment> attachments = BaseGPApplication.library.getPubList().get(0).attachmentsList;
	        initialiseAttachements(attachments);

			showportbanner = ContainsAttachments(portBannerData);
            showlandbanner = ContainsAttachments(landBannerData);
		}
	}


	/**
	 * Missing banner views are only logged; showBanner still runs when the flag for the current
	 * orientation is set.
	 */
	public void ShowBannerInCorrectOrientation()
	{
		if (OverBanner == null ||
			UnderBanner == null ||
			BannerBottom == null)
		{
			Helper.oppLog(android.util.Log.DEBUG, "banner", "Please chack the banner has been added to the xml for the gallery layout view");
		}

		if(BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_PORTRAIT && showportbanner)
	    {	showBanner();
	    }
		else if(BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE && showlandbanner)
        {   showBanner();
        }
	}

	/**
	 * Order matters: the views are found and hidden first, then the settings create the banner
	 * entries, and only then can attachments fill their urls before a banner is shown.
	 */
	public void InitBanner()
	{	findBanners();
		Boolean result = processBannerJSON();

		if(result == true)
        {   InitialiseBannerAttachments();
			ShowBannerInCorrectOrientation();
        }
	}

	/**
	 * True as soon as any entry has a non-empty url; false for a null or empty list.
	 */
	public boolean ContainsAttachments(ArrayList<Bannerdata> data)
	{	boolean ret = false;

		if(data != null && data.size() != 0)
		{	for(Bannerdata d : data)
			{	if(d.url != null && d.url.length() > 0)
				{	ret = true;
					break;
				}
			}
		}

		return ret;
	}

    /**
     * Every attachment is made expirable, and the library is saved in the background only if one
     * changed. A filename containing "banner" and "jpg" or "png" is a banner image:
     * "banner_L1.png" goes to the landscape list because it contains "_L", and "banner1.jpg" goes
     * to portrait.
     */
    public void initialiseAttachements(ArrayList<GPAttachment> attachmentsList)
	{   boolean changed = false;
		for(GPAttachment newAtt:attachmentsList)
		{   if(!newAtt.expirable)
			{	newAtt.expirable = true;
				changed = true;
			}

			if(newAtt.filename.contains("banner") && (newAtt.filename.contains("jpg") || newAtt.filename.contains("png")))
			{	if(isLandscape(newAtt.filename))
				{	AddToLList(newAtt.filename, newAtt.attachmentID);
				}
				else // otherwise treat as portrait
				{
					AddToPList(newAtt.filename, newAtt.attachmentID);
				}
			}
		}

		if(changed == true)
		{new SaveLibraryTask().execute();
		}
	}

	/**
	 * Started with execute(), so it runs on AsyncTask's default serial executor; the save result
	 * is not used.
	 */
	class SaveLibraryTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(), "GPData");

		}

	}

	/**
	 * Sets the url on the first portrait entry with the same attachment id; an attachment with no
	 * matching entry is ignored.
	 */
	public void AddToPList(String path, int attachmentid) {
		for(int i = 0 ;i < portBannerData.size(); i++)
		{	if(portBannerData.get(i).attachement_id == attachmentid)
			{	portBannerData.get(i).url = path;
				break;
			}
		}
	}

    public void AddToLList(String path, int attachmentid)
	{
		for(int i = 0 ;i < landBannerData.size(); i++) {
			if (landBannerData.get(i).attachement_id == attachmentid) {
				landBannerData.get(i).url = path;
				break;
			}
		}
	}

    public boolean isLandscape(String name)
    {	return (name.contains("_L"));
    }

	public BannerView getActivebanner() {
		return activebanner;
	}

	/**
	 * The chosen view gets both orientation lists plus the animation settings read from the banner
	 * settings.
	 */
	public void setActivebanner(BannerView activebanner) {
		this.activebanner = activebanner;
		this.activebanner.initialise(portBannerData, landBannerData, this, typeAnimation, duration);
	}


	protected class DrawWindowThreadTask extends AsyncTask<Void, Void, Void> {
		public boolean mRefreshFromServerAfterDraw = false;
		public DrawWindowThreadTask(Boolean refreshFromServerAfterDraw) {
			mRefreshFromServerAfterDraw = refreshFromServerAfterDraw;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			BeforeDrawWindow();
			// Sets the flag again in case AfterDrawWindow of an earlier run cleared it after
			// drawWindow set it.
			if (!DrawWindowThreadExecuting) {
				DrawWindowThreadExecuting = true;
			}
			showSpinner();
		}
		
		@Override
		protected Void doInBackground(Void... coppies) {
			if (BaseGPApplication.getLibrary() != null) {
				// The library lock is taken first and the list lock inside it.
				synchronized(BaseGPApplication.getLibrary()) 
				{
					// The cover list is shared with the UI thread, which takes its lock too.
					synchronized (frontCoverList) {
						BuildFrontCoverList();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			AfterDrawWindow(mRefreshFromServerAfterDraw);
		}
	}

	/**
	 * With drawStoreFirst it waits in 300 ms steps while a server fetch runs, then draws. The
	 * fetch after the draw is requested only when no downloads are in progress. Without
	 * drawStoreFirst but with fetching, it waits while a draw runs and then fetches. With both
	 * flags false it does nothing.
	 */
	public class MyRefreshRunnable implements Runnable
	{
        public boolean mDrawStoreFirst = false;
        public boolean mFetchFromServer = false;

        public MyRefreshRunnable() {
            mDrawStoreFirst = false;
            mFetchFromServer = false;
		}
        public MyRefreshRunnable(final boolean drawStoreFirst, boolean fetchFromServer) {
            mDrawStoreFirst = drawStoreFirst;
            mFetchFromServer = fetchFromServer;
        }
        @Override
        public void run()
        {
			if (mDrawStoreFirst) {
                if (BaseStoreViewController.StoreThreadExecuting) {
					BaseStoreViewController.this.refreshHandler.postDelayed(this, 300);
				} else {
					if (Downloader.downloadcount > 0) {
			        	drawWindow(false);
                    } else {
                        drawWindow(mFetchFromServer);
                    }
				}
            } else if (mFetchFromServer) {
                if (BaseStoreViewController.DrawWindowThreadExecuting) {
					BaseStoreViewController.this.refreshHandler.postDelayed(this, 300);
				} else {
                    refreshFromServer();
                }
            }
        }
	}

	/**
	 * The single instance that refresh() reconfigures and posts; sharing it is what lets
	 * removeCallbacks drop an earlier pending run.
	 */
	private MyRefreshRunnable mRefreshRunnable = new MyRefreshRunnable();

}
