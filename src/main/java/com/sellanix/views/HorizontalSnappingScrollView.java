/*
 * Shows a list of issues as a horizontal row of pages without any snapping. In landscape each page
 * holds one issue, and in portrait each page holds up to six. setFeatureItems stores the list,
 * replaces the child views and picks the builder by orientation. Buttons in every filled slot get
 * view IDs that encode the action and the issue index, and onClick decodes them to call the
 * matching listener. The first page's banner stays hidden until setBanner is called.
 */
package com.sellanix.views;

import Helpers.Helper;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.banner.BannerView;
import com.sellanix.viewcontrollers.BaseStoreViewController;

import java.util.ArrayList;

public class HorizontalSnappingScrollView extends HorizontalScrollView implements SnappingScrollView,
		View.OnClickListener
{
	public static String TAG = "com.sellanix.views.HorizontalSnappingScrollView";
	/**
	 * Static, so every instance shares it. After a portrait build it holds six slots per page,
	 * including slots left empty.
	 */
	public static ArrayList<GalleryImage> GalleryImages = new ArrayList<GalleryImage>();
	public BannerView bannertop = null;
	
	public ArrayList<SimpleIssue> mIssues = null;
	private SimpleIssue selectedIssue = null;
	protected IssueSelected onIssueSelectedListener = null;
	protected IssueDownloadSelected onIssueDownloadSelectedListener = null;
	protected IssueViewSelected onIssueViewSelectedListener = null;
	protected IssueDeleteSelected onIssueDeleteSelectedListener = null;
	protected IssueBuySelected onIssueBuySelectedListener = null;
	protected IssuePauseSelected onIssuePauseSelectedListener = null;
	protected IssueSubscribeSelected onIssueSubscribeSelectedListener = null;
	
	/**
	 * Nothing in this class changes it, so getmActiveFeature reports 0 unless a subclass updates
	 * it.
	 */
	protected int mActiveFeature = 0;
	protected ScrollViewListener scrollViewListener = null;
	
	protected Boolean currentlyScrolling = false;
	
	public HorizontalSnappingScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setVerticalFadingEdgeEnabled(false);
	}
	
	public HorizontalSnappingScrollView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		setVerticalFadingEdgeEnabled(false);
	}
	
	@Override
	public void setScrollViewListener(ScrollViewListener scrollViewListener)
	{
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		// The base class updates its own state first, then the optional listener is told about the
		// change.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null)
		{
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
	
	@Override
	public void BuildLandscape(LinearLayout internalWrapper)
	{
		GalleryImages.clear();
		// One issue per inflated page. The index i is both the slot's issue and the value encoded
		// into its button IDs.
		for (int i=0;i<mIssues.size();i++)
		{
			LinearLayout featureLayout = (LinearLayout) View.inflate(getContext(), R.layout.landscapeview, null);
       
			GalleryImage g1 = (GalleryImage)featureLayout.findViewById(R.id.image1);
			
			GalleryImages.add(g1);
      
			setPlaceHolderTags(g1, i);
			
			if (i==0)
			{
			  InitBanner(featureLayout);  
			}
        
			internalWrapper.addView(featureLayout);
		}

	}
	  
	@Override
	public void BuildPortrait(LinearLayout internalWrapper)
	{
		GalleryImages.clear();
		
		// Steps by six, so page k covers issues 6k to 6k+5. With 8 issues the loop runs for i = 0
		// and i = 6. On the second page, slots 3 to 6 get indexes 8 to 11, which
		// setPlaceHolderTags leaves unbound.
		for (int i=0;i < mIssues.size();i = i+6)
		{
			LinearLayout featureLayout = (LinearLayout) View.inflate(getContext(), R.layout.landscapeview, null);
	       
			// The portrait build expects six image slots in the landscapeview layout. A missing ID
			// yields null, which setPlaceHolderTags skips but which is still added to
			// GalleryImages.
			GalleryImage g1 = (GalleryImage)featureLayout.findViewById(R.id.image1);
			GalleryImage g2 = (GalleryImage)featureLayout.findViewById(R.id.image2);
			GalleryImage g3 = (GalleryImage)featureLayout.findViewById(R.id.image3);
			GalleryImage g4 = (GalleryImage)featureLayout.findViewById(R.id.image4);
			GalleryImage g5 = (GalleryImage)featureLayout.findViewById(R.id.image5);
			GalleryImage g6 = (GalleryImage)featureLayout.findViewById(R.id.image6);
			
			GalleryImages.add(g1);
			GalleryImages.add(g2);
			GalleryImages.add(g3);
			GalleryImages.add(g4);
			GalleryImages.add(g5);
			GalleryImages.add(g6);
			
			setPlaceHolderTags(g1, i);
			setPlaceHolderTags(g2, i+1);
			setPlaceHolderTags(g3, i+2);
			setPlaceHolderTags(g4, i+3);
			setPlaceHolderTags(g5, i+4);
			setPlaceHolderTags(g6, i+5);
			
			// Only the first page's banner is looked up, so bannertop always refers to page 0.
			if (i==0)
			{
			  InitBanner(featureLayout);
			}
        
			internalWrapper.addView(featureLayout);
		}
	}   
	  
	@Override
	public void setPlaceHolderTags(GalleryImage g, int i)
	{
		// The guard skips null slots and indexes past the end of the list. This is how a partial
		// last page in portrait is left empty.
		if (g!=null && mIssues.size()>i)
		{
		  g.setGallery(mIssues.get(i));
			
		  // Bands of 1000 per action. Issue 7's buy button gets 5007, and onClick subtracts 5000
		  // to get 7 back.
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
	 
	@Override
	public void onClick(View view)
	{
		// IDs outside the seven bands fall through with no action.
		int id = view.getId();
		
		if (id >= 1000 && id <2000) // Selected Issue
		{
			setSelectedIssue(id-1000);
		}
		else if (id >= 2000 && id <3000) // Issue View
		{
			setSelectedIssueView(id-2000);
		}
		else if (id >= 3000 && id <4000) // Issue Delete
		{
			setSelectedIssueDelete(id-3000);
		}
		else if (id >= 4000 && id <5000) // Issue Download
		{
			setSelectedIssueDownload(id-4000);
		}
		else if (id >= 5000 && id <6000) // Issue Buy
		{
			setSelectedIssueBuy(id-5000);
		}
		else if (id >= 6000 && id <7000) // Issue Pause
		{
			setSelectedIssuePause(id-6000);
		}
		else if (id >= 7000 && id <8000) // Issue Subscribe
		{
			setSelectedIssueSubscribe(id-7000);
		}
	}
  
	@Override
	public void setFeatureItems(ArrayList<SimpleIssue> items)
	{
		// Orientation is read once, before the rebuild, and decides between one and six issues per
		// page.
		int orientation = BaseGPApplication.getRealOrientation();
		
		mIssues = items;
	  
		LinearLayout internalWrapper = new LinearLayout(getContext());
		internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		// Clearing first makes each call replace the pages rather than append to them.
		removeAllViews();
		addView(internalWrapper);
	    
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			BuildLandscape(internalWrapper);
		}
		else
		{
			BuildPortrait(internalWrapper);
		}
  }

	@Override
	public void setSelectedIssue(int selectionPos)
	{
		// Each of these seven setters stores the issue at the given index and hands it to its
		// listener. The listener must be set before its button is clicked, or the call fails on
		// null.
		selectedIssue = mIssues.get(selectionPos);
		onIssueSelectedListener.IssueSelected(selectedIssue);
	}
	 

	@Override
	public void setSelectedIssueDownload(int selectionPos)
	{
	  selectedIssue = mIssues.get(selectionPos);
		onIssueDownloadSelectedListener.IssueDownloadSelected(selectedIssue);
	}
	
	@Override
	public void setSelectedIssueView(int selectionPos)
	{
	  selectedIssue = mIssues.get(selectionPos);
		onIssueViewSelectedListener.IssueViewSelected(selectedIssue);
	}
	
	@Override
	public void setSelectedIssueDelete(int selectionPos)
	{
		selectedIssue = mIssues.get(selectionPos);
		onIssueDeleteSelectedListener.IssueDeleteSelected(selectedIssue);
	}
	
	@Override
	public void setSelectedIssueBuy(int selectionPos)
	{
		selectedIssue = mIssues.get(selectionPos);
		onIssueBuySelectedListener.IssueBuySelected(selectedIssue);
	}
	
	@Override
	public void setSelectedIssuePause(int selectionPos)
	{
		selectedIssue = mIssues.get(selectionPos);
		onIssuePauseSelectedListener.IssuePauseSelected(selectedIssue);
	}
	
	@Override
	public void setSelectedIssueSubscribe(int selectionPos)
	{
		selectedIssue = mIssues.get(selectionPos);
		onIssueSubscribeSelectedListener.IssueSubscribeSelected(selectedIssue);
	}


	@Override
	public void setGetSelectedIssueListener( IssueSelected listener)
	{
		// Each action has a single listener slot, and a later call replaces the earlier listener.
		onIssueSelectedListener = listener;
	}
	
	@Override
	public void setGetSelectedIssueDownloadListener(IssueDownloadSelected listener)
	{
		onIssueDownloadSelectedListener = listener;
	}
	
	@Override
	public void setGetSelectedIssueBuyListener(IssueBuySelected listener)
	{
		onIssueBuySelectedListener = listener;
	}
	
	@Override
	public void setGetSelectedIssueDeleteListener(IssueDeleteSelected listener)
	{
		onIssueDeleteSelectedListener = listener;
	}
	
	@Override
	public void setGetSelectedIssuePauseListener(IssuePauseSelected listener)
	{
		onIssuePauseSelectedListener = listener;
	}
	
	@Override
	public void setGetSelectedIssueViewListener(IssueViewSelected listener)
	{
		onIssueViewSelectedListener = listener;
	}
	
  @Override
  public void setGetSelectedIssueSubscribeListener(IssueSubscribeSelected listener)
  {
    onIssueSubscribeSelectedListener = listener;
  }
  
    
	@Override
	public int getmActiveFeature()
	{
		return mActiveFeature;
	}

  @Override
  public void InitBanner(LinearLayout featureLayout)
  {
    // NoSuchFieldError is caught in case R.id.bannertop is absent from the generated R class at
    // run time. A banner that is found starts hidden, and a missing one is logged instead of
    // failing.
    try
    {
      bannertop = (BannerView) featureLayout.findViewById(R.id.bannertop);                        
    }
    catch (NoSuchFieldError e)
    {
      e.printStackTrace();
    }
    
    if (bannertop != null)
    {
      bannertop.setVisibility(android.view.View.GONE);
    }
        
    if (bannertop == null)
    {         
      Helper.oppLog(Log.ERROR, "Build12SanityCheck", "Please chack the banner has been added to the xml for the landscape view");
    }      
  }

  @Override
  public void setBanner()
  {
    // Needs InitBanner to have found a banner. It shows the banner and registers it as the active
    // banner with the store controller's shared instance.
    bannertop.setVisibility(android.view.View.VISIBLE);               
    BaseStoreViewController.self.setActivebanner(bannertop);
  }

}
