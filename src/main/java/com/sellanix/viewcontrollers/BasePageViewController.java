/*
 * Shows an issue as a horizontal pager of features, each holding a pager of segments, where each
 * segment is a web view that draws the page image scaled to the screen and centred between
 * coloured border bars. Page state lives in the shared reader manager as one-based currentPage and
 * currentSegment, while lastfeature and lastsegment hold the zero-based indices last handled, and
 * many static fields (screen size, scaling ratio, margins, current web view) are read by other
 * classes. onStart runs basicInitialisation once, which builds the pager, toolbar, scrubber,
 * bookmarks and orientation lock in a fixed order. Page and segment changes go through
 * featureChanged, segmentChanged or jumpToAction, and then finalizePageDisplay places slideshow,
 * video, audio, URL, scroller, widget and reveal views, while overlays and animation paths load
 * separately. Taps and shakes go to the active sub layer first, then the layer, then the page.
 */
package com.sellanix.viewcontrollers;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;
import Helpers.Helper;
import Helpers.MessageHelper;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.DirectionalViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.GMGoogleAnalytics;
import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;
import com.sellanix.Flip3dAnimation;
import com.sellanix.R;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.animationAction;
import com.sellanix.actions.audioAction;
import com.sellanix.actions.contentScrollerAction;
import com.sellanix.actions.overlayAction;
import com.sellanix.actions.revealAction;
import com.sellanix.actions.slideshowAction;
import com.sellanix.actions.stackAction;
import com.sellanix.actions.urlAction;
import com.sellanix.actions.videoAction;
import com.sellanix.actions.widgetAction;
import com.sellanix.actionviews.BaseView;
import com.sellanix.actionviews.PageControlView;
import com.sellanix.actionviews.ScrubberEntry;
import com.sellanix.actionviews.animationView;
import com.sellanix.actionviews.audioView;
import com.sellanix.actionviews.contentScrollerView;
import com.sellanix.actionviews.overlayView;
import com.sellanix.actionviews.revealView;
import com.sellanix.actionviews.scrubberWebView;
import com.sellanix.actionviews.slideShowView;
import com.sellanix.actionviews.urlView;
import com.sellanix.actionviews.videoView;
import com.sellanix.actionviews.widgetView;
import com.sellanix.bookmark.BaseBookmarkDlg;
import com.sellanix.bookmark.BaseBookmarkViewController;
import com.sellanix.bookmark.BookmarkItem;
import com.sellanix.bookmark.ScrapbookData;
import com.sellanix.bookmark.SectionItem;
import com.sellanix.comms.CGSize;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPagePosition;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.shaker.ShakeDetectActivity;
import com.sellanix.shaker.ShakeDetectActivityListener;
import com.sellanix.views.LockableScrollview;
import com.sellanix.views.PinchingWebView;
import com.sellanix.views.ReaderManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.UUID;

public class BasePageViewController extends FragmentActivity implements ScrollViewListener
{
	/**
	 * Real display size in pixels, refreshed by getActualScreenDimensions on every getIsLandscape
	 * call; on newer platform levels it includes system bar areas, so it can be larger than the
	 * app window.
	 */
	public static double actualScreenWidth = 0;
	public static double actualScreenHeight = 0;
	public Boolean status_bar_calculated = false;

	/**
	 * Reference page size in portrait; calculateScaledPageSize divides the available space by
	 * these to get scalingRatio, and thumbnails and the tall-page test use them as the nominal
	 * page size.
	 */
	public static int PAGEWIDTH_PORTRAIT = 768;
	public static int PAGEHEIGHT_PORTRAIT = 1004;
	
	/**
	 * Landscape counterparts of the reference page size, used whenever getIsLandscape reports a
	 * display wider than it is tall.
	 */
	public static int PAGEWIDTH_LANDSCAPE = 1024;
	public static int PAGEHEIGHT_LANDSCAPE = 748;	

	/**
	 * Widths given to new-scrubber entries, chosen per entry by whether its file name contains
	 * "_L"; entrywidth keeps the width of the last entry handled and is also used to turn a tap x
	 * into an entry index.
	 */
	public static int port_newscrubber_entry_width = 220;
	public static int land_newscrubber_entry_width = 261;
	public static int entrywidth = 0;
	
	/**
	 * True from onStart or onResume until onStop or onPause, so other code can tell whether this
	 * screen is in front.
	 */
	public static boolean BasePageviewcontrollershowing = false;
	/**
	 * Set to the running instance by basicInitialisation; populateSectionPages and showYouTube
	 * reach the reader manager and the activity through it.
	 */
	public static BasePageViewController basePageViewControllerContext;
	/**
	 * The outer feature pager, replaced each time buildScrollerGrid runs; the child pager at each
	 * position holds that feature's segments.
	 */
	public static MyDirectionalViewPager view;
	
	/**
	 * Colour per section name, index-aligned with availableSections; -1 marks a section whose
	 * first document has no colour.
	 */
	public static ArrayList<Integer> availableColours;
	protected static ArrayList<String> availableSections;

	/**
	 * Interactive views placed on the segment now shown, one list per kind; finalizePageDisplay
	 * replaces these lists wholesale and clearViews drops single entries when a view is torn down.
	 */
	protected ArrayList<slideShowView> slideShowViews = new ArrayList<slideShowView>();
	protected ArrayList<videoView> videoViews = new ArrayList<videoView>();
	protected ArrayList<audioView> audioViews = new ArrayList<audioView>();
	protected ArrayList<urlView> urlViews = new ArrayList<urlView>();
	protected ArrayList<contentScrollerView> contentScrollerViews = new ArrayList<contentScrollerView>();
	protected ArrayList<widgetView> widgetViews = new ArrayList<widgetView>();
	protected ArrayList<overlayView> overlayViews = new ArrayList<overlayView>();
	protected ArrayList<animationView> animationViews = new ArrayList<animationView>();
	protected ArrayList<revealView> revealViews = new ArrayList<revealView>();
	
	/**
	 * Views that need tearing down when the segment changes; addToCleanUpList keeps each view at
	 * most once and cleanUpInteractiveElements empties the list.
	 */
	public ArrayList<View> cleanUpList = new ArrayList<View>();
	/**
	 * Named Boolean values passed as arguments so that calls such as AddViewToSegment and
	 * finalizePageDisplay read clearly.
	 */
	public static Boolean FROM_ROTATION = true;
	public static Boolean NOT_FROM_ROTATION = false;
	public static Boolean REMOVE_OLD_VIEW = true;
	public static Boolean KEEP_OLD_VIEW = false;
	public static Boolean YES = true;
	public static Boolean NO = false;
	public int touchedPosition = 0;
	/**
	 * Zero-based indices of the feature and segment last handled; lastsegment is set to -1 after
	 * any feature change so the next segmentChanged call always does its work, even for segment 0.
	 */
	public int lastfeature = 0;
	public int lastsegment = 0;

	public int reloadIndex;
	/**
	 * Gaps around the scaled page, set by calculatePageMargins and used for the page web view's
	 * layout, the border bars and the overlay containers on tall pages.
	 */
	public static double TopMargin,BottomMargin,LeftMargin,RightMargin;
	/**
	 * Web view of the current segment, updated by finalizePageDisplay when the segment's first
	 * child is a PinchingWebView; tapped reads its pinching flag and isTallPageButtedToTheTop its
	 * contigous flag.
	 */
	public static PinchingWebView currentWebView = null;
	
	public static String TAG = "com.sellanix.viewcontrollers.BasePageViewController";
	public ReaderManager readerManager;
	
	/**
	 * Scaled page size in pixels and the ratio applied to design coordinates, all set by
	 * calculateScaledPageSize; AddViewToSegment multiplies each placement's position and size by
	 * scalingRatio.
	 */
	public static double screenScaledWidth = 0;
	public static double screenScaledHeight = 0;
	public static double scalingRatio = 1;
	
	public int lastFeatureLoaded;
	/**
	 * Whether the menu bar is meant to be shown; ShowMenuBar and HideMenuBar set it and the
	 * toolbar tap handlers read it.
	 */
	static protected Boolean menuBarShow = true;
	/**
	 * Panel and web view used to show links full screen inside the app, set up by initWebView.
	 */
	public static LinearLayout webBar = null;
	static protected WebView webBarView = null;

	static protected ImageView testimage = null;
	static protected RelativeLayout testimageview = null;
	public static boolean isFirstImage = true;
	public static boolean rotate = true;
	public static Boolean isPinchPageIssue = false;
	
	/**
	 * Thumbnail width in pixels for the old scrubber; buildScrubberItem overwrites it for each
	 * entry, so the value from the last built entry is what insertCover and calcVisibleRange use.
	 */
	static protected double scrubber_width = 0;
	
	//The ratio to scale by when drawing a thumbnail out of the content scroller images
	static public double SCROLLSCALE_LAND = 0.33;
	/**
	 * Portrait thumbnails use a smaller factor than landscape ones; at scalingRatio 1 a 768 by
	 * 1004 page becomes 192 by 251 pixels.
	 */
	static public double SCROLLSCALE_PORT = 0.25;

	/**
	 * Ten density-independent pixels in pixels, e.g. 20 at density 2; computed when the class
	 * loads, so the application context must already exist at that point.
	 */
	public static double SCRUBBERGAP = 10.0F * BaseGPApplication.getAppContext().getResources().getDisplayMetrics().density;
	
	/**
	 * Broadcast action the receiver registered in onResume listens for; the message kind travels
	 * in the MessageTypes.MSG_TYPE extra.
	 */
	public static final String MSG_TYPE = "android.intent.action.BasePage";
	protected BroadcastReceiver mReceiver;
	public double maxHeight;
	public double maxWidth;
	protected Boolean firstTime;
	protected Boolean expanded;
	protected Hashtable<?, ?> expirableViews;
	protected int lastFinalisedView_Y;
	protected int lastFinalisedView_X;
	protected float pageGridElementWidth;
	protected float lastGridContentOffset;
	protected float lastGridScrollingContentOffset;
	protected float lastContentOffset;
	protected float originalHeight;
	protected MyFeatureAdapter myFeatureAdapter;
	protected GestureDetector gs;
	OrientationEventListener myOrientationEventListener;
	ShakeDetectActivity shakeDetectActivity;
	
	protected Timer finaliseTimer;
	protected Timer contentsAnimTimer;
	protected Boolean scrollingToPage;
	
	protected Boolean expiredLastFinalisedViewWhileScrolling;
	protected String caller;
	protected Boolean resizingGrid;
    protected Boolean hideContentsScroller;
    protected Boolean hideToolbar;
    protected Timer toolbarAnimTimer;
    
    /**
     * Settle tracking for the old scrubber: onScrollChanged sets the moving flag, the start time
     * and the first visible entry, and scrubberupdaterunnable waits until ScrubberSettleTime
     * milliseconds pass without scrolling before it queues thumbnails for that position.
     */
    public static Boolean ScrubberIsMoving = false;
    public static long ScrubberStartTime = 0;
    static public long ScrubberSettleTime = 500;
    static public int ScrubberCurrentPos = 0;

    /* Bounds of touch target for manipulating image content */
    public static final int kTapMarginSize = 20;

    public View homeButtonHolder;
    public View bookmarkButtonHolder;
    public View contentButtonHolder;
    public View socialButtonBarHolder;
    public View blankButtonHolder;
    /**
     * Scroll views for the two scrubber styles; only the one matching
     * BaseGPApplication.USE_NEW_SCRUBBER is set up, and the show and hide methods branch on the
     * same flag.
     */
    public ObservableScrollView scrubber = null;
    private ObservableScrollView newscrubber;

	protected Boolean indexScrollerShow = false;
	protected Button contentButton = null;
	protected Button bookmarkButton = null;
	protected Button homeButton = null;
    protected Button socialButtonBar = null;

	/**
	 * Size of the home drawable as decoded, set by calcButtonBarButtonDimensions and given to
	 * every toolbar button's layout parameters.
	 */
	public int btn_height = 0;
	public int btn_width = 0;

	/**
	 * Makes onStart build the screen only once per activity instance; a return from another
	 * activity keeps the existing pages.
	 */
	protected boolean started = false;
	/**
	 * Page position held across a rotation so the same document and start segment can be found in
	 * the other orientation's page list.
	 */
	protected GPPagePosition lastPagePosition = null;

	/**
	 * Set at the start of basicInitialisation; the first segment layout built without refresh
	 * clears it and calls forceOverlays so interactive content appears on the first page.
	 */
	protected boolean initialising = false;

	public Handler scrubberHandler = new Handler();
	
	/**
	 * One entry per page position in the portrait list, filled by the build tasks; an entry's
	 * index is its page position index, which taps map back to a page.
	 */
	public ArrayList<ScrubberEntry> scrubberentries = new ArrayList<ScrubberEntry>();
	public int stackedx = -1;
	public double totalscrubberlength = 0;

	/**
	 * Runs mMenuBarRunnable to auto-hide the menu bar; onStop removes pending runs.
	 */
	final Handler scrub_bar_handler = new Handler();
	public Handler overlaysHandler = new Handler();
	public Timer t = new Timer();

    /**
     * Queues of scrubber entry indices: showjobs holds the visible range, consumed from
     * showjobindex one per tick, and hidejobs holds entries that left the range, popped from the
     * end.
     */
    public ArrayList<Integer> showjobs = new ArrayList<Integer>();
	public ArrayList<Integer> hidejobs = new ArrayList<Integer>();
	
	/**
	 * Orientation requested from the issue's settings by setAllowedOrientation; unlockRotation
	 * puts it back after lockRotation pinned the current one.
	 */
	public int savedRotationMode = 0;
	public final Boolean SHOW_MENU_BAR = true;
	public final static Boolean HIDE_MENU_BAR = false;
	
	/**
	 * One-based page that was showing when the device rotated; the next layout built for that page
	 * chooses its image using the active layers and then resets this to -1.
	 */
	public int rotatedPage = -1;    

	/**
	 * Saved bookmarks for the open issue and the page list of the chosen section; both static and
	 * shared across instances.
	 */
	public static ArrayList<BookmarkItem> bookmarks = new ArrayList<BookmarkItem>();
	public static ArrayList<BookmarkItem> pages = new ArrayList<BookmarkItem>();

	/**
	 * Section entries built from availableSections for the bookmark menu; rebuilt by
	 * buildSectionList.
	 */
	public ArrayList<SectionItem> sections = new ArrayList<SectionItem>();
	/**
	 * Documents of the section last chosen in populateSectionPages; null until that runs.
	 */
	public static ArrayList<GPDocument> availablePages = null;
	public BaseBookmarkViewController bookmarkmenu = null;
	
	public static Bitmap testbmp = null;
	
	/**
	 * Sum of the new-scrubber entry widths before density scaling; buildNewScrubber sets the
	 * gallery web view width from it.
	 */
	public static double GALLERY_TOTAL_WIDTH = 0d;
	
	/**
	 * Once true, a pending auto-hide no longer hides the menu bar; set when the user hides the bar
	 * or scrubber by tapping, and never reset in this class.
	 */
	public Boolean autohideMenuBarCancelled = false;

	/**
	 * Shake counter and the limit it cycles up to; the limit is read from the reader manager when
	 * the counter is zero on entry.
	 */
	int shakesCount = 0;
	int shakesMaxTimes = 0;

    /**
     * Cache key for findCurrentSegmentView: the page and segment the cached layout belongs to;
     * basicInitialisation clears the cached layout so a rebuilt pager is searched again.
     */
    public static int CurrentSegmentViewSegment = -1;
    public static int CurrentSegmentViewPage = -1;

    public static RelativeLayout CurrentSegmentViewRelativeLayout = null;
    
    public LinearLayout getLinearLayout(int id)
    {
    	return (LinearLayout)findViewById(id);
    }
    
    public Button getButton(int id)
    {
    	return (Button) findViewById(id);
    }
    
    public WebView getWebView(int id)
    {
    	return (WebView) findViewById(id);
    } 
    
    /**
     * Only inflates the layout and wires shake detection; the page build happens later in onStart
     * through basicInitialisation, guarded by started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.page_layout);
    	
    	started = false;
    	
    	shakesCount = 0;
    	shakesMaxTimes = 0;
    	
    	this.shakeDetectActivity = new ShakeDetectActivity(this);
    	this.shakeDetectActivity.addListener(new ShakeDetectActivityListener()
		{
			@Override
			public void shakeDetected()
			{
				handleShake();
			}
		});
    }
    
    /**
     * Posted by forceOverlays. Finalises with fromRotation YES so existing interactive views are
     * reused for matching placements instead of destroyed, then asks the reader manager for
     * auto-play overlays and animation paths before loading the active ones into views.
     */
    protected Runnable mOverlaysRunnable = new Runnable()
	{
        public void run()
        {
     	   finalizePageDisplay(YES);
     	   autoLoadOverlaysForCurrentSegment();
     	   loadOverlaysForCurrentSegment();
    	   autoLoadAnimationPathsForCurrentSegment();
           loadAnimationPathsForCurrentSegment();
        }
    };

	/**
	 * Writes the new size into the button's current layout parameters object.
	 */
	public void setButtonIconSize(int w, int h, int id)
	{
		Button btn = (Button) findViewById(id);
		ViewGroup.LayoutParams params = btn.getLayoutParams();
		params.height = h;
		params.width = w;
	}

