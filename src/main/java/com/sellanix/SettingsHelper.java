/*
 * Copies configuration into static fields of BaseGPApplication and BasePageViewController from two
 * sources: string resources and the app's private SharedPreferences. The typed getSetting
 * overloads and getColourSetting each read one string resource, parse it according to the type of
 * the supplied default, log the outcome, and return the default when the text is empty or cannot
 * be parsed. loadSettingsFromStringsResource applies them field by field, passing each field's
 * current value as its own default. loadSettingsFromPreferences resolves server, credentials and
 * publication id, taking resources first and saved preferences second. It then creates or replaces
 * the shared user, reader manager, statistics and library objects that other code reads
 * afterwards.
 */
package com.sellanix;

import Helpers.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import com.sellanix.gp.GPLibrary;
import com.sellanix.gp.GPUser;
import com.sellanix.statistics.GPReaderStats;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.ReaderManager;

/**
 * Holds no state of its own; every method is static and either returns a value or writes into
 * other classes' static fields.
 */
public class SettingsHelper {

	/**
	 * Returns the resource text when it is non-empty, otherwise target unchanged. No trimming is
	 * done, so a resource holding a single space still replaces the default. An id that names no
	 * string resource is not caught here, so Resources.NotFoundException from getString reaches
	 * the caller.
	 */
	public static String getSetting(int string_resource_id, String target) {
		Resources rs = BaseGPApplication.getAppContext().getResources();

		String ss = rs.getString(string_resource_id);
		String result = target;
		if (ss != null && ss.length() != 0) {
			result = ss;
		}
		// Logs under the resource entry name rather than the numeric id, so each entry reads as
		// name = value.
		Helper.oppLog(Log.INFO, rs.getResourceEntryName(string_resource_id) + " = ", result);
		return result;

	}

	/**
	 * Parses with Double.valueOf. Text such as "1.5" gives 1.5, while "1,5" or "abc" throws
	 * NumberFormatException, which is logged and leaves target as the result.
	 */
	public static double getSetting(int string_resource_id, double target) {
		Resources rs = BaseGPApplication.getAppContext().getResources();
		String ss = rs.getString(string_resource_id);
		double result = target;

		if (ss != null && ss.length() != 0) {
			try {
				result = Double.valueOf(ss);
			} catch (NumberFormatException ex) {
				Helper.oppLog(Log.ERROR, "saveSetting (double)", ex.getMessage());
			}
		}
		// Logs the final value whether it came from the resource or from target, so after a failed
		// parse this entry shows the default just after the error entry.
		Helper.oppLog(Log.INFO, rs.getResourceEntryName(string_resource_id) + " = ", "" + result);
		return result;
	}
	
	/**
	 * Same flow as the double overload but with Integer.valueOf, which accepts only whole decimal
	 * numbers with an optional sign. "12" gives 12, while "12.0" or " 12" with a leading space
	 * fails and returns target.
	 */
	public static int getSetting(int string_resource_id, int target) {
		Resources rs = BaseGPApplication.getAppContext().getResources();
		String ss = rs.getString(string_resource_id);
		int result = target;
		if (ss != null && ss.length() != 0) {
			try {
				result = Integer.valueOf(ss);
			} catch (NumberFormatException ex) {
				Helper.oppLog(Log.ERROR, "saveSetting (integer)", ex.getMessage());
			}
		}
		Helper.oppLog(Log.INFO, rs.getResourceEntryName(string_resource_id) + " = ", "" + result);
		return result;
	}
	
