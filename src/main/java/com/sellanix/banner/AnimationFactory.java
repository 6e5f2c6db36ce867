package com.sellanix.banner;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * Flip transitions between the children of a ViewAnimator: the current view turns edge-on, then
 * the next one turns in from the other edge.
 */
public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	/** Length of each half of the flip, in milliseconds. */
	private static final long HALF_FLIP_DURATION = 250;

	/**
	 * Flips to the next child (LEFT_RIGHT) or the previous one (RIGHT_LEFT). aboutY true turns
	 * about the vertical axis (left/right), false about the horizontal axis (top/bottom).
	 */
	public static void flipTransition(boolean aboutY, ViewAnimator viewAnimator, FlipDirection dir) {
		float sign = (dir == FlipDirection.LEFT_RIGHT) ? 1f : -1f;

		FlipAnimation outFlip = new FlipAnimation(0, 90 * sign, aboutY);
		outFlip.setDuration(HALF_FLIP_DURATION);
		outFlip.setInterpolator(new AccelerateInterpolator());

		FlipAnimation inFlip = new FlipAnimation(-90 * sign, 0, aboutY);
		inFlip.setDuration(HALF_FLIP_DURATION);
		inFlip.setStartOffset(HALF_FLIP_DURATION);
		inFlip.setInterpolator(new DecelerateInterpolator());

		viewAnimator.setOutAnimation(outFlip);
		viewAnimator.setInAnimation(inFlip);

		if (dir == FlipDirection.LEFT_RIGHT) {
			viewAnimator.showNext();
		} else {
			viewAnimator.showPrevious();
		}
	}

	/**
	 * Camera rotation about the view's centre, on the Y or the X axis.
	 */
	private static class FlipAnimation extends Animation {
		private final float fromDegrees;
		private final float toDegrees;
		private final boolean aboutY;
		private float centerX;
		private float centerY;
		private Camera camera;

		FlipAnimation(float fromDegrees, float toDegrees, boolean aboutY) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			this.aboutY = aboutY;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			centerX = width / 2.0f;
			centerY = height / 2.0f;
			camera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
			Matrix matrix = t.getMatrix();

			camera.save();
			if (aboutY) {
				camera.rotateY(degrees);
			} else {
				camera.rotateX(degrees);
			}
			camera.getMatrix(matrix);
			camera.restore();

			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
