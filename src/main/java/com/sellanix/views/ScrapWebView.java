/*
 * WebView, built on NonLeakingWebView, whose three constructors each attach a MyWebViewClient and
 * turn off the drawing cache, except when the view is shown in a layout editor.
 */
package com.sellanix.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

public class ScrapWebView extends NonLeakingWebView
{
	/**
     * ScrapWebView using the NonLeakingWebView client
     * 
     * @param context Android context
     */
	public ScrapWebView(Context context) {
		super(context);
    	// The block is skipped in edit mode, so layout previews never run the Activity cast or
    	// create the client.
    	if (!isInEditMode())
        {
    		// The context must be an Activity, or this cast throws ClassCastException.
    		setWebViewClient( new MyWebViewClient((Activity) context));
    		setDrawingCacheEnabled(false);
    	}
    }

    public ScrapWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    	if (!isInEditMode())
        {
    		setWebViewClient( new MyWebViewClient((Activity) context));
    		setDrawingCacheEnabled(false);
    	}
    }

    public ScrapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    	if (!isInEditMode())
        {
    		setWebViewClient( new MyWebViewClient((Activity) context));
    		setDrawingCacheEnabled(false);
    	}
    }
    
}
