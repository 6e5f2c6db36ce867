package com.sellanix.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * WebView base whose client holds its Activity only weakly, so a page left loading does not keep
 * a finished Activity alive.
 */
public class NonLeakingWebView extends WebView {

	public NonLeakingWebView(Context context) {
		super(context);
	}

	public NonLeakingWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonLeakingWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Opens links the user follows in the browser, through the Activity while it is still alive.
	 */
	public static class MyWebViewClient extends WebViewClient {
		protected WeakReference<Activity> activityRef;

		public MyWebViewClient(Activity activity) {
			this.activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Activity activity = activityRef.get();
			if (activity != null) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			return true;
		}
	}
}
