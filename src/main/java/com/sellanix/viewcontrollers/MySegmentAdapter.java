/*
 * Supplies the vertical segment pages of one feature, each a RelativeLayout obtained from the
 * shared BasePageViewController by feature index and position. The owning feature adapter sets the
 * context, feature index, segment count and controller before the pager uses it. Rotation state
 * lives in static fields shared by every segment adapter and is armed by setForRotate. After a
 * rotation, the adapter for the feature that was current asks the controller to refresh a segment.
 * On removal, destroyItem clears the web view nested in the page and hands the layouts to the
 * controller for cleanup.
 */
package com.sellanix.viewcontrollers;

import Helpers.Helper;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellanix.views.PinchingWebView;

public class MySegmentAdapter extends PagerAdapter{
	 
	public static String TAG = "oppSegmentAdapter";
	private int numSegments;
	private Context ctx;
	private int featureIndex;
	private static int SegmentOffset;
	private BasePageViewController basePageViewController;
	
	/**
	 * Static rotation state, shared by all segment adapters: the feature current at rotation,
	 * whether a rotation is pending, and how many pages of that feature have been instantiated
	 * since.
	 */
	private static int CurrentfeatureIndexAtRotation;
	
	private static boolean fromrotation = false;
	
	private static int count = 0; 
	
    @Override
    public int getCount() {
       return getNumSegments();
    }
    
    /**
     * Resets the counter and arms fromrotation, so the next instantiations for featureIndex can
     * request a refresh.
     */
    public static void setForRotate(int featureIndex,int sOffset)
    {
    	SegmentOffset = sOffset;
    	
    	CurrentfeatureIndexAtRotation = featureIndex;
    	
    	count =0;
    	
    	fromrotation = true;
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
       return view == ((RelativeLayout) object);
    }
 
    @Override
    public Object instantiateItem(View container, int position) {
       
    	
    	//check the featurIndex we come in with and the position and compare to our static values
    	// then we know if we should refresh the segment or pull from memeory upon rotation
    	
    	Boolean refreshSegment = false;

    	// Case where rotating makes same feature reload twice
    	if(fromrotation && featureIndex == CurrentfeatureIndexAtRotation)
    	{
    		// Example: after setForRotate(3, …), feature 3's first instantiation makes count 1,
    		// which refreshes only if it has one segment. The second makes count 2, which
    		// refreshes and disarms the flag, so later pages load without a refresh.
    		count++;
    		
    		if(count == 2 || numSegments == 1 )
        		{
    			refreshSegment = true;
    			fromrotation = false;
        		}
    	}	
    	
    	// The refreshSegment flag is forwarded so the controller chooses between rebuilding the
    	// segment and reusing the stored layout.
    	RelativeLayout currentrl = basePageViewController.getRelativeLayoutForFeature(featureIndex, position,refreshSegment);

       ((DirectionalViewPager) container).addView(currentrl, 0);

       // The layout is both added to the container and returned as the key, which isViewFromObject
       // matches by identity.
       return currentrl;
    }
 
    @Override
    public void destroyItem(View container, int position, Object object) {
       
    	Helper.oppLog(android.util.Log.DEBUG, TAG, "Destroy item called");
    	
        ((DirectionalViewPager) container).removeView((RelativeLayout) object);
        
        // Expected nesting: rl holds a ViewGroup, whose first child is a RelativeLayout crl, whose
        // first child is either a LinearLayout wrapping a web view or a WebView directly.
        RelativeLayout rl = (RelativeLayout) object;
        // An empty layout skips all cleanup, including destroySegmentViews.
        if(rl.getChildCount()>0)
        {	
        	ViewGroup sv = (ViewGroup) rl.getChildAt(0); 
        
        	RelativeLayout crl = (RelativeLayout) sv.getChildAt(0);
        	
    		// Compares exact classes rather than instanceof, so a LinearLayout subclass goes to
    		// the else branch.
    		if ((crl.getChildAt(0).getClass() == LinearLayout.class)) {
    			LinearLayout l = (LinearLayout) crl.getChildAt(0);
    			if ((l.getChildAt(0).getClass() == PinchingWebView.class)
    					|| (l.getChildAt(0).getClass() == WebView.class)) {
    				Helper.oppLog(android.util.Log.DEBUG, TAG, "Destrying web view in mysegment adapter");
    				WebView im = (WebView) l.getChildAt(0);
    				// clearView drops the displayed page before the layouts are handed to the
    				// controller.
    				im.clearView();
    			}
    		} else {
    		WebView im = (WebView) crl.getChildAt(0);
    		
    		im.clearView();
    		}
    		
    	
    		if(crl != null) {
    			// The controller receives both the inner and the outer layout for its own
    			// teardown.
    			basePageViewController.destroySegmentViews(crl,rl);
    			
    		}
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
    
    public void setNumSegments(int value)
    {
    	numSegments= value;
    }
    
    public int getNumSegments()
    {
    	return numSegments;
    }
    
    public void setCtx(Context value)
    {
    	ctx= value;
    }
    
    public Context getCtx()
    {
    	return ctx;
    }
    
    public void setFeatureIndex(int value)
    {
    	featureIndex= value;
    }
    
    public int getFeatureIndex()
    {
    	return featureIndex;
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
