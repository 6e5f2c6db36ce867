package com.talmetec;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.sellanix.actions.GPTabletAction;

/**
 * <p>
 * This class will track activities of the user and use Google Analytics to keep
 * a track of them.
 * 
 * @class GMGoogleAnalytics
 */
public class GMGoogleAnalytics {

	private static GoogleAnalytics mGaInstance;
	private static Tracker tracker;
	private static boolean isTracking;

	/**
	 * isTracking is set only when a tracker was obtained, so the send methods stay no-ops
	 * otherwise.
	 */
	public static void startTracker(String id, Context ctx) {
		mGaInstance = GoogleAnalytics.getInstance(ctx);
		tracker = mGaInstance.getTracker(id);
		if (tracker != null)
			isTracking = true;
	}

	/**
	 * This method will log a changed page id to {@link GoogleAnalytics}
	 * ({@link Tracker}).
	 * 
	 * @param pageId
	 *            page id of the page
	 */
	public static void pageChangeAnalytics(String pageId) {
		// Silently ignored before startTracker or after stopTracker.
		if (tracker != null && pageId != null) {
			tracker.sendView(pageId);
		}
	}

	/**
	 * This method will log a GPTabletAction to {@link GoogleAnalytics}
	 * ({@link Tracker}).
	 */
	public static void eventChangeAnalytics(GPTabletAction gAction) {
		if (tracker != null && gAction != null) {
			tracker.sendEvent(gAction.category,
					gAction.analytics, gAction.label, -1L);
		}
	}

	/**
	 * Clearing tracker makes later sends no-ops and makes a second stop do nothing.
	 */
	public static void stopTracker() {
		if (tracker != null && isTracking) {
			isTracking = false;
			tracker.close();
			tracker = null;
		}
	}

}
