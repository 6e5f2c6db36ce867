package com.sellanix.actionviews;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Vertical scroller of a content-scroller action. Its only child is container. A tap goes to the
 * caller's singleTap; with a page control a drag ends by paging up or down.
 */
public class MyContentScrollView extends ScrollView {

	public static String TAG = "com.sellanix.actionviews.MyContentScrollView";
	public contentScrollerView caller = null;
	public ViewGroup container;
	private ScrollViewListener scrollViewListener = null;
	private float startX, startY;
	/**
	 * A press and release both within 8 pixels on each axis count as a tap.
	 */
	private final int slop = 8;

	public MyContentScrollView(Context context) {
		super(context);
		container = new LinearLayout(context);
		addView(container);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (caller != null) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				startX = ev.getX();
				startY = ev.getY();
			}
			else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				float dy = ev.getY() - startY;
				if (Math.abs(ev.getX() - startX) < slop && Math.abs(dy) < slop) {
					caller.singleTap(ev.getX(), ev.getY());
				}
				else if (caller.pageControl != null) {
					// Paged content settles on a page instead of flinging.
					if (dy < 0)
						caller.pageDown();
					else
						caller.pageUp();
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
					return true;
				}
			}
		}
		return super.onTouchEvent(ev);
	}
}
