/*
 * Animation listener that, when the animation ends, queues SwapViews on view1 and meanwhile
 * reloads the current segment's image through the shared page controller, then removes the second
 * child of that segment's layout.
 */
package com.sellanix.viewcontrollers;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * Swaps the two views when the animation ends and reloads the current segment.
 */
final class DisplayView implements Animation.AnimationListener {
	View view1;

	View view2;

	public DisplayView(View v1, View v2) {
		this.view1 = v1;
		this.view2 = v2;
	}

	public void onAnimationEnd(Animation animation) {
		view1.post(new SwapViews(true, view1, view2));
		// These steps run at once, while the posted swap runs later on the UI thread.
		BasePageViewController.basePageViewControllerContext.reloadImageForCurrentSegment();
		RelativeLayout mainView = BasePageViewController.basePageViewControllerContext.findCurrentSegmentView();
		mainView.removeViewAt(1);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
