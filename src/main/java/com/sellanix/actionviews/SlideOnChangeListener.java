/*
 * Remembers the selected page index and forwards each selection to a slideShowView.
 */
package com.sellanix.actionviews;

import android.support.v4.view.ViewPager;

public class SlideOnChangeListener extends ViewPager.SimpleOnPageChangeListener
{
   public static String TAG = "com.sellanix.actionview.SlideOnChangeListener";
   private slideShowView slideShowView;
   private int currentPage;
   
   @Override
   public void onPageSelected(int position)
   {
       currentPage = position;
       // setSlideShowView must run before the first page is selected, or this dereference fails.
       slideShowView.slideChanged(position);
   }
   
   public int getCurrentPage()
   {
   	return currentPage;
   }

	// The slide show view notified when the selected page changes
	public void setSlideShowView( slideShowView slideshow)
	{
		this.slideShowView = slideshow;
	}

}
