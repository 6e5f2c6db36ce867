/*
 * Supplies pages for the swipe banner: each page is inflated from banner_pager, and its WebView
 * shows one banner image through the shared HTML template. The page count and each position's
 * image come from the portrait or landscape list for the orientation current at each call. The
 * adapter adds pages to the pager and removes them itself.
 */
package com.sellanix.banner;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<Bannerdata> bannerpaths_P;
	ArrayList<Bannerdata> bannerpaths_L;
	double bannerwidth, bannerheight;

	public ViewPagerAdapter(Context context,
			ArrayList<Bannerdata> paths_P,
			ArrayList<Bannerdata> paths_L, double bannerwidth,
			double bannerheight) {
		this.context = context;
		this.bannerpaths_P = paths_P;
		this.bannerpaths_L = paths_L;
		this.bannerheight = bannerheight;
		this.bannerwidth = bannerwidth;
	}

	@Override
	public int getCount() {
		// Unlike BannerView's choice of first banner there is no fallback: an empty list for the
		// current orientation gives zero pages.
		if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_PORTRAIT
				&& bannerpaths_P.size() > 0)
			return bannerpaths_P.size();
		else if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE
				&& bannerpaths_L.size() > 0)
			return bannerpaths_L.size();
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by identity; the root of banner_pager must be a RelativeLayout, since
		// this method and destroyItem cast to it.
		return view == ((RelativeLayout) object);
	}

	public void drawImage(WebView image, int pos) {
		String root = "file:///" + BaseGPApplication.AttachmentsFolderPath + "/";

		// Reset the Image dimensions
		image.setVerticalScrollBarEnabled(false);
		image.setHorizontalScrollBarEnabled(false);

		// Edits the inflated params in place before instantiateItem adds the view, scaled by the
		// page controller's scaling ratio.
		ViewGroup.LayoutParams params = image.getLayoutParams();
		params.height = (int) (bannerheight * BasePageViewController.scalingRatio);
		params.width = (int) (bannerwidth * BasePageViewController.scalingRatio);
		image.setScrollbarFadingEnabled(true);

		String imagepath = getNextImage(pos);
		String html = buildHTMLStringPage(imagepath);
		image.loadDataWithBaseURL(root, html, "text/html", "UTF-8", null);		
	}

	/**
	 * Same template filling as BannerView.buildHTMLStringPage.
	 */
	public String buildHTMLStringPage(String filePath) {
		String templatePage = String.valueOf(BaseGPApplication.html_banner_page);
		String maxscale = "'1.0'";
		templatePage = templatePage.replace("_MAXSCALE_", maxscale);
		templatePage = templatePage.replace("_LEFTIMAGE_", filePath);
		return templatePage;
	}

	public String getNextImage(int pos) {
		Log.d("nextimage", "next = " + pos);
		String filename = "";
		// pos must lie within the current orientation's list; with no matching list the path ends
		// at the folder separator.
		if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_PORTRAIT
				&& bannerpaths_P.size() > 0)
			filename = bannerpaths_P.get(pos).url;
		else if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE
				&& bannerpaths_L.size() > 0)
			filename = bannerpaths_L.get(pos).url;
		String imgpath = BaseGPApplication.AttachmentsFolderPath + "/" + filename;
		return imgpath;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.banner_pager, container,
				false);
		WebView webview = (WebView) itemView.findViewById(R.id.webview);
		drawImage(webview, position);
		((ViewPager) container).addView(itemView);
		// The returned view is the key object later passed to isViewFromObject and destroyItem.
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}
}
