package com.sellanix.actionviews;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that loads every followed link in the same WebView and reports it as handled by
 * returning true.
 */
public class YouTubeView extends WebViewClient {
	
	public static String TAG = "com.sellanix.actions.youTubeView";
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
    }

}
