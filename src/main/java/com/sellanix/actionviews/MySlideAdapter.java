/*
 * Supplies slide pages to a DirectionalViewPager. getCount returns the number set through
 * setNumSlides, and instantiateItem asks the slideShowView set through setSlideShowView for that
 * slide's RelativeLayout, adds it to the pager and returns it as the page key. Both setters must
 * be called before the pager asks for pages, and no state is saved or restored.
 */
package com.sellanix.actionviews;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Pager adapter of a slide show. Each page is the RelativeLayout slideShowView builds for that
 * slide.
 */
public class MySlideAdapter extends PagerAdapter {

	public static String TAG = "com.sellanix.actionviews.MySlideAdapter";
	private int numSlides;
	private Context ctx;
	private slideShowView slideShowView;

	@Override
	public int getCount() {
		return getNumSlides();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the layout itself, so an identity comparison matches a view to its page.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// A layout is fetched each time a page is created; destroyItem takes the same layout back
		// out of the pager.
		RelativeLayout rl = slideShowView.getRelativeLayoutForSlide(position);
		((DirectionalViewPager) container).addView(rl, 0);
		return rl;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((DirectionalViewPager) container).removeView((RelativeLayout) object);
	}

	@Override
	public void finishUpdate(View container) {}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {}

	public void setNumSlides(int value) {
		numSlides = value;
	}

	public int getNumSlides() {
		return numSlides;
	}

	public void setCtx(Context value) {
		ctx = value;
	}

	public void setSlideShowView(slideShowView value) {
		slideShowView = value;
	}
}