	/**
	 * Accepts YES/NO, TRUE/FALSE and T/F in any letter case before falling back to
	 * Boolean.valueOf; an empty resource keeps target.
	 */
	public static boolean getSetting(int string_resource_id, boolean target) {
		Resources rs = BaseGPApplication.getAppContext().getResources();
		String ss = rs.getString(string_resource_id);
		boolean result = target;
		if (ss != null && ss.length() != 0) {
			try {
				if (ss.equalsIgnoreCase("NO"))
					result = false;
				else if (ss.equalsIgnoreCase("YES"))
					result = true;
				else if (ss.equalsIgnoreCase("FALSE"))
					result = false;
				else if (ss.equalsIgnoreCase("TRUE"))
					result = true;
				else if (ss.equalsIgnoreCase("F"))
					result = false;
				else if (ss.equalsIgnoreCase("T"))
					result = true;
				else {
					// Boolean.valueOf returns true only for "true" ignoring case, so any other
					// unrecognised text such as "1" or "on" yields false rather than target.
					result = Boolean.valueOf(ss);
				}
			} catch (NumberFormatException ex) {
				Helper.oppLog(Log.ERROR, "saveSetting (boolean)", ex.getMessage());
			}
		}
		Helper.oppLog(Log.INFO, rs.getResourceEntryName(string_resource_id) + " = ", "" + result);
		return result;
	}
	
	/**
	 * Runs the resource text through Color.parseColor, which accepts forms such as "#RRGGBB" and
	 * "#AARRGGBB" and returns a packed ARGB int. For "#FF0000" the result is 0xFFFF0000, which the
	 * log below prints as -65536. Unlike the other readers it parses even empty text; parseColor
	 * rejects that, and the catch returns target.
	 */
	public static int getColourSetting(int string_resource_id, int target) {
		Resources rs = BaseGPApplication.getAppContext().getResources();
		String ss = rs.getString(string_resource_id);
		if (ss != null && ss.length() == 0) {
			
		}
		// Catching Exception rather than one type keeps any parse failure from escaping; target is
		// reassigned only when parseColor succeeds.
		try {
			target = Color.parseColor(ss);
		} catch (Exception ex) {
			Helper.oppLog(Log.ERROR, "saveSetting Color(int)", ex.getMessage());
		}
		Helper.oppLog(Log.INFO, rs.getResourceEntryName(string_resource_id) + " = ", "" + target);
		return target;
	}
	
