/*
 * Holds the reader app's global state and configuration as public static fields, and fills them in
 * when Android creates the Application. onCreate stores the application context, loads HTML
 * templates from raw resources, applies settings, sizes buttons, clears the Twitter login when
 * forced, and starts push registration. The static helpers that reach the context through
 * getAppContext, such as readTextFromResource, the screen-size methods and getPicturesFolder, only
 * work after onCreate has run. userLoggingStart swaps the shared user, library and reader stats
 * under a class lock. Scrapbook items live in a static list persisted through FileUtilities under
 * one key. showAlert finds the visible controller through static flags and falls back to a toast
 * when none is showing.
 */
package com.sellanix;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.amazon.device.messaging.ADM;
import com.billing.BasePurchaseModule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sellanix.bookmark.BookmarkItem;
import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.gp.GPLibrary;
import com.sellanix.gp.GPUser;
import com.sellanix.network.Connectivity;
import com.sellanix.statistics.GPReaderStats;
import com.sellanix.subscriptions.IBaseInAppPurchaseModule;
import com.sellanix.twitter.ConstantValues;
import com.sellanix.twitter.TwitterUtil;
import com.sellanix.viewcontrollers.BaseInternetView;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseScrapBookViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.views.ReaderManager;
import com.preferences.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Instance methods need the object the system creates; the static helpers rely on context and
 * baseGPApplication, which only onCreate sets.
 */
public class BaseGPApplication extends Application {

    public static ArrayList<String> defaultCategories = new ArrayList<String>();

    /**
     * Cached once in onCreate from Settings.Secure.ANDROID_ID. getDeviceID reads the same setting
     * again on every call instead of using this copy.
     */
    public static String android_id;

    public static String PROGRESS_TEXT_PREFIX_PERCENT = "";
    public static int NEW_STORE_NOEDITIONS_TEXT_COLOUR = 0xff000000;
    public static int NEW_STORE_NOEDITIONS_TEXT_SIZE = 20;
    public static boolean SHOW_SELLANIX_LOGO_IN_SETTINGS = true;
    public static boolean SHOW_CATEGORY_CHOICE_DLG_ON_ACTION = false;

    public static boolean ALLOW_BANNERS = true;

    public static boolean NEW_LIBRARY_ENABLED = false;
    public static int STORE_FRONT_NEW = 2;
    public static int STORE_FRONT_LEGACY = 1;
    public static boolean ENABLE_VOUCHERS = true;
    /**
     * Picks one of the two store-front constants above, starting at the legacy value 1; the new
     * front is 2.
     */
    public static int STORE_FRONT_TYPE = STORE_FRONT_LEGACY;
    public static int STORE_NUMBER_OF_TABS = 2;
    public static int TAB_TEXT_COLOUR = 0xff000000;

    public static String TAB_NAMES = "";
    public static int FRONT_SCRUBBER_GALLERY_TEXT_COLOUR = 0xff000000;
    public static int FRONT_SCRUBBER_GALLERY_BACKGROUND = 0xffffffff;
    public static int FRONT_SCRUBBER_BACKGROUND = 0xffffffff;
    public static boolean FRONT_SCRUBBER_SHOW_TITLE = true;

    /**
     * Only logged in onCreate, where it is used as both the tag and the message of a debug line.
     */
    public static int COMPILATION_CHECK = 6;

    public static int MAX_ISSUES_REFRESH_TRIGGER = 50;
    public static boolean DISALLOW_VIDEO_ONDOUBLETAP = false;
    public static boolean USE_NEW_SCRUBBER = false;

    public static double SCRAP_LANDSCAPE_RATIO_PHONE = 2.5;
    public static double SCRAP_PORTRAIT_RATIO_PHONE = 2.5;

    public static double SCRAP_LANDSCAPE_RATIO_TABLET = 4.4;
    public static double SCRAP_PORTRAIT_RATIO_TABLET = 3.3;
    public static boolean FORCE_IS_KINDLE_FIRE = false;

