package com.sellanix.actionviews;

import android.content.Context;
import android.support.v4.view.DirectionalViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Slide show pager. A confirmed single tap goes to slideShowView.tapped and a double tap to
 * doubleTapped; while allowPinchAndZoom is set, a pinch zooms the slide show instead of paging.
 */
public class MyDirectionalSlideViewPager extends DirectionalViewPager {

	public static String TAG = "com.sellanix.actionviews.MyDirectionalSlideViewPager";
	private slideShowView slideShowView = null;
	public boolean allowPinchAndZoom = false;
	private float zoomScale = 1.0f;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	public MyDirectionalSlideViewPager(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (slideShowView != null)
					slideShowView.tapped((int)e.getX(), (int)e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (slideShowView != null)
					slideShowView.doubleTapped((int)e.getX(), (int)e.getY());
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomScale = Math.max(1.0f, zoomScale * detector.getScaleFactor());
				if (slideShowView != null)
					slideShowView.PanAndZoom(zoomScale, -1, -1);
				return true;
			}
		});
	}

	/**
	 * Taps are watched here, before the slides' web views can take the events.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		if (allowPinchAndZoom) {
			scaleDetector.onTouchEvent(ev);
			if (scaleDetector.isInProgress())
				return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setSlideShowView(slideShowView value) {
		slideShowView = value;
	}
}