	/**
	 * Reads every configurable value in one pass, passing each field as its own default, so an
	 * empty resource keeps whatever the field held before the call. The overload is chosen at
	 * compile time from the static type of the field: a String field keeps the text, an int field
	 * goes through Integer.valueOf, and so on. Changing a field's declared type therefore changes
	 * how its resource is parsed, with no other edit here.
	 */
	public static void loadSettingsFromStringsResource() {
		// MAIN APP SETTINGS
		
		BaseGPApplication.GOOGLE_SUBSCRIPTION_SUCCESS_TITLE = 	getSetting(R.string.google_subscription_success_title, BaseGPApplication.GOOGLE_SUBSCRIPTION_SUCCESS_TITLE);
		BaseGPApplication.GOOGLE_SUBSCRIPTION_SUCCESS_TEXT = 	getSetting(R.string.google_subscription_success, BaseGPApplication.GOOGLE_SUBSCRIPTION_SUCCESS_TEXT);
		
		BaseGPApplication.ALLOW_BANNERS = 						getSetting(R.string.ALLOW_BANNERS, BaseGPApplication.ALLOW_BANNERS);
		
		BaseGPApplication.SHOW_SELLANIX_LOGO_IN_SETTINGS = 		getSetting(R.string.SHOW_SELLANIX_LOGO_IN_SETTINGS, BaseGPApplication.SHOW_SELLANIX_LOGO_IN_SETTINGS);
		BaseGPApplication.SHOW_CATEGORY_CHOICE_DLG_ON_ACTION =  getSetting(R.string.SHOW_CATEGORY_CHOICE_DLG_ON_ACTION, BaseGPApplication.SHOW_CATEGORY_CHOICE_DLG_ON_ACTION);
		
		
		// Colour fields are ints, so they are routed explicitly through getColourSetting; the int
		// overload of getSetting would reject text like "#FFFFFF" and keep the default.
		BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_COLOUR =  getColourSetting(R.string.FRONT_SCRUBBER_GALLERY_TEXT_COLOUR, BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_COLOUR);
		BaseGPApplication.FRONT_SCRUBBER_GALLERY_BACKGROUND =   getColourSetting(R.string.FRONT_SCRUBBER_GALLERY_BACKGROUND, BaseGPApplication.FRONT_SCRUBBER_GALLERY_BACKGROUND);
		BaseGPApplication.FRONT_SCRUBBER_BACKGROUND =           getColourSetting(R.string.FRONT_SCRUBBER_BACKGROUND,BaseGPApplication.FRONT_SCRUBBER_BACKGROUND);
		BaseGPApplication.FRONT_SCRUBBER_SHOW_TITLE =           getSetting(R.string.FRONT_SCRUBBER_SHOW_TITLE,BaseGPApplication.FRONT_SCRUBBER_SHOW_TITLE);
		BaseGPApplication.MAX_ISSUES_REFRESH_TRIGGER =          getSetting(R.string.MAX_ISSUES_REFRESH_TRIGGER,BaseGPApplication.MAX_ISSUES_REFRESH_TRIGGER);
		
		BaseGPApplication.USE_NEW_SCRUBBER =                    getSetting(R.string.USE_NEW_SCRUBBER,BaseGPApplication.USE_NEW_SCRUBBER);
		BaseGPApplication.SHOW_LOGIN_BUTTON_IN_NEW_STORE =      getSetting(R.string.SHOW_LOGIN_BUTTON_IN_NEW_STORE, BaseGPApplication.SHOW_LOGIN_BUTTON_IN_NEW_STORE);
		BaseGPApplication.ENABLE_VOUCHERS =                      getSetting(R.string.ENABLE_VOUCHERS, BaseGPApplication.ENABLE_VOUCHERS);
		 
		BaseGPApplication.NEW_LIBRARY_ENABLED =                 getSetting(R.string.NEW_LIBRARY_ENABLED, BaseGPApplication.NEW_LIBRARY_ENABLED);
		BaseGPApplication.STORE_FRONT_TYPE =                    getSetting(R.string.STORE_FRONT_TYPE, BaseGPApplication.STORE_FRONT_TYPE);
		BaseGPApplication.STORE_NUMBER_OF_TABS =                getSetting(R.string.STORE_NUMBER_OF_TABS, BaseGPApplication.STORE_NUMBER_OF_TABS);
		BaseGPApplication.TAB_NAMES =                           getSetting(R.string.TAB_NAMES, BaseGPApplication.TAB_NAMES);
		BaseGPApplication.TAB_TEXT_COLOUR =                     getColourSetting(R.string.TAB_TEXT_COLOUR, BaseGPApplication.TAB_TEXT_COLOUR);

		BaseGPApplication.SIMPLE_SCRUBBER_MODE =                getSetting(R.string.SIMPLE_SCRUBBER_MODE, BaseGPApplication.SIMPLE_SCRUBBER_MODE);

		BaseGPApplication.ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE =  getSetting(R.string.ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE, BaseGPApplication.ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE);
		BaseGPApplication.IS_PHONE_VERSION =                    getSetting(R.string.IS_PHONE_VERSION, BaseGPApplication.IS_PHONE_VERSION);
		BaseGPApplication.STORE_LOCK_ROTATION =                 getSetting(R.string.STORE_LOCK_ROTATION, BaseGPApplication.STORE_LOCK_ROTATION);
		
		BaseGPApplication.IS_HORIZONTAL_SCROLLING_STORE_LARGE_IMAGES = getSetting(R.string.IS_HORIZONTAL_SCROLLING_STORE_LARGE_IMAGES, BaseGPApplication.IS_HORIZONTAL_SCROLLING_STORE_LARGE_IMAGES);
		BaseGPApplication.LANDSCAPE_HORIZONTAL_SCROLLING_SCALE_FACTOR = getSetting(R.string.LANDSCAPE_HORIZONTAL_SCROLLING_SCALE_FACTOR, BaseGPApplication.LANDSCAPE_HORIZONTAL_SCROLLING_SCALE_FACTOR);
		BaseGPApplication.BUTTON_SCALE_FACTOR =                  getSetting(R.string.BUTTON_SCALE_FACTOR, BaseGPApplication.BUTTON_SCALE_FACTOR);
		BaseGPApplication.FORCE_LORES_CONTENT =                  getSetting(R.string.FORCE_LORES_CONTENT, BaseGPApplication.FORCE_LORES_CONTENT);
		BaseGPApplication.FORCE_HIRES_CONTENT =                  getSetting(R.string.FORCE_HIRES_CONTENT, BaseGPApplication.FORCE_HIRES_CONTENT);
		
		BaseGPApplication.STORE_LOCK_ROTATION =                 getSetting(R.string.STORE_LOCK_ROTATION, BaseGPApplication.STORE_LOCK_ROTATION);
		
		BaseGPApplication.TOOLBAR_AUTOHIDE_TIME =                getSetting(R.string.TOOLBAR_AUTOHIDE_TIME, BaseGPApplication.TOOLBAR_AUTOHIDE_TIME);
		BaseGPApplication.SHOULD_NOT_HIDETOOLBAR_ON_TOUCH_UNTIL_TIMER_COMPLETE =   getSetting(R.string.SHOULD_NOT_HIDETOOLBAR_ON_TOUCH_UNTIL_TIMER_COMPLETE, BaseGPApplication.SHOULD_NOT_HIDETOOLBAR_ON_TOUCH_UNTIL_TIMER_COMPLETE);
		
		BaseGPApplication.IS_SINGLE_ISSUE_VERSION =             getSetting(R.string.IS_SINGLE_ISSUE_VERSION, BaseGPApplication.IS_SINGLE_ISSUE_VERSION);
		BaseGPApplication.LANDSCAPE_SINGLE_ISSUE_SCALE_FACTOR =  getSetting(R.string.LANDSCAPE_SINGLE_ISSUE_SCALE_FACTOR, BaseGPApplication.LANDSCAPE_SINGLE_ISSUE_SCALE_FACTOR);
		BaseGPApplication.PORTRAIT_SINGLE_ISSUE_SCALE_FACTOR =   getSetting(R.string.PORTRAIT_SINGLE_ISSUE_SCALE_FACTOR, BaseGPApplication.PORTRAIT_SINGLE_ISSUE_SCALE_FACTOR);
		BaseGPApplication.SHOW_DOWNLOAD_AS_PERCENT =             getSetting(R.string.SHOW_DOWNLOAD_AS_PERCENT, BaseGPApplication.SHOW_DOWNLOAD_AS_PERCENT);
		
		BaseGPApplication.NUMBER_OF_LINES_IN_SCRUBBER_GALLERY_TITLETEXT = getSetting(R.string.NUMBER_OF_LINES_IN_SCRUBBER_GALLERY_TITLETEXT, BaseGPApplication.NUMBER_OF_LINES_IN_SCRUBBER_GALLERY_TITLETEXT);
		BaseGPApplication.CUSTOM_DOWNLOAD_STRING =               getSetting(R.string.CUSTOM_DOWNLOAD_STRING, BaseGPApplication.CUSTOM_DOWNLOAD_STRING);
		BaseGPApplication.NEVER_HIDE_MENU_BAR =                  getSetting(R.string.NEVER_HIDE_MENU_BAR, BaseGPApplication.NEVER_HIDE_MENU_BAR);
		BaseGPApplication.SHOW_SCRAPBOOK_LINK_IN_GALLERY =              getSetting(R.string.SHOW_SCRAPBOOK_LINK_IN_GALLERY, BaseGPApplication.SHOW_SCRAPBOOK_LINK_IN_GALLERY);
		
		// From here many resource keys differ from the fields they feed, e.g. showemailinsettings
		// sets SHOW_EMAIL_IN_SETTINGS, so renaming either side must keep the pairing intact.
		BaseGPApplication.SHOW_EMAIL_IN_SETTINGS =                  getSetting(R.string.showemailinsettings, BaseGPApplication.SHOW_EMAIL_IN_SETTINGS);
		BaseGPApplication.DEFAULT_SOCIAL_POST_URL =                 getSetting(R.string.defaultsocialposturl, BaseGPApplication.DEFAULT_SOCIAL_POST_URL);
		BaseGPApplication.DEFAULT_SOCIAL_POST_TITLE =               getSetting(R.string.defaultsocialposttitle, BaseGPApplication.DEFAULT_SOCIAL_POST_TITLE);
		BaseGPApplication.DEFAULT_SOCIAL_POST_DESCRIPTION =         getSetting(R.string.defaultsocialpostdescription, BaseGPApplication.DEFAULT_SOCIAL_POST_DESCRIPTION);
		BaseGPApplication.DEFAULT_MAIL_BODY =                       getSetting(R.string.defaultmailbody, BaseGPApplication.DEFAULT_MAIL_BODY);
		BaseGPApplication.DEFAULT_MAIL_SUBJECT =                    getSetting(R.string.defaultmailsubject, BaseGPApplication.DEFAULT_MAIL_SUBJECT);

		// PAGE VIEW SETTINGS
		BasePageViewController.isPinchPageIssue =                   getSetting(R.string.isPinchPageIssue, BasePageViewController.isPinchPageIssue);
		// Page dimensions go to static fields of BasePageViewController, not BaseGPApplication, so
		// page views read them from there.
		BasePageViewController.PAGEWIDTH_PORTRAIT =                 getSetting(R.string.content_width_port, BasePageViewController.PAGEWIDTH_PORTRAIT);
		BasePageViewController.PAGEWIDTH_LANDSCAPE =                getSetting(R.string.content_width_land, BasePageViewController.PAGEWIDTH_LANDSCAPE);
		BasePageViewController.PAGEHEIGHT_PORTRAIT =                getSetting(R.string.content_height_port, BasePageViewController.PAGEHEIGHT_PORTRAIT);
		BasePageViewController.PAGEHEIGHT_LANDSCAPE =               getSetting(R.string.content_height_land, BasePageViewController.PAGEHEIGHT_LANDSCAPE);
		BasePageViewController.BUTT_TALL_PAGES_TO_THE_TOP =         getSetting(R.string.butt_tall_pages_to_the_top, BasePageViewController.BUTT_TALL_PAGES_TO_THE_TOP);

		BaseGPApplication.DEFAULT_WEBSITE =                         getSetting(R.string.defaultsite, BaseGPApplication.DEFAULT_WEBSITE);
		BaseGPApplication.PUSH_ENABLED =                            getSetting(R.string.support_pushNotifications, BaseGPApplication.PUSH_ENABLED);
		BaseGPApplication.GOOGLE_ANALYTICS_ENABLED =                getSetting(R.string.support_googleAnalytics, BaseGPApplication.GOOGLE_ANALYTICS_ENABLED);
		BaseGPApplication.FREESUBSCRIPTIONS_ENABLED =               getSetting(R.string.support_freeSubscriptions, BaseGPApplication.FREESUBSCRIPTIONS_ENABLED);
		BaseGPApplication.INAPP_SUBSCRIPTIONS_ENABLED =             getSetting(R.string.support_inAppSubscriptions, BaseGPApplication.INAPP_SUBSCRIPTIONS_ENABLED);
		BaseGPApplication.COPYRIGHTTEXT =                           getSetting(R.string.copyright, BaseGPApplication.COPYRIGHTTEXT);
		BaseGPApplication.GCM_SENDER_ID =                           getSetting(R.string.gcm_project_id, BaseGPApplication.GCM_SENDER_ID);
		BaseGPApplication.HIRES_DENSITY_TRIGGER =                   getSetting(R.string.hiresdensitytrigger, BaseGPApplication.HIRES_DENSITY_TRIGGER);
		
		BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY =              getSetting(R.string.showsubscriptions, BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY);
		BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_BUTTON_IN_GALLERY =      getSetting(R.string.showsubscriptionsbutton, BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_BUTTON_IN_GALLERY);
		BaseGPApplication.SHOW_ABOUT_BUTTON_IN_MAINMENU =                  getSetting(R.string.showaboutinmainmenu, BaseGPApplication.SHOW_ABOUT_BUTTON_IN_MAINMENU);				
		BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY_TITLE =               getSetting(R.string.subscriptionstitle, BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_IN_GALLERY_TITLE);
		BaseGPApplication.BILLING_ENABLED =                         getSetting(R.string.enablebilling, BaseGPApplication.BILLING_ENABLED);
		BaseGPApplication.FAKEIDS_ENABLED =                         getSetting(R.string.usefakeid, BaseGPApplication.FAKEIDS_ENABLED);
	
		
		BaseGPApplication.BOOKMARKS_HOMELEFT =                      getSetting(R.string.home_button_left, BaseGPApplication.BOOKMARKS_HOMELEFT);
		BaseGPApplication.BOOKMARKS_INSERTLEFT =                    getSetting(R.string.insert_buttons_left, BaseGPApplication.BOOKMARKS_INSERTLEFT);
		
		BaseGPApplication.BOOKMARKS_BUTTONBARMODE =                 getSetting(R.string.button_bar_mode, BaseGPApplication.BOOKMARKS_BUTTONBARMODE);	
		BaseGPApplication.BOOKMARKS_ENABLED =                       getSetting(R.string.enable_bookmarks, BaseGPApplication.BOOKMARKS_ENABLED);
		BaseGPApplication.SHOW_BOOKMARK_BUTTON =                    getSetting(R.string.show_bookmark_button, BaseGPApplication.SHOW_BOOKMARK_BUTTON);
		BaseGPApplication.SHOW_SOCIAL_BUTTONBAR =                   getSetting(R.string.show_social_buttonbar, BaseGPApplication.SHOW_SOCIAL_BUTTONBAR);
		BaseGPApplication.SCRAPBOOK_ENABLED =                       getSetting(R.string.enable_scrapbook, BaseGPApplication.SCRAPBOOK_ENABLED);
		
		BaseGPApplication.SCRAP_BOOK_ALERT_MESSAGE =                getSetting(R.string.scrapbook_alert_msg, BaseGPApplication.SCRAP_BOOK_ALERT_MESSAGE);
		BaseGPApplication.SCRAPBOOK_DELETE_MSG =                    getSetting(R.string.scrapbook_delete_msg, BaseGPApplication.SCRAPBOOK_DELETE_MSG);
		BaseGPApplication.SCRAP_BOOK_ALERT_TITLE =                  getSetting(R.string.scrapbook_alert_title, BaseGPApplication.SCRAP_BOOK_ALERT_TITLE);
		BaseGPApplication.SCRAP_BOOK_LABEL =                        getSetting(R.string.scrapbook_label, BaseGPApplication.SCRAP_BOOK_LABEL);
		BaseGPApplication.SAVING_SCRAP_TOAST_MESSAGE =              getSetting(R.string.savingtoscrapmessage, BaseGPApplication.SAVING_SCRAP_TOAST_MESSAGE);
		BaseGPApplication.SAVING_SCRAP_TO_TOAST_COMPLETE =          getSetting(R.string.savingtoscrapmessagecomplete, BaseGPApplication.SAVING_SCRAP_TO_TOAST_COMPLETE);
	
		BaseGPApplication.EMPTY_TEXT =                              getSetting(R.string.emptytext, BaseGPApplication.EMPTY_TEXT);
		BaseGPApplication.EMPTY_TEXT_COLOUR =                       getColourSetting(R.string.emptytextcolour, BaseGPApplication.EMPTY_TEXT_COLOUR);
		BaseGPApplication.BORDER_COLOUR =                           getColourSetting(R.string.bordercolour, BaseGPApplication.BORDER_COLOUR);
		BaseGPApplication.SCRAPGALLERY_TEXT_COLOUR =                getColourSetting(R.string.scrapgallerytextcolour, BaseGPApplication.SCRAPGALLERY_TEXT_COLOUR);
		BaseGPApplication.GALLERY_TEXT_COLOUR =                     getColourSetting(R.string.gallerytextcolour, BaseGPApplication.GALLERY_TEXT_COLOUR);
		BaseGPApplication.GALLERY_BACKGROUND_COLOUR =               getColourSetting(R.string.gallerybackgroundcolour, BaseGPApplication.GALLERY_BACKGROUND_COLOUR);
		BaseGPApplication.SCRAPGALLERY_BACKGROUND_COLOUR =          getColourSetting(R.string.SCRAPGALLERY_BACKGROUND_COLOUR, BaseGPApplication.SCRAPGALLERY_BACKGROUND_COLOUR);
		BaseGPApplication.LIBRARY_TEXT_COLOUR =                     getColourSetting(R.string.LIBRARY_TEXT_COLOUR, BaseGPApplication.LIBRARY_TEXT_COLOUR);
		BaseGPApplication.LIBRARY_BACKGROUND_COLOUR =               getColourSetting(R.string.LIBRARY_BACKGROUND_COLOUR, BaseGPApplication.LIBRARY_BACKGROUND_COLOUR);

		BaseGPApplication.FORCE_IS_KINDLE_FIRE =                    getSetting(R.string.FORCE_IS_KINDLE_FIRE, BaseGPApplication.FORCE_IS_KINDLE_FIRE);
				   BaseGPApplication.SOCIALMEDIA_DEFAULT_URL =      getSetting(R.string.SOCIALMEDIA_DEFAULT_URL, BaseGPApplication.SOCIALMEDIA_DEFAULT_URL);
				   BaseGPApplication.ENABLE_RATE_ME =               getSetting(R.string.ENABLE_RATE_ME, BaseGPApplication.ENABLE_RATE_ME);
				   BaseGPApplication.RATE_ME_MIN_DAYS_UNTIL_PROMPT =getSetting(R.string.RATE_ME_MIN_DAYS_UNTIL_PROMPT,BaseGPApplication.RATE_ME_MIN_DAYS_UNTIL_PROMPT);
				   BaseGPApplication.RATE_ME_MIN_LAUNCHES_UNTIL_PROMPT = getSetting(R.string.RATE_ME_MIN_LAUNCHES_UNTIL_PROMPT,BaseGPApplication.RATE_ME_MIN_LAUNCHES_UNTIL_PROMPT);
		
		BaseGPApplication.ISSUE_TITLE_FONTNAME = 					getSetting(R.string.ISSUE_TITLE_FONTNAME,BaseGPApplication.ISSUE_TITLE_FONTNAME);
		BaseGPApplication.ISSUE_DESCRIPTION_FONTNAME  = 			getSetting(R.string.ISSUE_DESCRIPTION_FONTNAME,BaseGPApplication.ISSUE_DESCRIPTION_FONTNAME);
		BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_FONT =        getSetting(R.string.FRONT_SCRUBBER_GALLERY_TEXT_FONT,BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_FONT);
		
}
	
