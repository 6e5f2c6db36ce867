/*
 * Shared names for messages: the String constants are keys and the int constants are message
 * codes.
 */
package com.sellanix.viewcontrollers;

public class MessageTypes {
	 /**
	  * Not the same as BaseScrapBookViewController.MSG_TYPE, which holds Intent.ACTION_MAIN rather
	  * than a key.
	  */
	 public static final String MSG_TYPE = "msg_type";
	 public static final String ERROR_MESSAGE = "errormessage";
	 public static final String MSG_FEATURE = "msg_feature";
	 public static final String MSG_SKU = "msg_sku";
	 public static final String MSG_EDITION = "msg_edition";
	 public static final String MSG_PROGRESS_VALUE = "msg_progress_value";
	 public static final String MSG_PROGRESS_TEXT = "msg_progress_text";
	 public static final String PAGER_ID = "pager_id";
	 
	 /**
	  * Codes run from 2 to 34 with no gaps or repeats, and 0 and 1 are unused; a new code needs a
	  * value outside that range to stay distinct.
	  */
	 public static final int MSG_YOU_TUBE = 2;
	 public static final int MSG_STORE_REFRESH = 3;
	 public static final int MSG_COVER_REFRESH = 4;
	 public static final int MSG_PROCESS_SCRAPBOOK_REFRESH = 5;
	 public static final int MSG_STORE_PURCHASE_UPDATED = 6;
	 public static final int MSG_STORE_PURCHASE_MADE = 7;
	 public static final int MSG_STORE_PURCHASE_REVOKED = 8;
	 public static final int MSG_STORE_PURCHASES_RESTORED = 9;
	 public static final int MSG_STORE_PRICES_UPDATED = 10;
	 public static final int MSG_STORE_DOWNLOAD_INITIALISING = 11;
	 public static final int MSG_STORE_DOWNLOAD_STARTED = 12;
	 public static final int MSG_STORE_DOWNLOAD_PROGRESS = 13;
	 public static final int MSG_STORE_DOWNLOAD_FINISHED = 14;
	 public static final int MSG_TICKETEXPIRED   = 15;
	 public static final int MSG_LOGGED_OUT = 16;
	 public static final int MSG_LOGIN_CLICKED = 17;
	 public static final int MSG_LOGOUT_CLICKED = 18;
	 public static final int MSG_SUBSCRIBE_BUTTON_CLICKED = 19;
	 public static final int MSG_HIDE_BOOKMARK_DLG = 20;
	 /**
	  * These two and SHOW_PAGE_MENU_BAR lack the MSG_ prefix but belong to the same code series.
	  */
	 public static final int SHOW_CATEGORY_CHOICE_DLG = 21;
	 public static final int HIDE_PAGE_MENU_BAR   = 22;
	 public static final int SHOW_PAGE_MENU_BAR = 23;
	 public static final int MSG_LOGGED_IN = 24;
	 public static final int MSG_MAX_USERS_EXCEEDED = 25;
	 public static final int MSG_RESTORE_PURCHASES = 26;
	 public static final int MSG_HORIZONTAL_PAGER_SHOW_BOTH_ARROW = 27;
	 public static final int MSG_HORIZONTAL_PAGER_SHOW_NO_ARROW = 28;
	 public static final int MSG_HORIZONTAL_PAGER_SHOW_LEFT_ARROW = 29;
	 public static final int MSG_HORIZONTAL_PAGER_SHOW_RIGHT_ARROW = 30;
	 /**
	  * The feature download codes follow the same four steps, in the same order, as the store
	  * download codes 11 to 14.
	  */
	 public static final int MSG_FEATURE_DOWNLOAD_INITIALISING = 31;
	 public static final int MSG_FEATURE_DOWNLOAD_STARTED = 32;
	 public static final int MSG_FEATURE_DOWNLOAD_PROGRESS = 33;
	 public static final int MSG_FEATURE_DOWNLOAD_FINISHED = 34;
}
