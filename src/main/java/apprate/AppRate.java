package apprate;

import Helpers.Helper;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.sellanix.BaseGPApplication;

/**
 * Counts launches and days since the first launch, and shows the rate-me dialog once both minimums
 * are reached, until the user rates the app or declines.
 */
public class AppRate {

	public static String TAG = "apprate.AppRate";

	// The custom dialog's content; the caller wires its buttons to the responses below.
	public View view;

	private Activity hostActivity;
	private SharedPreferences preferences;
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	private long minLaunchesUntilPrompt = 0;
	private long minDaysUntilPrompt = 0;

	public AppRate(Activity hostActivity) {
		this.hostActivity = hostActivity;
		preferences = hostActivity.getSharedPreferences(PrefsContract.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	public AppRate setCustomDialog(AlertDialog.Builder customBuilder) {
		dialogBuilder = customBuilder;
		return this;
	}

	public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
		this.minDaysUntilPrompt = minDaysUntilPrompt;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
		this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
		return this;
	}

	/**
	 * Clears the launch count, first launch date and the don't-show flag.
	 */
	public static void reset(Context context) {
		context.getSharedPreferences(PrefsContract.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Counts this launch and shows the dialog when it is due.
	 */
	public void init() {
		if (!BaseGPApplication.ENABLE_RATE_ME || preferences.getBoolean(PrefsContract.PREF_DONT_SHOW_AGAIN, false))
			return;

		SharedPreferences.Editor editor = preferences.edit();
		long launchCount = preferences.getLong(PrefsContract.PREF_LAUNCH_COUNT, 0) + 1;
		editor.putLong(PrefsContract.PREF_LAUNCH_COUNT, launchCount);
		long dateFirstLaunch = preferences.getLong(PrefsContract.PREF_DATE_FIRST_LAUNCH, 0);
		if (dateFirstLaunch == 0) {
			dateFirstLaunch = System.currentTimeMillis();
			editor.putLong(PrefsContract.PREF_DATE_FIRST_LAUNCH, dateFirstLaunch);
		}
		editor.commit();

		Helper.oppLog(Log.DEBUG, TAG, "launches " + launchCount + ", first launch " + dateFirstLaunch);
		if (launchCount >= minLaunchesUntilPrompt
				&& System.currentTimeMillis() >= dateFirstLaunch + minDaysUntilPrompt * 24 * 60 * 60 * 1000) {
			dialog = dialogBuilder.create();
			dialog.show();
		}
	}

	/**
	 * Rate now: opens the app's market page and never asks again.
	 */
	public void PositiveResponse() {
		try {
			hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + hostActivity.getPackageName())));
		} catch (ActivityNotFoundException e) {
			Helper.oppLog(Log.ERROR, TAG, "No market app: " + e.getMessage());
		}
		preferences.edit().putBoolean(PrefsContract.PREF_DONT_SHOW_AGAIN, true).commit();
		dismiss();
	}

	/**
	 * Remind me later: counting starts again.
	 */
	public void NeutralResponse() {
		preferences.edit().putLong(PrefsContract.PREF_LAUNCH_COUNT, 0)
				.putLong(PrefsContract.PREF_DATE_FIRST_LAUNCH, System.currentTimeMillis()).commit();
		dismiss();
	}

	/**
	 * No thanks: never asks again.
	 */
	public void NegativeResponse() {
		preferences.edit().putBoolean(PrefsContract.PREF_DONT_SHOW_AGAIN, true).commit();
		dismiss();
	}

	private void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}

}
