/*
 * Screen for the Scrapbook tab; each creation stores the activity in the static context field,
 * replacing any earlier one.
 */
package com.bravefen;

import android.content.Context;
import android.os.Bundle;

import com.sellanix.viewcontrollers.BaseScrapBookViewController;

public class ScrapBookView extends BaseScrapBookViewController {
	public static Context context = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}
}
