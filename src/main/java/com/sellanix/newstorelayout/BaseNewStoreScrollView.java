/*
 * Lays out the new-store front as rows inflated from one layout, each holding a gallery image
 * bound to a starting issue index, and routes the action buttons inside those images back to
 * listeners. setPlaceHolderTags gives each button an ID in a 1000-wide band for its action and
 * registers this view as the click handler. onClick decodes the band and calls the matching
 * setSelectedIssue method. That method reads the issue from
 * BaseNewStoreGalleryImage.selected_content and hands it to the listener the superclass holds.
 */
package com.sellanix.newstorelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sellanix.R;
import com.sellanix.views.GalleryImage;
import com.sellanix.views.VerticalSnappingScrollView;

public class BaseNewStoreScrollView extends VerticalSnappingScrollView
{
	/**
	 * Each constructor call overwrites this, so with several instances it refers only to the last
	 * one built.
	 */
	public static BaseNewStoreScrollView self = null;
	
	public BaseNewStoreScrollView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		self = this;
	}
	
	@Override
	public void BuildLandscape(LinearLayout internalWrapper)
	{
		GalleryImages.clear ();
		// One row per group of four issues: with 10 issues i takes 0, 4 and 8, giving three rows
		// whose images get start indexes 0, 4 and 8.
		for (int i=0 ; i < mIssues.size() ; i+=4)
		{
			LinearLayout featureLayout = (LinearLayout)View.inflate(getContext(), R.layout.front_landscapeview, null);
			GalleryImage g1 = ((GalleryImage) featureLayout.findViewById(R.id.image1));
			GalleryImages.add (g1);
			setPlaceHolderTags (g1, i);
			
			internalWrapper.addView(featureLayout);
		}
	}

	public void onClick(View view)
	{
		super.onClick(view);
		
		int id = view.getId();
        // Each button ID is the image's start index plus a base from 8000 to 13000, so ID 10004 is
        // the download button of the image starting at issue 4. A start index of 1000 or more
        // would fall into the next action's band.
        if(id >= 8000 && id < 9000)
        	setSelectedIssueView(id - 8000);
        else if(id >= 9000 && id < 10000)
        	setSelectedIssueDelete(id - 9000);
        else if(id >= 10000 && id < 11000)
        	setSelectedIssueDownload(id - 10000);
        else if(id >= 11000 && id < 12000)
        	setSelectedIssueBuy(id - 11000);
        else if(id >= 12000 && id < 13000)
        	setSelectedIssuePause(id - 12000);
        else if(id >= 13000 && id < 14000)
        	setSelectedIssueSubscribe(id - 13000);
	}
	
	private void setNewStoreIssue ()
	{
		// The issue reported to every listener comes from this static field, not from the index
		// passed to the setSelectedIssue methods.
		selectedIssue = BaseNewStoreGalleryImage.selected_content;
	}
	
	public void setSelectedIssueSubscribe(int i)
	{
		setNewStoreIssue ();
		onIssueSubscribeSelectedListener.IssueSubscribeSelected(selectedIssue);
	}

	public void setSelectedIssue(int i)
	{
		setNewStoreIssue ();
		onIssueSelectedListener.IssueSelected(selectedIssue);
	}
	
	public void setSelectedIssueDownload(int i)
	{
		setNewStoreIssue ();
		onIssueDownloadSelectedListener.IssueDownloadSelected(selectedIssue);
	}
	
	public void setSelectedIssueView(int i)
	{
		setNewStoreIssue ();
		onIssueViewSelectedListener.IssueViewSelected(selectedIssue);
	}
	
	public void setSelectedIssueDelete(int i)
	{
		setNewStoreIssue ();
		onIssueDeleteSelectedListener.IssueDeleteSelected(selectedIssue);
	}
	
	public void setSelectedIssueBuy(int i)
	{
		setNewStoreIssue ();
		onIssueBuySelectedListener.IssueBuySelected(selectedIssue);
	}
	
	public void setSelectedIssuePause(int i)
	{
		setNewStoreIssue ();
		onIssuePauseSelectedListener.IssuePauseSelected(selectedIssue);
	}

	public void setPlaceHolderTags(GalleryImage g, int i)
	{
		// The superclass call runs first; the casts below need g to be a BaseNewStoreGalleryImage,
		// or they throw ClassCastException.
		super.setPlaceHolderTags(g, i);
		// set onclick from Base New store
		((BaseNewStoreGalleryImage)g).viewButtonL.setId(i+8000);
		((BaseNewStoreGalleryImage)g).viewButtonL.setOnClickListener(this);
		((BaseNewStoreGalleryImage)g).deleteButtonL.setId(i+9000);
		((BaseNewStoreGalleryImage)g).deleteButtonL.setOnClickListener(this);
		((BaseNewStoreGalleryImage)g).downloadButtonL.setId(i+10000);
		((BaseNewStoreGalleryImage)g).downloadButtonL.setOnClickListener(this);
		((BaseNewStoreGalleryImage)g).buyButtonL.setId(i+11000);
		((BaseNewStoreGalleryImage)g).buyButtonL.setOnClickListener(this);
		((BaseNewStoreGalleryImage)g).pauseButtonL.setId(i+12000);
		((BaseNewStoreGalleryImage)g).pauseButtonL.setOnClickListener(this);
		((BaseNewStoreGalleryImage)g).subscribeButtonL.setId(i+13000);
		((BaseNewStoreGalleryImage)g).subscribeButtonL.setOnClickListener(this);
	}
	
	public void BuildPortrait(LinearLayout internalWrapper)
	{
		GalleryImages.clear ();
		// Same as BuildLandscape but one row per six issues, so 10 issues give rows starting at 0
		// and 6.
		for (int i=0 ; i < mIssues.size() ; i+=6)
		{
			LinearLayout featureLayout = (LinearLayout)View.inflate(getContext(), R.layout.front_landscapeview, null);
			GalleryImage g1 = ((GalleryImage) featureLayout.findViewById(R.id.image1));
			GalleryImages.add (g1);
			setPlaceHolderTags (g1, i);
			
			internalWrapper.addView(featureLayout);
		}
	}

	
}
