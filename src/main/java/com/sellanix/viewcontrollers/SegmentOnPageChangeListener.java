/*
 * Reports the settled vertical segment to the BasePageViewController. onPageSelected only records
 * the position, and segmentChanged is called only when scrolling returns to idle, so a swipe
 * produces one report after it settles. The controller must be set before the first scroll.
 */
package com.sellanix.viewcontrollers;

import android.support.v4.view.ViewPager;

public class SegmentOnPageChangeListener extends
		ViewPager.SimpleOnPageChangeListener {

	public static String TAG = "com.sellanix.viewcontrollers.SegmentOnPageListener";

	private int currentPage;

	private BasePageViewController basePageViewController;

	public SegmentOnPageChangeListener() {

	}

	@Override
	public void onPageSelected(int position) {
		
		currentPage=position;
	}

	@Override
	public void onPageScrollStateChanged(int newState) {
		
		if(newState== ViewPager.SCROLL_STATE_IDLE){
		
			basePageViewController.segmentChanged(currentPage);
		
		}
		
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setBasePageViewController(BasePageViewController value) {
		basePageViewController = value;
	}

}
