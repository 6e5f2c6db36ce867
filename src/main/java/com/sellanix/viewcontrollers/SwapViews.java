/*
 * Runnable that finishes a 3D flip between two views. It hides the view being left and shows and
 * focuses the other. It then rotates the shown view from 90 or −90 degrees back to 0 about
 * image1's centre, over 500 ms with deceleration. mIsFirstView picks which view is shown and the
 * sign of the start angle.
 */
package com.sellanix.viewcontrollers;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.sellanix.Flip3dAnimation;

final class SwapViews implements Runnable {
	View image1;
	View image2;
	protected boolean mIsFirstView;

	public SwapViews(boolean isFirstView, View firstImage, View secondImage) {
		mIsFirstView = isFirstView;
		image1 = firstImage;
		image2 = secondImage;
	}

	public void run() {
		Flip3dAnimation rotation;
		// Both directions pivot on image1's centre; a 300×200 view pivots at (150, 100).
		final float centerX = image1.getWidth() / 2.0f;
		final float centerY = image1.getHeight() / 2.0f;

		if (mIsFirstView) {
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.VISIBLE);
			image2.requestFocus();

			rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
		} else {
			image2.setVisibility(View.GONE);
			image1.setVisibility(View.VISIBLE);
			image1.requestFocus();

			rotation = new Flip3dAnimation(90, 0, centerX, centerY);
		}

		rotation.setDuration(500);
		// Fill-after keeps the view at its final, unrotated angle once the animation ends.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());

		if (mIsFirstView)
			image2.startAnimation(rotation);
		else
			image1.startAnimation(rotation);
	}
}
