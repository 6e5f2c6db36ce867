/*
 * Shows a web widget. startTheWidget turns on JavaScript and a transparent background in the
 * public webview field, keeps link loads inside the web view, and loads default.html from the
 * _location directory. It then adds the web view to this view, so webview must be assigned
 * beforehand. showLoadedFiles logs the names of the files in a directory, using getFiles to
 * collect their paths.
 */
package com.sellanix.viewcontrollers;

import Helpers.Helper;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellanix.actionviews.BaseView;

import java.io.File;
import java.util.ArrayList;

public class StoreWidgetView extends BaseView {
	

	public static String TAG = "com.sellanix.viewcontrollers.StoreWidget";

	public WebView webview;
	private String _location = "widgetlocation";

	public StoreWidgetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StoreWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoreWidgetView(Context context) {
		super(context);
	}
	
	
	public void unzip(int widgetNum) {
		
	}
	
	public void initWidgetView(Context context, String Location, int widgetNum) {
		
	}
	
	

	public void startTheWidget() {
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setBackgroundColor(Color.TRANSPARENT);

		webview.setWebViewClient(new WebViewClient() {
			// This method causes app NOT to open external webbrowser
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load the clicked URL itself.
				return false;
			}
		});

		String wdir = "file:///" + _location + (_location.endsWith("/") ? "" : "/") + "default" + ".html";

		webview.loadUrl(wdir);

		// addView throws if the web view already has a parent; that failure is logged at debug
		// level instead of propagating.
		try {
			addView(webview);
		} catch (Exception e) {
			Helper.oppLog(Log.DEBUG, TAG, e.toString());
		}
	}
		
	/**
	 * Returns paths in array order; the array must be non-null, which showLoadedFiles checks
	 * before calling.
	 */
	public static ArrayList<String> getFiles(File[] files) {
		ArrayList<String> items = new ArrayList<String>();
		for (File file : files) {
			items.add(file.getPath());
		}
		return items;
	}

	public void showLoadedFiles(String location) {
		File[] filelist = new File(location).listFiles();

		if (filelist != null) {
			ArrayList<String> filepaths = getFiles(filelist);

			ArrayList<String> files = new ArrayList<String>();
			for (String s : filepaths) {
				// Keeps the text after the last slash, which is the file's name.
				String[] s1 = s.split("/");
				files.add(s1[s1.length - 1]);
			}
			Helper.oppLog(Log.DEBUG, TAG, files.toString());

		}
	}

}