    public static boolean SHOW_TEST_IMAGE = false;
    public static boolean IS_HORIZONTAL_SCROLLING_STORE_LARGE_IMAGES = false;

    public static double BUTTON_HEIGHT;
    public static double BUTTON_WIDTH;
    public static double BUTTON_SCALE_FACTOR = -1;

    /**
     * Created in onCreate only when PUSH_ENABLED is set, the ADM class loads and
     * supportsKindlePush holds. Otherwise it stays null, so any reader must check for null.
     */
    public static ADM adm = null;

    /**
     * Instance state reached only through the getter and setter below; nothing else in this class
     * reads or writes it.
     */
    private NetworkInfo netstatus;

    public NetworkInfo getNetstatus() {
        return netstatus;
    }

    public void setNetstatus(NetworkInfo netstatus) {
        this.netstatus = netstatus;
    }

    public static double HIRES_DENSITY_TRIGGER = 1.0;
    public static boolean FORCE_HIRES_CONTENT = false;
    public static boolean FORCE_LORES_CONTENT = false;
    public static int STORE_LOCK_ROTATION = -1;

    public static final String CREATE_NEW_CATEGORY_TOKEN = "CREATE_NEW_CATEGORY_TOKEN";

    public static String DEFAULT_SOCIAL_POST_URL = "Insert your default post url";
    public static String DEFAULT_SOCIAL_POST_TITLE = "Insert your default post title";
    public static String DEFAULT_SOCIAL_POST_DESCRIPTION = "Insert your default post description";
    public static String DEFAULT_MAIL_SUBJECT = "Insert your default mail subject";
    public static String DEFAULT_MAIL_BODY = "Insert your default mail body text";
    public static boolean BOOKMARKS_HOMELEFT = true;
    public static boolean BOOKMARKS_INSERTLEFT = false;

    public static boolean BOOKMARKS_ENABLED = true;
    public static boolean SCRAPBOOK_ENABLED = false;
    public static boolean SHOW_BOOKMARK_BUTTON = false;
    public static boolean SHOW_SOCIAL_BUTTONBAR = false;
    public static boolean SHOW_EMAIL_IN_SETTINGS = true;
    public static boolean SHOW_LOGIN_BUTTON_IN_NEW_STORE = false;
    public static double SCREEN_HEIGHT_ALLOCATED = -1;
    public static boolean SIMPLE_SCRUBBER_MODE = false;
    public static String SOCIALMEDIA_DEFAULT_URL = "SocialMedia_default_url";

   public static double LANDSCAPE_SINGLE_ISSUE_SCALE_FACTOR = 3.5;
   public static double PORTRAIT_SINGLE_ISSUE_SCALE_FACTOR = 2.5;
   public static double LANDSCAPE_HORIZONTAL_SCROLLING_SCALE_FACTOR = 2.5;
   public static double PORTRAIT_HORIZONTAL_SCROLLING_SCALE_FACTOR = 2.5;
   public static double LANDSCAPE_STANDARD_PHONE_SCALE_FACTOR = 2.5;
   public static double PORTRAIT_STANDARD_PHONE_SCALE_FACTOR = 2.5;
   public static double LANDSCAPE_STANDARD_SCALE_FACTOR = 4.4;
   public static double PORTRAIT_STANDARD_SCALE_FACTOR = 3.3;

    public static Boolean FORCE_LOGOUT_TWITTER = false;

    public static String TWITTER_TEST_CONSUMER_KEY = "";
    public static String TWITTER_TEST_CONSUMER_SECRET_KEY = "";

    public static String SCRAP_BOOK_ALERT_TITLE = "Scrapbook";
    public static String SCRAP_BOOK_LABEL = "Scrapbook";
    /**
     * Contains a %s placeholder, so it is meant for String.format with one argument.
     */
    public static String SCRAP_BOOK_ALERT_MESSAGE = "Error: Page coudn't be saved to %s";
    public static String SCRAPBOOK_DELETE_MSG = "Are you sure you want to delete these items";
    public static String SAVING_SCRAP_TOAST_MESSAGE = "Saving page to scrapbook";
    public static String SAVING_SCRAP_TO_TOAST_COMPLETE = "Page saved to scrapbook";

