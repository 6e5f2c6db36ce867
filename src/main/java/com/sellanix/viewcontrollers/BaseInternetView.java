/*
 * Full-screen activity that shows BaseGPApplication.DEFAULT_WEBSITE in a WebView set up for
 * JavaScript, DOM storage, form data and pinch zoom. Its lifecycle callbacks keep the static
 * BaseInternetviewcontrollershowing flag true only while the activity is started or resumed, so
 * other code can check whether it is on screen. The static self field exposes the live instance.
 */
package com.sellanix.viewcontrollers;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;

public class BaseInternetView extends Activity {

    /**
     * Set true in onStart and onResume and false in onPause and onStop, so it turns false as soon
     * as the activity loses focus.
     */
    public static boolean BaseInternetviewcontrollershowing = false;
    public static String TAG = "com.sellanix.viewcontrollers.BaseInternetView";
    /**
     * Holds the most recently created instance. Each onCreate overwrites it, and onDestroy
     * clears it when it still refers to the instance being destroyed.
     */
    public static BaseInternetView self = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;

        setContentView(R.layout.webview);

        WebView webBarView = (WebView) findViewById(R.id.webview);
        webBarView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URL to another app.
        webBarView.setWebViewClient(new WebViewClient());
        webBarView.getSettings().setLoadWithOverviewMode(true);
        webBarView.getSettings().setUseWideViewPort(true);
        webBarView.getSettings().setLoadsImagesAutomatically(true);
        webBarView.getSettings().setLightTouchEnabled(true);
        webBarView.getSettings().setDomStorageEnabled(true);
        webBarView.getSettings().setSaveFormData(true);
        webBarView.getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from API 11, so older devices skip it; pinch zoom
        // stays on while the on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webBarView.getSettings().setDisplayZoomControls(false);
        }
        webBarView.loadUrl(BaseGPApplication.DEFAULT_WEBSITE);
    }

    protected void onStart() {
        super.onStart();
        BaseInternetviewcontrollershowing = true;
    }

    protected void onStop() {
        BaseInternetviewcontrollershowing = false;

        super.onStop();
    }

    protected void onPause() {
        super.onPause();
        BaseInternetviewcontrollershowing = false;
    }

    protected void onResume() {
        super.onResume();
        BaseInternetviewcontrollershowing = true;
    }

    protected void onDestroy() {
        // A newer instance may already have replaced self, and this check keeps its reference
        // intact.
        if (self == this) {
            self = null;
        }
        super.onDestroy();
    }
}
