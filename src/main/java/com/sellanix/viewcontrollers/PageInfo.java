/*
 * Public-field holder for one page: its layout, web view, HTML and root, located by feature and
 * segment index, plus an isPinch flag.
 */
package com.sellanix.viewcontrollers;

import android.widget.RelativeLayout;

import com.sellanix.views.PinchingWebView;

public class PageInfo {
	public RelativeLayout Layout = null;
	public PinchingWebView webView = null;
    public String HTML =null;
    public String root = null;
    public int featureindex = 0;
    public int segmentindex = 0;
    public Boolean isPinch = false;
		
}
