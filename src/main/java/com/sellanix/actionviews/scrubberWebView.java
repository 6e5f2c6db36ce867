/*
 * Web view subclass that passes each of its three constructors unchanged to the non-leaking parent
 * and adds a public index field.
 */
package com.sellanix.actionviews;

import android.content.Context;
import android.util.AttributeSet;

import com.sellanix.views.NonLeakingWebView;

public class scrubberWebView extends NonLeakingWebView
{
	/**
	 * Starts at 0, and nothing in this class changes it.
	 */
	public int index = 0;
	
	public scrubberWebView(Context context)
	{
		super(context);
	}
	
	public scrubberWebView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	public scrubberWebView(Context context, AttributeSet attributeSet, int integer)
	{
		super(context, attributeSet, integer);
	}
}