    public static int BOOKMARKS_BUTTONBARMODE = 2;

    public static boolean ENABLE_RATE_ME = false;
    public static int RATE_ME_MIN_DAYS_UNTIL_PROMPT = 7;
    public static int RATE_ME_MIN_LAUNCHES_UNTIL_PROMPT = 1;

    public static boolean SHOW_FAKE_SUBSCRIPTION_IN_GALLERY = false;
    public static boolean SHOW_FAKE_SUBSCRIPTION_BUTTON_IN_GALLERY = true;
    public static boolean SHOW_SCRAPBOOK_LINK_IN_GALLERY = false;
    public static String SHOW_FAKE_SUBSCRIPTION_IN_GALLERY_TITLE = "Get a subscription";
    public static String SHOW_SCRAPBBOK_IN_GALLERY_TITLE = "Scrapbook";

    public static boolean SHOW_ABOUT_BUTTON_IN_MAINMENU = true;

    public static String EMPTY_TEXT = "YOUR SCRAPBOOK IS EMPTY";

    public static int EMPTY_TEXT_COLOUR = 0xffffffff;
    public static int LIBRARY_TEXT_COLOUR = 0xffffffff;
    public static int GALLERY_TEXT_COLOUR = 0xffffffff;
    public static int SCRAPGALLERY_TEXT_COLOUR = 0xffffffff;
    public static int GALLERY_BACKGROUND_COLOUR = 0xff000000;
    public static int SCRAPGALLERY_BACKGROUND_COLOUR = 0xff000000;
    public static int LIBRARY_BACKGROUND_COLOUR = 0xff000000;
    public static int BORDER_COLOUR = 0xff000000;

    public static String ISSUE_TITLE_FONTNAME = "";
    public static String ISSUE_DESCRIPTION_FONTNAME = "";

    public static String FRONT_SCRUBBER_GALLERY_TEXT_FONT = "";

    public static String GOOGLE_SUBSCRIPTION_SUCCESS_TITLE = "";
    public static String GOOGLE_SUBSCRIPTION_SUCCESS_TEXT = "";

    public static boolean FAKEIDS_ENABLED = false;
    public static boolean BILLING_ENABLED = false;
    public static boolean ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE = false;

    public static String GCM_SENDER_ID = "";
    public static boolean PUSH_ENABLED = false;
    public static boolean GOOGLE_ANALYTICS_ENABLED = true;
    public static boolean FREESUBSCRIPTIONS_ENABLED = false;
    public static boolean INAPP_SUBSCRIPTIONS_ENABLED = false;
    public static String COPYRIGHTTEXT = "";
    public static String CUSTOM_DOWNLOAD_STRING = "";
    public static boolean SHOW_DOWNLOAD_AS_PERCENT = false;
    public static float SCRUBBER_TEXTSIZE = 21;
    public static int NUMBER_OF_LINES_IN_SCRUBBER_GALLERY_TITLETEXT = 1;
    public static String device_registration_id = "";

    public static Boolean usehirescontent = false;
    public static String AttachmentsFolderPath = "";
    public static boolean IS_PHONE_VERSION = false;
    public static boolean IS_SINGLE_ISSUE_VERSION = false;
    public static boolean NEVER_HIDE_MENU_BAR = false;
    /**
     * 20000 ms is 20 seconds before the toolbar hides.
     */
    public static int TOOLBAR_AUTOHIDE_TIME = 20000; // milliseconds
    public static Boolean SHOULD_NOT_HIDETOOLBAR_ON_TOUCH_UNTIL_TIMER_COMPLETE = false;
    public static Boolean startThreadExecuted = false;

    public static String TAG = "com.sellanix.BaseGPApplication";
    public static String GPAPPLICATION_PREFS = "gpapplication_prefs";

