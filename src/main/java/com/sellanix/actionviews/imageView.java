package com.sellanix.actionviews;

import android.content.Context;

/**
 * Action view that adds only a TAG constant to BaseView.
 */
public class imageView extends BaseView
{
	public static String TAG = "com.sellanix.actionviews.imageView";

	public imageView(Context context)
	{
		super(context);
	}
}
