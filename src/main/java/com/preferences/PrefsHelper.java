package com.preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sellanix.BaseGPApplication;

/**
 * Static access to the application's default shared preferences.
 */
public class PrefsHelper {

	private static SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(BaseGPApplication.getAppContext());
	}

	public static void saveStringPref(String key, String value) {
		getPrefs().edit().putString(key, value).commit();
	}

	public static void saveIntPref(String key, int value) {
		getPrefs().edit().putInt(key, value).commit();
	}

	public static boolean getBooleanPref(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

}
