/*
 * Shows a full-screen dialog that opens Pinterest's pin-creation bookmarklet in a WebView. Callers
 * set the image URL and description with initWithPinterest, then call pinItWithWebView, which
 * configures the WebView, builds and escapes the bookmarklet URL and loads it. The done button
 * dismisses the dialog.
 */
package com.sellanix.actionviews;

import Helpers.Helper;

import android.app.Dialog;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.viewcontrollers.BasePageViewController;

public class PintrestPanel extends Dialog {

	public String imageURL;
	public String description;
	public String pinterestBookmarkletURL;
	
	public PintrestPanel(BasePageViewController context) {
		super(context);
		// Android requires this before setContentView, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pintrest_panel);
		
		RelativeLayout main = (RelativeLayout)findViewById(R.id.pintrestpanel);
	    // set size
		FrameLayout.LayoutParams layparams = new FrameLayout.LayoutParams((int)(BaseGPApplication.getScreenWidth()), (int)(BaseGPApplication.getScreenHeight()));
		main.setLayoutParams(layparams);
		
		// register listener for close button
		Button donebutton = getDoneButton();
		donebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
             }
		});
		
	}
	
	public Button getDoneButton(){
		return (Button)findViewById(R.id.pintrestdone);
	}
	
	public WebView getWebView(){
		return (WebView)findViewById(R.id.pintrestwebview);
	}
	

	/**
	 * Only stores the values. Nothing loads until pinItWithWebView is called.
	 */
	public void initWithPinterest(String postURL,String postDescription)   {
		imageURL = postURL;
		description = postDescription;
	}
	
	public void pinItWithWebView()
	{   // set URL
		
		WebView webView = getWebView(); 
		webView.setWebViewClient(new PintrestWebClient());
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setUseWideViewPort(true);
	    webView.getSettings().setLoadsImagesAutomatically(true);
	    webView.getSettings().setLightTouchEnabled(true);
	    webView.getSettings().setDomStorageEnabled(true);
	    webView.getSettings().setSaveFormData(true);
	    webView.getSettings().setBuiltInZoomControls(true);
	    // setDisplayZoomControls exists only from Honeycomb on. Hiding the on-screen buttons keeps
	    // pinch zoom working.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    	webView.getSettings().setDisplayZoomControls(false);
	    
	   // The values are inserted unescaped, and a null field becomes the text "null". The whole
	   // formatted URL is escaped afterwards by the helper.
	   String pinterestBookmarkletURL = String.format("http://pinterest.com/pin/create/bookmarklet/?media=%s&url=&description=%s",this.imageURL,this.description);
	   pinterestBookmarkletURL = Helper.stringByAddingPercentEscapesUsingEncoding(pinterestBookmarkletURL);
	   Helper.oppLog(Log.INFO, "URL", pinterestBookmarkletURL);
	   webView.loadUrl(pinterestBookmarkletURL);
	    
	}
	   
	public class PintrestWebClient extends  WebViewClient
		{

	        /**
	         * Loads every link in this same WebView and returns true, so navigation never leaves
	         * the dialog for an external browser.
	         */
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            view.loadUrl(url);
	            return true;
	        }
	    }
}