    public static boolean forceVideoDownload = true;

    public static boolean billingEnabled = true;
    public static boolean billingSupported = true;


    public static BasePurchaseModule purchaseModule = null;

    /**
     * Application context, set first thing in onCreate and null until then. getAppContext,
     * showToast and every helper built on them depend on it.
     */
    public static Context context;
    /**
     * The system-created instance, assigned in onCreate; onCreate calls registerDeviceForPush
     * through it.
     */
    public static BaseGPApplication baseGPApplication;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static String serverURLBase;
    public static String contentURLBase;
    public static String goMobileURLBase;

    public static String DEFAULT_WEBSITE = "http://www.publisher.example/";

    /**
     * pubID is read by userLoggingStart and loadApplicationData to build the library but is not
     * assigned in this class. username and password are set only after a successful logon.
     */
    public static Integer pubID;
    public static String username;
    public static String password;

    /**
     * Result of the Play services check in onCreate, which gates push registration there.
     */
    public static boolean supportsGooglePlayServices;

    public static String scrubber_landscape;

    // HTML Content
    public static String html_banner_page;
    /**
     * Each template stays null until onCreate reads it from its raw resource.
     */
    public static String html_gallery_image;
    public static String html_single_page_pinch;
    public static String html_single_page_non_pinch;
    public static String html_single_page_hd_pinch;
    public static String html_overlay_page;
    public static String html_single_page_gallery;
    public static String html_single_page;
    public static String html_single_page_cover;
    public static String html_single_page_tall_image;
    public static String html_double_page;
    public static String html_single_page_scrubber;
    public static String html_double_page_scrubber;
    public static String html_contentScroller_vertical;
    public static String html_contentScroller_horizontal;
    public static String html_pinch_pan_fill;
    public static String html_pinch_pan_fit;
    public static String image_fullsize_nopadding;

    /**
     * Replaced by userLoggingStart on success and by loadApplicationData when connected; null
     * before either of them runs.
     */
    public static GPLibrary library;
    /**
     * Created lazily; userLoggingStart and loadApplicationData both keep an existing instance.
     */
    public static GPReaderStats readerStats;
    /**
     * Starts empty and is replaced wholesale by loadScrapbookIssue. addScrapbook writes the whole
     * list back after each append.
     */
    public static ArrayList<BookmarkItem> scrapbook = new ArrayList<BookmarkItem>();

    public static ReaderManager readerManager = new ReaderManager();

    /**
     * Placeholder user with empty credentials until userLoggingStart replaces it.
     */
    public static GPUser user = new GPUser("", "");

    /**
     * Not assigned in this class; userLoggingStart passes it as-is to GPUser.logon.
     */
    public static IBaseURLFormatter urlFormatter = null;

    private static IBaseInAppPurchaseModule inAppPurchaseModule;

    public static IBaseInAppPurchaseModule getInAppPurchaseModule() {
        return inAppPurchaseModule;
    }

    public static void setInAppPurchaseModule(IBaseInAppPurchaseModule inAppPurchaseModule) {
        BaseGPApplication.inAppPurchaseModule = inAppPurchaseModule;
    }

    /**
     * Instance accessor for the same static field that getURLFormatter returns.
     */
    public IBaseURLFormatter getUrlFormatter() {
        return urlFormatter;
    }

    public static GPLibrary getLibrary() {
        return library;
    }

    public static void setLibrary(GPLibrary value) {
        library = value;
    }

