/*
 * Wraps ScrollView so that while mScrollable is false, down, up and move touches are neither
 * handled nor intercepted, which keeps the user from scrolling it.
 */
package com.sellanix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that can enable or disable scrolling.
 */
public class LockableScrollview extends ScrollView {
	/**
	 * Read on every touch event, so a change takes effect from the next event.
	 */
	public boolean mScrollable = true;
	public float lasty = 0;
	public LockableScrollview(Context context) {
		super(context);	
	}
	public LockableScrollview(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	public LockableScrollview(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;
		switch (ev.getAction()) {
		  case MotionEvent.ACTION_DOWN:
		  case MotionEvent.ACTION_UP:
		  case MotionEvent.ACTION_MOVE:
			  // When locked, these actions return false, so the event is reported as not consumed.
			  if (mScrollable){
				  ret = super.onTouchEvent(ev);
			  }
			  break;
		  default:
			  ret = super.onTouchEvent(ev);
			  break;
	}
	return ret;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		boolean ret;
		if (mScrollable){
			ret = super.onInterceptTouchEvent(ev);
		} else {
			// Never intercepting while locked leaves the touch stream with the child views.
			ret = false;
		}
		return ret;
	}
}