	/**
	 * Resolves connection settings and builds session objects. The resuming flag decides what
	 * survives: false replaces the reader manager and, when pubid parses, the library, and creates
	 * reader statistics if absent; true keeps existing objects and only creates a reader manager
	 * if none exists. BaseGPApplication.user must be non-null on entry, because the method
	 * synchronizes on it.
	 */
	public static Boolean loadSettingsFromPreferences(Boolean resuming) {
		// Reads the private preferences file named by GPAPPLICATION_PREFS; missing keys fall back
		// to the empty-string defaults passed to getString below.
		SharedPreferences settings = BaseGPApplication.getAppContext().
				getSharedPreferences(BaseGPApplication.GPAPPLICATION_PREFS, Context.MODE_PRIVATE);

		Boolean loaded = false;
		String ss = BaseGPApplication.getAppContext().getResources().getString(R.string.server_url);
		String cs = null;
		String gp = null;
		String s = null;
		String p = null;
		String pubid = null;
		
		// a server set in the strings resource takes precedence over the saved preferences
		if (ss != null && !ss.isEmpty()) {
			// With a resource server, the content server equals the server and gp stays null, so
			// goMobileURLBase ends up null. Resource URLs are used exactly as written, without
			// withScheme.
			cs = ss;
			s = BaseGPApplication.getAppContext().getResources().getString(R.string.username);
			p = BaseGPApplication.getAppContext().getResources().getString(R.string.password);
			pubid = BaseGPApplication.getAppContext().getResources().getString(R.string.pubid);
			loaded = true;
		}
		if (loaded == false) {
			ss = withScheme(settings.getString("server", ""));
			cs = withScheme(settings.getString("content_server", ""));
			gp = withScheme(settings.getString("published_server", ""));
			s = settings.getString("username", "");
			p  = settings.getString("password", "");
			pubid = settings.getString("publication", "");
			// An empty saved content server falls back to the main server, so both base URLs point
			// at the same place. The published server gets no such fallback and may remain an
			// empty string.
			if (cs == null || cs.length() == 0) {
				cs = ss;
			}
		}

		// An empty or non-numeric pubid such as "abc" makes Integer.valueOf throw, and pubID falls
		// back to 0 instead.
		try {
			BaseGPApplication.pubID = Integer.valueOf(pubid);
		} catch (NumberFormatException e) {
			BaseGPApplication.pubID = 0;
		}
		BaseGPApplication.serverURLBase = ss;
		BaseGPApplication.contentURLBase = cs;
		BaseGPApplication.goMobileURLBase = gp;
		BaseGPApplication.password = p;
		BaseGPApplication.username = s;
		// A fresh start always gets a new ReaderManager; a resume keeps the existing one unless
		// none has been created yet.
		if (resuming == false || BaseGPApplication.readerManager == null)
			BaseGPApplication.readerManager = new ReaderManager();
		
		// The lock is taken on the current user object, and that object is then replaced by one
		// built from the resolved credentials on every call, resuming or not.
		synchronized(BaseGPApplication.user) {
			BaseGPApplication.user = new GPUser(s, p);
			if (!resuming) {
				try {
					// Statistics are created before the library, so they exist even when the pubid
					// parse on the next line fails.
					if (BaseGPApplication.readerStats == null)
						BaseGPApplication.readerStats = new GPReaderStats();
					// An unparsable pubid throws here, and the empty catch leaves the previous
					// library in place. By contrast, pubID above becomes 0 for the same input.
					BaseGPApplication.library = new GPLibrary(Integer.valueOf(pubid), -1);
				} catch (NumberFormatException e) {

				}
			}
		}

		Helper.oppLog(Log.DEBUG, "settings", "server = " + BaseGPApplication.serverURLBase);
		Helper.oppLog(Log.DEBUG, "settings", "content server = " + BaseGPApplication.contentURLBase);
		Helper.oppLog(Log.DEBUG, "settings", "gomobile server = " + BaseGPApplication.goMobileURLBase);
		// The password is masked: the log shows eight asterisks when one is set and nothing when
		// it is null or empty.
		Helper.oppLog(Log.DEBUG, "settings", "password = " + (BaseGPApplication.password == null || BaseGPApplication.password.isEmpty() ? "" : "********"));
		Helper.oppLog(Log.DEBUG, "settings", "username = " + BaseGPApplication.username);
		Helper.oppLog(Log.DEBUG, "settings", "pubid = " + BaseGPApplication.pubID.toString());

		// Returns true on every path, so the result does not tell the caller whether resources or
		// preferences supplied the values.
		return true;
	}

	private static String withScheme(String url) {
		if (url.length() == 0)
			return url;
		String lower = url.toLowerCase(java.util.Locale.US);
		if (lower.startsWith("https://") || lower.startsWith("http://"))
			return url;
		return String.format("http://%s", url);
	}
	
	
}
