/*
 * Runs the base application setup, then sets the inherited urlFormatter to a new LiveURLFormatter.
 */
package com.bravefen;

import com.sellanix.BaseGPApplication;
import com.sellanix.LiveURLFormatter;

public class GPApplication extends BaseGPApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		urlFormatter = new LiveURLFormatter();
	}

}
