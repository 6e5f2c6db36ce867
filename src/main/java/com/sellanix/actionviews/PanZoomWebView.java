/*
 * A WebView with built-in zoom that keeps drag gestures for itself. Each constructor turns on zoom
 * support. On every move event it climbs three levels of parents and asks a containing ScrollView,
 * LockableScrollview or DirectionalViewPager not to intercept, so a drag pans the page instead of
 * scrolling the container.
 */
package com.sellanix.actionviews;

import android.content.Context;
import android.support.v4.view.DirectionalViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.sellanix.views.LockableScrollview;
import com.sellanix.views.NonLeakingWebView;

public class PanZoomWebView extends NonLeakingWebView {
	
	public PanZoomWebView(Context context) {
		super(context);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setSupportZoom(true);
	}
	
	public PanZoomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setSupportZoom(true);
	}
	
	public PanZoomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setSupportZoom(true);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only move events lock the container. Every event is still passed to the WebView's own
        // handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            	// lock the scrollview
            	
            	RelativeLayout parentLayout = (RelativeLayout)getParent();
            	RelativeLayout grandparentLayout = (RelativeLayout)parentLayout.getParent();
            	ViewParent parent = grandparentLayout.getParent();
            	
            	// The exact class is compared, so subclasses other than the listed ones are not
            	// locked. The casts above need the parent and grandparent to be RelativeLayouts.
            	if ((parent.getClass()==ScrollView.class)||(parent.getClass()==LockableScrollview.class)){
            		ScrollView sv = (ScrollView)parent;
            		sv.requestDisallowInterceptTouchEvent(true);}
            	if (parent.getClass()==DirectionalViewPager.class){
            		DirectionalViewPager dvp = (DirectionalViewPager)parent;
            		dvp.requestDisallowInterceptTouchEvent(true);}
            	break;
        }
        return super.onTouchEvent(event);
    }
}
