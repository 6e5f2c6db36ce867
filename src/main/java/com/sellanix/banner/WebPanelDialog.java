/*
 * A full-width dialog that loads a link in a JavaScript-enabled WebView, with a close button and a
 * back button shown only when the page has history.
 */
package com.sellanix.banner;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;

public class WebPanelDialog extends Dialog {
	public WebPanelDialog(String url, Activity context) {
		super(context);
		// Set before show, so BannerView.ShowWebView refuses further panels from construction on.
		showing = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_panel);
		init(url);
	}

	/**
	 * Static, so it covers every panel at once; dismiss, hide and the close button clear it.
	 */
	public static boolean showing = false;

	public void init(String url) {
		LinearLayout main = (LinearLayout) findViewById(R.id.dialogpanel);

		// Height leaves 80 pixels of the screen height free.
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				(int) BaseGPApplication.getScreenWidth(),
				(int) BaseGPApplication.getScreenHeight() - 80);
		main.setLayoutParams(params);

		final WebView webview = (WebView) findViewById(R.id.panelwebview);

		WebSettings settings = webview
				.getSettings();
		
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSaveFormData(true);
		settings.setJavaScriptEnabled(true);

		final Button backbtn = (Button) findViewById(R.id.backbutton);
		 // Hidden until a loaded page has history to go back to.
		 backbtn.setVisibility(View.GONE);
		
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (webview.canGoBack()) {
					webview.goBack();
				}
			}
		});

		Button closebtn = (Button) findViewById(R.id.closebutton);
		closebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showing = false;
				dismiss();
			}
		});

		settings.setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
		WebChromeClient mWebChromeClient = new WebChromeClient();
		webview.setWebChromeClient(mWebChromeClient);
		WebViewClient client = new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// Re-checked after each page load, since canGoBack changes only as navigation
				// happens.
				if (webview.canGoBack()) {
					backbtn.setVisibility(View.VISIBLE);
				} else {
					backbtn.setVisibility(View.GONE);
				}
			}
		};
		webview.setWebViewClient(client);
		webview.loadUrl(url);
	}

	/**
	 * These overrides keep the static flag in step however the dialog is closed, hidden or shown
	 * again.
	 */
	public void dismiss() {
		showing = false;
		super.dismiss();
	}

	public void hide() {
		showing = false;
		super.hide();
	}

	public void show() {
		showing = true;
		super.show();
	}
}
