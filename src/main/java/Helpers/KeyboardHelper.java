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
		// Uses the focused view, or the window's decor view when nothing is focused; HIDE_NOT_ALWAYS
		// leaves a keyboard the user opened explicitly.
		View focused = act.getCurrentFocus();
		if (focused == null) {
			focused = act.getWindow().getDecorView();
		}
		inputManager.hideSoftInputFromWindow(focused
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
