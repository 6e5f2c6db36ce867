/*
 * Shows ScrapSimpleIssue items as a vertical scroll of rows inflated from one layout, with four
 * placeholders per row in landscape and six in portrait, and turns taps on each placeholder's view
 * or delete control into listener callbacks. setFeatureItems rebuilds the whole content for the
 * current orientation. setPlaceHolderTags binds each issue and encodes its index in its controls'
 * view ids, which onClick decodes to pick the issue. Scroll changes are forwarded to an optional
 * ScrapScrollViewListener.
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
import com.sellanix.ScrapSimpleIssue;

import java.util.ArrayList;

public class ScrapBookVerticalSnappingScrollView extends ScrollView implements
		View.OnClickListener {
	public static String TAG = "com.sellanix.views.VerticalSnappingScrollView";

	/**
	 * Static, so every instance shares one list; each build clears it and then adds every
	 * placeholder, including those left without an issue in a short last row.
	 */
	public static ArrayList<ScrapGalleryImage> galleryImages = new ArrayList<ScrapGalleryImage>();
	/**
	 * Stays 0 in this class and is only read through getmActiveFeature.
	 */
	private int mActiveFeature = 0;
	public ArrayList<ScrapSimpleIssue> mIssues = null;
	private ScrapSimpleIssue selectedIssue = null;
	/**
	 * Both click listeners must be set before a matching tap, because the selection methods call
	 * them without a null check.
	 */
	private ScrapIssueViewSelected onIssueViewSelectedListener = null;
	private ScrapIssueDeleteSelected onIssueDeleteSelectedListener = null;
	private ScrapScrollViewListener scrollViewListener = null;

	public Boolean currentlyScrolling = false;

	public ScrapBookVerticalSnappingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalFadingEdgeEnabled(false);
	}

	public ScrapBookVerticalSnappingScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setVerticalFadingEdgeEnabled(false);

	}
	
	public void setScrollViewListener(ScrapScrollViewListener scrollViewListener) {
	    this.scrollViewListener = scrollViewListener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	    super.onScrollChanged(l, t, oldl, oldt);
	    if (scrollViewListener != null) {
	        scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
	    }
	}

	protected void BuildLandscape(LinearLayout internalWrapper) {
		ScrapGalleryImage v1, v2, v3, v4;
		galleryImages.clear();
		// Example: 10 issues give rows starting at 0, 4 and 8; in the last row, placeholders 10
		// and 11 get no issue and no click ids.
		for (int i = 0; i < mIssues.size(); i = i + 4) {
			LinearLayout featureLayout = (LinearLayout) View.inflate(
					getContext(), R.layout.scraplandscapeview, null);
			v1 = ((ScrapGalleryImage) featureLayout.findViewById(R.id.image1));
			v2 = ((ScrapGalleryImage) featureLayout.findViewById(R.id.image2));
			v3 = ((ScrapGalleryImage) featureLayout.findViewById(R.id.image3));
			v4 = ((ScrapGalleryImage) featureLayout.findViewById(R.id.image4));
			galleryImages.add(v1);
			galleryImages.add(v2);
			galleryImages.add(v3);
			galleryImages.add(v4);
			setPlaceHolderTags(v1, i);
			setPlaceHolderTags(v2, i + 1);
			setPlaceHolderTags(v3, i + 2);
			setPlaceHolderTags(v4, i + 3);
			internalWrapper.addView(featureLayout);
		}

	}

	protected void BuildPortrait(LinearLayout internalWrapper) {
		ScrapGalleryImage v1, v2, v3, v4, v5, v6;

		galleryImages.clear();
		// Inflates the same layout as landscape but also looks up image5 and image6; 10 issues
		// give rows starting at 0 and 6.
		for (int i = 0; i < mIssues.size(); i = i + 6) {
			LinearLayout featureLayout = (LinearLayout) View.inflate(
					getContext(), R.layout.scraplandscapeview, null);
			v1 = ((ScrapGalleryImage) featureLayout.findViewById(R.id.image1));
			v2 = ((ScrapGalleryImage) featureLayout.findViewById(R.id.image2));
			v3 = ((ScrapGalleryImage) featureLayout.findViewById(R.id.image3));
			v4 = ((ScrapGalleryImage) featureLayout.findViewById(R.id.image4));
			v5 = ((ScrapGalleryImage) featureLayout.findViewById(R.id.image5));
			v6 = ((ScrapGalleryImage) featureLayout.findViewById(R.id.image6));

			galleryImages.add(v1);
			galleryImages.add(v2);
			galleryImages.add(v3);
			galleryImages.add(v4);
			galleryImages.add(v5);
			galleryImages.add(v6);

			setPlaceHolderTags(v1, i);
			setPlaceHolderTags(v2, i + 1);
			setPlaceHolderTags(v3, i + 2);
			setPlaceHolderTags(v4, i + 3);
			setPlaceHolderTags(v5, i + 4);
			setPlaceHolderTags(v6, i + 5);
			internalWrapper.addView(featureLayout);
		}
	}

	/**
	 * Binds the issue at index i to the placeholder and gives its view and
	 * delete buttons click ids (1000 + i and 3000 + i).
	 */
	protected void setPlaceHolderTags(ScrapGalleryImage g, int i) {

		// An index past the end of the list leaves the placeholder unbound and without listeners.
		if (mIssues.size() > i) {
			g.setGallery(mIssues.get(i));
			// onClick maps ids 1000 to 1999 to viewing and 3000 to 3999 to deleting, so only
			// indices below 1000 decode back to their own issue.
			g.viewclicker.setId(i + 1000);
			g.viewclicker.setOnClickListener(this);
			g.deleteButton.setId(i + 3000);
			g.deleteButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Helper.oppLog(Log.INFO, TAG, "Clicked");
		int tag = v.getId();
		// Example: id 1003 views issue 3 and id 3003 deletes it; any other id is ignored.
		if ((tag >= 1000) && (tag < 2000)) {
			setSelectedIssueView(tag - 1000);
		} else if ((tag >= 3000) && (tag < 4000)) {
			setSelectedIssueDelete(tag - 3000);
		}
	}

	public void setFeatureItems(ArrayList<ScrapSimpleIssue> items) {

		int orientation = BaseGPApplication.getRealOrientation();
		mIssues = items;
		LinearLayout internalWrapper = new LinearLayout(getContext());
		internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		internalWrapper.setOrientation(LinearLayout.VERTICAL);
		// Old rows are removed before the new wrapper is added, since a ScrollView holds only one
		// direct child.
		this.removeAllViews();
		this.addView(internalWrapper);

		// Any orientation other than landscape builds the six-per-row layout.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			BuildLandscape(internalWrapper);
		} else {
			BuildPortrait(internalWrapper);
		}
	}

	private void setSelectedIssueView(int selectionPos) {
		// The chosen issue is stored before the listener is notified; the delete path does the
		// same.
		selectedIssue = mIssues.get(selectionPos);
		onIssueViewSelectedListener.IssueViewSelected(selectedIssue);
	}

	private void setSelectedIssueDelete(int selectionPos) {
		selectedIssue = mIssues.get(selectionPos);
		onIssueDeleteSelectedListener.IssueDeleteSelected(selectedIssue);
	}

	public void setGetSelectedIssueDeleteListener(
			ScrapIssueDeleteSelected listener) {
		this.onIssueDeleteSelectedListener = listener;
	}
	public void setGetSelectedIssueViewListener(
			ScrapIssueViewSelected listener) {
		this.onIssueViewSelectedListener = listener;
	}	

	public int getmActiveFeature() {
		return mActiveFeature;
	}

}
