/*
 * Pager that screens each touch before paging: an open bookmark dialog captures it, an open
 * bookmark view is asked to close, an open menu bar is asked to hide, and a touched revealer
 * passes it to the children. When bookmark_locked is set, or a pinch-page web view claims the
 * gesture, a release is reported as a tap and the pager does not intercept. Otherwise a press and
 * release within slop of each other count as a tap, and the pager's own handling runs only if the
 * controller does not take that tap.
 */
package com.sellanix.viewcontrollers;

import Helpers.MessageHelper;

import android.content.Context;
import android.support.v4.view.DirectionalViewPager;
import android.view.MotionEvent;

import com.sellanix.actionviews.RevealerView;
import com.sellanix.bookmark.BaseBookmarkDlg;
import com.sellanix.bookmark.BaseBookmarkViewController;

public class MyDirectionalViewPager extends DirectionalViewPager {
	public static String TAG = "com.sellanix.viewcontrollers.MyDirectionalViewPager";
	private BasePageViewController basePageViewController = null;
	private int startX = -1;
	private int startY = -1;
	/**
	 * Tap tolerance in pixels, strict on both axes: a press at (100, 200) and a release at (107,
	 * 193) is a tap, but a release at (108, 200) is not, since 100 > 108 - 8 fails.
	 */
	private final int slop = 8;
	public static boolean locked = false;
	public static boolean bookmark_locked = false;
	public MyDirectionalViewPager(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (BaseBookmarkDlg.IsShowing()){
			return true;
		}
		if (BaseBookmarkViewController.showing){
			MessageHelper.sendHideBookMarkDialogMessageToPageView();
			return false;
		}
		if (BasePageViewController.menuBarShow){
			MessageHelper.sendHidePageViewMenuBar();
		}
		if (RevealerView.RevealerViewTouched)return false;
		boolean result = false;
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		 if (!BasePageViewController.isPinchPageIssue && bookmark_locked){
			 if (action==MotionEvent.ACTION_UP)
	         {
	        	 basePageViewController.tapped((int)ev.getX(), (int)ev.getY());
	         }
			 return false;
		  }
		if (BasePageViewController.isPinchPageIssue && BasePageViewController.currentWebView!=null){
			locked = BasePageViewController.currentWebView.previewEvent(ev);
			if(bookmark_locked){
				return false;
			}
			if (locked){
				if (action==MotionEvent.ACTION_UP)
		         {
		        	 basePageViewController.tapped((int)ev.getX(), (int)ev.getY());
		         }
				return false;
			}
		}
		
		// a release close to the press point counts as a tap
		if (action==MotionEvent.ACTION_UP && basePageViewController!=null && 
				startX > (int)ev.getX()-slop && startX < (int)ev.getX()+slop
				&& startY > (int)ev.getY()-slop && startY < (int)ev.getY()+slop){
			 // A handled tap intercepts the gesture; otherwise the pager decides as usual.
			 if (basePageViewController.tapped((int)ev.getX(), (int)ev.getY())){
				 result =  true;
			 }
			 else 
				 result = super.onInterceptTouchEvent(ev);
		}
		else {
		if (action == MotionEvent.ACTION_DOWN){
		     startX = (int)ev.getX();
		     startY = (int)ev.getY();
		}
		result = super.onInterceptTouchEvent(ev);
		}
		return result;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = super.onTouchEvent(ev);
		return ret;
	}
	public void setBasePageViewController(BasePageViewController value){
		basePageViewController =value;
	}
}
