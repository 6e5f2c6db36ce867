/*
 * Supplies the outer, feature-level pages of a reader, where each page is itself a vertical
 * DirectionalViewPager driven by a MySegmentAdapter, so features page one way and their segments
 * the other. The context, feature count and a shared BasePageViewController must be set before the
 * pager uses the adapter. The controller supplies each feature's segment count and, through a
 * SegmentOnPageChangeListener attached to each inner pager, hears which segment settled. The
 * static SetScrollToBookMark flag decides whether special pages are counted. destroyItem also
 * destroys every live inner item through its segment adapter.
 */
package com.sellanix.viewcontrollers;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

public class MyFeatureAdapter extends PagerAdapter{
	 
	public static String TAG = "com.sellanix.viewcontrollers.MyFeatureAdapter";
	private int numFeatures;
	private Context ctx;
	private BasePageViewController basePageViewController;

	/**
	 * Overwritten on every instantiateItem call, so it holds the most recently built inner pager,
	 * which is not necessarily the one on screen.
	 */
	public DirectionalViewPager pager = null;
	
	/**
	 * Static, so it affects every instance: while true, getCount includes the special pages.
	 */
	public static boolean SetScrollToBookMark = false;
	public MyFeatureAdapter(){
	    
	}

	
    @Override
    public int getCount() {
    	
    	//subtract out the special pages unless scrolling to a bookmark
       if(SetScrollToBookMark)
       {  
    	   return getNumFeatures();
       }  else  {
          // Example: 12 features with specialPageCount 2 gives 10 pages; basePageViewController
          // must already be set for this read.
          return getNumFeatures()-basePageViewController.readerManager.currentPagePositions.specialPageCount;
       }
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
       // instantiateItem returns the inner pager view itself as the key object, so identity
       // comparison is enough.
       return view == ( (DirectionalViewPager) object);
    }
 
    @Override
    public Object instantiateItem(View container, int position) {
       
    	MySegmentAdapter mySegmentAdapter= new MySegmentAdapter();
    	
    	// Fetched first because the count both sizes the inner adapter and decides below whether
    	// vertical touch is disabled.
    	int numSegments = basePageViewController.getNumSegmentsForFeatureIndex(position);
    	
    	mySegmentAdapter.setNumSegments(numSegments);

    	mySegmentAdapter.setCtx(ctx);
    	
    	mySegmentAdapter.setFeatureIndex(position);
    	
    	mySegmentAdapter.setBasePageViewController(basePageViewController);
    	
    	pager = new DirectionalViewPager (ctx);
    	pager.setAdapter(mySegmentAdapter);
    	
    	// A feature with one segment has nothing to page to vertically, so touch on the inner
    	// pager is switched off.
    	if(numSegments==1)
    	{
    		//make scroll disabled
    		pager.mTouchDisabled = true;
    	}
    	
    	pager.setOrientation(DirectionalViewPager.VERTICAL);
    	 
    	// Each inner pager gets its own listener, which reports the settled segment to the
    	// controller.
    	SegmentOnPageChangeListener pageListener = new SegmentOnPageChangeListener();
    	
    	pageListener.setBasePageViewController(basePageViewController);
    	
    	pager.setOnPageChangeListener( pageListener);

       ((DirectionalViewPager) container).addView(pager, 0);

       // The same pager object comes back to isViewFromObject and destroyItem as the page key.
       return pager;
    }
 
    @Override
    public void destroyItem(View container, int position, Object object) {
    	
       ((DirectionalViewPager) container).removeView((DirectionalViewPager) object);
        
       // The object is the inner pager built by instantiateItem, so its adapter is the
       // MySegmentAdapter set there.
       DirectionalViewPager pager = (DirectionalViewPager) object;
       
       MySegmentAdapter adapter =   (MySegmentAdapter)  pager.getAdapter();
       
       int numItems = pager.getNumMItems();
       
       // Walks the inner pager's live items by index and lets the segment adapter destroy each, so
       // their layouts and web views are torn down with the page.
       for(int i=0;i<numItems;i++)
       {	   
    	   adapter.destroyItem((View) pager, pager.getNthMItemPosition(i) , pager.getNthMItemObject(i));
       }   	   
      
    }
 
    @Override
    public void finishUpdate(View container) {}
 
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}
 
    @Override
    public Parcelable saveState() {
       // Nothing is saved, so restoreState has nothing to restore.
       return null;
    }
 
    @Override
    public void startUpdate(View container) {}
    
    public void setNumFeatures(int value)
    {
    	numFeatures= value;
    }
    
    public int getNumFeatures()
    {
    	return numFeatures;
    }
    
    public void setCtx(Context value)
    {
    	ctx= value;
    }
    
    public Context getCtx()
    {
    	return ctx;
    }
    
    public void setBasePageViewController(BasePageViewController value)
    {
    	basePageViewController= value;
    }
    
    public BasePageViewController getBasePageViewController()
    {
    	return basePageViewController;
    }

}
