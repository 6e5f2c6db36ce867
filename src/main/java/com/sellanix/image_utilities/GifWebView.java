package com.sellanix.image_utilities;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView used for slideshow images; the WebView itself plays animated GIFs.
 */
public class GifWebView extends WebView {

	public GifWebView(Context context) {
		super(context);
	}
}
