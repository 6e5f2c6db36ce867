package com.sellanix.actionviews;

import android.content.Context;
import android.view.MotionEvent;

import com.sellanix.views.NonLeakingWebView;

/**
 * Web view for url and widget actions whose scrolling can be turned off. With scrolling off the
 * content stays at the origin and drags never reach the page, while taps still do.
 */
public class OppWebView extends NonLeakingWebView {

	private boolean bAllowScroll = true;

	public OppWebView(Context context) {
		super(context);
	}

	public void setAllowScroll(int allowScroll)
	{
		// Any nonzero value allows scrolling. Disallowing it also snaps the view back to the
		// origin.
		bAllowScroll = (allowScroll != 0);
		if (!bAllowScroll)
		{
			super.scrollTo(0, 0);
		}
		setHorizontalScrollBarEnabled(bAllowScroll);
		setVerticalScrollBarEnabled(bAllowScroll);
	}

	@Override
	public void scrollTo(int x, int y) {
		if (bAllowScroll)
		{
			super.scrollTo(x, y);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!bAllowScroll && event.getActionMasked() == MotionEvent.ACTION_MOVE)
		{
			return false;
		}
		return super.onTouchEvent(event);
	}
}
