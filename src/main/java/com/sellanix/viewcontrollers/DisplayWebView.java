/*
 * Animation listener that queues SwapViews with the mCurrentView flag it was given and, when the
 * page controller's isFirstImage is set, shows its web bar.
 */
package com.sellanix.viewcontrollers;

import android.view.View;
import android.view.animation.Animation;

/**
 * Swaps the two views when the animation ends.
 */
final class DisplayWebView implements Animation.AnimationListener {
	View view1;
	protected boolean mCurrentView;
	View view2;
	
	
	public DisplayWebView(boolean currentView, View v1, View v2) {
		this.mCurrentView = currentView;
		this.view1 = v1;
		this.view2 = v2;
	}

	public void onAnimationEnd(Animation animation) {
		view1.post(new SwapViews(mCurrentView, view1, view2));
		// The web bar is only made visible here, never hidden.
		if (BasePageViewController.isFirstImage){
			BasePageViewController.webBar.setVisibility(View.VISIBLE);
		}
	}
	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
