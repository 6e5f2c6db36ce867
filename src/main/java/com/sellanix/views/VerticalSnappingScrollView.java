/*
 * Shows a list of issues as a vertical scroll of rows, each row an inflated layout holding four
 * gallery tiles in landscape or six in portrait. setFeatureItems stores the issues, swaps in a
 * fresh vertical wrapper and builds the rows. setPlaceHolderTags binds each tile to an issue and
 * gives its buttons ids that encode both the action and the issue index. onClick decodes those ids
 * and calls the matching setSelectedIssue method, which records the issue and hands it to the
 * listener registered for that action. The first row's banner is hidden at build time and shown by
 * setBanner.
 */
package com.sellanix.views;

import Helpers.Helper;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.banner.BannerView;
import com.sellanix.viewcontrollers.BaseStoreViewController;

import java.util.ArrayList;

public class VerticalSnappingScrollView extends ScrollView implements SnappingScrollView, View.OnClickListener
{
public static String TAG = "com.sellanix.views.VerticalSnappingScrollView";

/**
 * Static, so every instance shares it; each build clears it and refills it with the tiles in row
 * order, tiles left without an issue included.
 */
public static ArrayList<GalleryImage> GalleryImages = new ArrayList<GalleryImage> ();
public BannerView bannertop = null;

public ArrayList<SimpleIssue> mIssues = null;
protected SimpleIssue selectedIssue = null;

protected IssueSelected onIssueSelectedListener = null;
protected IssueDownloadSelected onIssueDownloadSelectedListener = null;
protected IssueViewSelected onIssueViewSelectedListener = null;
protected IssueDeleteSelected onIssueDeleteSelectedListener = null;
protected IssueBuySelected onIssueBuySelectedListener = null;
protected IssuePauseSelected onIssuePauseSelectedListener = null;
protected IssueSubscribeSelected onIssueSubscribeSelectedListener = null;

protected int mActiveFeature = 0;
protected ScrollViewListener scrollViewListener = null;
protected Boolean currentlyScrolling = false;

public VerticalSnappingScrollView(Context context, AttributeSet attrs) {
     super(context, attrs);
     // Outside the layout editor preview, turns off the vertical fading edge and the overscroll
     // glow for instances inflated from XML.
     if (!isInEditMode()) {
            this.setVerticalFadingEdgeEnabled(false);
            this.setOverScrollMode(View.OVER_SCROLL_NEVER);
      }
}

public VerticalSnappingScrollView(Context context, AttributeSet attrs, int defStyle) {
     super(context, attrs, defStyle);
     // Same setup as the two-argument constructor.
     if (!isInEditMode()) {
            this.setVerticalFadingEdgeEnabled(false);
            this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
}

public VerticalSnappingScrollView(Context context, BannerView bannertop) {
     super(context);
     if (!isInEditMode()) {
          // Kept only until InitBanner runs, which replaces it with the banner found in the first
          // row.
          this.bannertop = bannertop;
     }
}

public void setScrollViewListener(ScrollViewListener scrollViewListener) {
    this.scrollViewListener = scrollViewListener;
}

@Override
public void onScrollChanged(int x, int y, int oldx, int oldy) {
    // Lets ScrollView handle the change first, then forwards the same coordinates to the listener
    // when one is set.
    super.onScrollChanged(x, y, oldx, oldy);
    if (scrollViewListener != null) {
        scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
    }
}


/**
 * Builds one row per four issues: with 10 issues i takes 0, 4 and 8, giving three rows whose last
 * two tiles stay unbound because setPlaceHolderTags skips indexes past the end. mIssues must
 * already be set, as setFeatureItems does before calling this.
 */
public void BuildLandscape (LinearLayout internalWrapper)
{
	   GalleryImages.clear();
	   for (int i=0 ; i<mIssues.size() ; i=i+4)
	   {
		 // Inflated with no parent, so the row is attached only by the addView call at the end of
		 // the loop.
		 LinearLayout featureLayout =     (LinearLayout)View.inflate(getContext(), R.layout.landscapeview,null);
		 GalleryImage g1 =  (GalleryImage)featureLayout.findViewById(R.id.image1);
		 GalleryImage g2 =  (GalleryImage)featureLayout.findViewById(R.id.image2);
		 GalleryImage g3 =  (GalleryImage)featureLayout.findViewById(R.id.image3);
		 GalleryImage g4 =  (GalleryImage)featureLayout.findViewById(R.id.image4);
		 GalleryImages.add(g1);GalleryImages.add(g2);GalleryImages.add(g3);GalleryImages.add(g4);
		      
		     setPlaceHolderTags (g1,i);
		     setPlaceHolderTags (g2,i+1);
		     setPlaceHolderTags (g3,i+2);
		     setPlaceHolderTags (g4,i+3);
	
	
		   
		    // Only the first row hosts the banner.
		    if (i==0)
		  	    {
		  		  
		  		   InitBanner (featureLayout);
		  
		  	    }
		   internalWrapper.addView(featureLayout);
	   
	   }

	   

}

/**
 * Works like BuildLandscape with six tiles per row, so i steps by 6: with 8 issues, rows start at
 * 0 and 6.
 */
public void BuildPortrait (LinearLayout internalWrapper)
{
	   GalleryImages.clear();
	   for (int i=0 ; i<mIssues.size() ; i=i+6)
	   {
		 LinearLayout featureLayout =     (LinearLayout)View.inflate(getContext(), R.layout.landscapeview,null);
		 GalleryImage g1 =  (GalleryImage)featureLayout.findViewById(R.id.image1);
		 GalleryImage g2 =  (GalleryImage)featureLayout.findViewById(R.id.image2);
		 GalleryImage g3 =  (GalleryImage)featureLayout.findViewById(R.id.image3);
		 GalleryImage g4 =  (GalleryImage)featureLayout.findViewById(R.id.image4);
		 GalleryImage g5 =  (GalleryImage)featureLayout.findViewById(R.id.image5);
		 GalleryImage g6 =  (GalleryImage)featureLayout.findViewById(R.id.image6);
		 GalleryImages.add(g1);GalleryImages.add(g2);GalleryImages.add(g3);GalleryImages.add(g4);GalleryImages.add(g5);GalleryImages.add(g6);
		      
		     setPlaceHolderTags (g1,i);
		     setPlaceHolderTags (g2,i+1);
		     setPlaceHolderTags (g3,i+2);
		     setPlaceHolderTags (g4,i+3);
		     setPlaceHolderTags (g5,i+4);
		     setPlaceHolderTags (g6,i+5);
	
	
		   
		    if (i==0)
		  	    {
		  		  
		  		   InitBanner (featureLayout);
		  
		  	    }
		   internalWrapper.addView(featureLayout);
	   
	   }

	   

}


// Each button type gets its own id range (offset by 1000) so onClick can tell action and issue apart
public void setPlaceHolderTags (GalleryImage g,int i)
{
	 
		 // A tile whose index is past the end of the issue list gets no issue, no ids and no click
		 // handlers.
		 if (mIssues.size()>i)
		 {
			 g.setGallery(mIssues.get(i));
			 
		     // onClick can only map an id back correctly while the index stays below 1000; a
		     // larger index would fall into the next action's range.
		     g.viewclicker.setId(i+1000); 
		     g.viewclicker.setOnClickListener(this);
		
			 g.viewButton.setId(i+2000);
			 g.viewButton.setOnClickListener(this);
		
			 g.deleteButton.setId(i+3000);
			 g.deleteButton.setOnClickListener(this);
		
			 g.downloadButton.setId(i+4000);
			 g.downloadButton.setOnClickListener(this);
		
			 g.buyButton.setId(i+5000);
			 g.buyButton.setOnClickListener(this);
		
			 g.pauseButton.setId(i+6000);
			 g.pauseButton.setOnClickListener(this);
		
			 g.subscribeButton.setId(i+7000);
			 g.subscribeButton.setOnClickListener(this);
		 }

}

public void onClick(View v) 
{
	int id = v.getId();
	// Example: the buy button of issue 5 has id 5005, which falls in 5000 to 5999, so
	// setSelectedIssueBuy(5) is called. Ids outside 1000 to 7999 are ignored.
	if (id >= 1000 && id < 2000)
	{
		setSelectedIssue (id-1000);
	}
	else if (id >=2000 && id<3000)
	{
		setSelectedIssueView(id-2000);
	}
	else if (id >=3000 && id< 4000)
	{
		setSelectedIssueDelete(id-3000);		
	}
	else if (id >=4000 && id< 5000)
	{
		setSelectedIssueDownload(id-4000);		
	}
	else if (id >=5000 && id< 6000)
	{
		setSelectedIssueBuy(id-5000);		
	}
	else if (id >=6000 && id< 7000)
	{
		setSelectedIssuePause(id-6000);		
	}
	else if (id >=7000 && id< 8000)
	{
		setSelectedIssueSubscribe(id-7000);		
	}

		
}


public void setFeatureItems(ArrayList<SimpleIssue> items) {
	 // The orientation is read only here, so after a rotation the rows change only if this method
	 // is called again.
	 final int orientation = BaseGPApplication.getRealOrientation();
		   
	   mIssues = items;
	    LinearLayout internalWrapper = new LinearLayout(getContext());
	    internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	    internalWrapper.setOrientation(LinearLayout.VERTICAL);
	    // Drops any earlier wrapper first, because a ScrollView accepts only one direct child.
	    this.removeAllViews();
	    this.addView(internalWrapper);
	   
	   if (orientation == Configuration.ORIENTATION_LANDSCAPE)
	   {
		   BuildLandscape (internalWrapper); 
	   }
	   else
	   {
		   BuildPortrait (internalWrapper);
	   }
	   
}

@Override
public void setSelectedIssue(int selectionPos) {
	// Records the issue at the decoded index and passes it to the selection listener. That
	// listener must be registered first, since it is called without a null check; the other
	// setSelectedIssue methods follow the same pattern, each with its own listener.
	selectedIssue = mIssues.get(selectionPos);
	onIssueSelectedListener.IssueSelected(selectedIssue); 
}

public void setSelectedIssueDownload(int selectionPos) {
	selectedIssue = mIssues.get(selectionPos);
	onIssueDownloadSelectedListener.IssueDownloadSelected(selectedIssue); 
}

public void setSelectedIssueView(int selectionPos) {
	selectedIssue = mIssues.get(selectionPos);
	onIssueViewSelectedListener.IssueViewSelected(selectedIssue); 
}

public void setSelectedIssueDelete(int selectionPos) {
	selectedIssue = mIssues.get(selectionPos);
	onIssueDeleteSelectedListener.IssueDeleteSelected(selectedIssue); 
}

public void setSelectedIssueBuy(int selectionPos) {
	selectedIssue = mIssues.get(selectionPos);
	onIssueBuySelectedListener.IssueBuySelected(selectedIssue); 
}

public void setSelectedIssuePause(int selectionPos) {
	selectedIssue = mIssues.get(selectionPos);
	onIssuePauseSelectedListener.IssuePauseSelected(selectedIssue); 
}

public void setSelectedIssueSubscribe(int selectionPos) {
	selectedIssue = mIssues.get(selectionPos);
	onIssueSubscribeSelectedListener.IssueSubscribeSelected(selectedIssue); 
}


/**
 * Each setter replaces the single listener kept for its action.
 */
public void setGetSelectedIssueListener (IssueSelected listener)
{
	onIssueSelectedListener = listener;
}
public void setGetSelectedIssueDownloadListener (IssueDownloadSelected listener)
{
	onIssueDownloadSelectedListener = listener;
}

public void setGetSelectedIssueBuyListener (IssueBuySelected listener)
{
	onIssueBuySelectedListener = listener;
}

public void setGetSelectedIssueDeleteListener (IssueDeleteSelected listener)
{
	onIssueDeleteSelectedListener = listener;
}

public void setGetSelectedIssuePauseListener (IssuePauseSelected listener)
{
	onIssuePauseSelectedListener = listener;
}

public void setGetSelectedIssueViewListener (IssueViewSelected listener)
{
	onIssueViewSelectedListener = listener;
}

public void setGetSelectedIssueSubscribeListener (IssueSubscribeSelected listener)
{
	onIssueSubscribeSelectedListener = listener;
}

public int  getmActiveFeature()
{
	return mActiveFeature;
}

public void InitBanner (LinearLayout featureLayout)
{
	 try
	 {
	 	 // Looks up the banner inside the given row, replacing any banner passed to the
	 	 // constructor.
	 	 bannertop = (BannerView) featureLayout.findViewById(R.id.bannertop);
	 }
	 catch (java.lang.NoSuchFieldError e)
	 {
		 // NoSuchFieldError is raised at run time when the referenced resource field is absent;
		 // the trace is printed, the assignment never happens and bannertop keeps its earlier
		 // value.
		 e.printStackTrace();
	 }
   
 	 if (bannertop!=null)
 	 {
 		// Stays hidden until setBanner makes it visible.
 		bannertop.setVisibility(View.GONE);
 	 }
 	 
 	// A null here means the row layout had no banner view; only a debug message is written.
 	if (bannertop == null)
 		                   Helper.oppLog(Log.DEBUG, "Build12SanityCheck", "Please chack the banner has been added to the xml for the landscape view");

}

@Override
public void setBanner ()
{

	// Needs InitBanner to have found a banner, since bannertop is used without a null check; it is
	// then registered as the active banner on the shared store controller.
	bannertop.setVisibility(View.VISIBLE);
	BaseStoreViewController.self.setActivebanner(bannertop);
}

}
