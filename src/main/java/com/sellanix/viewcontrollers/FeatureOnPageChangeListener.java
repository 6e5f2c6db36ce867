/*
 * Remembers the page the ViewPager selects and, each time scrolling settles to idle, reports it to
 * BasePageViewController.featureChanged with 1 as the second argument; setBasePageViewController
 * must be called before the first idle state.
 */
package com.sellanix.viewcontrollers;

import android.support.v4.view.ViewPager;

public class FeatureOnPageChangeListener extends
		ViewPager.SimpleOnPageChangeListener {
	
	public static String TAG = "com.sellanix.viewcontrollers.FeatureOnPageListener";
    private int currentPage;
    private BasePageViewController basePageViewController;
	public void onPageSelected(int position) {
		// Only stored here; the report waits for the idle state, so nothing is sent mid-scroll.
		currentPage = position;
			
	}
	
	public void onPageScrollStateChanged(int newState){
		switch(newState){ 
		case ViewPager.SCROLL_STATE_IDLE:
			basePageViewController.featureChanged(currentPage,1);
			break;
		}
	}
	
	public int getCurrentPage() {
		return currentPage;
	}

	
	public void setBasePageViewController(BasePageViewController value){
		basePageViewController = value;
	}
}