    /**
     * @param username
     * @param password
     * @return Boolean logged in
     */
    public static boolean userLoggingStart(String username, String password) {
        boolean loginResult = false;
        // The class lock serialises concurrent logins, so the user, credentials, library and stats
        // are swapped as one step. The return sits inside the block, so the result matches the
        // state just written.
        synchronized (BaseGPApplication.class) {
            // The shared user is replaced before logon and is not restored if logon fails.
            // username and password change only on success.
            user = new GPUser(username, password);
            boolean isUserLoggedIn = GPUser.logon(BaseGPApplication.urlFormatter);
            if (isUserLoggedIn) {
                BaseGPApplication.username = username;
                BaseGPApplication.password = password;
                // The localtesting preference selects the second GPLibrary argument: -4 when true,
                // otherwise -1, the same value loadApplicationData uses.
                boolean designMode = PrefsHelper.getBooleanPref("localtesting", false);
                Helper.oppLog(android.util.Log.DEBUG, "userLoggingStart", "Settings: " + pubID);
                if (designMode) {
                    library = new GPLibrary(pubID, -4);
                } else {
                    library = new GPLibrary(pubID, -1);
                }

                // Stats survive a re-login; only the first successful login or loadApplicationData
                // creates them.
                if (readerStats == null) {
                    readerStats = new GPReaderStats();
                }
                loginResult = true;
            }
            return loginResult;
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts as support. Any other status, including ones the user
     * could resolve, is treated as unsupported.
     */
    public boolean doesDeviceSupportGooglePlaySevices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }

        return false;
    }

