package com.sellanix.actionviews;

import android.content.Context;
import android.view.MotionEvent;

import com.sellanix.views.NonLeakingWebView;

/**
 * Web view that shows content only: it takes no touches, so the enclosing scroller or page gets
 * every gesture.
 */
public class NoTouchWebView extends NonLeakingWebView {

	public NoTouchWebView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
