/*
 * Declares three tab hooks: highlight a selected view, assign filters, and decide whether tabs
 * show.
 */
package com.sellanix.views;

import android.view.View;

public interface ITabView {

	abstract void highlightSelectedTab(View v);
	abstract void assigntabFilters();
	abstract boolean ShouldWeShowTabs() ;

}