    /**
     * Does nothing unless FORCE_LOGOUT_TWITTER is set. Then it blanks the stored OAuth token and
     * secret, marks the user logged out in the default shared preferences, and resets the
     * TwitterUtil singleton.
     */
    public void ConfigureTwitter() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseGPApplication.getAppContext());
        if (FORCE_LOGOUT_TWITTER) {
            SharedPreferences.Editor editPrefs = sharedPreferences.edit();
            editPrefs.putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
            editPrefs.putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
            editPrefs.putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false);
            // commit writes synchronously, so the cleared values are stored before the reset below
            // runs.
            editPrefs.commit();
            TwitterUtil.getInstance().reset();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The base version treats no category as default; subclasses can override it.
     */
    protected boolean isDefaultCategory(String value) {
        return false;
    }

    /**
     * Built by the constructor at class load. It is a different object from the one assigned to
     * baseGPApplication in onCreate.
     */
    private static BaseGPApplication ourInstance = new BaseGPApplication();

    public BaseGPApplication() {
    }

    /**
     * Replaces the in-memory list with whatever was serialised under the scrapbooklist key. A null
     * result yields an empty list, so callers never see null. The unchecked cast throws
     * ClassCastException if the stored object has another type.
     */
    public static void loadScrapbookIssue() {
        scrapbook = (ArrayList<BookmarkItem>) FileUtilities.loadAndDeserialiseObject("scrapbooklist");
        if (scrapbook == null)
            scrapbook = new ArrayList<BookmarkItem>();
    }

    /**
     * Asks FileUtilities to create a folder named Pictures under the app context, and returns the
     * string it gives back.
     */
    public static String getPicturesFolder()
    {
        String picPath = "Pictures";

        String storage = FileUtilities.createFolder(BaseGPApplication.getAppContext(), picPath);
        return storage;
    }

    /**
     * Writes the whole current list under the same key that loadScrapbookIssue reads.
     */
    public static void saveScrapbookIssue() {
        FileUtilities.saveAndSerialiseObject("scrapbooklist", scrapbook);
    }

    /**
     * Appends and then persists at once, so each add serialises the full list. Duplicates are not
     * filtered.
     */
    public static void addScrapbook(BookmarkItem bookmarkItem) {
        scrapbook.add(bookmarkItem);
        saveScrapbookIssue();
    }

    /**
     * Sets BUTTON_HEIGHT and BUTTON_WIDTH from the pixel size of the view drawable's bitmap.
     * onCreate calls it after loadSettings.
     */
    public void calcButtonSize() {
        Resources resources = getResources();
        Drawable d = resources.getDrawable(R.drawable.view);
        Bitmap bitmap = drawableToBitmap(d);

        BUTTON_HEIGHT = bitmap.getHeight();
        BUTTON_WIDTH = bitmap.getWidth();
    }

    /**
     * A BitmapDrawable hands back its backing bitmap. Any other drawable is drawn into a new
     * ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        else
        {
            // createBitmap rejects zero or negative sizes, so a drawable that reports no intrinsic
            // size (-1) throws here.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw; with the default empty bounds nothing would be
            // painted into the bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Decides from the current display size rather than the Configuration. For example 1280x800
     * gives landscape and 800x1280 gives portrait. A square 800x800 also gives portrait, because
     * only a width strictly greater than the height counts.
     */
    public static int getRealOrientation() {
        Display display = ((WindowManager)BaseGPApplication.getAppContext().getSystemService(BaseGPApplication.getAppContext().WINDOW_SERVICE)).getDefaultDisplay();
        double width = display.getWidth();
        double height = display.getHeight();

        if (width > height)
        {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }


    /**
     * From API 13 on (SDK above HONEYCOMB_MR1) Display.getSize is used; older versions fall back
     * to getWidth. The int result is widened to double.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static double getScreenWidth()
    {
        WindowManager wm = (WindowManager) BaseGPApplication.getAppContext().getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth;

        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth();
        }

        return screenWidth;
    }

    /**
     * Same version split as getScreenWidth, taking the y of getSize.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static double getScreenHeight()
    {
        WindowManager wm = (WindowManager) BaseGPApplication.getAppContext().getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenHeight;

        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            screenHeight = size.y;
        } else {
            screenHeight = display.getHeight();
        }

        return screenHeight;
    }

    /**
     * Logs every broadcast sent through the application object before delegating. Broadcasts sent
     * via other contexts bypass this log.
     */
    @Override
    public void sendBroadcast(Intent intent)
    {
        Helper.oppLog(android.util.Log.INFO, "Sending Message viaBaseGPApplication", intent.toString());
        super.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        // Must come first, because readTextFromResource and ConfigureTwitter reach the context
        // through getAppContext.
        context = getApplicationContext();
        // Assigned here, so it is null until the system has created the Application.
        baseGPApplication = this;

        // Cached before the push block below, which reads the stored result.
        supportsGooglePlayServices = doesDeviceSupportGooglePlaySevices();

        Helper.oppLog(android.util.Log.INFO, "Google", "supports google play service = " + supportsGooglePlayServices);

        Helper.oppLog(android.util.Log.DEBUG, "COMPILE_CHECK = " + COMPILATION_CHECK, "COMPILE_CHECK = " + COMPILATION_CHECK);

        android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // HTML Content
        html_banner_page = readTextFromResource(R.raw.bannerpage);
        // Templates are read synchronously at startup. A read error leaves the field as an empty
        // string rather than null.
        html_gallery_image = readTextFromResource(R.raw.galleryimage);
        html_single_page_pinch = readTextFromResource(R.raw.pageviewpinch);
        html_single_page_non_pinch = readTextFromResource(R.raw.pageviewnonpinch);
        html_single_page_hd_pinch = readTextFromResource(R.raw.pageviewhdpinch);
        html_overlay_page = readTextFromResource(R.raw.overlaypage);
        html_single_page = readTextFromResource(R.raw.singlepage);
        html_single_page_cover = readTextFromResource(R.raw.singlepagecover);
        html_single_page_tall_image = readTextFromResource(R.raw.singlepagetall);
        html_double_page = readTextFromResource(R.raw.doublepage);
        html_single_page_scrubber = readTextFromResource(R.raw.singlepagescrubber);
        html_double_page_scrubber = readTextFromResource(R.raw.doublepagescrubber);
        html_contentScroller_vertical = readTextFromResource(R.raw.contentscrollerpagingvertical);
        html_contentScroller_horizontal = readTextFromResource(R.raw.contentscrollerpaginghorizontal);
        html_pinch_pan_fill = readTextFromResource(R.raw.pinchpanfill);
        html_pinch_pan_fit = readTextFromResource(R.raw.pinchpanfit);
        image_fullsize_nopadding = readTextFromResource(R.raw.image_fullsize_nopadding);

        // Settings load before calcButtonSize, ConfigureTwitter and the PUSH_ENABLED check, so
        // flags they assign are in place when those steps read them.
        loadSettings();
        calcButtonSize();

        ConfigureTwitter();

        // The ADM object is created only when the ADM class loads and the model check passes.
        // Registration below starts only with Play services, whether or not ADM was created.
        if (PUSH_ENABLED) {
            if (ADMIsAvailable() && supportsKindlePush()) {
                adm = new ADM(this);
            }

            if(BaseGPApplication.supportsGooglePlayServices)
            {
                // Runs PushTask on a background thread, and that task chooses between the ADM path
                // and the standard path.
                BaseGPApplication.baseGPApplication.registerDeviceForPush();

            }
        }

        Helper.oppLog(android.util.Log.INFO, "Screen", "--------------------------------------------");
        Helper.oppLog(android.util.Log.INFO, "Screen", Helper.getSizeName());
        Helper.oppLog(android.util.Log.INFO, "Screen", Helper.getDensityName());
    }

    /**
     * Loads from the strings resource first and then from preferences, passing false. Where both
     * assign the same field, the later load wins.
     */
    public void loadSettings()
    {
        SettingsHelper.loadSettingsFromStringsResource();
        SettingsHelper.loadSettingsFromPreferences(false);
    }

    /**
     * Returns false when the ADM class cannot be loaded at runtime, letting callers skip ADM code
     * on devices without it.
     */
    public boolean ADMIsAvailable() {
        try {
            Class.forName("com.amazon.device.messaging.ADM");
            return true;
        } catch(ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * Repeats the PUSH_ENABLED check, so callers outside onCreate are also gated.
     */
    public void registerDeviceForPush() {
        if (BaseGPApplication.PUSH_ENABLED) {
            PushTask task = new PushTask();
            task.execute();
        }
    }

    /**
     * Unlike registration, deregistration is not gated by PUSH_ENABLED.
     */
    public void deregisterDeviceForPush() {
        dePushTask task = new dePushTask();
        task.execute();
    }

    public static BaseGPApplication getInstance() {
        return ourInstance;
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Reads ANDROID_ID anew on each call through the static context, so onCreate must have run.
     * The local variable shadows the static android_id field.
     */
    public static String getDeviceID() {
        String android_id = Settings.Secure.getString(BaseGPApplication.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return android_id;
    }

    /**
     * Takes the first visible controller in a fixed order: page viewer, store, scrapbook, then
     * internet view, each tested by its static showing flag. If none is set it returns null, and
     * showAlert then falls back to a toast.
     */
    public static Context getForegroundActivityContext()
    {
        Context forgroundactivity = null;

        if(BasePageViewController.BasePageviewcontrollershowing)
        {
            forgroundactivity = BasePageViewController.basePageViewControllerContext;
        }
        else if(BaseStoreViewController.BaseStoreControllerShowing)
        {
            forgroundactivity = BaseStoreViewController.storeContext;
        }
        else if(BaseScrapBookViewController.BaseScrapbookViewControllerShowing)
        {
            forgroundactivity = BaseScrapBookViewController.self;
        }
        else if(BaseInternetView.BaseInternetviewcontrollershowing)
        {
            forgroundactivity = BaseInternetView.self;
        }
        return forgroundactivity;
    }

    public static IBaseURLFormatter getURLFormatter()
    {
        return urlFormatter;
    }

    /**
     * Rebuilds the library with -1 only when Connectivity reports a connection. Offline, the
     * existing library, possibly null, is kept. Reader stats are created only if missing.
     */
    public void loadApplicationData() {
        if(Connectivity.isConnected(BaseGPApplication.getAppContext())) {
            library = new GPLibrary(pubID, -1);
        }

        if (readerStats == null) {
            readerStats = new GPReaderStats();
        }
    }

    /**
     * The issue's reader version must not exceed the built-in 13. For example 13 passes silently,
     * while 14 shows a toast ending in ( 13 / 14 ) and returns false.
     */
    public static boolean checkIssueDataCanBeDisplayedByReader(int readerVersion) {
        int currentAppVersion = 13;
        if (readerVersion <= currentAppVersion) {
            return true;
        }
        else {
            BaseGPApplication.showToast(String.format("You cannot view this issue with the current app since it does not support all of the content features. Please update your app in the app store first and then try again. ( %d / %s )", currentAppVersion, readerVersion));
        }
        return false;
    }

    /**
     * Uses the application context and a short duration. Like any Toast, it must be called from a
     * thread with a Looper, normally the main thread.
     */
    public static void showToast(String message) {
        Toast toast = Toast.makeText(context, message,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Builds a cancelable, message-only dialog on the foreground controller's context. With no
     * foreground controller the message goes to a toast instead.
     */
    public static void showAlert(String message) {
        Context activityContext = getForegroundActivityContext();
        if (activityContext == null) {
            showToast(message);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setMessage(message)
                .setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same as the one-argument form plus a title; the title is dropped when falling back to a
     * toast.
     */
    public static void showAlert(String title, String message) {
        Context activityContext = getForegroundActivityContext();
        if (activityContext == null) {
            showToast(message);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static ReaderManager getReaderManager() {
        return readerManager;
    }

    /**
     * The ADM path runs when the ADM class loads and supportsKindlePush holds; otherwise the
     * standard path runs unless isKindleFire is true. A device matched by isKindleFire but not by
     * supportsKindlePush, such as one with FORCE_IS_KINDLE_FIRE set, registers for neither.
     */
    private class PushTask extends AsyncTask<Void, Void, Void> // <TypeOfVarArgParams , ProgressValue , ResultValue>
    {

        @Override
        protected Void doInBackground(Void... param) {
            if (ADMIsAvailable() && supportsKindlePush()) {
                LiveURLFormatter.registerDeviceForPushKindle();
            } else if (!isKindleFire()) {
                LiveURLFormatter.registerDeviceForPush();
            }

            return null;
        }
    }

    /**
     * Mirror of PushTask with the same branch choice, calling the deregistration methods instead.
     */
    private class dePushTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... param) {
            if (ADMIsAvailable() && supportsKindlePush()) {
                LiveURLFormatter.deRegisterDeviceForPushKindle();
            } else if (!isKindleFire()) {
                LiveURLFormatter.deRegisterPushDevice();
            }

            return null;
        }
    }

    /**
     * Copies the raw resource into memory byte by byte and decodes it with the platform default
     * charset through ByteArrayOutputStream.toString. res is set only after the whole stream is
     * read, so an IOException mid-read returns an empty string. The finally block closes both
     * streams either way.
     */
    public static String readTextFromResource(int resourceID)
    {
        InputStream raw = BaseGPApplication.getAppContext().getResources().openRawResource(resourceID);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        String res = "";
        try {
            int i = raw.read();
            while (i != -1)
            {
                stream.write(i);
                i = raw.read();
            }
            if(stream != null)
            {
                res = stream.toString();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        finally
        {
            try {
                if (raw != null) {
                    raw.close();
                }
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Returns the shared Constants.YES flag; supportsPortraitOrientation below does the same.
     */
    public static boolean supportsLandscapeOrientation()
    {
        return Constants.YES;
    }

    public static boolean supportsPortraitOrientation()
    {
        return Constants.YES;
    }

    /**
     * True when FORCE_IS_KINDLE_FIRE is set. Otherwise the manufacturer must match exactly, and
     * the model must be the exact full name or start with KF; all comparisons are case-sensitive.
     */
    public static boolean isKindleFire() {
        return (FORCE_IS_KINDLE_FIRE || (Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire")
                || Build.MODEL.startsWith("KF"))));
    }

    /**
     * Narrower than isKindleFire: it ignores FORCE_IS_KINDLE_FIRE and the exact full model name,
     * and accepts only KF-prefixed models from that manufacturer.
     */
    public static boolean supportsKindlePush() {
        return ((Build.MANUFACTURER.equals("Amazon")) && Build.MODEL.startsWith("KF"));
    }
}