	/**
	 * Counts shakes in a cycle and hands each shake to the innermost active layer. With a limit of
	 * 3 the counter runs 1, 2, 3, then the next shake resets it and it becomes 1 again.
	 */
	public void handleShake()
	{
		boolean currSubLayerModal = true;
		if (shakesCount == 0)
		{
			shakesMaxTimes = readerManager.getMaxShakeTimes();
		}
		if (shakesCount == shakesMaxTimes)
		{
			shakesCount = 0;
		}
		shakesCount++;
		// Main layer and sub layer shown for the segment; either may be null when no layer is
		// active.
		stackAction currLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, Constants.NO);
		stackAction currSubLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, Constants.YES);
		boolean currLayerModal = currLayer != null && currLayer.isModal;
		if (currSubLayer == null || !currSubLayer.isModal)
		{
			currSubLayerModal = false;
		}
		// The sub layer gets the shake when present, otherwise the main layer, and only when
		// neither exists does the page itself, passed as null, get it.
		if (currSubLayer != null)
		{
			handleLayerShake(currSubLayer);
		}
		else if (currLayer != null && !currSubLayerModal)
		{
			handleLayerShake(currLayer);
		}
		else if (!currLayerModal && !currSubLayerModal)
		{
			handleLayerShake(null);
		}
	}

	/**
	 * When the reader manager reports a stack shake for this layer and count, the image is
	 * reloaded and either the interactive layout is rebuilt or, when shouldFinaliseForLayerChange
	 * says no placement depends on layers, only analytics are logged. Overlays matching the shake
	 * reload, and shake-driven audio is toggled in every case.
	 */
	public void handleLayerShake(stackAction shakeLayer)
	{
		if (readerManager.checkStackShook(shakeLayer, shakesCount, getIsLandscape()))
		{
			reloadImageForCurrentSegment();
			playFadeAnimation(readerManager.segmentDisplayEffect);
			if (shouldFinaliseForLayerChange())
			{
				finalizePageDisplay(Constants.NO);
			}
			else
			{
				logPageChangeAnalytics();
			}
		}
		if (readerManager.checkOverlayShook(shakeLayer, shakesCount, getIsLandscape()))
		{
			loadOverlaysForCurrentSegment();
		}
		playAudiosShook();
	}

	/**
	 * For audio set to react on the current shake count: a playing player pauses; a paused or
	 * stopped one starts, unless it may play only once and has already played. Players in any
	 * other state are left alone.
	 */
	public void playAudiosShook()
	{
		for (audioView audioPlayer : audioViews)
		{
			if (audioPlayer.AudioAction.shakeToActivate != NO.booleanValue() && audioPlayer.AudioAction.numShakes == shakesCount)
			{
				if (audioPlayer.player.isPlaying())
				{
					audioPlayer.player.pause();
					continue;
				}
				if ((audioPlayer.currentplaystate != audioPlayer.PLAY_STATE_PAUSED && audioPlayer.currentplaystate != audioPlayer.PLAY_STATE_STOPPED)
						|| (audioPlayer.AudioAction.playOnlyOnce && audioPlayer.AudioAction.hasPlayed))
				{
					continue;
				}
				audioPlayer.player.start();
			}
		}
	}
    
	public ShareViewController getPopOverShare()
	{
		return (ShareViewController) findViewById(R.id.socialmenu);
	}
	
	protected void readCaller()
	{
		caller = this.getIntent().getStringExtra("caller");
	}

	/**
	 * Jumps to the page given in the jumpindex extra, at segment 1; the default -1 and a value of
	 * 0 leave the current page.
	 */
	protected void getBundledExtras()
	{
		int jumppos = this.getIntent().getIntExtra("jumpindex", -1);
		if (jumppos > 0)
		{
			jumpToPage(jumppos, 1);
		}
	}

	/**
	 * Maps the issue's orientation setting to a requested orientation and remembers it in
	 * savedRotationMode; with no issue loaded nothing is requested.
	 */
	protected void setAllowedOrientation()
	{
		if (BaseGPApplication.getReaderManager().issue != null)
		{
			if (BaseGPApplication.getReaderManager().issue.getOrientation() == GPEdition.eSupportsLandscapeOnly)
			{
				Helper.oppLog(Log.INFO, TAG, "Landscape issue");
				savedRotationMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				setRequestedOrientation(savedRotationMode);
			} 
			else if (BaseGPApplication.getReaderManager().issue.getOrientation() == GPEdition.eSupportsPortraitOnly)
			{
				Helper.oppLog(Log.INFO, TAG, "Portrait issue");
				savedRotationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				setRequestedOrientation(savedRotationMode);
			} 
			else
			{
				Helper.oppLog(Log.INFO, TAG, "Landscape and Portrait issue");
				savedRotationMode = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				setRequestedOrientation(savedRotationMode);
			}
		}
	}

	/**
	 * Hands the URL to whatever activity handles a view intent for it.
	 */
	protected void showYouTube(String url)
	{
		basePageViewControllerContext.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
	}

	/**
	 * The hide and show handlers act only when the bar is in the other state, so repeated
	 * broadcasts have no effect; a bar shown this way does not auto-hide.
	 */
	protected void onHidePageMenuBarReceive()
	{
		if (menuBarShow == SHOW_MENU_BAR)
		{
			HideMenuBar();
		}		
	}	

	protected void onShowPageMenuBarReceive()
	{
		if (menuBarShow == HIDE_MENU_BAR)
		{
			this.ShowMenuBar(NO);
		}
	}

	protected void onYouTubeMessageReceive(Intent intent)
	{
		String url = intent.getStringExtra("url");
		showYouTube(url);
	}
	
	protected void onHideBookmarkDialogMessageReceive()
	{
		hideBookmarkDialog();
	}
	
	protected void onShowCategoryDialogMessageReceive()
	{
	}
	
	/**
	 * Builds toolbar buttons for button-bar and shortcut documents, then applies any custom icons
	 * to the standard buttons and lays the toolbar out. Each button's tag is its document's
	 * one-based position in the issue's document list, counting every document, and the press
	 * handlers use that tag as a page number.
	 */
	public void setupCustomToolBarButtons()
	{
		ArrayList <View> new_items = new ArrayList<View>();
		if (readerManager.currentPagePositions.specialPageCount > 0 || readerManager.currentPagePositions.shortcutPageCount > 0)
		{
			int index = 0;
            for (GPDocument doc : readerManager.issue.documentList)
            {
            	// Only documents of these two kinds become buttons, but index still advances for
            	// every document so tags follow list positions.
            	if (doc.docType == GPDocument.INDESIGN_BUTTON_BAR || doc.docType == GPDocument.INDESIGN_SHORTCUT)
                {
            		View item = loadButtonForDocument(doc, index + 1);
                	if (item != null)
                	{
                		saveItemByDocname(item, doc.getDocName());
                		new_items.add(item);
                	}
                }
            	index++;
            }
		}
		// Each standard button keeps its built-in drawable unless the issue folder holds a
		// non-empty replacement image.
		setUpCustomButtonIcons(this.homeButton, "buttonbar_home@2x.png","buttonbar_home.png");			
		setUpCustomButtonIcons(this.contentButton, "buttonbar_contents@2x.png","buttonbar_contents.png");
		setUpCustomButtonIcons(this.socialButtonBar, "buttonbar_social@2x.png","buttonbar_social.png");

		AddItemsToToolbar(new_items);
	}

	/**
	 * Only logs the document name in this class.
	 */
	protected void saveItemByDocname(View item, String docname)
	{
		Helper.oppLog(Log.DEBUG, "saveItemByDocname", docname);
	}

	protected void hideBookmarkDialog()
	{
		BaseBookmarkViewController.hidemenu();
	}

	/**
	 * Looks for the high resolution file first and falls back to the low resolution one; when
	 * neither exists with content, or decoding gives null, the button keeps its current image.
	 */
	public void setUpCustomButtonIcons(Button btn, String hires, String lowres)
	{
		String path = String.format("%s/%s", readerManager.issue.issueFolder, hires);
		if (!FileUtilities.fileExistsAndIsNotZeroBytes(path, YES))
		{
			path = String.format("%s/%s", readerManager.issue.issueFolder, lowres);
		}
		if (FileUtilities.fileExistsAndIsNotZeroBytes(path, YES))
		{
			Bitmap img = FileUtilities.loadFromDisc(path);
			if (img != null)
			{
				Helper.setConvertedImage(btn, img);
			}
		}		
	}

	/**
	 * With no custom buttons, the home-left order is bookmark, home, contents, a blank spacer when
	 * bookmarks and social are both off, then social; otherwise bookmark or spacer, social,
	 * contents, home. With custom buttons the standard set goes before or after them according to
	 * BOOKMARKS_INSERTLEFT. Both paths end with AfterAddItemsToToolbar. caller must be set, since
	 * it is compared with equalsIgnoreCase.
	 */
	public void AddItemsToToolbar(ArrayList<View> new_items)
	{
		LinearLayout menuBar = this.getLinearLayout(R.id.menubar);
		if (new_items.size() == 0)
		{
			if (BaseGPApplication.BOOKMARKS_HOMELEFT)
			{
				// The bookmark button is left out when the screen was opened from the scrapbook.
				if (BaseGPApplication.BOOKMARKS_ENABLED && !caller.equalsIgnoreCase("scrap"))
				{
					menuBar.addView(bookmarkButtonHolder);
				}
				menuBar.addView(homeButtonHolder);
				menuBar.addView(contentButtonHolder);
				if (!BaseGPApplication.BOOKMARKS_ENABLED && !BaseGPApplication.SHOW_SOCIAL_BUTTONBAR)
				{
					menuBar.addView(blankButtonHolder);
				}
				if (BaseGPApplication.SHOW_SOCIAL_BUTTONBAR)
				{
					menuBar.addView(socialButtonBarHolder);
					// The share popover is initialised only when its button is actually placed.
					getPopOverShare().init();
				}
			}
			else
			{
				if (BaseGPApplication.BOOKMARKS_ENABLED && !caller.equalsIgnoreCase("scrap"))
				{
					menuBar.addView(bookmarkButtonHolder);
				}
				else
				{
					menuBar.addView(blankButtonHolder);
				}
				if (BaseGPApplication.SHOW_SOCIAL_BUTTONBAR)
				{
					menuBar.addView(socialButtonBarHolder);
					getPopOverShare().init();
				}
				menuBar.addView(contentButtonHolder);
				menuBar.addView(homeButtonHolder);
			}
			AfterAddItemsToToolbar(menuBar);
		}
		else
		{
			if (BaseGPApplication.BOOKMARKS_INSERTLEFT)
			{
				addStandardButtons();
			}
			// Custom buttons are left out when opened from the scrapbook, so only the standard
			// ones appear.
			if (!caller.equalsIgnoreCase("scrap"))
			{
				for (View b : new_items)
				{
					menuBar.addView(b);
				}
			}
			if (!BaseGPApplication.BOOKMARKS_INSERTLEFT)
			{
				addStandardButtons();
			}
			AfterAddItemsToToolbar(menuBar);
		}
	}

	protected void AfterAddItemsToToolbar(LinearLayout menuBar)
	{
	}

	/**
	 * Adds bookmark, home, contents when BOOKMARKS_HOMELEFT is set, otherwise bookmark, contents,
	 * home; the bookmark button needs bookmarks enabled, its button flag on and a caller other
	 * than the scrapbook.
	 */
	public void addStandardButtons()
	{
		LinearLayout menuBar = this.getLinearLayout(R.id.menubar);
		if (BaseGPApplication.BOOKMARKS_ENABLED && BaseGPApplication.SHOW_BOOKMARK_BUTTON && !caller.equalsIgnoreCase("scrap"))
		{
			menuBar.addView(bookmarkButtonHolder);
		}
		if (BaseGPApplication.BOOKMARKS_HOMELEFT)
		{
			menuBar.addView(homeButtonHolder);
		}
		menuBar.addView(contentButtonHolder);
		if (!BaseGPApplication.BOOKMARKS_HOMELEFT)
		{
			menuBar.addView(homeButtonHolder);
		}
	}

	/**
	 * Creates the five standard holders and their buttons; must run after
	 * calcButtonBarButtonDimensions because buildButton sizes each button from btn_width and
	 * btn_height. The blank holder's button is made invisible so it only takes up space in the
	 * bar.
	 */
	public void CreateDefaultButtons()
	{
		bookmarkButtonHolder = createMenuButtonItem();
		homeButtonHolder = createMenuButtonItem();
		contentButtonHolder = createMenuButtonItem();
		blankButtonHolder = createMenuButtonItem();
		socialButtonBarHolder = createMenuButtonItem();
		bookmarkButton = buildButton(bookmarkButtonHolder, R.drawable.bookmarkstore);
		contentButton = buildButton(contentButtonHolder, R.drawable.contents);
		homeButton = buildButton(homeButtonHolder, R.drawable.home);
		socialButtonBar = buildButton(socialButtonBarHolder, R.drawable.share);
		((Button) blankButtonHolder.findViewById(R.id.button)).setVisibility(View.INVISIBLE);
	}

	/**
	 * Takes the button inside a holder, sets its drawable and gives it the common toolbar button
	 * size.
	 */
	public Button buildButton(View holder, int drawableid)
	{
		Button button = (Button) holder.findViewById(R.id.button);
		Helper.setConvertedImage(button, getResources(), drawableid);
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(btn_width, btn_height);
		button.setLayoutParams(p1);
		return button;
	}

	/**
	 * Inflates with the menu bar as parent only to get matching layout parameters; nothing is
	 * attached, so the caller decides where the holder goes.
	 */
	public View createMenuButtonItem()
	{
		LinearLayout menuBar = this.getLinearLayout(R.id.menubar);
		return getLayoutInflater().inflate(R.layout.menubutton, menuBar, false);
	}
	
	// Builds the toolbar button for a special page or shortcut document
	public View loadButtonForDocument(GPDocument doc, int num)
	{
		// buttonFileName stays null for button-bar documents and becomes the document id plus
		// "_shortcut" for shortcuts. When no image comes back, the holder is still returned with
		// an untagged button that has no click handler, and setupCustomToolBarButtons adds it
		// anyway.
		View custombuttonHolder = this.createMenuButtonItem();
		String buttonFileName = null;
		if (doc.docType == GPDocument.INDESIGN_SHORTCUT)
		{
			buttonFileName = String.format("%s_shortcut", doc.docID);
		}

		Bitmap buttonImage = doc.getButtonBarPath(YES, NO, buttonFileName, null, false);
		if (buttonImage != null)
		{
			final Button customButton = (Button) custombuttonHolder.findViewById(R.id.button);
			if (doc.docType == GPDocument.INDESIGN_SHORTCUT)
			{
				customButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						shortcutButtonPressed(customButton);
					}
				});
			}
			else
			{
				customButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						customBarButtonPressed(customButton);
					}
				});
			}
			
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(btn_width, btn_height);
			customButton.setLayoutParams(p);
			Helper.setConvertedImage(customButton, buttonImage);

			// The tag is the number the press handlers treat as the target page.
			customButton.setTag(Integer.valueOf(num));			
		}
		
		return custombuttonHolder;
	}
	
	/**
	 * Works as a toggle: pressing the button of the page already shown returns to the remembered
	 * page and segment; otherwise the current position is remembered, only when it lies within
	 * pageCount, and the target opens at segment 1 without animation and with the scroller locked.
	 * E.g. on page 5 with pageCount 10, tag 12 saves 5 and opens 12; pressing it again returns to
	 * 5.
	 */
	public void customBarButtonPressed(Button button)
	{
		Helper.oppLog(Log.INFO, "Custom button tapped", "Custom button tapped" + button.getTag());
		if (button.getTag() != null)
		{
			if (readerManager.currentPage == ((Integer)button.getTag()).intValue())
			{
				changePage(readerManager.previousPage, readerManager.previousSegment, NO, NO);
			}
			else
			{
				if (readerManager.currentPage <= readerManager.currentPagePositions.pageCount)
				{
					readerManager.previousPage = readerManager.currentPage;
					readerManager.previousSegment = readerManager.currentSegment;
				}

				changePage((Integer)button.getTag(), 1, NO, YES);
			}
		}
	}
	
	/**
	 * One-way counterpart of the custom bar button: a tagged shortcut opens its page animated and
	 * without locking the scroller, after remembering the position when it lies within pageCount.
	 */
	public void shortcutButtonPressed(Button button)
	{
		Helper.oppLog(Log.INFO, "Shortcut button tapped", "Shortcut button tapped" + button.getTag());
		if (button.getTag() != null)
		{
            if (readerManager.currentPage <= readerManager.currentPagePositions.pageCount)
            {
                readerManager.previousPage = readerManager.currentPage;
                readerManager.previousSegment = readerManager.currentSegment;
            }

			changePage((Integer)button.getTag(), 1, YES, NO);
		}
	}

	/**
	 * Sets the target, runs jumpToAction and rebuilds the interactive views, and only then applies
	 * the lock, because jumpToAction clears bookmark_locked and resets SetScrollToBookMark on its
	 * way. The flag is forced true during the jump and afterwards mirrors lockscroller.
	 */
	protected void changePage(int page, int segment, Boolean animated, Boolean lockscroller)
	{
		readerManager.currentPage = page;
		readerManager.currentSegment = segment;
		readerManager.animateScroll = animated;
		MyFeatureAdapter.SetScrollToBookMark = true;
		jumpToAction();
		finalizePageDisplay(false);
		if (lockscroller)
			MyFeatureAdapter.SetScrollToBookMark = true;
		else
			MyFeatureAdapter.SetScrollToBookMark = false;

		MyDirectionalViewPager.bookmark_locked = lockscroller;
	}

	/**
	 * Inflates a fresh layout, empties its view container, then asks the segment adapter of each
	 * feature in the previous pager, still held in the static view, to destroy every item it
	 * holds. Runs before the rebuild after a rotation.
	 */
	public void ClearOldViews()
	{
        this.setContentView(R.layout.page_layout);

        LinearLayout basePageControllerWrapper = (LinearLayout) findViewById(R.id.viewContainer);
        basePageControllerWrapper.removeAllViews();
        
        int numItems = view.getNumMItems();
        for (int i = 0; i < numItems; ++i)
        {
        	DirectionalViewPager pager = (DirectionalViewPager) view.getNthMItemObject(i);
        	MySegmentAdapter adapter = (MySegmentAdapter) pager.getAdapter();
        	int numSegments = pager.getNumMItems();
        	for (int s = 0; s < numSegments; ++s)
        	{
        		adapter.destroyItem((View) pager, pager.getNthMItemPosition(s), pager.getNthMItemObject(s));
        	}
        }
	}
	
	/**
	 * Builds the screen in dependency order: caller and button size are needed by the toolbar,
	 * initializeUI binds readerManager and builds the pager the later steps use, page positions
	 * come before the scrubber that lists them, and getBundledExtras jumps only once the pager
	 * exists. setAllowedOrientation records savedRotationMode, which the old scrubber's build task
	 * restores when it finishes.
	 */
	public void basicInitialisation(Boolean autohide)
	{
		initialising = true;
		basePageViewControllerContext = this;
		// Clears the cached segment layout so findCurrentSegmentView searches the newly built
		// pager.
		CurrentSegmentViewRelativeLayout = null;
		
		this.readCaller();
		calcButtonBarButtonDimensions();
		initializeUI();
		initWebView();
		initPagePositions();
		readerManager.issue.updatePageJumpPositions();
			
		if (!BaseGPApplication.USE_NEW_SCRUBBER)
		{
			initContentScrubber();
		}
		else
		{
			initNewContentScrubber();
		}
		
		initClickBar(autohide);
		setupBookmarks();
		setupAnalytics();
		setAllowedOrientation();
        getBundledExtras();
        initTestImageView();
	}

	/**
	 * Shows the test image panel only when SHOW_TEST_IMAGE is on; layouts without the panel are
	 * left alone.
	 */
	public void initTestImageView()
	{
		testimageview = (RelativeLayout) findViewById(R.id.testimageview);
		testimage = (ImageView) findViewById(R.id.testimage);
		if (testimageview != null)
		{
			if (BaseGPApplication.SHOW_TEST_IMAGE)
				testimageview.setVisibility(View.VISIBLE);
			else
				testimageview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The bitmap is kept in the static testbmp and set on the UI thread through runOnUiThread; the
	 * posted code reads testbmp when it runs, so a later call before then decides which bitmap
	 * appears.
	 */
	public void showTestImage(final Bitmap bmp)
	{
		testbmp = bmp;
		if (testimage != null)
		{
			try
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						testimage.setImageBitmap(testbmp);
					}
				});
			}
			catch (Exception e1)
			{
				Log.i("showTestImage", "Exception in thread");
			}							
		}
	}
	
	/**
	 * Loads the saved bookmarks, rebuilds the section list and, when the layout has a bookmark
	 * menu, hands it the shared lists; afterSetupBookmarks follows in every case.
	 */
	public void setupBookmarks()
	{
		LinearLayout menuBar = this.getLinearLayout(R.id.menubar);

		loadBookMarksFileForThisIssue();
		buildSectionList();
		bookmarkmenu = (BaseBookmarkViewController) findViewById(R.id.bookmarkmenu);
		if (bookmarkmenu != null)
		{
			bookmarkmenu.init(this, menuBar, bookmarks, sections, pages);
		}
		
		afterSetupBookmarks();
	}

	protected void afterSetupBookmarks()
	{
	}
	
	@SuppressWarnings("unchecked")
	public void loadBookMarksFileForThisIssue()
	{
		// Bookmarks are stored under the issue name followed by its id and "bookmarklist"; when
		// loading returns null the list starts empty.
		bookmarks = (ArrayList<BookmarkItem>) FileUtilities.loadAndDeserialiseObject(readerManager.issue.name + readerManager.issue.getIssueID() + "bookmarklist");
		if (bookmarks == null)
			bookmarks = new ArrayList<BookmarkItem>();
	}

	public void saveBookMarksFileForThisIssue()
	{
		FileUtilities.saveAndSerialiseObject(readerManager.issue.name + readerManager.issue.getIssueID() + "bookmarklist", bookmarks);
	}

	/**
	 * Keeps one bookmark per position: any entry with the same document id, ignoring case, page
	 * and segment is removed and the new item appended, so a re-bookmarked page moves to the end.
	 * The list view is refreshed and the file rewritten each time; bookmarkmenu must be set.
	 */
	public void addBookmark(BookmarkItem bookmarkItem)
	{
		// Removal goes through the iterator because removing from the list inside a for-each loop
		// would throw ConcurrentModificationException.
		Iterator<BookmarkItem> iterator = bookmarks.iterator();
		while (iterator.hasNext())
		{
			BookmarkItem b = iterator.next();
			if (b.documentID.equalsIgnoreCase(bookmarkItem.documentID)
					&& b.documentPage == bookmarkItem.documentPage
					&& b.documentSegment == bookmarkItem.documentSegment)
			{
				iterator.remove();
			}
		}
		bookmarks.add(bookmarkItem);
		bookmarkmenu.bookmarklist_adapter.notifyDataSetChanged();
		saveBookMarksFileForThisIssue();
	}

	/**
	 * Passes 1 for portrait and 2 for landscape, along with the current document, page and
	 * segment.
	 */
	public void showBookmarkDlg()
	{
		int orient = 1;
		if (getIsLandscape())
		{
			orient = 2;
		}
		BaseBookmarkDlg custombookmarkDlg = new BaseBookmarkDlg(this, basePageViewControllerContext.readerManager.currentDoc.l_document, basePageViewControllerContext.readerManager.currentPage, basePageViewControllerContext.readerManager.currentSegment, orient);
		custombookmarkDlg.show();
	}

	/**
	 * Static helper that gathers every non-button-bar document whose section matches the chosen
	 * name, ignoring case and skipping documents without a section, into availablePages, then
	 * rebuilds pages with one entry per document at its first segment, l_startSegment plus one.
	 */
	public static void populateSectionPages(String chosenSection)
	{
		ArrayList<GPDocument> sectionsPages = new ArrayList<GPDocument>();
		GPEdition ed = basePageViewControllerContext.readerManager.issue;
		for (GPDocument walkDoc : ed.getDocumentList())
		{
			if (walkDoc.docType != GPDocument.INDESIGN_BUTTON_BAR)
			{
				if (walkDoc.sectionName == null || walkDoc.sectionName.length() == 0)
					;
				else if (walkDoc.sectionName.equalsIgnoreCase(chosenSection))
					sectionsPages.add(walkDoc);
			}
		}
		availablePages = sectionsPages;
		pages.clear();
        for (GPDocument walkDoc : sectionsPages)
        {
        	pages.add(new BookmarkItem(walkDoc, walkDoc.pageNumber, walkDoc.l_startSegment + 1, 1, ""));
        }
	}

	/**
	 * Lists each section once in order of first appearance, matching names without regard to case
	 * and keeping the first spelling; its colour comes from that first document, or -1. E.g.
	 * documents in "News", "news" and "Sport" give News and Sport. Button-bar documents and
	 * documents without a section are skipped.
	 */
	public void buildSectionList()
	{
		ArrayList<String> sectionsList = new ArrayList<String>();
		ArrayList<Integer> coloursList = new ArrayList<Integer>();
		GPEdition ed = readerManager.issue;
		for (GPDocument walkDoc : ed.getDocumentList())
		{
			if (walkDoc.getDocType() == GPDocument.INDESIGN_BUTTON_BAR)
				;
			else if (walkDoc.sectionName == null || walkDoc.sectionName.length() == 0)
				;
			else
			{
				boolean found = false;
				for (String walkName : sectionsList)
				{
					if (walkDoc.sectionName.equalsIgnoreCase(walkName))
					{
						found = true;
						break;
					}
				}

				if (!found)
				{
					sectionsList.add(walkDoc.sectionName);
					if (walkDoc.sectionColour != null)
						coloursList.add(walkDoc.sectionColour);
					else
						coloursList.add(Integer.valueOf(-1));
				}
			}
		}
		availableSections = sectionsList;
		availableColours = coloursList;
		sections.clear();
		for (String section : availableSections)
		{
			sections.add(new SectionItem(section));
		}
	}

	/**
	 * Takes a one-based page and segment; the same segment becomes the scroll target before
	 * jumpToAction moves the pagers.
	 */
	public void jumpToPage(int page, int segment)
	{
		Helper.oppLog(Log.INFO, "jump", String.format("jumping to page %d segment %d", page, segment));
		readerManager.currentPage = page;
		readerManager.currentSegment  = segment;
		readerManager.scrollToSegment = segment;
		jumpToAction();
	}
	
	/**
	 * Marks the auto-hide timer as finished, which HideMenuBar requires when
	 * SHOULD_NOT_HIDETOOLBAR_ON_TOUCH_UNTIL_TIMER_COMPLETE is set, then hides the bar.
	 */
	protected Runnable mMenuBarRunnable = new Runnable()
	{
		public void run()
		{
			if (!autohideMenuBarCancelled)
			{
				bartimercomplete = true;
				HideMenuBar();
			}
		}
	};

	/**
	 * Removing any pending run before posting collapses quick repeated calls into one
	 * mOverlaysRunnable run 100 ms after the last call.
	 */
	public void forceOverlays()
	{
        overlaysHandler.removeCallbacks(mOverlaysRunnable);
        overlaysHandler.postDelayed(mOverlaysRunnable, 100);
	}
	
	/**
	 * Rebuilds both orientation lists and selects the one matching the display now.
	 */
	public void initPagePositions()
	{
		readerManager.rebuildPagePositionLists();			
		if (getIsLandscape())
		{
			readerManager.currentPagePositions = readerManager.landscapePagePositions;
		}
		else
		{
			readerManager.currentPagePositions = readerManager.portraitPagePositions;
		}
	}
	
	/**
	 * Nominal page width and height for the current orientation; getFeatureHeight is the threshold
	 * above which a page image counts as tall and scrolls.
	 */
	public static int getFeatureWidth()
	{
		return getIsLandscape() ? PAGEWIDTH_LANDSCAPE : PAGEWIDTH_PORTRAIT;
	}
	
	public static int getFeatureHeight()
	{
		return getIsLandscape() ? PAGEHEIGHT_LANDSCAPE : PAGEHEIGHT_PORTRAIT;
	}
	
	/**
	 * Scroll position saved by resetPageToTop and the key that must be presented to restore it.
	 */
	public float savedscrollx = 0;
	public float savedscrolly = 0;
	public UUID savedkey = null;
	
	// Scrolls a single segment page to the top, remembering its position under the given key
	public void resetPageToTop(UUID uniqueKey)
	{
		// Only single-segment features hold their page in a scroll view; for other features, or
		// when the parent is not a scroll view, nothing is saved and savedkey stays as it was.
		if (getNumSegmentsForFeatureIndex(readerManager.currentPage-1) == 1)
		{
	        RelativeLayout r = findCurrentSegmentView();
	        ScrollView sv = (r != null && r.getParent() instanceof ScrollView) ? (ScrollView) r.getParent() : null;
	        if (sv != null)
	        {
	        	savedkey = uniqueKey;
	        	savedscrollx = sv.getScrollX();
	        	savedscrolly = sv.getScrollY();
	        	sv.scrollTo(0, 0);
	        }
		}		
	}

	// Restores the position saved by resetPageToTop when the key matches
	public void restorePageToPreviousPosition(UUID uniqueKey)
	{
		// Restores only for a caller holding the same key and then clears the key, so a second
		// restore does nothing; with no saved key the method returns at once.
		if (savedkey!=null)
		{
			if (getNumSegmentsForFeatureIndex(readerManager.currentPage-1) == 1)
			{
		        RelativeLayout r = findCurrentSegmentView();
		        ScrollView sv = (ScrollView) r.getParent();
		        if (sv != null)
		        {
		        	if (uniqueKey.equals(savedkey))
		        	{
			        	sv.scrollTo((int)savedscrollx, (int)savedscrolly);
			        	savedkey = null;
		        	}
		        }
			}
		}
	}
	
	/**
	 * Moves both pagers to readerManager.currentPage and scrollToSegment, which are one-based, so
	 * each is reduced by one for the pager index. When the target feature differs from
	 * lastfeature, the old feature's views are cleaned and scrolled to the top first. Afterwards
	 * lastfeature is updated, lastsegment reset to -1 and forceOverlays schedules the interactive
	 * layout 100 ms later.
	 */
	public void jumpToAction()
	{
		// Clears the lock first; changePage sets it again after the jump when asked to.
		MyDirectionalViewPager.bookmark_locked = false;
		if (lastfeature != readerManager.currentPage-1)
		{
			cleanUpOldView(lastfeature, -1);
			setScrollerToTop(lastfeature);
		}
			
		Helper.oppLog(Log.DEBUG, TAG, "Jump To page " + readerManager.currentPage + " segment " + readerManager.scrollToSegment);
				
		view.setCurrentItem(readerManager.currentPage-1, readerManager.animateScroll);
		// The segment pager of a feature that has not been created yet is null; then only the
		// outer pager moves.
		DirectionalViewPager segmentViewPager = (DirectionalViewPager)view.getViewAtPosition(readerManager.currentPage-1);
		if (segmentViewPager != null)
			segmentViewPager.setCurrentItem(readerManager.scrollToSegment-1, readerManager.animateScroll);
		
		// Reader state is refreshed after the pager move so layers, overlays and animation paths
		// are reset for the new page.
		readerManager.refreshCurrentDoc();
		readerManager.resetSegmentLayers();
        readerManager.resetSegmentOverlays();
        readerManager.resetSegmentAnimationPaths();
        
        lastfeature = readerManager.currentPage-1;
        lastsegment = -1;

		// The interactive layout is built in the delayed run, not inside this call.
		forceOverlays();
		MyFeatureAdapter.SetScrollToBookMark = false;
	}

	/**
	 * Measured height, which is 0 until the bar has been laid out.
	 */
	public int getMenuBarHeight()
	{
		LinearLayout menuBar = this.getLinearLayout(R.id.menubar);
		return menuBar.getMeasuredHeight();
	}

	/**
	 * Set false when an auto-hide is scheduled and true when it fires; HideMenuBar may require it.
	 */
	public static Boolean bartimercomplete = false;

	/**
	 * When true, tall scrolling pages start at the top edge with no top margin, and placements and
	 * taps on them skip the web view's top padding.
	 */
	public static boolean BUTT_TALL_PAGES_TO_THE_TOP = false;

	/**
	 * Shows the bar and, when autohide is set, posts an auto-hide after
	 * BaseGPApplication.TOOLBAR_AUTOHIDE_TIME milliseconds; that post does nothing once
	 * autohideMenuBarCancelled has been set.
	 */
	protected void ShowMenuBar(Boolean autohide)
	{
		LinearLayout menuBar = this.getLinearLayout(R.id.menubar);
		menuBarShow = SHOW_MENU_BAR;
		if (menuBar != null)
			menuBar.setVisibility(View.VISIBLE);

		if (autohide)
		{
			bartimercomplete = false;
			scrub_bar_handler.postDelayed(mMenuBarRunnable, BaseGPApplication.TOOLBAR_AUTOHIDE_TIME);
		}
	}

	@Override
	public void finish()
	{
		super.finish(); 
	}
	
	/**
	 * Decodes the home drawable only to measure it, in pixels as decoded for this device's
	 * density, and recycles the bitmap straight away.
	 */
	public void calcButtonBarButtonDimensions()
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.home, o);
        
        btn_width = bmp.getWidth();
        btn_height = bmp.getHeight();
        
		bmp.recycle();
	}
	
	/**
	 * Hides unless the bar is configured to stay; when hiding must wait for the timer, a tap
	 * before the timer finishes leaves the bar shown. INVISIBLE keeps the bar's layout space, so
	 * the page underneath does not move.
	 */
	public void HideMenuBar()
	{
		LinearLayout menuBar = this.getLinearLayout(R.id.menubar);
		if (!BaseGPApplication.NEVER_HIDE_MENU_BAR && (!BaseGPApplication.SHOULD_NOT_HIDETOOLBAR_ON_TOUCH_UNTIL_TIMER_COMPLETE || bartimercomplete))
		{
			menuBarShow = HIDE_MENU_BAR;
			if (menuBar != null)
				menuBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Fades out whichever scrubber style is in use and hides the menu bar with it; the visibility
	 * check makes repeated calls do nothing.
	 */
	public void HideContentScroller()
	{
		if (!BaseGPApplication.USE_NEW_SCRUBBER)
		{
	        if (scrubber.getVisibility() != View.INVISIBLE)
	        {
	            indexScrollerShow = false;
	            scrubber.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
	            scrubber.setVisibility(View.INVISIBLE);
	            HideMenuBar();
	        }
		}
		else
		{
			HideContentScrollerNew();
		}
	}

	public void HideContentScrollerNew()
	{
		if (newscrubber != null && newscrubber.getVisibility() != View.INVISIBLE)
		{
			indexScrollerShow = false;
			newscrubber.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			newscrubber.setVisibility(View.INVISIBLE);
			HideMenuBar();
		}
	}
	
	/**
	 * Fades the scrubber in and scrolls so the current page's entry sits about one slot from the
	 * left edge. The entry index comes from the portrait list the scrubber is built from. E.g.
	 * index 5 with entry width 200 and gap 20 gives 5 × 220 − 240 = 860.
	 */
	public void ShowContentScroller()
	{
		if (!BaseGPApplication.USE_NEW_SCRUBBER)
		{
	        if (scrubber.getVisibility() != View.VISIBLE)
	        {
	            indexScrollerShow = true;
	            scrubber.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
	            scrubber.setVisibility(View.VISIBLE);
	            
	            GPPagePosition pp;
	            if (getIsLandscape())
	            	pp = readerManager.landscapePagePositions.pagePositionAtIndex(readerManager.currentPage);
	            else
	            	pp = readerManager.portraitPagePositions.pagePositionAtIndex(readerManager.currentPage);
				if (pp != null)
				{
					int pageIndex = readerManager.portraitPagePositions.findPageIndexForDocument(pp.l_document, pp.l_startSegment);
	            	int xpos = (int)((pageIndex * (ScrubberEntry.width + SCRUBBERGAP) - (ScrubberEntry.width + SCRUBBERGAP + SCRUBBERGAP)));
					scrubber.scrollTo(xpos, 0);
				}
	        }
		}
		else
		{
			ShowContentScrollerNew();
		}
	}
	
	/**
	 * Same for the new scrubber, which has no gaps: the scroll puts the entry before the current
	 * one at the left edge, e.g. index 4 with width 220 scrolls to 660.
	 */
	public void ShowContentScrollerNew()
	{
		if (newscrubber != null && newscrubber.getVisibility() != View.VISIBLE)
		{
			indexScrollerShow = true;
			newscrubber.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			newscrubber.setVisibility(View.VISIBLE);
			
			GPPagePosition pp;
			if (getIsLandscape())
				pp = readerManager.landscapePagePositions.pagePositionAtIndex(readerManager.currentPage);
			else
				pp = readerManager.portraitPagePositions.pagePositionAtIndex(readerManager.currentPage);
			
			if (pp != null)
			{
				int pageIndex = readerManager.portraitPagePositions.findPageIndexForDocument(pp.l_document, pp.l_startSegment);
				int xpos = (entrywidth * pageIndex - (entrywidth));
				newscrubber.scrollTo(xpos, 0);
			}
		}
	}

	/**
	 * Tells the main menu, if it exists, that the store is coming back, asks the store screen to
	 * refresh the scrapbook, clears the scroller lock and finishes with RESULT_OK.
	 */
	protected void returnToStoreView()
	{
		if (BaseMainMenu.context != null)
		{
			BaseMainMenu.context.returningToStore();
		}
		refreshScrapBook();
		MyDirectionalViewPager.bookmark_locked = false;
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public void lockRotation()
	{
		// Configuration and ActivityInfo use different values for landscape
		int orientation = getResources().getConfiguration().orientation;
		// Configuration's portrait value is 1, the same as ActivityInfo's portrait value, so only
		// landscape needs converting.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		setRequestedOrientation(orientation);
	}
	
	public void unlockRotation()
	{
		setRequestedOrientation(savedRotationMode);
	}
	
	/**
	 * True while a scrubber build task is collecting entries; during that time the contents button
	 * shows a wait message instead of opening the scrubber.
	 */
	public static Boolean scrubberbuildtaskisrunning = false;
	
	/**
	 * Pins the current orientation while the entries are built, resets scrubber tracking and
	 * starts the background build, whose completion calls buildNewScrubber.
	 */
	protected void initNewContentScrubber()
	{
		lockRotation();
		
		ScrubberIsMoving = false;
		ScrubberCurrentPos = 0;
		touchedPosition = 0;
	
		newscrubber = (ObservableScrollView) findViewById(R.id.indexscroller);

		newscrubber.setVerticalScrollBarEnabled(false);
		newscrubber.setHorizontalScrollBarEnabled(false);
	
		newscrubber.setVisibility(View.INVISIBLE);
		NewScrubberBuildTask task = new NewScrubberBuildTask();
		task.execute();
	}
	
	/**
	 * Chooses the landscape entry template when the file name contains "_L", which getThumb
	 * appends in landscape, and fills in the image and title placeholders.
	 */
	protected String buildScrubberHTML(ScrubberEntry entry)
	{
		String htmltext = "";
		if (entry.filename.contains("_L") == true)
		{
			htmltext = BaseGPApplication.readTextFromResource(R.raw.land_gallery_entry);
		}
		else
		{
			htmltext = BaseGPApplication.readTextFromResource(R.raw.port_gallery_entry);
		}							
		htmltext = htmltext.replace("_ITEMIMAGE_", entry.filename);
		htmltext = htmltext.replace("_ITEMTEXT_", entry.title);
		
		return htmltext;
	}
	
	/**
	 * Joins the per-entry HTML into one gallery page inside a web view whose width is the sum of
	 * entry widths times the display density, so the surrounding scroll view can scroll across it.
	 * The base URL is the root of the last entry. A confirmed single tap maps its x to an entry by
	 * dividing by entrywidth, e.g. x 500 over width 220 gives entry 2, then opens that page at its
	 * first segment.
	 */
	public void buildNewScrubber()
	{
		if(BaseGPApplication.USE_NEW_SCRUBBER)
		{
			newscrubber = (ObservableScrollView) findViewById(R.id.newindexscroller);
			
			if(newscrubber == null)
			{
				Helper.oppLog(Log.ERROR, TAG, "The new index scroller is not set up in page layout even though USE_NEW_SCRUBBER is set");
			}
			else
			{
				String htmltext = "", allhtml = "";
				GALLERY_TOTAL_WIDTH = 0;
				WebView webview = (WebView) findViewById(R.id.newmygallery);					
				String root = "";
				htmltext = BaseGPApplication.readTextFromResource(R.raw.newgallery);
				for(int i = 0; i < scrubberentries.size(); i++)
				{
					ScrubberEntry entry = scrubberentries.get(i);
					root = entry.root;
					String itemHtmlText = buildScrubberHTML(entry);
					allhtml += itemHtmlText;
					if(entry.filename.contains("_L") == true)
					{
						entrywidth = land_newscrubber_entry_width;
					}
					else
					{
						entrywidth = port_newscrubber_entry_width;
					}
					GALLERY_TOTAL_WIDTH += entrywidth;
				}
				webview.getLayoutParams().width = (int) (GALLERY_TOTAL_WIDTH * GraphicsHelper.GetDensity());
				htmltext = htmltext.replace("_GALLERY_CONTENT_", allhtml);				
				webview.loadDataWithBaseURL(root, htmltext, "text/html", "UTF-8", null);				
				// Returns false so the web view and scroll view still get the touch; the gesture
				// detector only watches for single taps and is created once and kept in gs.
				webview.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, final MotionEvent event)
					{
						if (gs == null)
						{
							gs = new GestureDetector(BasePageViewController.this, new GestureDetector.SimpleOnGestureListener()
							{
								@Override
								public boolean onSingleTapConfirmed(MotionEvent e)
								{
									int pos = (int)(e.getX() / entrywidth);
									// The entry index is a portrait position;
									// findPageIndexForDocument turns it into the index in the
									// current orientation's list.
									GPPagePosition pp = readerManager.portraitPagePositions.pagePositionAtIndex(pos);
									int pageIndex = readerManager.currentPagePositions.findPageIndexForDocument(pp.l_document, pp.l_startSegment);
								    readerManager.currentPage = pageIndex + 1;
								    readerManager.currentSegment = 1;
								    readerManager.scrollToSegment = 1;
								    jumpToAction();
								    HideContentScroller();
									return super.onSingleTapConfirmed(e);
								}
							});
						}
						gs.onTouchEvent(event);
						return false;
					}
				});
			}
		}
	}
	
	/**
	 * Resets the old scrubber: clears the gallery, entries and job queues, listens for scrolls to
	 * drive lazy loading, cancels any running build and waits 200 ms before starting a new one.
	 * Rotation stays pinned until that build finishes.
	 */
	protected void initContentScrubber()
	{
		lockRotation();
		
		ScrubberIsMoving = false;
		ScrubberCurrentPos = 0;
		touchedPosition = 0;
	
		scrubber = (ObservableScrollView) findViewById(R.id.indexscroller);
		LinearLayout myGallery = (LinearLayout) scrubber.findViewById(R.id.mygallery);
		myGallery.removeAllViews();

		scrubber.setVerticalScrollBarEnabled(false);
		scrubber.setHorizontalScrollBarEnabled(false);
		scrubberentries.clear();

		showjobindex = 0;
		showjobs.clear();
		hidejobs.clear();
	
		scrubber.setVisibility(View.INVISIBLE);

		/* Listen for scrolls on the scrubber so we can lazy load the images */
		scrubber.setScrollViewListener(this);
		
		// Cancel previous task if necessary
		if (scrubberbuildtask != null)
		{
			scrubberbuildtask.cancel(true);
		}
		
		scrubberHandler.postDelayed(mBuildGalleryDelayRunnable, 200);
	}	

	/**
	 * Creates and starts the build task against the gallery found at run time.
	 */
	protected Runnable mBuildGalleryDelayRunnable = new Runnable()
	{
	    public void run()
	    {
	    	ObservableScrollView osv = (ObservableScrollView) findViewById(R.id.indexscroller);
			LinearLayout myGallery = (LinearLayout) osv.findViewById(R.id.mygallery);
            scrubberbuildtask = new ScrubberBuildTask(myGallery);
            scrubberbuildtask.execute();
	    }
	}; 
	
	//This task loads the gallery images in the background, so we don't hang the UI thread
	public ScrubberBuildTask scrubberbuildtask = null;
	/**
	 * Builds scrubber entries off the UI thread, where buildScrubberItem may write thumbnail
	 * files, then on the UI thread inflates one cover per entry, queues the first screenful,
	 * starts the update ticks and restores the issue's orientation.
	 */
	public class ScrubberBuildTask extends AsyncTask<Void, Void, Void>
	{
		public LinearLayout myGallery = null;
		public ScrubberBuildTask(LinearLayout gal)
		{
			myGallery = gal;
			scrubberbuildtaskisrunning = true;
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			// The loop body runs at most once: the constructor sets the shared flag and the pass
			// clears it, so when the flag was cleared before this check no entries are built.
			while(scrubberbuildtaskisrunning)
			{
				for (int i=0; i < readerManager.currentPagePositions.pageCount; ++i)
				{
					ScrubberEntry entry = buildScrubberItem(i);
					scrubberentries.add(entry);
				}
				scrubberbuildtaskisrunning = false;			
			}
			return null;
		}

		@Override
		protected void onCancelled()
		{
			scrubberbuildtaskisrunning = false;
		}

		@Override
		protected void onPostExecute(final Void result)
		{
			// Same single-pass loop on the UI thread: every entry gets a cover in the gallery in
			// index order.
			scrubberbuildtaskisrunning = true;
			while (scrubberbuildtaskisrunning)
			{
				for (int i = 0; i < scrubberentries.size(); ++i)
				{
					myGallery.addView(insertCover(i, scrubberentries.get(i)));
				}
				scrubberbuildtaskisrunning = false;			
			}
			// Starts from the first entry: ScrubberStartTime is reset, the range from position 0
			// is queued and the update ticks begin.
			BasePageViewController.ScrubberStartTime = System.currentTimeMillis();
			calcVisibleRange(0);
			startUpdatingScrubber();
			unlockRotation();
		}
	}
	
	/**
	 * New-scrubber counterpart: builds entries in the background, then buildNewScrubber turns them
	 * into one gallery page.
	 */
	public class NewScrubberBuildTask extends AsyncTask<Void, Void, Void>
	{
		public NewScrubberBuildTask()
		{
			scrubberbuildtaskisrunning = true;
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			while(scrubberbuildtaskisrunning)
			{
				for (int i=0; i < readerManager.currentPagePositions.pageCount; ++i)
				{
					ScrubberEntry entry = buildScrubberItem(i);
					scrubberentries.add(entry);
				}
				scrubberbuildtaskisrunning = false;			
			}
			return null;
		}

		@Override
		protected void onCancelled()
		{
			scrubberbuildtaskisrunning = false;
		}
		
		@Override
		protected void onPostExecute(final Void result)
		{
			scrubberbuildtaskisrunning = false;
			buildNewScrubber();
		}
	}
	
	/**
	 * Rebuilds the screen for the new orientation. The page and document shown are saved first,
	 * the segment adapter is told the zero-based page and segment to restore, and the bookmark
	 * menu is closed. After the rebuild the saved document and start segment are looked up in the
	 * new orientation's list, since page numbers can differ between orientations, and the pager
	 * moves there with the scroll target reset to segment 1.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// rotatedPage tells the next layout for this page to pick its image for the active layers.
		rotatedPage = readerManager.currentPage;
		lastPagePosition = readerManager.currentDoc;
        MySegmentAdapter.setForRotate(readerManager.currentPage -1, readerManager.currentSegment -1);	        

        if (BaseBookmarkViewController.showing)
        {
        	BaseBookmarkViewController.hidemenuinstant();
        }
        
        this.ClearOldViews();
        basicInitialisation(NO);
        
        if (readerManager.currentPage > 0 && readerManager.currentDoc != null)
        {
        	int pageIndex = readerManager.currentPagePositions.findPageIndexForDocument(lastPagePosition.l_document, lastPagePosition.l_startSegment);
				
			GPPagePosition pagePosition = readerManager.currentPagePositions.allPositions().get(pageIndex);
			readerManager.currentDoc = pagePosition;
			readerManager.currentPage = pageIndex + 1;
			readerManager.refreshCurrentDoc();
			readerManager.resetSegmentLayers();
			readerManager.resetSegmentOverlays();
			readerManager.resetSegmentAnimationPaths();
			readerManager.scrollToSegment = 1;
			view.setCurrentItem(readerManager.currentPage-1);
        }
        // Kept for the next rotation, even when no page was showing.
        lastPagePosition = readerManager.currentDoc;
        view.invalidate();
        super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Builds only on the first start, with the menu bar shown and auto-hide on.
		if (!started)
		{
			started = true;
	
			menuBarShow = SHOW_MENU_BAR;
			basicInitialisation(YES);
		}
		BasePageviewcontrollershowing = true;

		if (BaseGPApplication.readerStats != null)
    		BaseGPApplication.readerStats.start(readerManager.issue);
	}

	/**
	 * Starts tracking only when the issue has a non-empty tracking number; logPageChangeAnalytics
	 * applies the same test before sending.
	 */
	protected void setupAnalytics()
	{
		if (BaseGPApplication.getReaderManager().issue.ua_number != null && BaseGPApplication.getReaderManager().issue.ua_number.equals("") == false)
		{
			GMGoogleAnalytics.startTracker(BaseGPApplication.getReaderManager().issue.ua_number, this);
		}
	}

	@Override
	protected void onDestroy()
	{
		GMGoogleAnalytics.stopTracker();
		
        if (BaseGPApplication.readerStats != null)
        	BaseGPApplication.readerStats.stop(readerManager.issue);
        
		super.onDestroy();
	}	
	
	/**
	 * Creates the outer pager with one item per position in the current orientation's list, wires
	 * its page change listener, and measures the screen before moving to the current page, so
	 * maxHeight and STATUS_BAR_HEIGHT are set when the first items are laid out.
	 */
	protected void buildScrollerGrid()
	{
		view = new MyDirectionalViewPager(getBaseContext());

        myFeatureAdapter = new MyFeatureAdapter();
        myFeatureAdapter.setNumFeatures(readerManager.currentPagePositions.allPositions().size());
        myFeatureAdapter.setCtx(getBaseContext());
        myFeatureAdapter.setBasePageViewController(this);
        view.setAdapter(myFeatureAdapter);
        view.setOrientation(DirectionalViewPager.HORIZONTAL);
        LinearLayout basePageControllerWrapper = (LinearLayout) findViewById(R.id.viewContainer);
        basePageControllerWrapper.addView(view);
        view.setBackgroundColor(BaseGPApplication.BORDER_COLOUR);
        
        FeatureOnPageChangeListener dp = new FeatureOnPageChangeListener();
        dp.setBasePageViewController(this);
        view.setOnPageChangeListener(dp);
        view.setBasePageViewController(this);
              
        // The value comes from getStatusBarHeight, which reads the system navigation bar height.
        STATUS_BAR_HEIGHT = getStatusBarHeight();
        getScreenDimensions();
        calcMaxHeight();
        
        view.setCurrentItem(readerManager.currentPage-1);
	}
	
	/**
	 * With rotation the page pager flips and the link loads behind it; without rotation the panel
	 * is shown at once. Loading about:blank first clears whatever page was shown before.
	 */
	public void openWebViewFullScreen(String url, Boolean r)
	{
		rotate = r;
		if (rotate == true)
		{
			isFirstImage = true;
			applyRotation(0, 90);
			webBarView.loadUrl("about:blank");
			webBarView.loadUrl(url);
		}
		else
		{
			webBarView.loadUrl("about:blank");
			webBar.setVisibility(View.VISIBLE);
			webBarView.loadUrl(url);
		}
	}

	/**
	 * Flips the page pager around its horizontal centre, using the web view's height for the
	 * vertical centre, over 500 ms with fillAfter keeping the end angle. isFirstImage is passed to
	 * the listener along with both views, telling whether this flip opens or closes the panel.
	 */
	protected static void applyRotation(float start, float end)
	{
		// Find the center of image
	    final float centerX = view.getWidth() / 2.0f;	 
	    final float centerY = webBarView.getHeight() / 2.0f;
		   Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY);
		   rotation.setDuration(500);
		   rotation.setFillAfter(true);
		   rotation.setInterpolator(new AccelerateInterpolator());
		   // Set the animation listener called during the
		   // animation cycle.
		   rotation.setAnimationListener(new DisplayWebView(isFirstImage, view, webBarView));
		   // Finally, apply the transformation on the
		   // image View.
		   view.startAnimation(rotation);
	}

	/**
	 * Configures the shared link panel. The back button appears after each load only when the web
	 * view has history. Close blanks and hides the panel and, if it was opened with a flip, flips
	 * back. The browser button reads the URL before blanking, hides the panel and opens that URL
	 * through a view intent.
	 */
	protected void initWebView()
	{
		getButton(R.id.backbtn).setVisibility(View.GONE);
		webBar = (LinearLayout) findViewById(R.id.webbar);
		webBarView = (WebView) findViewById(R.id.webview);
		
		WebChromeClient mWebChromeClient = new WebChromeClient();
		webBarView.setWebChromeClient(mWebChromeClient);

		WebViewClient client = new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				if (webBarView.canGoBack())
					getButton(R.id.backbtn).setVisibility(View.VISIBLE);
				else
					getButton(R.id.backbtn).setVisibility(View.GONE);
			}
		};

		webBarView.setWebViewClient(client);
		webBarView.getSettings().setJavaScriptEnabled(true);
		webBarView.getSettings().setLoadWithOverviewMode(true);
		webBarView.getSettings().setUseWideViewPort(true);
		webBarView.getSettings().setLoadsImagesAutomatically(true);
		webBarView.getSettings().setLightTouchEnabled(true);		
		webBarView.getSettings().setDomStorageEnabled(true);		
		webBarView.getSettings().setSaveFormData(true);
		webBarView.getSettings().setBuiltInZoomControls(true);
		
		// setDisplayZoomControls exists only from Honeycomb on; pinch zoom stays on while the
		// on-screen zoom buttons are hidden.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			webBarView.getSettings().setDisplayZoomControls(false);
		}		

		getButton(R.id.backbtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (webBarView.canGoBack())
				{
					webBarView.goBack();
				}
			}
		});

		getButton(R.id.closebtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				webBarView.loadUrl("about:blank");
				webBar.setVisibility(View.INVISIBLE);
				isFirstImage = false;
				if (rotate == true)
				{
					applyRotation(0, -90);
				}
			}
		});
		
		getButton(R.id.browserbtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String url = webBarView.getUrl();
				webBarView.loadUrl("about:blank");
				webBar.setVisibility(View.INVISIBLE);

				if (url != null)
				{
				    Intent i = new Intent(Intent.ACTION_VIEW);
				    i.setData(Uri.parse(url));
				    startActivity(i);							
				}
			}
		});
	}

	/**
	 * Buttons must exist before the toolbar is filled and before click handlers are attached; the
	 * saved visibility of bar and scrubber is applied in between.
	 */
	protected void initClickBar(Boolean autohide)
	{
		LinearLayout menuBar = this.getLinearLayout(R.id.menubar);

		getPopOverShare().setVisibility(View.GONE);
		CreateDefaultButtons();
		setupCustomToolBarButtons();
		toggleMenuBar(autohide);
	    toggleIndexScroller();

		homeButtonClickHandler();
		socialButtonClickHandler();
		bookmarkButtonClickHandler();
		contentButtonClickHandler();
		menuBarClickHandler(menuBar);		
	}

	/**
	 * Applies the stored flag rather than inverting it; toggleMenuBar below does the same for the
	 * menu bar.
	 */
	protected void toggleIndexScroller()
	{
		if (indexScrollerShow)
			ShowContentScroller();
		else
			HideContentScroller();
	}

	protected void toggleMenuBar(Boolean autohide)
	{
		if (menuBarShow)
			ShowMenuBar(autohide);
		else
			HideMenuBar();
	}
	
	protected void menuBarClickHandler(LinearLayout menuBar)
	{
		menuBar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (menuBarShow) 
				{
					autohideMenuBarCancelled = true;
					HideMenuBar();
					HideContentScroller(); /* including content scroller when hiding menu bar as well! */
				}
				else 
					ShowMenuBar(NO); /* don't auto dismiss menu bar when explicitly tapped to show it */ 
			}			
		});		
	}

	/**
	 * While a scrubber build runs the scrubber is not opened; a short message asks the user to
	 * wait.
	 */
	protected void contentButtonClickHandler()
	{
		contentButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (indexScrollerShow)
				{
					HideContentScroller();
				}
				else
				{
					if (scrubberbuildtaskisrunning)
					{
						Toast.makeText(BasePageViewController.this, "Please wait scrubber initialising", Toast.LENGTH_SHORT).show();
					}
					else
					{
						ShowContentScroller();
					}
				}
			}
		});
	}

	protected void bookmarkButtonClickHandler()
	{
		bookmarkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showBookmarkMenu();
			}
		});
	}

	protected void socialButtonClickHandler()
	{
		socialButtonBar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getPopOverShare().toggle();
			}
		});
	}

	protected void homeButtonClickHandler()
	{
		homeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				homeButtonClicked();
			}
		});
	}

	protected void homeButtonClicked()
	{
		returnToStoreView();
	}

	/**
	 * Opens the bookmark menu when it is closed and closes it otherwise.
	 */
	protected void showBookmarkMenu()
	{
		if (false == BaseBookmarkViewController.showing)
		{
			bookmarkmenu.showmenu();
		}
		else
		{
			BaseBookmarkViewController.hidemenu();
		}
	}	

	/**
	 * Index of the last touched old-scrubber cover; the shared gesture detector reads it when a
	 * single tap is confirmed.
	 */
	public int lasttouch = 0;
	
	/**
	 * One record per built segment web view with its HTML, base URL and layout, so cleanUpOldView
	 * can reload pages and tidyPreviousPagesList can forget destroyed ones.
	 */
	public ArrayList<PageInfo> previousPages = new ArrayList<PageInfo>();
	/**
	 * Set to 30 % of the scaled page when the feature at index 1 is built, e.g. 1024 wide gives
	 * 307.
	 */
	public int scrubberGalleryHeight = 0;
	public int scrubberGalleryWidth = 0;

	// Loads thumbnails once the scrubber has settled, otherwise works through the show and hide jobs
	public Runnable scrubberupdaterunnable = new Runnable()
	{
		// Runs every 50 ms. While the scrubber moves it waits until ScrubberSettleTime has passed
		// since the last scroll and then queues the new range; otherwise it loads one thumbnail
		// per tick, and only once all shows are done does it unload one hidden entry per tick.
		// E.g. when scrolling stops at time t, nothing loads until the first tick at or after t
		// plus 500 ms.
		public void run()
		{
			if (true == ScrubberIsMoving)
			{
				long dif = System.currentTimeMillis() - ScrubberStartTime;
				if (dif >= ScrubberSettleTime)
				{
					ScrubberIsMoving = false;
					calcVisibleRange(ScrubberCurrentPos);
				}
			}
			else if (showjobindex < showjobs.size())
			{
				showThumb(showjobindex);
			}
			else if(hidejobs.size() > 0)
			{
				hideThumb();
			}
			
			// Keeps rescheduling itself until stopUpdatingScrubber sets the cancelled flag.
			if (!scrubberupdatecancelled)
			{
				scrubberupdatehandler.postDelayed(this, 50);
			}
		}
	};

	/**
	 * Queues thumbnails for entries from currentpos to currentpos plus the number of thumbnails
	 * that fit across the screen, inclusive and clamped to the last entry; queued entries outside
	 * the new range move to the hide list. E.g. a 1280 wide screen and 192 wide thumbnails fit 6,
	 * so position 3 gives 3 to 9, or 3 to 7 when there are 8 entries.
	 */
	public void calcVisibleRange(int currentpos)
	{
		int numitems = (int)(actualScreenWidth / scrubber_width);
		int firstvisible =  currentpos;
		int lastvisible =  firstvisible + numitems;
		
		if (lastvisible >= scrubberentries.size())
		{
			lastvisible = scrubberentries.size() - 1;
		}
				
		for(int i = 0; i < showjobs.size(); i++)
		{
			int s = showjobs.get(i);
			if((s < firstvisible) || (s > lastvisible))
			{
				hidejobs.add(s);
			}
		}
		
		// The show queue is rebuilt from scratch, so the cursor restarts at the new range's first
		// entry.
		showjobs.clear();
		showjobindex = 0;
		for (int i = firstvisible; i <= lastvisible; ++i)
		{
			showjobs.add(i);
		}
	}

	public static int showjobindex = 0;
	protected Boolean scrubberupdatecancelled = false;
	protected Handler scrubberupdatehandler = new Handler();
	
	public void stopUpdatingScrubber()
	{
		scrubberupdatecancelled = true;
	}

	/**
	 * Drops any pending tick and starts a new chain after 100 ms, so calling it twice does not
	 * double the tick rate.
	 */
	public void startUpdatingScrubber() 
	{
		scrubberupdatehandler.removeCallbacks(scrubberupdaterunnable);
		scrubberupdatehandler.postDelayed(scrubberupdaterunnable, 100); // 0.1 s delay
	}

	/**
	 * Loads the thumbnail at showjobindex, skipping entries already showing by recursing to the
	 * next; each call starts at most one load. The entry's web view becomes visible only when its
	 * page finishes, through the client set in insertCover.
	 */
	public void showThumb(int index)
	{
		if(index < showjobs.size())
		{
			ScrubberEntry entry = scrubberentries.get(showjobs.get(showjobindex));
			if(entry.showing == true)
			{
				showThumb(++showjobindex);
			}
			else
			{
				entry.webview.loadDataWithBaseURL(entry.root, entry.html, "text/html", "UTF-8", null);
				entry.showing = true;
				showjobindex++;
			}
		}
	}

	/**
	 * Unloads the most recently queued hidden entry: the loading label shows again, the web view
	 * is blanked and hidden, and the entry is marked not showing so a later showThumb reloads it.
	 */
	public void hideThumb()
	{
		if (hidejobs.size() > 0)
		{
			ScrubberEntry entry = scrubberentries.get(hidejobs.remove(hidejobs.size() - 1));
			entry.showing = false;
			entry.loadingview.setVisibility(View.VISIBLE);
			entry.webview.loadUrl("about:blank");
			entry.webview.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Inflates one gallery cover and binds its views back into the entry. The web view stays
	 * hidden behind a loading label until its page finishes, and its index lets a tap be mapped to
	 * the entry. The touch listener records that index and feeds the shared gesture detector,
	 * returning false so the gallery still scrolls.
	 */
	public View insertCover(int num, ScrubberEntry entry)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cover = inflater.inflate(R.layout.scrubber_gallery, null);
		entry.root = "file:///" + readerManager.issue.getIssueFolder() + "/";
		entry.webview = (scrubberWebView) cover.findViewById(R.id.gallery_image);
		entry.webview.setVisibility(View.INVISIBLE);
		entry.webview.setFocusable(false);
		entry.titleview = (TextView) cover.findViewById(R.id.gallery_title);
		entry.loadingview = (TextView) cover.findViewById(R.id.loading);
		entry.loadingview.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams w = new RelativeLayout.LayoutParams((int) scrubber_width, ScrubberEntry.height);
		w.addRule(RelativeLayout.CENTER_IN_PARENT);
		entry.webview.setLayoutParams(w);
		entry.webview.setVisibility(View.INVISIBLE);
		entry.webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		entry.webview.setScrollbarFadingEnabled(true);
		entry.webview.setBackgroundColor(0xFF000000);
		entry.titleview.setLines(BaseGPApplication.NUMBER_OF_LINES_IN_SCRUBBER_GALLERY_TITLETEXT);
		entry.titleview.setText(entry.title);
		entry.webview.index = num;
		// Reveals the web view and hides the loading label of the cover whose page finished, found
		// through the finished view's parent.
		entry.webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				RelativeLayout parent = (RelativeLayout) view.getParent();
				WebView web = (WebView) parent.findViewById(R.id.gallery_image);
				TextView loading = (TextView) parent.findViewById(R.id.loading);
				web.setVisibility(View.VISIBLE);
				loading.setVisibility(View.INVISIBLE);
			}
		});
		entry.webview.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				RelativeLayout parent = (RelativeLayout) v.getParent();
				scrubberWebView web = (scrubberWebView) parent.findViewById(R.id.gallery_image);
				lasttouch = web.index;
				if (gs == null)
				{
					gs = new GestureDetector(BasePageViewController.this, new GestureDetector.SimpleOnGestureListener()
					{
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e)
						{
							calcindex(lasttouch);
							return super.onSingleTapConfirmed(e);
						}
					});
				}
				gs.onTouchEvent(event);
				return false;
			}
		});
		return cover;
	}

	/**
	 * Builds the entry for position num in the portrait list. Pinch pages use their page image;
	 * other pages try the segment thumbnail, then the Android-specific segment image, then the
	 * plain segment image, each with the true variant before the false one, and only a real
	 * thumbnail is used as is while anything else goes through getThumb. Sizes: 768 × 0.25 × ratio
	 * gives 192 by 251 at ratio 1, or 1024 × 0.33 gives 337 by 246 when landscape pages are
	 * wanted. Titles are the page number for pinch pages and the document name otherwise.
	 */
	public ScrubberEntry buildScrubberItem(int num)
	{
		Boolean wantLandscape = false;
		Boolean isThumbnailImage = false;
		GPPagePosition pp = readerManager.portraitPagePositions.pagePositionAtIndex(num);
		GPDocument doc = pp.l_document;
		String fileurl_l;
		if (pp.isPinch)
		{
			fileurl_l = doc.getSegmentFilePathPP(pp.l_startSegment + 1, false, false);
		}
		else
		{
			if (!readerManager.issue.supportsOrientation(false))
			{
				wantLandscape = true;
			}
			isThumbnailImage = true;
			fileurl_l = doc.getSegmentThumbnailPath(pp.l_startSegment + 1, wantLandscape, true);
			if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(), fileurl_l, true))
			{
				fileurl_l = doc.getSegmentThumbnailPath(pp.l_startSegment + 1, wantLandscape, false);
			}
			if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(), fileurl_l, true))
			{
				isThumbnailImage = false;
				fileurl_l = doc.getSegmentAndroidPath(pp.l_startSegment + 1, getIsLandscape(), true);
				if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(), fileurl_l, true))
				{
					fileurl_l = doc.getSegmentAndroidPath(pp.l_startSegment + 1, getIsLandscape(), false);
				}
			}
			if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(), fileurl_l, true))
			{
				isThumbnailImage = false;
				fileurl_l = doc.getSegmentFilePath(pp.l_startSegment + 1, wantLandscape, true);
				if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(), fileurl_l, true))
				{
					fileurl_l = doc.getSegmentFilePath(pp.l_startSegment + 1, wantLandscape, false);
				}
			}
		}
		double newscale = SCROLLSCALE_PORT * scalingRatio;
		scrubber_width = (int) (PAGEWIDTH_PORTRAIT * newscale);
		int iheight = (int) (PAGEHEIGHT_PORTRAIT * newscale);
		if (wantLandscape)
		{
			newscale = SCROLLSCALE_LAND * scalingRatio;
			scrubber_width = (int) (PAGEWIDTH_LANDSCAPE * newscale);
			iheight = (int) (PAGEHEIGHT_LANDSCAPE * newscale);
		}
		if (!isThumbnailImage)
		{
			fileurl_l = getThumb(fileurl_l, pp.isPinch, doc, iheight, (int) scrubber_width);
		}
		// The HTML receives the size in density-independent units, e.g. 192 pixels at density 2
		// becomes 96.
		String html = buildHTMLStringScrubber(fileurl_l, (int) (scrubber_width / getResources().getDisplayMetrics().density), (int) (iheight / getResources().getDisplayMetrics().density));
		String title;
		if (pp.isPinch)
		{
			title = "" + (num + 1);
		}
		else
		{
			title = doc.getDocName();
		}
		return new ScrubberEntry(fileurl_l, "file:///" + readerManager.issue.getIssueFolder() + "/", html, num, title, (int) scrubber_width, iheight);
	}

	// Creates and caches a scaled thumbnail of the page image, returning its file name, or the page image name if none was made
	public String getThumb(String fileurl_l, Boolean isPinch, GPDocument doc, int reqHeight, int reqWidth)
	{
		Bitmap scaled = null;
		// The cache name adds "_THUMB", then "_L" in landscape and "_PINCH" for pinch pages, e.g.
		// page.jpg in landscape becomes page.jpg_THUMB_L, so each orientation has its own
		// thumbnail and an existing file is reused.
		String filename = fileurl_l + "_THUMB";
		if (getIsLandscape())
		{
			filename = filename + "_L";
		}
		if (isPinch)
		{
			filename = filename + "_PINCH";
		}
		if (!FileUtilities.fileExists(doc.getIssue().getIssueFolder(), filename))
		{
			try
			{
				// Reads the image size without decoding the pixels and picks a sample size from it
				// and the requested size, so the decode yields a smaller bitmap.
				SimpleImageInfo info = GPDocument.getImageSize(doc.getIssue().getIssueFolder() + "/", fileurl_l, true);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferQualityOverSpeed = true;
				options.inSampleSize = GraphicsHelper.calculateInSampleSize((int) info.getWidth(), (int) info.getHeight(), reqWidth, reqHeight);
				scaled = BitmapFactory.decodeFile(doc.getIssue().getIssueFolder() + "/" + fileurl_l, options);
				boolean isRetina = false;
				if (fileurl_l.contains("@2x"))
				{
					isRetina = true;
				}
				if (!BaseGPApplication.SIMPLE_SCRUBBER_MODE)
				{
					// Unless simple mode is on, the scroller, animation and overlay helpers each
					// return the bitmap used next, given the thumbnail's scale as original width
					// over decoded width, e.g. 1536 over 384 gives 4.
					scaled = contentScrollerView.getAllcontentScrollerImagesResized(isRetina, scaled, doc, 1, getIsLandscape(), (float) info.getWidth() / scaled.getWidth());
					scaled = animationView.getAllAnimationImagesResized(isRetina, scaled, doc, 1, getIsLandscape(), (float) info.getWidth() / scaled.getWidth(), new CGSize(scaled.getWidth(), scaled.getHeight()));
					scaled = overlayView.getAllOverlaysImagesResized(isRetina, scaled, doc, 1, getIsLandscape(), (float) info.getWidth() / scaled.getWidth(), new CGSize(scaled.getWidth(), scaled.getHeight()));
				}
				FileUtilities.saveImageToDisc(doc.getIssue().getIssueFolder(), filename, scaled);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The bitmap is recycled once saved, or after a failure; a failure leaves no cache
				// file, so the method falls back to the original image name.
				if (scaled != null)
				{
					scaled.recycle();
				}
			}
		}
		if (!FileUtilities.fileExists(doc.getIssue().getIssueFolder(), filename))
		{
			return fileurl_l;
		}
		return filename;
	}

	/**
	 * Maps a portrait scrubber index to the page index in the current orientation's list, opens
	 * that page at segment 1 and hides the scrubber.
	 */
	protected void calcindex(int index)
	{
		GPPagePosition pp = readerManager.portraitPagePositions.pagePositionAtIndex(index);
		int pageIndex = readerManager.currentPagePositions.findPageIndexForDocument(pp.l_document, pp.l_startSegment);
		readerManager.currentPage = pageIndex + 1;
		readerManager.currentSegment = 1;
		readerManager.scrollToSegment = 1;
		jumpToAction();
		HideContentScroller();
	}

	/**
	 * Asks the store screen, through a broadcast, to refresh the scrapbook.
	 */
	public void refreshScrapBook()
	{
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(MessageTypes.MSG_TYPE, MessageTypes.MSG_PROCESS_SCRAPBOOK_REFRESH);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}

	public String buildHTMLStringPage(String filel, int iwidth, int iheight)
	{
		return String.valueOf(BaseGPApplication.html_overlay_page).replace("_MAXSCALE_", "'1.0'").replace("_LEFTIMAGE_", filel);
	}

	/**
	 * Fills the single-page scrubber template with the image name and its size; the overload below
	 * fills a two-image template the same way.
	 */
	protected String buildHTMLStringScrubber(String filel, int iwidth, int iheight)
	{
		String htmltext = String.valueOf(BaseGPApplication.html_single_page_scrubber).replace("_LEFTIMAGE_", filel);
		htmltext = htmltext.replace("_IMAGEWIDTH_", "" + iwidth);
		return htmltext.replace("_IMAGEHEIGHT_", "" + iheight);
	}

	public String buildHTMLStringScrubber(String filel, String filer, int i_width, int i_height)
	{
		String htmltext = String.valueOf(BaseGPApplication.html_double_page_scrubber).replace("_LEFTIMAGE_", filel).replace("_RIGHTIMAGE_", filer);
		htmltext = htmltext.replace("_IMAGEWIDTH_", "" + i_width);
		return htmltext.replace("_IMAGEHEIGHT_", "" + i_height);
	}
	
	/**
	 * Posted by getRelativeLayoutForFeature when a segment is refreshed; it re-targets the current
	 * segment without animation after the current layout pass has returned.
	 */
	protected Runnable SetSegmentRunnable = new Runnable()
	{
        public void run()
        {
        	readerManager.scrollToSegment = readerManager.currentSegment;
        	readerManager.animateScroll = false;
        	jumpToAction();
        }
	};	 

	/**
	 * Stops the scrubber ticks and cancels a pending auto-hide so neither runs while the screen is
	 * hidden.
	 */
	@Override
	protected void onStop()
	{
		stopUpdatingScrubber();
        
        if (scrub_bar_handler  != null)
        {
        	scrub_bar_handler.removeCallbacks(mMenuBarRunnable);
        }

        BasePageviewcontrollershowing = false;
        super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		shakeDetectActivity.onPause();
		// Pairs with the registration in onResume, which creates a new receiver on each resume.
		unregisterReceiver(mReceiver);
		BasePageviewcontrollershowing = false;
        if (BaseGPApplication.readerStats != null)
        	BaseGPApplication.readerStats.pause(readerManager.issue);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
        if (BaseGPApplication.readerStats != null)
        	BaseGPApplication.readerStats.resume(readerManager.issue);
        
        shakeDetectActivity.onResume();
        
		BasePageviewcontrollershowing = true;
		// Receives page-screen messages and dispatches them by the MSG_TYPE extra, ignoring
		// unknown kinds; forceOverlays then rebuilds the interactive content of the segment shown.
		IntentFilter intentFilter = new IntentFilter(MSG_TYPE);
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				int msg_type = intent.getIntExtra(MessageTypes.MSG_TYPE, -1);
				switch (msg_type)
				{
					case MessageTypes.MSG_YOU_TUBE:
					{
						onYouTubeMessageReceive(intent);
					}
						break;
					case MessageTypes.MSG_HIDE_BOOKMARK_DLG:
					{
						onHideBookmarkDialogMessageReceive();
					}
						break;
					case MessageTypes.SHOW_CATEGORY_CHOICE_DLG:
					{
						onShowCategoryDialogMessageReceive();
					}
						break;
					case MessageTypes.HIDE_PAGE_MENU_BAR:
					{
						onHidePageMenuBarReceive();
					}
					break;
					case MessageTypes.SHOW_PAGE_MENU_BAR:
					{
						onShowPageMenuBarReceive();
					}
					break;
					default:
						break;
				}			
			}
		};
		this.registerReceiver(mReceiver, intentFilter);
		
		forceOverlays();
	}
	
	/**
	 * Returns the platform's navigation bar height in pixels, or 0 when
	 * BaseGPApplication.isKindleFire() is true, when the device has a hardware menu key, or when
	 * the resource is not defined.
	 */
	public int getStatusBarHeight()
	{
		int result = 0;
			
		if (!BaseGPApplication.isKindleFire() && !this.hasPhysicalMenuButton())
		{
			int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0)
			{
				result = getResources().getDimensionPixelSize(resourceId);
			}
		}

		return result;
	}	

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	public boolean hasPhysicalMenuButton() 
	{
	    // Before Ice Cream Sandwich a hardware menu key is assumed; from then on ViewConfiguration
	    // answers, and levels in between report none.
	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) 
	    	// Pre ICS
	        return true;
	    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	    	// ICS and up
	        return ViewConfiguration.get(this).hasPermanentMenuKey();
	    else 
	    	// Unknown
	        return false;
	}
	
    /**
     * Re-reads the display on each call; a square display counts as portrait.
     */
    public static Boolean getIsLandscape()
    {
		getActualScreenDimensions();
		return actualScreenWidth > actualScreenHeight;
	}
	
	/**
	 * Default of 50 until buildScrollerGrid replaces it with the measured navigation bar height;
	 * calcMaxHeight subtracts it from the screen height.
	 */
	public static double STATUS_BAR_HEIGHT = 50;
	
	/**
	 * Starts from the display metrics, which leave out system bars, then on API levels 14 to 16
	 * asks the hidden raw size methods by reflection and from 17 the real size; any reflection
	 * failure keeps the earlier values.
	 */
	public static void getActualScreenDimensions()
	{
		Display d = ((WindowManager) BaseGPApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		actualScreenWidth = metrics.widthPixels;
		actualScreenHeight = metrics.heightPixels;
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			try 
			{
			    actualScreenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
			    actualScreenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
			} 
			catch (Exception e)
			{
			}
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    try 
		    {
		        Point realSize = new Point();
		        Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
		        actualScreenWidth = realSize.x;
		        actualScreenHeight = realSize.y;
		    } 
		    catch (Exception ignored)
		    {
		    }
		}
	}
	
	public static float getScreenDensity()
	{
		return BaseGPApplication.getAppContext().getResources().getDisplayMetrics().density;
	}
	
	public static void getScreenDimensions()
	{
		getActualScreenDimensions();
	}
	
	/**
	 * Resets per-layout state, binds readerManager, picks the page list for the orientation and
	 * builds the pager; the rest of basicInitialisation relies on readerManager being set
	 * afterwards.
	 */
	public void initializeUI()
	{
    	this.setContentView(R.layout.page_layout);
    	
		firstTime = true;
		expanded = false;
		lastFinalisedView_Y = -1;
		lastFinalisedView_X = -1;
		lastGridContentOffset = 0;
		lastGridScrollingContentOffset = -1;
		resizingGrid = false;
		scrollingToPage = false;
		expiredLastFinalisedViewWhileScrolling = false;
		
		readerManager = BaseGPApplication.getReaderManager();
		readerManager.rebuildPagePositionLists();
		
		if (getIsLandscape())
		{
			readerManager.currentPagePositions = readerManager.landscapePagePositions;
		}
		else
		{
			readerManager.currentPagePositions = readerManager.portraitPagePositions;
		}
		
		buildScrollerGrid();
	}
	
	/**
	 * Number of segments in a feature: 1 for pinch pages, the document's count otherwise, and 0
	 * when the list is empty or no position is returned for the index.
	 */
	public int getNumSegmentsForFeatureIndex(int featureIndex)
	{
		int numSegments = 0;
		
        if(readerManager.currentPagePositions.count() != 0)
        {
            GPPagePosition pp = readerManager.currentPagePositions.pagePositionAtIndex(featureIndex);
            if(pp !=null)
            {
                if (pp.isPinch)
                    numSegments = 1;
                else
                    numSegments = pp.l_document.getNumSegments();
            }
        }
        
		return numSegments;
	}
	
	/**
	 * Takes one-based indices and clears the interactive views of that segment. In a
	 * single-segment feature the segment layout holds a scroll view whose first child is the
	 * content layout; otherwise the segment layout is cleared directly. Page 0 does nothing.
	 */
	public void removeSegmentViews(int featureIndex, int segmentIndex)
	{
		featureIndex -= 1;
		segmentIndex -= 1;
		if (featureIndex >= 0)
		{
			DirectionalViewPager segmentViewPager = (DirectionalViewPager)view.getViewAtPosition(featureIndex);
			if (getNumSegmentsForFeatureIndex(featureIndex) == 1)
			{
				RelativeLayout rl = (RelativeLayout)segmentViewPager.getViewAtPosition(segmentIndex);
				if (rl != null)
				{
					ScrollView sv = (ScrollView)rl.getChildAt(0);
					if (sv != null)
					{
						RelativeLayout crl = (RelativeLayout)sv.getChildAt(0);
						findAndClearViews(crl);
					}					
				}
			}
			else
			{
				RelativeLayout rl = (RelativeLayout) segmentViewPager.getViewAtPosition(segmentIndex);
				findAndClearViews(rl);
			}
		}
	}
	
	/**
	 * Takes a zero-based feature index. Cleans the old feature, scrolls it back to the top, points
	 * the reader at the new page with the given segment, rebuilds the interactive layout and loads
	 * overlays and animation paths; the same feature twice does nothing.
	 */
	public void featureChanged(int position, int segment)
	{
		if (position != lastfeature)
		{
			// Segment -1 makes cleanUpOldView reset every recorded segment of the old feature.
			cleanUpOldView(lastfeature, -1);
	    	readerManager.currentPage = position + 1;
	    	readerManager.currentSegment = segment;
	    	setScrollerToTop(lastfeature);
	    	
	        readerManager.refreshCurrentDoc();
	        readerManager.resetSegmentLayers();
	        readerManager.resetSegmentOverlays();
	        readerManager.resetSegmentAnimationPaths();
	        // NO tears the previous interactive views down instead of salvaging them.
	        finalizePageDisplay(NO);
	        autoLoadOverlaysForCurrentSegment();
	        loadOverlaysForCurrentSegment();
	        autoLoadAnimationPathsForCurrentSegment();
	        loadAnimationPathsForCurrentSegment();
	        
	        lastfeature  = position;
	        lastsegment = -1;
		}
	}
	
	/**
	 * Returns a feature to its start: a single-segment page scrolls its scroll view to the top,
	 * and a multi-segment feature goes back to its first segment. The exact class checks keep
	 * other first children from being cast.
	 */
	protected void setScrollerToTop(int position)
	{
		DirectionalViewPager segmentViewPager = (DirectionalViewPager)view.getViewAtPosition(position);
		if (segmentViewPager != null)
		{
			if (getNumSegmentsForFeatureIndex(position) == 1)
			{
				RelativeLayout rl = (RelativeLayout)segmentViewPager.getViewAtPosition(0);
				if (rl != null && rl.getChildCount() > 0)
				{
					if (rl.getChildAt(0).getClass() == ScrollView.class || rl.getChildAt(0).getClass() == LockableScrollview.class)
					{
						ScrollView sv = (ScrollView)rl.getChildAt(0);
						if (sv != null)
						{
							if (sv.getClass() == ScrollView.class || sv.getClass() == LockableScrollview.class)
							{
								sv.scrollTo(0, 0);
							}
						}
					}				
				}
			}
			else
				segmentViewPager.setCurrentItem(0);
		}
	}
	
	/**
	 * Takes a zero-based segment index. removeSegmentViews runs before currentSegment is
	 * overwritten, so it clears the segment being left; then the reader moves to the new segment
	 * and the interactive layout, overlays and animation paths are rebuilt.
	 */
	public void segmentChanged(int position)
	{
		if (position != lastsegment)
		{
			cleanUpOldView(lastfeature, lastsegment);
	        removeSegmentViews(readerManager.currentPage, readerManager.currentSegment);
	        readerManager.currentSegment = position + 1;
	        
	        readerManager.refreshCurrentDoc();
	        readerManager.resetSegmentLayers();
	        readerManager.resetSegmentOverlays();
	        readerManager.resetSegmentAnimationPaths();
	        finalizePageDisplay(NO);
	        autoLoadOverlaysForCurrentSegment();
	        loadOverlaysForCurrentSegment();
	        autoLoadAnimationPathsForCurrentSegment();
	        loadAnimationPathsForCurrentSegment();
	        
	        lastsegment = position;
		}
	}
	
	/**
	 * Builds the layout for one zero-based segment, chooses its image file and adds the web view
	 * through addScrollViewImageToRelativeLayout. Pinch pages use a left and, when present, right
	 * page image. Other pages prefer an Android-specific image, which also sets
	 * suppressAnimations, and fall back to the plain segment image; right after a rotation the
	 * plain image is chosen for the active layers when any is set. A refresh schedules
	 * SetSegmentRunnable; otherwise the pager is asked to lay out again.
	 */
	public RelativeLayout getRelativeLayoutForFeature(int featureIndex, int segmentIndex, Boolean refreshSegment)
	{
		// Opening any segment closes the bookmark menu.
		if (bookmarkmenu != null)
			BaseBookmarkViewController.hidemenu();
		
		/* Check if this segment loads after full screen video */
		Boolean loadsAfter = readerManager.checkIfSegmentLoadsAfterFullScreenVideo(getIsLandscape(), segmentIndex + 1, featureIndex);
				
		PageInfo pageinfo = new PageInfo();
		pageinfo.featureindex = featureIndex;
		pageinfo.segmentindex = segmentIndex;
		
		calcMaxHeight();
		String filepathl = "";
		String filepathr = "";
		
		RelativeLayout rl = new RelativeLayout(this.getBaseContext());
		rl.setLayoutParams(new RelativeLayout.LayoutParams((int)maxWidth, (int)maxHeight));
		
		GPPagePosition pp = readerManager.currentPagePositions.pagePositionAtIndex(featureIndex);
		GPDocument doc = pp.l_document;
		isPinchPageIssue = pp.isPinch;
		if (pp.isPinch)
		{
			filepathl = doc.getSegmentFilePathPP(pp.l_startSegment + 1 , getIsLandscape(), false);
			GPDocument rdoc = pp.r_document;
			
			if (rdoc != null)
			{
				filepathr = rdoc.getSegmentFilePathPP(pp.r_startSegment + 1 , getIsLandscape(),false);
			}
						
			addScrollViewImageToRelativeLayout(rl, filepathl, filepathr, true, featureIndex, pageinfo, loadsAfter);			
		}
		else
		{
            stackAction mainLayer = readerManager.findCurrentActionForSegment(segmentIndex + 1, Boolean.FALSE);
            stackAction subLayer = readerManager.findCurrentActionForSegment(segmentIndex + 1, Boolean.TRUE);
            String currLayer = "";
            String currSubLayer = "";
            if (mainLayer != null)
            {
            	currLayer = mainLayer.layerName;
            }
            if (subLayer != null)
            {
            	currSubLayer = subLayer.layerName;
            }
            
			// Only the page shown at rotation takes the layer-aware branch, and only once.
			if (this.rotatedPage == featureIndex + 1)
			{
				boolean hasAndroidContent = false;
				if (currLayer.length() == 0 && currSubLayer.length() == 0)
				{
					filepathl = doc.getSegmentAndroidPath(segmentIndex + 1 , getIsLandscape(), true);
					if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(), filepathl, true))
					{
						filepathl = doc.getSegmentAndroidPath(segmentIndex + 1 , getIsLandscape(), false);
					}
					hasAndroidContent =  FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(), filepathl, true);
				}
				if (!hasAndroidContent) 
				{
					filepathl = doc.getSegmentFilePath(segmentIndex + 1 , getIsLandscape(), true, currLayer, currSubLayer);
					if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(), filepathl, true))
					{
						filepathl = doc.getSegmentFilePath(segmentIndex + 1 , getIsLandscape(), false, currLayer, currSubLayer);
					}
				}
				this.rotatedPage = -1;
				pp.suppressAnimations = hasAndroidContent;
			}
			else
			{
				filepathl = doc.getSegmentAndroidPath(segmentIndex + 1 , getIsLandscape(), true);
				if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(), filepathl, true))					
				{
					filepathl = doc.getSegmentAndroidPath(segmentIndex + 1 , getIsLandscape(),false);
				}	
				if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(), filepathl, true))					
				{
					filepathl = doc.getSegmentFilePath(segmentIndex + 1 , getIsLandscape(), true);
					if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(), filepathl, true))					
					{
						filepathl = doc.getSegmentFilePath(segmentIndex + 1 , getIsLandscape(),false);
					}
				}
				else
				{
					pp.suppressAnimations = true;
				}
			}
			addScrollViewImageToRelativeLayout(rl, filepathl, "", false, featureIndex, pageinfo, loadsAfter);
        }
		
		// The first segment built after basicInitialisation triggers the overlay run that
		// finalises the page.
		if (!refreshSegment && initialising == true)
		{
			initialising = false;
			forceOverlays();			
		}
		 
		if (refreshSegment)
		{
			new Handler().postDelayed(SetSegmentRunnable, 1);
		}
		else
			view.requestLayout();
		
		return rl;
	}
	
	/**
	 * Works out scalingRatio and the scaled page size, then the web view's initial scale. Pinch
	 * pages scale their own image, two images wide in landscape; other pages scale the nominal
	 * page. The smaller of the width and height ratios is used so the page fits. E.g. a 1280 by
	 * 752 area in landscape gives 1.25 and about 1.005; 1.005 is taken, cut to 1.0 when the issue
	 * is not half and the density is not above HIRES_DENSITY_TRIGGER, so the page is 1024 by 748.
	 */
	protected void calculateScaledPageSize(PinchingWebView webView)
	{
		if (webView != null)
		{
			double wr,hr;
			if (isPinchPageIssue)
			{
				if (webView.imageInfoLeft == null)
				{
					return;
				}

				// E.g. a 640 wide pinch image in landscape counts as 1280 wide, giving a width
				// ratio of 1 in a 1280 wide area.
				wr =  (maxWidth/(getIsLandscape()?webView.imageInfoLeft.getWidth()*2:webView.imageInfoLeft.getWidth()));
				hr = (maxHeight/webView.imageInfoLeft.getHeight());	
				
				if (wr < hr)
				{
					scalingRatio = wr;
				}
				else if (wr > hr)
				{
					scalingRatio = hr;
				}
				else
				{
					scalingRatio = wr;
				}

				screenScaledHeight = webView.imageInfoLeft.getHeight() * scalingRatio;
				screenScaledWidth = isPinchPageIssue && getIsLandscape()? (webView.imageInfoLeft.getWidth() * scalingRatio * 2) : (webView.imageInfoLeft.getWidth() * scalingRatio);
			}
			else
			{
				if (getIsLandscape())
				{
					wr = (maxWidth/PAGEWIDTH_LANDSCAPE);						
					hr = (maxHeight/PAGEHEIGHT_LANDSCAPE);	
				}
				else
				{
					wr = (maxWidth/PAGEWIDTH_PORTRAIT);					
					hr = (maxHeight/PAGEHEIGHT_PORTRAIT);
				}
				if (wr < hr) 
				{
					scalingRatio = wr;
				}
				else
				{
					scalingRatio = hr;
				}
				
				if (readerManager.issue.orientation != GPEdition.eSupportsHalf && (getScreenDensity() > BaseGPApplication.HIRES_DENSITY_TRIGGER) == false)
				{
					// Round the ratio down to one decimal place
					if (scalingRatio > 1) 
					{
						scalingRatio*=10;
						scalingRatio = (int)scalingRatio;
						scalingRatio/=10;
					}
				}
				if (getIsLandscape())
				{
					// Landscape
					screenScaledHeight = (int)Math.floor(PAGEHEIGHT_LANDSCAPE * scalingRatio);
					screenScaledWidth = (int)Math.floor(PAGEWIDTH_LANDSCAPE * scalingRatio);
				}
				else
				{
					// Portrait
					screenScaledHeight = (int)Math.floor(PAGEHEIGHT_PORTRAIT * scalingRatio);
					screenScaledWidth = (int)Math.floor(PAGEWIDTH_PORTRAIT * scalingRatio);
				}
			}
			
			// Half issues keep the web view at scale 1; others let the web view derive its initial
			// scale from the scaled size.
			if (readerManager.issue.orientation != GPEdition.eSupportsHalf)
			{
				webView.calcInitialScale(getIsLandscape(), screenScaledWidth, screenScaledHeight);			
			}
			else
			{
				PinchingWebView.initialScale = 1;
			}
				
			onPageSizeCalculated();
		}
	}
	
	public void onPageSizeCalculated()
	{		
	}
	
	/**
	 * Empties every interactive view list and the clean-up list without touching the views
	 * themselves.
	 */
	protected void resetContentArrays()
	{
		slideShowViews.clear();
		videoViews.clear();
		urlViews.clear();
		contentScrollerViews.clear();		
		overlayViews.clear();
		widgetViews.clear();
		audioViews.clear();
		revealViews.clear();
		animationViews.clear();
		cleanUpList.clear();
	}
	
	/**
	 * Resets the recorded pages of a feature, or of one segment unless segmentindex is -1:
	 * blanking and reloading the stored HTML returns each web view to its start. Pinch pages also
	 * get their initial scale set back to 100, and other pages lose their interactive views. With
	 * a specific segment only the first match is reset.
	 */
	protected void cleanUpOldView(int featureindex, int segmentindex)
	{
		for(PageInfo page : previousPages)
		{
			if((page.featureindex == featureindex) && ((segmentindex == -1) || (segmentindex == page.segmentindex)))
			{
				if(page.isPinch == true)
				{
					page.webView.setInitialScale(100);
					page.webView.loadUrl("about:blank");
					page.webView.loadDataWithBaseURL(page.root, page.HTML, "text/html", "UTF-8", null );				
					page.webView.requestLayout();
				}
				else
				{
					page.webView.loadUrl("about:blank");
					page.webView.loadDataWithBaseURL(page.root, page.HTML, "text/html", "UTF-8", null );				
					page.webView.requestLayout();
					findAndClearViews(page.Layout);
				}
				if (segmentindex != -1)
					break;
			}
		}				
	}			
	
	/**
	 * Forgets the first record whose layout is rl; the break is needed because removing inside a
	 * for-each loop would otherwise throw on the next step.
	 */
	protected void tidyPreviousPagesList(RelativeLayout rl)
	{
		for(PageInfo page : previousPages)
		{
			if(page.Layout == rl)
			{
				Helper.oppLog(Log.DEBUG, "oppSegmentAdapter", "tidyPreviousPagesList:removedItem: f:" + page.featureindex + ", seg:" + page.segmentindex + ", len:" + previousPages.size());
				previousPages.remove(page);
				break;
			}
		}			
	}	
	
	/**
	 * Full path of the current segment's image: the pinch image for pinch pages, otherwise the
	 * segment image with the true variant preferred.
	 */
	public String getCurrentPagePath()
	{
		GPPagePosition pp = readerManager.currentPagePositions.pagePositionAtIndex(readerManager.currentPage - 1);
		GPDocument doc = pp.l_document;
		String filepathl;
		if (pp.isPinch)
		{
			filepathl = doc.getSegmentFilePathPP(pp.l_startSegment + 1 , getIsLandscape(), false);
		}
		else
		{
			filepathl = doc.getSegmentFilePath(readerManager.currentSegment , getIsLandscape(), true);
			if (!FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(), filepathl, true))
			{
				filepathl = doc.getSegmentFilePath(readerManager.currentSegment , getIsLandscape(), false);
			}						
		}
		return readerManager.issue.getIssueFolder() + "/" + filepathl;
	}

    /**
     * Puts a page web view into a segment layout and records it in previousPages. It measures the
     * images, sets scalingRatio and the margins, and marks a non-pinch page taller than the
     * nominal height as contiguous so it scrolls. Zoomable pages (pinch or half issues) nest as
     * rl, holder, content layout, web view; others as rl, a LockableScrollview scrollable only for
     * tall pages, content layout, web view. findCurrentSegmentView depends on this nesting.
     * Without a left image nothing is added.
     */
    protected void addScrollViewImageToRelativeLayout(RelativeLayout rl, String fileurl_l, String fileurl_r, Boolean isPinch, int featureIndex, PageInfo pageinfo, Boolean loadsAfter)
    {
		String root = "file:///" + readerManager.issue.getIssueFolder() + "/"; 

		PinchingWebView webView = new PinchingWebView(this);
		
		pageinfo.Layout = rl;
		pageinfo.webView = webView;
		pageinfo.root = root;
		pageinfo.isPinch = isPinch;		
		webView.initWebView();
       
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
		if (!fileurl_l.equals("")) // No image, don't draw the view
        	webView.imageInfoLeft = PinchingWebView.getImageSize(readerManager.issue.getIssueFolder(), fileurl_l);
        if (!fileurl_r.equals("")) // No image, don't draw the view
        	webView.imageInfoRight = PinchingWebView.getImageSize(readerManager.issue.getIssueFolder(), fileurl_r);
        
        calculateScaledPageSize(webView);
        calculatePageMargins();
      
		// A non pinch page taller than the feature height scrolls vertically
		webView.contigous = false;
		if(webView.imageInfoLeft != null)
		{
			if (!isPinch && webView.imageInfoLeft.getHeight() > getFeatureHeight())
			{
				webView.contigous = true;
				// E.g. a 2000 pixel tall image at ratio 0.75 scrolls over 1500 pixels.
				webView.contigousheight = (int)(webView.imageInfoLeft.getHeight() * scalingRatio);
			}
		}	        

        RelativeLayout crl = new RelativeLayout(this);
		if (isPinch == true)
        	crl.setLayoutParams(new RelativeLayout.LayoutParams((int)maxWidth, (int)maxHeight));
        else
        	crl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        			
		RelativeLayout.LayoutParams w;
		// A tall page's height is its scaled image height plus the top margin; other pages take
		// the scaled page height.
		if(webView.imageInfoLeft != null && webView.imageInfoLeft.getHeight() > getFeatureHeight())
		{
			w = new RelativeLayout.LayoutParams((int)screenScaledWidth, (int)(((int)webView.imageInfoLeft.getHeight() * scalingRatio) + (int)TopMargin));
		}
		else
		{
			w = new RelativeLayout.LayoutParams((int)screenScaledWidth, (int)(screenScaledHeight));
		}
		// Tall pages butted to the top, and landscape pinch pages below, get no top margin.
		w.topMargin = (BUTT_TALL_PAGES_TO_THE_TOP && webView.contigous.booleanValue() ? 0 : (int)TopMargin);		
		if (isPinch && getIsLandscape() == true)
		{
			w.topMargin = 0;
		}
		w.leftMargin = (int)LeftMargin;		
		webView.setLayoutParams(w);

        webView.setBackgroundColor(0x00000000);
        webView.setScrollbarFadingEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        
        // Pinch and half pages load at 100 % initial scale with a wide viewport and overview mode.
        if (isPinch || readerManager.issue.orientation == GPEdition.eSupportsHalf)
        {
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.setInitialScale(100);
        }
        
        // Segments meant to appear after a full-screen video start hidden.
        if (loadsAfter)
        {
        	webView.setVisibility(View.INVISIBLE);
        }
         
		if (webView.imageInfoLeft != null)
		{
        		// Two pages side by side on a pinch page in landscape
        		if (isPinch && getIsLandscape() == true)
	        	{
	        		webView.pinchenabled = true;
	        		// The first feature passes an empty left image, so its single page takes the
	        		// right slot of the spread.
	        		if (featureIndex == 0)
        				pageinfo.HTML = webView.buildHTMLStringPage("", fileurl_l);
	        		else
	        			pageinfo.HTML = webView.buildHTMLStringPage(fileurl_l, fileurl_r);
					webView.loadDataWithBaseURL(root, pageinfo.HTML, "text/html", "UTF-8", null );
	        	}
	        	else if (isPinch && getIsLandscape() == false)
	        	{
	        		webView.pinchenabled = true;
		            pageinfo.HTML = webView.buildHTMLStringPagePinch(fileurl_l);
		            w.addRule(RelativeLayout.CENTER_IN_PARENT);		            
		            webView.loadDataWithBaseURL(root, pageinfo.HTML, "text/html", "UTF-8", null);
	        	}
	        	else
	        	{
	        		if (readerManager.issue.orientation == GPEdition.eSupportsHalf)
	        		{
	        			pageinfo.HTML = webView.buildHTMLStringHDPinchPagePage(fileurl_l);
	        			webView.pinchenabled = true;
	        		}
	        		else
	        		{
	        			pageinfo.HTML = webView.buildHTMLStringPage(fileurl_l);
	           			webView.pinchenabled = false;
	        		}
					webView.loadDataWithBaseURL(root, pageinfo.HTML, "text/html", "UTF-8", null );
	        	}
	        	
	        	// Zoomable pages sit in a plain layout, other pages in a scroll view
	        	if (readerManager.issue.orientation == GPEdition.eSupportsHalf || isPinch)
	        	{
	        		webView.getSettings().setBuiltInZoomControls(true);
					webView.getSettings().setSupportZoom(true);
	        		crl.addView(webView);
	        		
	        		// The holder gives the zoomable page the full available area.
	        		RelativeLayout svl = new RelativeLayout(this.getBaseContext());
					svl.setLayoutParams(new RelativeLayout.LayoutParams((int)maxWidth, (int)maxHeight));
					svl.addView(crl);
					rl.addView(svl);
	        	}
	        	else
	        	{
	        		if (webView.contigous == true)
	        			webView.setFocusable(false);

	        		LockableScrollview sv = new LockableScrollview(this.getBaseContext());
					// Only a contiguous page may scroll; ordinary pages stay fixed.
					sv.mScrollable = webView.contigous;
	        		sv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	        		
					sv.setHorizontalFadingEdgeEnabled(false);
					sv.setVerticalFadingEdgeEnabled(false);
					sv.setVerticalScrollBarEnabled(false);
					sv.setHorizontalScrollBarEnabled(false);
					sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
	        	
	        		crl.addView(webView);
	        		sv.addView(crl);
	        		rl.addView(sv);
	        	}
                
		        // The scrubber gallery size is taken from the second feature's scaled page.
		        if (featureIndex == 1)
				{
					scrubberGalleryHeight = (int)(screenScaledHeight * 0.3);
	            	scrubberGalleryWidth = (int)(screenScaledWidth * 0.3);
				}
		        
				previousPages.add(pageinfo);
				Helper.oppLog(Log.DEBUG, "oppSegmentAdapter", "addPreviousPages: f:" + pageinfo.featureindex + ", seg:" + pageinfo.segmentindex + ", len:" + previousPages.size());					
				// The border bars are redrawn for each page built, using the margins just
				// computed.
				drawFrame(BUTT_TALL_PAGES_TO_THE_TOP, isPinch);
	    }
    }
    
	/**
	 * Centres the scaled page: half the leftover height, rounded up, above and below, and half the
	 * leftover width left and right. E.g. 752 high with a 748 page gives 2; 1280 wide with a 1024
	 * page gives 128.
	 */
	protected void calculatePageMargins()
	{
		TopMargin = Math.ceil((maxHeight-screenScaledHeight) / 2); 
		BottomMargin = TopMargin;
        LeftMargin = (actualScreenWidth - screenScaledWidth)/2;
		RightMargin = (actualScreenWidth - screenScaledWidth)/2;		
	}
    
    /**
     * Sizes and colours the four bars that fill the margins. The top and bottom bars hide on tall
     * and pinch pages; the bottom bar sits at maxHeight minus its height, and the right bar reuses
     * the left width.
     */
    public void drawFrame(boolean isTallPage, boolean isPinch)
    {
        View topbar = findViewById(R.id.topbar);
        View botbar = findViewById(R.id.botbar);
        View leftbar = findViewById(R.id.leftbar);
        View rightbar = findViewById(R.id.rightbar);

        leftbar.setBackgroundColor(BaseGPApplication.BORDER_COLOUR);
        rightbar.setBackgroundColor(BaseGPApplication.BORDER_COLOUR);        
        topbar.setBackgroundColor(BaseGPApplication.BORDER_COLOUR);
        botbar.setBackgroundColor(BaseGPApplication.BORDER_COLOUR);
        
        if (isTallPage || isPinch)
        {
            topbar.setVisibility(View.INVISIBLE);
            botbar.setVisibility(View.INVISIBLE);
        }
        else
        {
            topbar.setVisibility(View.VISIBLE);
            botbar.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams((int)actualScreenWidth,(int)TopMargin);
        tp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        
        RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams((int)actualScreenWidth,(int)BottomMargin);            
        bp.leftMargin = 0;
        bp.topMargin = (int)(maxHeight - BottomMargin);
        RelativeLayout.LayoutParams lp;
		lp = new RelativeLayout.LayoutParams((int)LeftMargin, (int)actualScreenHeight);	
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayout.LayoutParams rp;
		rp = new RelativeLayout.LayoutParams((int)LeftMargin, (int)actualScreenHeight);	
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        
    	topbar.setLayoutParams(tp);      
        botbar.setLayoutParams(bp);
        leftbar.setLayoutParams(lp);
    	rightbar.setLayoutParams(rp);
    }

	/**
	 * Rebuilds the interactive views of the current segment. Without fromRotation every old view
	 * is torn down first; with it, the old lists become salvage pools and a view whose placement
	 * has the same tabletActionID is moved to the new layout instead of recreated, while unmatched
	 * ones are destroyed at the end. Only placements for this orientation and absolute segment
	 * count, then layer rules and each kind's hide flags filter them. Overlays and animation paths
	 * have their own loaders. Ends by logging the page view and calling PageChanged.
	 */
	public void finalizePageDisplay(Boolean fromRotation)
	{
		if (BaseGPApplication.readerStats != null && readerManager.currentDoc != null && readerManager.currentDoc.l_document != null)
		{
			BaseGPApplication.readerStats.changePage(readerManager.currentDoc.l_document);
		}
		urlView.askedIfweWantToWatchYouTube = false;
		ArrayList<slideShowView> salvage_slide_show_views = null;
		ArrayList<videoView> salvage_video_views = null;
		ArrayList<audioView> salvage_audio_views = null;
		ArrayList<urlView> salvage_web_views = null;
		ArrayList<contentScrollerView> salvage_content_scroller_views = null;
		ArrayList<widgetView> salvage_widget_views = null;
		ArrayList<revealView> salvage_reveal_views = null;
		if (!fromRotation)
		{
			cleanUpInteractiveElements();
		}
		else
		{
			// Keep the existing views so they can be reused for the same placements
			salvage_slide_show_views = slideShowViews;
			salvage_video_views = videoViews;
			salvage_audio_views = audioViews;
			salvage_web_views = urlViews;
			salvage_content_scroller_views = contentScrollerViews;
			salvage_widget_views = widgetViews;
			salvage_reveal_views = revealViews;
		}
		slideShowViews = new ArrayList<slideShowView>();
		videoViews = new ArrayList<videoView>();
		audioViews = new ArrayList<audioView>();
		urlViews = new ArrayList<urlView>();
		contentScrollerViews = new ArrayList<contentScrollerView>();
		widgetViews = new ArrayList<widgetView>();
		revealViews = new ArrayList<revealView>();
		// May be null; AddViewToSegment catches and logs the failure of adding to it.
		RelativeLayout currentSegmentView = findCurrentSegmentView();
		if (currentSegmentView != null && currentSegmentView.getChildAt(0).getClass() == PinchingWebView.class)
		{
			currentWebView = (PinchingWebView) currentSegmentView.getChildAt(0);
			isPinchPageIssue = readerManager.currentDoc.isPinch;
		}
		stackAction currLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, Boolean.FALSE);
		stackAction currSubLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, Boolean.TRUE);
		// A layer counts as active only when it has a non-empty name.
		Boolean otherLayerActive = currLayer != null && currLayer.layerName.length() > 0;
		Boolean otherSubLayerActive = currSubLayer != null && currSubLayer.layerName.length() > 0;
		ArrayList<GPTabletAction> tabletActions = readerManager.getSlideShowsURLSAndVideos();
		if (tabletActions != null && tabletActions.size() != 0)
		{
			for (GPTabletAction ta : tabletActions)
			{
				for (GPTabletActionPlacement pl : ta.tabletActionPlacementList)
				{
					// Placements are numbered across the document: e.g. currentSegment 2 with
					// l_startSegment 3 matches placements on segment 5.
					if (pl.isLandscape != getIsLandscape() || pl.segment != readerManager.currentSegment + readerManager.currentDoc.l_startSegment)
					{
						continue;
					}
					String placedActionLayer = pl.layername;
					Boolean shouldHide = Boolean.FALSE;
					// A placement on a named layer shows only while that layer is the main or sub
					// layer. On the main layer it is dropped when the sub layer hides other
					// content, and it counts as hideable while a sub layer is active.
					if (placedActionLayer != null && placedActionLayer.length() > 0)
					{
						Boolean cont = Boolean.TRUE;
						if (otherLayerActive && currLayer.layerName.equals(placedActionLayer))
						{
							cont = Boolean.FALSE;
							if (currSubLayer != null && currSubLayer.hideOtherContentWhenActive)
							{
								continue;
							}
							shouldHide = otherSubLayerActive;
						}
						if (cont && otherSubLayerActive && currSubLayer.layerName.equals(placedActionLayer))
						{
							cont = Boolean.FALSE;
						}
						if (cont)
						{
							continue;
						}
					}
					else
					{
						// A placement on the page itself is dropped when either layer hides other
						// content, and counts as hideable while a main layer is active.
						if ((currLayer != null && currLayer.hideOtherContentWhenActive) || (currSubLayer != null && currSubLayer.hideOtherContentWhenActive))
						{
							continue;
						}
						shouldHide = otherLayerActive;
					}
					// Exact class checks mean subclasses of these actions match none of the
					// branches below.
					if (ta.getClass().equals(slideshowAction.class))
					{
						slideshowAction sa = (slideshowAction) ta;
						if (shouldHide && sa.hideWhenOtherLayersActive)
						{
							continue;
						}
						slideShowView view = findSalvagedSlideShow(salvage_slide_show_views, pl);
						if (view == null)
						{
							slideShowView newView = new slideShowView(this, sa, this, pl);
							AddViewToSegment(currentSegmentView, newView, pl, KEEP_OLD_VIEW);
							AddPageControl(currentSegmentView, newView, pl, sa);
							slideShowViews.add(newView);
							addToCleanUpList(newView);
						}
						else
						{
							AddViewToSegment(currentSegmentView, view, pl, REMOVE_OLD_VIEW);
							slideShowViews.add(view);
							addToCleanUpList(view);
							if (salvage_slide_show_views != null)
							{
								salvage_slide_show_views.remove(view);
							}
						}
					}
					if (ta.getClass().equals(contentScrollerAction.class))
					{
						contentScrollerAction csa = (contentScrollerAction) ta;
						if (shouldHide && csa.hideWhenOtherLayersActive)
						{
							continue;
						}
						contentScrollerView view = findSalvagedContentScrollerView(salvage_content_scroller_views, pl);
						String orientation;
						if (getIsLandscape())
						{
							orientation = "L";
						}
						else
						{
							orientation = "P";
						}
						String suffix;
						if (csa.transparentBackground)
						{
							suffix = ".png";
						}
						else
						{
							suffix = ".jpg";
						}
						String filename = "d" + csa.docID + "-s" + readerManager.currentSegment + "-" + orientation + "-" + csa.layerName + suffix;
						String hiResFilename = "d" + csa.docID + "-s" + readerManager.currentSegment + "-" + orientation + "-" + csa.layerName + "@2x" + suffix;
						if (view == null)
						{
							contentScrollerView newView = new contentScrollerView(this, csa, this, pl, scalingRatio);
							AddViewToSegment(currentSegmentView, newView, pl, KEEP_OLD_VIEW);
							AddPageControl(currentSegmentView, newView, pl, csa);
							newView.loadScrollerImage(readerManager.issue.getIssueFolder(), filename, hiResFilename, csa.invertScrollPosition);
							contentScrollerViews.add(newView);
							addToCleanUpList(newView);
						}
						else
						{
							view.loadScrollerImage(readerManager.issue.getIssueFolder(), filename, hiResFilename, csa.invertScrollPosition);
							AddViewToSegment(currentSegmentView, view, pl, REMOVE_OLD_VIEW);
							contentScrollerViews.add(view);
							addToCleanUpList(view);
							if (salvage_content_scroller_views != null)
							{
								salvage_content_scroller_views.remove(view);
							}
						}
					}
					if (ta.getClass().equals(videoAction.class))
					{
						videoAction va = (videoAction) ta;
						// Videos are also skipped once a play-once video has played.
						if ((shouldHide && va.hideWhenOtherLayersActive) || (va.playOnlyOnce && va.hasPlayed))
						{
							continue;
						}
						videoView view = findSalvagedVideoView(salvage_video_views, pl);
						if (view == null)
						{
							view = new videoView(this, va, this, pl);
							AddViewToSegment(currentSegmentView, view, pl, KEEP_OLD_VIEW);
							videoViews.add(view);
							if (va.isFullScreen)
							{
								view.getFullScreen();
							}
							else
							{
								view.showVideoInPlacement();
							}
							addToCleanUpList(view);
							// Full-screen or placed display is chosen before the movie is
							// initialised from the issue's pictures folder.
							view.initMovie(readerManager.issue.getPicturesFolder());
						}
						else
						{
							view.placement = pl;
							AddViewToSegment(currentSegmentView, view, pl, REMOVE_OLD_VIEW);
							videoViews.add(view);
							view.initMovie(readerManager.issue.getPicturesFolder());
							addToCleanUpList(view);
							if (salvage_video_views != null)
							{
								salvage_video_views.remove(view);
							}
						}
					}
					else if (ta.getClass().equals(audioAction.class))
					{
						audioAction aa = (audioAction) ta;
						// Audio is skipped whenever the placement is hideable, with no flag check,
						// and once a play-once clip has played.
						if (shouldHide || (aa.playOnlyOnce && aa.hasPlayed))
						{
							continue;
						}
						audioView view = findSalvagedAudioView(salvage_audio_views, pl);
						if (view == null)
						{
							view = new audioView(this, aa, this, pl);
							AddViewToSegment(currentSegmentView, view, pl, KEEP_OLD_VIEW);
							audioViews.add(view);
							addToCleanUpList(view);
							view.initAudio(readerManager.issue.getPicturesFolder());
						}
						else
						{
							view.placement = pl;
							AddViewToSegment(currentSegmentView, view, pl, REMOVE_OLD_VIEW);
							audioViews.add(view);
							view.initAudio(readerManager.issue.getPicturesFolder());
							addToCleanUpList(view);
							if (salvage_audio_views != null)
							{
								salvage_audio_views.remove(view);
							}
						}
					}
					if (ta.getClass().equals(urlAction.class))
					{
						urlAction ua = (urlAction) ta;
						if (shouldHide && ua.hideWhenOtherLayersActive)
						{
							continue;
						}
						urlView view = findSalvagedURLView(salvage_web_views, pl);
						if (view == null)
						{
							urlView newView = new urlView(this, ua, this, pl);
							AddViewToSegment(currentSegmentView, newView, pl, KEEP_OLD_VIEW);
							newView.init();
							urlViews.add(newView);
							addToCleanUpList(newView);
						}
						else
						{
							AddViewToSegment(currentSegmentView, view, pl, REMOVE_OLD_VIEW);
							urlViews.add(view);
							addToCleanUpList(view);
							if (salvage_web_views != null)
							{
								salvage_web_views.remove(view);
							}
						}
					}
					// Reveal views are not filtered by any hide flag.
					if (ta.getClass().equals(revealAction.class))
					{
						revealAction ra = (revealAction) ta;
						revealView view = findSalvagedRevealView(salvage_reveal_views, pl);
						if (view == null)
						{
							revealView newView = new revealView(this, ra, this, pl);
							AddViewToSegment(currentSegmentView, newView, pl, KEEP_OLD_VIEW);
							newView.init();
							revealViews.add(newView);
							addToCleanUpList(newView);
						}
						else
						{
							AddViewToSegment(currentSegmentView, view, pl, REMOVE_OLD_VIEW);
							revealViews.add(view);
							addToCleanUpList(view);
							if (salvage_reveal_views != null)
							{
								salvage_reveal_views.remove(view);
							}
						}
					}
					if (ta.getClass().equals(widgetAction.class))
					{
						widgetAction wa = (widgetAction) ta;
						if (shouldHide && wa.hideWhenOtherLayersActive)
						{
							continue;
						}
						widgetView view = findSalvagedWidgetView(salvage_widget_views, pl);
						if (view == null)
						{
							widgetView newView = new widgetView(this, wa, this, pl, scalingRatio);
							AddViewToSegment(currentSegmentView, newView, pl, KEEP_OLD_VIEW);
							widgetViews.add(newView);
							addToCleanUpList(newView);
							newView.startTheWidget(readerManager.issue.getIssueFolder());
							// continue skips the reuse path below.
							continue;
						}
						AddViewToSegment(currentSegmentView, view, pl, REMOVE_OLD_VIEW);
						widgetViews.add(view);
						view.startTheWidget(readerManager.issue.getIssueFolder());
						addToCleanUpList(view);
						if (salvage_widget_views != null)
						{
							salvage_widget_views.remove(view);
						}
					}
				}
			}
		}
		// Remove salvaged views that were not reused
		if (salvage_slide_show_views != null)
		{
			for (slideShowView walkView : salvage_slide_show_views)
			{
				walkView.destroySlideShowView();
				removeFomCleanUpList(walkView);
				ViewGroup pg = (ViewGroup) walkView.getParent();
				if (pg != null)
				{
					pg.removeView(walkView);
				}
			}
		}
		if (salvage_video_views != null)
		{
			for (videoView walkView : salvage_video_views)
			{
				walkView.stopMovie();
				removeFomCleanUpList(walkView);
				ViewGroup pg = (ViewGroup) walkView.getParent();
				if (pg != null)
				{
					pg.removeView(walkView);
				}
			}
		}
		if (salvage_audio_views != null)
		{
			for (audioView walkView : salvage_audio_views)
			{
				walkView.stopMovie();
				removeFomCleanUpList(walkView);
				ViewGroup pg = (ViewGroup) walkView.getParent();
				if (pg != null)
				{
					pg.removeView(walkView);
				}
			}
		}
		if (salvage_web_views != null)
		{
			for (urlView walkView : salvage_web_views)
			{
				removeFomCleanUpList(walkView);
				ViewGroup pg = (ViewGroup) walkView.getParent();
				if (pg != null)
				{
					pg.removeView(walkView);
				}
			}
		}
		if (salvage_content_scroller_views != null)
		{
			for (contentScrollerView walkView : salvage_content_scroller_views)
			{
				walkView.removeAllViews();
				removeFomCleanUpList(walkView);
				ViewGroup pg = (ViewGroup) walkView.getParent();
				if (pg != null)
				{
					pg.removeView(walkView);
				}
			}
		}
		if (salvage_widget_views != null)
		{
			for (widgetView walkView : salvage_widget_views)
			{
				removeFomCleanUpList(walkView);
				ViewGroup pg = (ViewGroup) walkView.getParent();
				if (pg != null)
				{
					pg.removeView(walkView);
				}
			}
		}
		if (salvage_reveal_views != null)
		{
			for (revealView walkView : salvage_reveal_views)
			{
				removeFomCleanUpList(walkView);
				ViewGroup pg = (ViewGroup) walkView.getParent();
				if (pg != null)
				{
					pg.removeView(walkView);
				}
			}
		}
		// Runs for every rebuild, with or without rotation.
		logPageChangeAnalytics();
		PageChanged();
	}
    
    public void PageChanged()
    {
    }

	protected void showAddCategoryDialog()
	{
	}

	/**
	 * Positions a view from its placement in page coordinates: size and offsets are multiplied by
	 * scalingRatio and the web view's padding is added, e.g. x 100 at ratio 1.25 with padLeft 10
	 * gives 135. A reused view is detached first, since a view that has a parent cannot be added
	 * again. Failures are logged, not thrown.
	 */
	public void AddViewToSegment(RelativeLayout currentSegmentView, BaseView view, GPTabletActionPlacement pl, Boolean remove)
	{
		try
		{
			view.placement = pl;
			if (remove)
			{
				ViewGroup pg = (ViewGroup) view.getParent();
				if (pg != null)
				{
					pg.removeView(view);
				}
			}
			RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams((int) (view.placement.width * scalingRatio), (int) (view.placement.height * scalingRatio));
			sp.leftMargin = (int) ((int) (view.placement.x * scalingRatio) + PinchingWebView.padLeft);
			double padTop = PinchingWebView.padTop;
			// Tall pages butted to the top skip the top padding, matching their missing top
			// margin.
			if (isTallPageButtedToTheTop())
			{
				padTop = 0.0;
			}
			sp.topMargin = (int) ((int) (view.placement.y * scalingRatio) + padTop);
			currentSegmentView.addView(view, sp);
		}
		catch (Exception e)
		{
			Helper.oppLog(Log.DEBUG, TAG, e.toString());
		}
	}

	/**
	 * Adds a page control only for a non-zero control type; the view gets id 2000 before
	 * PageControlView.init receives it. The overload below does the same for content scrollers.
	 */
	public void AddPageControl(RelativeLayout currentSegmentView, slideShowView view, GPTabletActionPlacement pl, slideshowAction sa)
	{
		if (sa.pageControlType != 0)
		{
			view.setId(2000);
			PageControlView p = new PageControlView(this);
			p.init(sa.pageControlType, currentSegmentView, view, pl, sa);
			view.pageControl = p;
		}
	}

	public void AddPageControl(RelativeLayout currentSegmentView, contentScrollerView view, GPTabletActionPlacement pl, contentScrollerAction sa)
	{
		if (sa.pageControlType != 0)
		{
			view.setId(2000);
			PageControlView p = new PageControlView(this);
			p.init(sa.pageControlType, currentSegmentView, view, pl, sa);
			view.pageControl = p;
		}
	}

	public void addToCleanUpList(View view)
	{
		if (!cleanUpList.contains(view))
		{
			cleanUpList.add(view);
		}
	}

	/**
	 * Removes the view only if it is present.
	 */
	public void removeFomCleanUpList(View view)
	{
		if (cleanUpList.contains(view))
		{
			cleanUpList.remove(view);
		}
	}

	/**
	 * Walks the tree from the last child down so removing child i leaves the unvisited indices
	 * unchanged. Plain LinearLayout and RelativeLayout children are searched recursively, by exact
	 * class, so subclasses are not; any other child that clearViews recognises is removed.
	 */
	public void findAndClearViews(ViewGroup v)
	{
		if(v == null)
		{
			return;
		}		
		
        for(int i = v.getChildCount() - 1; i > -1; i--)
        {
        	View v1 = v.getChildAt(i);
        	if( (v1.getClass() == LinearLayout.class) || (v1.getClass() == RelativeLayout.class))
            {
            	findAndClearViews((ViewGroup)v1);
            }
            else
            {
            	if(clearViews(v1) == true)
                {
                	View oldview = v.getChildAt(i);
                	if(oldview != null)
                	{
                		v.removeViewAt(i);    
                	}
             	}
            }
		}
	}
	
	/**
	 * Stops a recognised interactive view, drops it from its list and from the clean-up list, and
	 * returns true; other views return false untouched. Overlay and animation views never join the
	 * clean-up list, so only their own list is updated.
	 */
	public Boolean clearViews(View view)
	{
		Boolean b = false;
		if(view.getClass() == contentScrollerView.class)
		{
			contentScrollerView csv = (contentScrollerView)view;
			contentScrollerViews.remove(view);
			removeFomCleanUpList(view);
			csv.removeAllViews();
			b = true;
		}
		else if(view.getClass() == videoView.class)
		{
			((videoView)view).stopMovie();
			videoViews.remove(view);
			removeFomCleanUpList(view);
			b = true;
		}
		else if(view.getClass() == audioView.class)
		{
			((audioView)view).stopMovie();
			audioViews.remove(view);
			removeFomCleanUpList(view);
			b = true;
		}
		else if(view.getClass() == overlayView.class)
		{
			((overlayView)view).killAnimation();
			overlayViews.remove(view);
			b = true;
		}
		else if(view.getClass() == animationView.class)
		{
			((animationView)view).killAnimation();
			animationViews.remove(view);
			b = true;
		}
		else if(view.getClass() == widgetView.class)
		{
			widgetViews.remove(view);
			removeFomCleanUpList(view);
			b = true;
		}
		else if(view.getClass() == slideShowView.class)
		{
			((slideShowView)view).destroySlideShowView();
			slideShowViews.remove(view);
			removeFomCleanUpList(view);
			b = true;
		}
		else if(view.getClass() == urlView.class)
		{
			urlViews.remove(view);
			removeFomCleanUpList(view);
			b = true;
		}
		else if(view.getClass() == revealView.class)
		{
			revealViews.remove(view);
			removeFomCleanUpList(view);
			b = true;
		}		
		return(b);
	}	
	
	/**
	 * Clears the interactive views under the content layout and forgets the page records of both
	 * layouts.
	 */
	public void destroySegmentViews(RelativeLayout crl, RelativeLayout rl)
	{
		findAndClearViews(crl);
		tidyPreviousPagesList(crl);
		tidyPreviousPagesList(rl);
	}
	
	/**
	 * Clears the current segment first, then stops and detaches whatever is still in the clean-up
	 * list, such as views on segments no longer current, and empties the list.
	 */
	public void cleanUpInteractiveElements()
	{
		clearObjectsFromView(findCurrentSegmentView());
        for (View v : cleanUpList)
        {
        	if (v.getClass().equals(videoView.class))
	        {
	    		videoView vid = (videoView)v;
	        	vid.stopMovie();
				ViewGroup pg = (ViewGroup)v.getParent();
				if (pg != null)
				{
					pg.removeView(v);
				}			        	
			}
	        if (v.getClass().equals(urlView.class))
			{
	    		urlView vid = (urlView)v;
	    		if (vid.webView != null)
	    		{
	    			((WebView) vid.webView).loadUrl("about:blank");
	    		}
				ViewGroup pg = (ViewGroup)v.getParent();
				if (pg != null)
				{
					pg.removeView(v);
				}
	        }
	        if (v.getClass().equals(audioView.class))
	        {
	    		audioView vid = (audioView)v;
	        	vid.stopMovie();
				ViewGroup pg = (ViewGroup)v.getParent();
				if (pg != null)
				{
					pg.removeView(v);
				}			        	
			}
	        if (v.getClass().equals(slideShowView.class))
			{
				((slideShowView)v).destroySlideShowView();
				ViewGroup pg = (ViewGroup)v.getParent();
				if (pg != null)
				{
					pg.removeView(v);
				}	        
	        }
	        if (v.getClass().equals(contentScrollerView.class))
	        {
				ViewGroup pg = (ViewGroup)v.getParent();
				if (pg != null)
				{
					pg.removeView(v);
				}	        
	        }
	        if (v.getClass().equals(widgetView.class))
	        {
				ViewGroup pg = (ViewGroup)v.getParent();
				if (pg != null)
				{
					pg.removeView(v);
				}	        
	        }
        }
        cleanUpList.clear();
	}
	
	/**
	 * The page web view is the first child, so fewer than two children means there are no
	 * interactive views to clear. Children are visited from the end so removals do not shift the
	 * rest.
	 */
	public void clearObjectsFromView(RelativeLayout segmentView)
	{
    	if (segmentView != null)
		{
    		int numChildren = segmentView.getChildCount();
    		if (numChildren >= 2)
    		{
    			for(int i = numChildren - 1; i>-1; i--)
    			{
    				View view = segmentView.getChildAt(i);
    				if(clearViews(view) == true)
    				{
    					segmentView.removeView(view);
    				}
    			}
			}
		}
	}

	/**
	 * Returns the first pooled view whose placement has the same tabletActionID, or null for a
	 * null pool or no match; the finders below follow the same rule for each kind.
	 */
	protected slideShowView findSalvagedSlideShow(ArrayList<slideShowView> slideShows, GPTabletActionPlacement pl)
	{
		if (slideShows != null)
		{
			for (slideShowView view : slideShows)
			{
				if (view.placement.tabletActionID.equals(pl.tabletActionID))
				{
					return view;
				}
			}
		}
		return null;
	}

	protected videoView findSalvagedVideoShow(ArrayList<videoView> videos, GPTabletActionPlacement pl)
	{
		if (videos != null)
		{
			for (videoView view : videos)
			{
				if (view.placement.tabletActionID.equals(pl.tabletActionID))
				{
					return view;
				}
			}
		}
		return null;
	}

	protected contentScrollerView findSalvagedContentScrollerView(ArrayList<contentScrollerView> scrollers, GPTabletActionPlacement pl)
	{
		if (scrollers != null)
		{
			for (contentScrollerView view : scrollers)
			{
				if (view.placement.tabletActionID.equals(pl.tabletActionID))
				{
					return view;
				}
			}
		}
		return null;
	}

	protected urlView findSalvagedURLView(ArrayList<urlView> urls, GPTabletActionPlacement pl)
	{
		if (urls != null)
		{
			for (urlView view : urls)
			{
				if (view.placement.tabletActionID.equals(pl.tabletActionID))
				{
					return view;
				}
			}
		}
		return null;
	}

	protected widgetView findSalvagedWidgetView(ArrayList<widgetView> widgetViews, GPTabletActionPlacement pl)
	{
		if (widgetViews != null)
		{
			for (widgetView view : widgetViews)
			{
				if (view.placement.tabletActionID.equals(pl.tabletActionID))
				{
					return view;
				}
			}
		}
		return null;
	}

	public videoView findSalvagedVideoView(ArrayList<videoView> videos, GPTabletActionPlacement pl)
	{
		if (videos != null)
		{
			for (videoView view : videos)
			{
				if (view.placement.tabletActionID.equals(pl.tabletActionID))
				{
					return view;
				}
			}
		}
		return null;
	}

	public audioView findSalvagedAudioView(ArrayList<audioView> audios, GPTabletActionPlacement pl)
	{
		if (audios != null)
		{
			for (audioView view : audios)
			{
				if (view.placement.tabletActionID.equals(pl.tabletActionID))
				{
					return view;
				}
			}
		}
		return null;
	}

	public revealView findSalvagedRevealView(ArrayList<revealView> reveals, GPTabletActionPlacement pl)
	{
		if (reveals != null)
		{
			for (revealView view : reveals)
			{
				if (view.placement.tabletActionID.equals(pl.tabletActionID))
				{
					return view;
				}
			}
		}
		return null;
	}

	/**
	 * Turns a tap in view coordinates into page coordinates and passes it to handleTap. A tap that
	 * ends a pinch is consumed. Non-pinch taps lose the web view padding, and on single-segment
	 * pages the scroll offset is added. Pinch taps are divided by the web view's current scale and
	 * mapped to image pixels, and in landscape the right half is shifted into the right page's own
	 * coordinates. Taps over the menu bar show it, and a tap above a shown scrubber hides it.
	 */
	public boolean tapped(int x, int y)
	{
		LinearLayout menuBar = this.getLinearLayout(R.id.menubar);
		if (bookmarkmenu != null && BaseBookmarkViewController.showing && BaseBookmarkDlg.IsShowing())
		{
			BaseBookmarkViewController.hidemenu();
		}
		if (currentWebView != null && currentWebView.pinching)
		{
			currentWebView.pinching = false;
			return true;
		}
		Point location = new Point(x, y);
		if (!readerManager.currentDoc.isPinch)
		{
			location.x = (int) (location.x - PinchingWebView.padLeft);
			if (!isTallPageButtedToTheTop())
			{
				location.y = (int) (location.y - PinchingWebView.padTop);
			}
		}
		Boolean isLHS = YES;
		RelativeLayout rl = null;
		if (y >= menuBar.getTop())
		{
			if (!menuBarShow)
			{
				menuBarShow = true;
			}
			else
			{
				menuBarShow = false;
			}
			ShowMenuBar(NO);
		}
		else if (indexScrollerShow && (y < scrubber.getTop() || y > menuBar.getTop()))
		{
			autohideMenuBarCancelled = true;
			HideContentScroller();
			HideMenuBar();
		}
		// Pinch pages report one segment, so rl is set, or the method has returned, whenever the
		// pinch branch below runs.
		if (getNumSegmentsForFeatureIndex(readerManager.currentPage - 1) == 1)
		{
			rl = findCurrentSegmentView();
			if (rl == null)
			{
				return false;
			}
			if (rl.getParent() == null)
			{
				return false;
			}
			if (rl.getParent().getClass() == ScrollView.class || rl.getParent().getClass() == LockableScrollview.class)
			{
				ScrollView sv = (ScrollView) rl.getParent();
				if (sv == null)
				{
					return false;
				}
				location.x += sv.getScrollX();
				location.y += sv.getScrollY();
			}
		}
		if (readerManager.currentDoc.isPinch)
		{
			// Convert the tap into page image coordinates
			PinchingWebView webview = null;
			if (rl.getChildAt(0).getClass() == PinchingWebView.class)
			{
				webview = (PinchingWebView) rl.getChildAt(0);
			}
			// E.g. a tap at (400, 300) with padLeft 20, padTop 16, scale 0.5 and initial scale 1:
			// x loses 10 and y 16, giving (390, 284); the divisor of 1.0 leaves it, and density 2
			// gives (780, 568).
			double newscale = webview.getScale() * PinchingWebView.initialScale * 2.0;
			double padAdjustX = PinchingWebView.padLeft * webview.getScale();
			double padAdjustY = PinchingWebView.padTop;
			location.x = (int) (location.x - padAdjustX);
			location.y = (int) (location.y - padAdjustY);
			Point translated_location = new Point(location.x + webview.scrollBarLeftPos, location.y + webview.scrollBarTopPos);
			Point scaled_location = new Point((int) (translated_location.x / newscale), (int) (translated_location.y / newscale));
			scaled_location.x = (int) (scaled_location.x * getScreenDensity());
			scaled_location.y = (int) (scaled_location.y * getScreenDensity());
			location = scaled_location;
			// In landscape a pinch page shows two images; a tap past half the web view width
			// belongs to the right one, and its x is reduced by half the left image width.
			if (getIsLandscape() && scaled_location.x <= webview.getWidth() / 2)
			{
				isLHS = YES;
			}
			else if (getIsLandscape() && scaled_location.x > webview.getWidth() / 2)
			{
				isLHS = NO;
				location.x = (int) (scaled_location.x - webview.imageInfoLeft.getWidth() / 2.0);
			}
		}
		return handleTap(location, isLHS);
	}

	/**
	 * Returns true once the sub layer, the layer or the page handles the tap; a modal sub layer
	 * keeps taps from both the layer and the page, and a modal layer keeps them from the page.
	 */
	public boolean handleTap(Point scrolled_location, Boolean LHS)
	{
		stackAction currLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, NO);
		stackAction currSubLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, YES);
		boolean currLayerModal = currLayer != null && currLayer.isModal;
		boolean currSubLayerModal = currSubLayer != null && currSubLayer.isModal;
		// Try the sub layer first, then the layer, then the page itself unless a layer is modal
		if (currSubLayer != null && handleInteractiveContentTap(scrolled_location, LHS, currSubLayer))
		{
			return true;
		}
		if (currLayer != null && !currSubLayerModal && handleInteractiveContentTap(scrolled_location, LHS, currLayer))
		{
			return true;
		}
		if (!currLayerModal && !currSubLayerModal && handleInteractiveContentTap(scrolled_location, LHS, null))
		{
			return true;
		}
		return false;
	}

	/**
	 * Checks in order and stops at the first hit: a stack tap that switches layers, then jump,
	 * bookmark, overlay, animation path, link and social media actions. A layer switch reloads the
	 * page image, rebuilds or only logs as shouldFinaliseForLayerChange decides, and reloads
	 * overlays and animation paths.
	 */
	public boolean handleInteractiveContentTap(Point location, Boolean isLHS, stackAction tapLayer)
	{
		boolean handled;
		if (readerManager.checkStackTapped(location, getIsLandscape(), tapLayer, scalingRatio, scalingRatio))
		{
			playFadeAnimation(BaseGPApplication.getReaderManager().segmentDisplayEffect);
			if (shouldFinaliseForLayerChange())
			{
				finalizePageDisplay(false);
			}
			else
			{
				logPageChangeAnalytics();
			}
			autoLoadOverlaysForCurrentSegment();
			loadOverlaysForCurrentSegment();
			autoLoadAnimationPathsForCurrentSegment();
			loadAnimationPathsForCurrentSegment();
			handled = true;
		}
		else
		{
			// Pinch taps are already in image pixels, so their hit tests use a scale of 1.
			double sc = scalingRatio;
			if (readerManager.currentDoc.isPinch)
			{
				sc = 1.0;
			}
			if (readerManager.checkJumpAction(location, getIsLandscape(), tapLayer, sc, sc, isLHS))
			{
				jumpToAction();
				handled = true;
			}
			else if (readerManager.checkBookMarkAction(location, getIsLandscape(), tapLayer, sc, sc))
			{
				// The bookmark action either asks for a category through a broadcast or adds the
				// page to the scrapbook's default category.
				if (BaseGPApplication.SHOW_CATEGORY_CHOICE_DLG_ON_ACTION == YES.booleanValue())
				{
					MessageHelper.sendShowCategoryDialogMessagePageView();
				}
				else
				{
					readerManager.AddPageToScrapBook(ScrapbookData.DEFAULT_CATEGORY);
				}
				handled = true;
			}
			else if (readerManager.checkOverlayTapped(location, getIsLandscape(), tapLayer, sc, sc))
			{
				loadOverlaysForCurrentSegment();
				handled = true;
			}
			else if (readerManager.checkAnimationPathTapped(location, getIsLandscape(), tapLayer, sc, sc))
			{
				loadAnimationPathsForCurrentSegment();
				handled = true;
			}
			else
			{
				handled = readerManager.checkUrlAction(location, getIsLandscape(), tapLayer, sc, sc, isLHS, this).booleanValue()
						|| readerManager.checkSocialMediaAction(location, getIsLandscape(), tapLayer, sc, sc, isLHS).booleanValue();
			}
		}
		return handled;
	}

	/**
	 * Returns false in this class.
	 */
	public boolean OverrideHandleURLAction(urlAction ua, GPTabletActionPlacement tp)
	{
		return false;
	}

	/**
	 * Returns the page web view of the current segment: directly when the cached layout's first
	 * child is one, or through the scroll view and its content layout when the first child is a
	 * scroll view; otherwise null.
	 */
	public PinchingWebView findCurrentSegmentImageView()
	{
		PinchingWebView iv = null;
		RelativeLayout rl = findCurrentSegmentView();
		if (rl != null)
		{
			if (rl.getChildAt(0).getClass() != ScrollView.class && rl.getChildAt(0).getClass() != LockableScrollview.class)
			{
				if (rl.getChildAt(0).getClass() == PinchingWebView.class)
				{
					iv = (PinchingWebView) rl.getChildAt(0);
				}
			}
			else
			{
				ScrollView sv = (ScrollView) rl.getChildAt(0);
				RelativeLayout crl = (RelativeLayout) sv.getChildAt(0);
				iv = (PinchingWebView) crl.getChildAt(0);
			}
		}
		return iv;
	}

	/**
	 * Finds the content layout of the current segment: the outer pager item at currentPage − 1,
	 * its segment item at currentSegment − 1, which must be exactly a RelativeLayout, then that
	 * item's first child and its first child. The result is cached by page and segment and reused
	 * until either changes.
	 */
	public RelativeLayout findCurrentSegmentView()
	{
		if (readerManager.currentPage == CurrentSegmentViewPage && readerManager.currentSegment == CurrentSegmentViewSegment && CurrentSegmentViewRelativeLayout != null)
		{
			return CurrentSegmentViewRelativeLayout;
		}
		CurrentSegmentViewSegment = readerManager.currentSegment;
		CurrentSegmentViewPage = readerManager.currentPage;
		DirectionalViewPager segmentViewPager = (DirectionalViewPager) view.getViewAtPosition(readerManager.currentPage - 1);
		if (segmentViewPager != null)
		{
			View v = segmentViewPager.getViewAtPosition(readerManager.currentSegment - 1);
			if (v == null || v.getClass() != RelativeLayout.class)
			{
				return null;
			}
			RelativeLayout orl = (RelativeLayout) segmentViewPager.getViewAtPosition(readerManager.currentSegment - 1);
			ViewGroup sv = (ViewGroup) orl.getChildAt(0);
			if (sv != null)
			{
				CurrentSegmentViewRelativeLayout = (RelativeLayout) sv.getChildAt(0);
			}
		}
		return CurrentSegmentViewRelativeLayout;
	}
    
	/**
	 * True when an interactive action of the listed kinds has a placement on the current segment
	 * and orientation that sits on a named layer or is flagged to hide while other layers are
	 * active; callers then rebuild the whole interactive layout after a layer change instead of
	 * only logging it. The labelled break leaves both loops at the first such placement.
	 */
	public boolean shouldFinaliseForLayerChange()
	{
		boolean ret = false;
        
        ArrayList<GPTabletAction> slideShows = readerManager.getSlideShowsURLSAndVideos();

        if (slideShows == null || slideShows.size() == 0)
        	return ret;

        finished:
        for (GPTabletAction ta : slideShows)
        {
        	if (ta.getClass().equals(slideshowAction.class) || ta.getClass().equals(videoAction.class) || ta.getClass().equals(audioAction.class) || ta.getClass().equals(urlAction.class) || ta.getClass().equals(contentScrollerAction.class) || 
        			ta.getClass().equals(overlayAction.class) || ta.getClass().equals(animationAction.class) || ta.getClass().equals(revealAction.class) || ta.getClass().equals(widgetAction.class))
        	{
        		for (GPTabletActionPlacement pl : ta.tabletActionPlacementList)
	            {
					if (pl.isLandscape == getIsLandscape() && pl.segment == readerManager.currentSegment + readerManager.currentDoc.l_startSegment)
					{
						String placedActionlayer = pl.layername;						
						if (placedActionlayer != null && placedActionlayer.equals("") == false)
						{
							ret = true;
							break finished;
						}
						if (ta.getClass().equals(slideshowAction.class))
						{
							slideshowAction a = (slideshowAction)ta;
							if (a.hideWhenOtherLayersActive == true)
							{
								ret = true;
								break finished;
							}
						}
						if (ta.getClass().equals(videoAction.class))
						{
							videoAction a = (videoAction)ta;
							if (a.hideWhenOtherLayersActive == true)
							{
								ret = true;
								break finished;
							}
						}
						if (ta.getClass().equals(audioAction.class))
						{
							audioAction a = (audioAction)ta;
							if (a.hideWhenOtherLayersActive == true)
							{
								ret = true;
								break finished;
							}
						}						
						if (ta.getClass().equals(urlAction.class))
						{
							urlAction a = (urlAction)ta;
							if (a.hideWhenOtherLayersActive == true)
							{
								ret = true;
								break finished;
							}
						}
						if (ta.getClass().equals(contentScrollerAction.class))
						{
							contentScrollerAction a = (contentScrollerAction)ta;
							if (a.hideWhenOtherLayersActive == true)
							{
								ret = true;
								break finished;
							}							
						}
						if (ta.getClass().equals(overlayAction.class))
						{
							overlayAction a = (overlayAction)ta;
							if (a.hideWhenOtherLayersActive == true)
							{
								ret = true;
								break finished;
							}							
						}
						if (ta.getClass().equals(animationAction.class))
						{
							animationAction a = (animationAction)ta;
							if (a.hideWhenOtherLayersActive == true)
							{
								ret = true;
								break finished;
							}							
						}
						if (ta.getClass().equals(revealAction.class))
						{
							revealAction a = (revealAction)ta;
							if (a.hideWhenOtherLayersActive == true)
							{
								ret = true;
								break finished;
							}
						}
						if (ta.getClass().equals(widgetAction.class))
						{
							widgetAction a = (widgetAction)ta;
							if (a.hideWhenOtherLayersActive == true)
							{
								ret = true;
								break finished;
							}							
						}
					}
				}
            }
        }
        return ret;
	}
	
	/**
	 * Sends a page view path such as /pageview//p3/s1/Intro/portrait, with the main and sub layer
	 * names appended when active. desc is the part of the issue name from the first to the last
	 * occurrence of a fixed marker, and is empty when the marker appears once or not at all. A
	 * null reference while building the path is caught and logged.
	 */
	protected void logPageChangeAnalytics()
	{
		if (BaseGPApplication.getReaderManager().issue.ua_number != null && BaseGPApplication.getReaderManager().issue.ua_number.equals("") == false)
		{
            stackAction currLayer = BaseGPApplication.getReaderManager().findCurrentActionForSegment(BaseGPApplication.getReaderManager().currentSegment, Boolean.FALSE);
            stackAction currSubLayer = BaseGPApplication.getReaderManager().findCurrentActionForSegment(BaseGPApplication.getReaderManager().currentSegment, Boolean.TRUE);
            Boolean otherLayerActive = false;            
            if (currLayer != null && currLayer.layerName.length() > 0)
            {
            	otherLayerActive = true;
            }
            Boolean otherSubLayerActive = false;
            if (currSubLayer != null && currSubLayer.layerName.length() > 0)
            {
            	otherSubLayerActive = true;
            }

            String desc = "";
            String name = BaseGPApplication.getReaderManager().issue.getName();
            int start = name.indexOf(" - iPad");
            int end = name.lastIndexOf(" - iPad");
            if (start != -1)
            {
            	desc = name.substring(start, end);
            }
            try
			{
	            String pagePath = String.format("/pageview/%s/p%d/s%d/%s/%s", desc, BaseGPApplication.getReaderManager().currentPage, BaseGPApplication.getReaderManager().currentSegment, BaseGPApplication.getReaderManager().currentDoc.l_document.getDocName(), getIsLandscape()? "landscape" : "portrait");
	            if (otherLayerActive)
	            {
	            	pagePath += String.format("/%s", currLayer.layerName);
	            }
	            if (otherSubLayerActive)
	            {
	            	pagePath += String.format("/%s", currSubLayer.layerName);
	            }
	            
	            GMGoogleAnalytics.pageChangeAnalytics(pagePath);
			}
			catch (NullPointerException e)
			{
				Helper.oppLog(Log.ERROR, "logPageChangeAnalytics", "null pointer exception");
			}
		}		
	}
    
	/**
	 * True only when butting is on and the current web view is a tall scrolling page.
	 */
	public static boolean isTallPageButtedToTheTop()
	{		
		return BUTT_TALL_PAGES_TO_THE_TOP == true && currentWebView != null && currentWebView.contigous;
	}
	
	/**
	 * E.g. a 1280 by 800 screen with a 48 pixel navigation bar leaves 1280 by 752.
	 */
	public void calcMaxHeight() 
	{
        maxHeight = actualScreenHeight - STATUS_BAR_HEIGHT;
        maxWidth = actualScreenWidth;
	}
	
	/**
	 * Both cases reload the image; the style value changes nothing here.
	 */
	public void playFadeAnimation(int transitionStyle)
	{
        switch (transitionStyle)
        {
	        case 1:
	        {
	        	reloadImageForCurrentSegment();
	        }
	        break;
	        default:
	        {
	        	reloadImageForCurrentSegment();
	        }
	        break;
        }
	}
	
	/**
	 * Reloads the current segment's image for the active layers into its existing web view. Only
	 * the last path part is used, since the page loads against the issue folder as base URL. The
	 * tall page flag is re-evaluated for the new image; the layout size is left as it was.
	 */
	public void reloadImageForCurrentSegment()
	{
		String root = "file:///" + readerManager.issue.getIssueFolder() + "/"; 
		PinchingWebView webv = findCurrentSegmentImageView();
		if (webv != null)
		{
			String filepath = readerManager.getPageImagePath(getIsLandscape(), readerManager.currentSegment, true);
			if (!FileUtilities.fileExistsAndIsNotZeroBytes(filepath, true))
			{
				filepath = readerManager.getPageImagePath(getIsLandscape(), readerManager.currentSegment, false);				
			}
			String[] split = filepath.split("/");
			String filename = split[split.length - 1];
			webv.imageInfoLeft = PinchingWebView.getImageSize(readerManager.issue.getIssueFolder(), filename);
			
			// Check if this new segment image is now tall page for sure
			if (webv.imageInfoLeft != null)
			{
				if (!readerManager.currentDoc.isPinch && webv.imageInfoLeft.getHeight() > getFeatureHeight())
				{
					webv.contigous = true;
				}
				else
				{
					webv.contigous = false;
				}
			}
			webv.loadDataWithBaseURL(root, readerManager.issue.orientation == GPEdition.eSupportsHalf ? webv.buildHTMLStringHDPinchPagePage(filename) : webv.buildHTMLStringPage(filename), "text/html", "UTF-8", null );	
		}
	}
	
	/**
	 * Uses the sub layer when one is active, else the main layer, possibly null, as the layer for
	 * auto-play overlays; the animation path variant below does the same.
	 */
	public void autoLoadOverlaysForCurrentSegment()
	{
		stackAction topLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, Boolean.TRUE);
		if (topLayer == null)
		{
			topLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, Boolean.FALSE);
		}
		
		readerManager.loadAutoPlayOverlays(getIsLandscape(), topLayer);			
	}
	
	public void autoLoadAnimationPathsForCurrentSegment()
	{
		stackAction topLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, Boolean.TRUE);
		if (topLayer == null)
		{
			topLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, Boolean.FALSE);
		}
		
		readerManager.loadAutoPlayAnimationPaths(getIsLandscape(), topLayer);
	}
	
	/**
	 * Brings the overlay views in line with the overlays active for this segment. Placements pass
	 * the same layer rules as finalizePageDisplay. Views whose placement dropped out are stopped
	 * and then their wrappers removed; the rest are kept, and each new placement gets an overlay
	 * view inside a LinearLayout and RelativeLayout added to the segment layout, started when its
	 * image information loaded. The list is then replaced by the kept and new views.
	 */
	public void loadOverlaysForCurrentSegment()
	{
		ArrayList<overlayAction> activeOverlays = readerManager.findActiveOverlaysForSegment(readerManager.currentSegment);
		ArrayList<overlayView> ov = new ArrayList<overlayView>();
		ArrayList<GPTabletActionPlacement> activePlacements = new ArrayList<GPTabletActionPlacement>();
		ArrayList<GPTabletActionPlacement> currentPlacements = new ArrayList<GPTabletActionPlacement>();
		
        stackAction currLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, NO);
        stackAction currSubLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, YES);
        Boolean otherLayerActive = Constants.NO;            
        if (currLayer != null && currLayer.layerName.length() > 0)
        {
        	otherLayerActive = true;
        }
        Boolean otherSubLayerActive = Constants.NO;
        if (currSubLayer != null && currSubLayer.layerName.length() > 0)
        {
        	otherSubLayerActive = true;
        }
        
		if (activeOverlays != null)
		{
			for (overlayAction walkAction : activeOverlays)
			{
				for (GPTabletActionPlacement pl : walkAction.tabletActionPlacementList)
				{
					if (pl.isLandscape == getIsLandscape() && pl.segment == readerManager.currentSegment + readerManager.currentDoc.l_startSegment)
					{
						String placedActionLayer = pl.layername;
						Boolean shouldHide = Constants.NO;
						if (placedActionLayer != null && placedActionLayer.length() > 0)
						{
							Boolean cont = Constants.YES;
							if (otherLayerActive == true && currLayer.layerName.equals(placedActionLayer))
							{
								cont = Constants.NO;
								if (currSubLayer != null && currSubLayer.hideOtherContentWhenActive)
								{
									continue;
								}								
								shouldHide = otherSubLayerActive;
							}
							if (cont && otherSubLayerActive && currSubLayer.layerName.equals(placedActionLayer))
							{
								cont = Constants.NO;
							}
							if (cont)
							{
								continue;
							}
						}
						else
						{
							if ((currLayer != null && currLayer.hideOtherContentWhenActive) || (currSubLayer != null && currSubLayer.hideOtherContentWhenActive))
							{
								continue;
							}
							shouldHide = otherLayerActive;
						}
						if (shouldHide == true && walkAction.hideWhenOtherLayersActive == true)
						{
							continue;
						}
						activePlacements.add(pl);						
					}
				}
			}
		}
		
		if (overlayViews != null)
		{			
			// Every dropped view is stopped before any is detached.
			for (overlayView walkView : overlayViews)
			{
				if (!activePlacements.contains(walkView.placement))
				{
					walkView.killAnimation();
				}
			}			
			for (overlayView walkView : overlayViews)
			{
				if (!activePlacements.contains(walkView.placement))
				{
            			// Detaching walks the wrapper chain built below: overlay, RelativeLayout,
            			// LinearLayout, segment layout.
            			RelativeLayout rl = (RelativeLayout)walkView.getParent();
            			if (rl != null)
            			{
                			LinearLayout ll = (LinearLayout)rl.getParent(); 
                			if (ll != null)
                			{
                				RelativeLayout containerView = (RelativeLayout)ll.getParent();
                				if (containerView != null)
                				{
                					rl.removeAllViews();
                					ll.removeAllViews();
                					containerView.removeView(ll);
                				}
                			}
            			}	
				}
				else
				{
					ov.add(walkView);
					currentPlacements.add(walkView.placement);
				}
			}
		}
		
		RelativeLayout currentImageView = findCurrentSegmentView();
		PinchingWebView webview = null;
		if (currentImageView != null)
		{
			if (currentImageView.getChildCount() > 0 && currentImageView.getChildAt(0).getClass() == PinchingWebView.class)
			{
				webview = (PinchingWebView)currentImageView.getChildAt(0);
			}
			for (GPTabletActionPlacement walkPlacement : activePlacements)
			{
				if (!currentPlacements.contains(walkPlacement))
				{
					LinearLayout ll;
            			RelativeLayout rl;
            			overlayView newOver;
					for (overlayAction walkAction : activeOverlays)
					{
						if (walkAction.tabletActionPlacementList.contains(walkPlacement))
						{
							ll = new LinearLayout(this);
							ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							
							rl = new RelativeLayout(this);
							// The wrapper is 2000 × scalingRatio square, e.g. 1000 at 0.5, or as
							// tall as a scrolling page plus its top margin.
							if (webview.contigous == false)
								rl.setLayoutParams(new ViewGroup.LayoutParams((int)(2000*scalingRatio), (int)(2000*scalingRatio)));
							else
								rl.setLayoutParams(new ViewGroup.LayoutParams((int)(2000*scalingRatio), (int)(webview.contigousheight + TopMargin)));

							ll.addView(rl);
							currentImageView.addView(ll);									
							
							newOver = new overlayView(this, walkAction, this, walkPlacement);
							rl.addView(newOver);
							ov.add(newOver);
							if(newOver.OverlayImageInfo != null)
							{
								newOver.animateoverlay();
							}
						}								
					}
				}
			}
		}
		overlayViews = ov;
	}
	
	/**
	 * Same process as loadOverlaysForCurrentSegment, applied to animation paths and
	 * animationViews.
	 */
	public void loadAnimationPathsForCurrentSegment()
	{
		ArrayList<animationAction> activeAnimationPaths = readerManager.findActiveAnimationPathsForSegment(readerManager.currentSegment);
		ArrayList<animationView> ov = new ArrayList<animationView>();
		ArrayList<GPTabletActionPlacement> activePlacements = new ArrayList<GPTabletActionPlacement>();
		ArrayList<GPTabletActionPlacement> currentPlacements = new ArrayList<GPTabletActionPlacement>();
		
        stackAction currLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, NO);
        stackAction currSubLayer = readerManager.findCurrentActionForSegment(readerManager.currentSegment, YES);
        Boolean otherLayerActive = Constants.NO;            
        if (currLayer != null && currLayer.layerName.length() > 0)
        {
        	otherLayerActive = true;
        }
        Boolean otherSubLayerActive = Constants.NO;
        if (currSubLayer != null && currSubLayer.layerName.length() > 0)
        {
        	otherSubLayerActive = true;
        }
        
		if (activeAnimationPaths != null)
		{
			for (animationAction walkAction : activeAnimationPaths)
			{
				for (GPTabletActionPlacement pl : walkAction.tabletActionPlacementList)
				{
					if (pl.isLandscape == getIsLandscape() && pl.segment == readerManager.currentSegment + readerManager.currentDoc.l_startSegment)
					{
						String placedActionLayer = pl.layername;
						Boolean shouldHide = Constants.NO;
						if (placedActionLayer != null && placedActionLayer.length() > 0)
						{
							Boolean cont = Constants.YES;
							if (otherLayerActive == true && currLayer.layerName.equals(placedActionLayer))
							{
								cont = Constants.NO;
								if (currSubLayer != null && currSubLayer.hideOtherContentWhenActive)
								{
									continue;
								}								
								shouldHide = otherSubLayerActive;
							}
							if (cont && otherSubLayerActive && currSubLayer.layerName.equals(placedActionLayer))
							{
								cont = Constants.NO;
							}
							if (cont)
							{
								continue;
							}
						}
						else
						{
							if ((currLayer != null && currLayer.hideOtherContentWhenActive) || (currSubLayer != null && currSubLayer.hideOtherContentWhenActive))
							{
								continue;
							}
							shouldHide = otherLayerActive;
						}
						if (shouldHide == true && walkAction.hideWhenOtherLayersActive == true)
						{
							continue;
						}
						activePlacements.add(pl);						
					}
				}
			}
		}
		
		if (animationViews != null)
		{			
			for (animationView walkView : animationViews)
			{
				if (!activePlacements.contains(walkView.placement))
				{
					walkView.killAnimation();
				}
			}			
			for (animationView walkView : animationViews)
			{
				if (!activePlacements.contains(walkView.placement))
				{
            			RelativeLayout rl = (RelativeLayout)walkView.getParent();
            			if (rl != null)
            			{
                			LinearLayout ll = (LinearLayout)rl.getParent(); 
                			if (ll != null)
                			{
                				RelativeLayout containerView = (RelativeLayout)ll.getParent();
                				if (containerView != null)
                				{
                					rl.removeAllViews();
                					ll.removeAllViews();
                					containerView.removeView(ll);
                				}
                			}
            			}	
				}
				else
				{
					ov.add(walkView);
					currentPlacements.add(walkView.placement);
				}
			}
		}
		
		RelativeLayout currentImageView = findCurrentSegmentView();
		PinchingWebView webview = null;
		if (currentImageView != null)
		{
			if (currentImageView.getChildCount() > 0 && currentImageView.getChildAt(0).getClass() == PinchingWebView.class)
			{
				webview = (PinchingWebView)currentImageView.getChildAt(0);
			}
			for (GPTabletActionPlacement walkPlacement : activePlacements)
			{
				if (!currentPlacements.contains(walkPlacement))
				{
					LinearLayout ll;
            		RelativeLayout rl;
					animationView animView;
					for (animationAction walkAction : activeAnimationPaths)
					{
						if (walkAction.tabletActionPlacementList.contains(walkPlacement))
						{
							ll = new LinearLayout(this);
							ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							
							rl = new RelativeLayout(this);
							if (webview.contigous == false)
								rl.setLayoutParams(new ViewGroup.LayoutParams((int)(2000*scalingRatio), (int)(2000*scalingRatio)));
							else
								rl.setLayoutParams(new ViewGroup.LayoutParams((int)(2000*scalingRatio), (int)(webview.contigousheight + TopMargin)));

							ll.addView(rl);
							currentImageView.addView(ll);									
							
							animView = new animationView(this, walkAction, this, walkPlacement);
							rl.addView(animView);
							ov.add(animView);
							if(animView.AnimationPathImageInfo != null)
							{
								animView.playAnimations();
							}
						}								
					}
				}
			}
		}
		animationViews = ov;
	}	
	
	/**
	 * Stops every overlay and empties its wrapper, leaving the wrapper LinearLayouts in the
	 * segment layout; the animation path variant below does the same.
	 */
	public void killOverlays()
	{
		if (overlayViews != null)
		{
			for (overlayView walkView : overlayViews)
			{
				walkView.killAnimation();
				RelativeLayout rl = (RelativeLayout)(ViewGroup)walkView.getParent(); 
				if (rl != null)
				{
					rl.removeView(walkView);	
					rl.removeAllViews();
				}
			}
			overlayViews.clear();
		}
	}
	
	public void killAnimationPaths()
	{
		if (animationViews != null)
		{
			for (animationView walkView : animationViews)
			{
				walkView.killAnimation();
				RelativeLayout rl = (RelativeLayout)(ViewGroup)walkView.getParent(); 
				if (rl != null)
				{
					rl.removeView(walkView);	
					rl.removeAllViews();
				}
			}
			animationViews.clear();
		}
	}
	
	/**
	 * Stops overlays and animations, destroys every segment item through its adapter and returns
	 * to the store screen.
	 */
	@Override
	public void onBackPressed()
	{
		killOverlays();
		killAnimationPaths();
        
        LinearLayout basePageControllerWrapper = (LinearLayout) findViewById(R.id.viewContainer);
        
        if (basePageControllerWrapper != null)
        {
        	basePageControllerWrapper.removeAllViews();
            int numItems = view.getNumMItems();
            for (int i = 0; i < numItems; ++i)
            {
            	DirectionalViewPager pager = (DirectionalViewPager) view.getNthMItemObject(i);
            	MySegmentAdapter adapter = (MySegmentAdapter) pager.getAdapter();
            	int numSegments = pager.getNumMItems();
            	for (int s = 0; s < numSegments; ++s)
            	{
            		adapter.destroyItem((View) pager, pager.getNthMItemPosition(s), pager.getNthMItemObject(s));
            	}
            }
        }
        returnToStoreView();
	}

	/**
	 * True when the action has a placement on segment segNo in the given orientation that belongs
	 * to layer, matched without case, or to no layer when layer is null. E.g. a placement on
	 * "Menu" matches layer "menu" but never null.
	 */
	public boolean actionHasPlacement(GPTabletAction ta, stackAction layer, int segNo, boolean landscape)
	{
		for (GPTabletActionPlacement tp : ta.tabletActionPlacementList)
		{
			if (tp.segment != segNo || tp.isLandscape != landscape)
			{
				continue;
			}
			String placementLayer = tp.layername;
			boolean matches;
			if (placementLayer != null && placementLayer.length() > 0)
			{
				matches = layer != null && layer.layerName.equalsIgnoreCase(placementLayer);
			}
			else
			{
				matches = layer == null;
			}
			if (matches)
			{
				return Constants.YES;
			}
		}
		return Constants.NO;
	}

	/**
	 * Records that the old scrubber moved, restarts the settle clock and stores the first visible
	 * entry, e.g. x 900 with width 200 and gap 20 gives entry 4.
	 */
	@Override
	public void onScrollChanged(IObservableScrollView scrollView, int x, int y, int oldx, int oldy)
	{
		ScrubberIsMoving = true;
		ScrubberStartTime = System.currentTimeMillis();
		ScrubberCurrentPos = (int) (x / (ScrubberEntry.width + SCRUBBERGAP));
	}
}
