package Helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {

	/**
	 * Hides keyboard from screen
	 */
	public static void hideKeyboard(Activity act) {
		InputMethodManager inputManager = (InputMethodManager) act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Requires a focused view in the activity; HIDE_NOT_ALWAYS leaves a keyboard the user
		// opened explicitly.
		inputManager.hideSoftInputFromWindow(act.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Shows the keyboard on screen if the view successfully requested focus.
	 */
	public static void showKeyboard(Activity act, View view) {
		if (view.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// SHOW_IMPLICIT marks the request as not user-initiated, so the system may decline it.
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

}
