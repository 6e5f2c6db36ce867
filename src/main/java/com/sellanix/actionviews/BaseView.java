package com.sellanix.actionviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.viewcontrollers.BasePageViewController;

/**
 * Base of the action views placed on a segment: a RelativeLayout that knows its placement and
 * the page controller showing it.
 */
public class BaseView extends RelativeLayout {

	public GPTabletActionPlacement placement;
	public BasePageViewController parentController;
	public Context view_context;

	public BaseView(Context context) {
		super(context);
		view_context = context;
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		view_context = context;
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		view_context = context;
	}

	/**
	 * Builds the view's content once it has been placed. Subclasses that need it override this.
	 */
	public void init() {
	}
}
