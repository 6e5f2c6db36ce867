/*
 * Backs the bookmark list. Each row shows a thumbnail of the bookmarked segment in a WebView, the
 * document name, the page number and the description, plus a view or select button depending on
 * mode. Every data or selection change goes through notifyDataSetChanged, which also resizes the
 * controller's bookmarklist to fit up to MAX_VISIBLE_ROWS rows. mode and ITEM_HEIGHT are static,
 * so all instances share them. In edit mode the select buttons toggle BookmarkItem.selected and
 * report the selected count to the controller through showDeleteAndCancel.
 */
package com.sellanix.bookmark;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.ArrayList;
import java.util.Iterator;

public class PageAdapter extends BaseAdapter{
	/**
	 * Shared by every PageAdapter; getView reads it to choose which button a row shows.
	 */
	public static int mode = 0;
	public static int deletecount = 0;
	
	public static final int MODE_NORMAL = 0;
	public static final int MODE_EDIT = 1;
	/**
	 * Equal to MODE_EDIT, so rows in section mode are drawn exactly like rows in edit mode.
	 */
	public static final int MODE_SECTIONS = 1;
	
	
	
	public static int MAX_VISIBLE_ROWS = 6;
	/**
	 * Starts at 80 density-scaled pixels per row; getView replaces it with the measured height of
	 * a recycled row.
	 */
	public static int ITEM_HEIGHT = (int)(80.0*GraphicsHelper.GetDensity());
	protected final ArrayList<BookmarkItem> content;
	protected final BaseBookmarkViewController controller;

	public PageAdapter( ArrayList<BookmarkItem> content, BaseBookmarkViewController _controller) {
		this.content = content;
		this.controller = _controller;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Resizing after each data change keeps the list height in step with the item count.
		recalculateHeight();
	}
	/**
	 * Example: with ITEM_HEIGHT 80 and 8 items, the height is capped at 6*80 = 480 pixels; 3 items
	 * give 240 and no items give 0. The ListView must already have layout params.
	 */
	private void recalculateHeight() {
//		Adjust the height of the list based upon how many rows there are
		ListView list = controller.bookmarklist;
		
		if (content.size() == 0)
		{
			list.getLayoutParams().height = 0;
		}
		else if (content.size() > MAX_VISIBLE_ROWS)
		{
			list.getLayoutParams().height = MAX_VISIBLE_ROWS*ITEM_HEIGHT;
		}
		else
		{
			list.getLayoutParams().height = content.size()*ITEM_HEIGHT;
		}
		
	}
	public void deselectAll()
	{
		Iterator<BookmarkItem> itr = content.iterator();
		while(itr.hasNext())
		{
			itr.next().selected = false;
		}
		this.notifyDataSetChanged();
	}
	
	public void selectAll()
	{
		Iterator<BookmarkItem> itr = content.iterator();
		while(itr.hasNext())
		{
			itr.next().selected = true;
		}
		this.notifyDataSetChanged();
		// Unlike deselectAll, this reports the new selection to the controller; here the selected
		// count equals the item count.
		controller.showDeleteAndCancel(this.getDeleteCount(), this.content.size());
	}
	
	public void setNormalMode()
	{
		mode = MODE_NORMAL;
		this.notifyDataSetChanged();
	}
	/**
	 * Does not notify, so visible rows keep their buttons until the next refresh.
	 */
	public void setSectionMode()
	{
		mode = MODE_SECTIONS;
	}
	
	public void setEditMode()
	{
		mode = MODE_EDIT;
		// Edit mode always starts from an empty selection, and deselectAll also redraws the rows.
		this.deselectAll();
		
	}
	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Object getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are removed.
		return position;
	}

	/**
	 * Toggles the flag and redraws; position must be within content.
	 */
	public void setSelected(int position)
	{
		if (this.content.get(position).selected)
		{
			this.content.get(position).selected = false;
		}
		else
		{
			this.content.get(position).selected = true;
		}	
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = controller.parentactivity
				.getLayoutInflater();
		// A new row is inflated on every call; convertView is not reused, only measured at the
		// end.
		View listEntry = inflater.inflate(R.layout.bookmark_layout_list_view,
				null);

		WebView image = (WebView) listEntry
				.findViewById(R.id.image);
		// 0 is fully transparent, so the row background shows behind the thumbnail.
		image.setBackgroundColor(0);
		
		final BookmarkItem bmi = content.get(position);
		final GPDocument doc = bmi.doc;
		String fileurl_l;
		final GPEdition issue = doc.issue;
		String issueFolder = "";
		
		if (issue != null)
			issueFolder = issue.getIssueFolder();

		// Fall back from thumbnails to android segment images to the full segment files
		fileurl_l = doc.getSegmentThumbnailPath(bmi.documentSegment,
				BasePageViewController.getIsLandscape(), true);
		
		// Each kind of path is tried with true and then false as the last argument, moving on only
		// when the file is missing or has zero bytes. If all six candidates fail, the last segment
		// file path is still used.
		if (!FileUtilities.fileExistsAndIsNotZeroBytes(issueFolder,fileurl_l,true)){
			fileurl_l = doc.getSegmentThumbnailPath(bmi.documentSegment,BasePageViewController.getIsLandscape(), false);
		}
		
		if (!FileUtilities.fileExistsAndIsNotZeroBytes(issueFolder,fileurl_l,true)) {
			fileurl_l = doc.getSegmentAndroidPath(bmi.documentSegment,BasePageViewController.getIsLandscape(), true);
			if (!FileUtilities.fileExistsAndIsNotZeroBytes(issueFolder,fileurl_l,true)){
				fileurl_l = doc.getSegmentAndroidPath(bmi.documentSegment,BasePageViewController.getIsLandscape(), false);
			}
		}
		if (!FileUtilities.fileExistsAndIsNotZeroBytes(issueFolder,fileurl_l,true)) {
			fileurl_l = doc.getSegmentFilePath(bmi.documentSegment, BasePageViewController.getIsLandscape(),true);
			if (!FileUtilities.fileExistsAndIsNotZeroBytes(issueFolder, fileurl_l,true)) {
				fileurl_l = doc.getSegmentFilePath(bmi.documentSegment, BasePageViewController.getIsLandscape(), false);
			}
		}

		double iwidth, iheight;
		iwidth = iheight = 0;
		int imageheight = (int)(80.0*GraphicsHelper.GetDensity());
		// A null result leaves both sizes at 0, which gives a 0x0 image view.
		SimpleImageInfo info = GPDocument.getImageSize(issueFolder + "/",fileurl_l);


		if (info != null) {
			double aspect = info.getHeight() / info.getWidth();

			// Scale the longer side of the image to the row height
			if (info.getHeight() > info.getWidth()) {
				// Example at density 1: a 600x800 image gives iheight 80, a scale of 80/800 = 0.1
				// and iwidth 60. A wider image fixes the width at 80 instead.
				iheight = imageheight;
				aspect = (double) imageheight / info.getHeight();
				iwidth = info.getWidth() * aspect;
			} else {
				iwidth = imageheight;
				aspect = (double) imageheight / info.getWidth();
				iheight = info.getHeight() * aspect;
			}
		}

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				(int) iwidth, (int) iheight);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);

		image.setLayoutParams(p);
		String htmltext = String
				.valueOf(BaseGPApplication.html_single_page_scrubber);
		// The template's _LEFTIMAGE_ placeholder receives the relative image path, and the base
		// URL below resolves it against the issue folder.
		htmltext = htmltext.replace("_LEFTIMAGE_", fileurl_l);

//		 HTML Code to load image from local file
		image.loadDataWithBaseURL("file:///" + issueFolder + "/", htmltext,
				"text/html", "UTF-8", null);

		// title text and description
		TextView titletext = (TextView) listEntry
				.findViewById(R.id.titletext);
		titletext.setText(bmi.documentName);
		
		TextView pagenumber = (TextView) listEntry
				.findViewById(R.id.pagenumber);
		
		pagenumber.setText("Page " + bmi.documentPage);

		TextView desc = (TextView) listEntry
				.findViewById(R.id.descriptiontext);
		desc.setText(bmi.documentDescription);

		Button viewbutton = (Button) listEntry.findViewById(R.id.viewButton);
		Button selectbutton = (Button) listEntry.findViewById(R.id.selectButton);
		// Any mode other than MODE_NORMAL, including section mode, shows the select button drawn
		// to match the row's selection state.
		if (mode == MODE_NORMAL)
		{	
			viewbutton.setVisibility(View.VISIBLE);
			selectbutton.setVisibility(View.INVISIBLE);
		}
		else
		{
			viewbutton.setVisibility(View.INVISIBLE);
			selectbutton.setVisibility(View.VISIBLE);
			
			if (content.get(position).selected)
			{
				selectbutton.setBackgroundResource(R.drawable.selectedbutton);
			}
			else
			{
				selectbutton.setBackgroundResource(R.drawable.deselectedbutton);
			}
			
		}
		selectbutton.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setSelected redraws the rows; the controller then receives the new selected
				// count and the total.
				setSelected(position);
				controller.showDeleteAndCancel(getDeleteCount(), content.size());
			}
		});
		
		viewbutton.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is read again by position when the click happens.
				controller.parentactivity.jumpToPage(content.get(position).documentPage,content.get(position).documentSegment);
				BaseBookmarkViewController.hidemenu();
			}
		});
		
		// The height of a row handed back for recycling becomes the row height used by
		// recalculateHeight; until a row is recycled, the 80-pixel default stays in place.
		if (convertView != null)
			ITEM_HEIGHT =  convertView.getHeight();
		
		return listEntry;
	}
	
	/**
	 * Counts the items with selected set; this is the count passed to showDeleteAndCancel.
	 */
	public  int getDeleteCount()
	{
		Iterator<BookmarkItem> ir = content.iterator();
		int counter=0;
		while(ir.hasNext()) {
			if (ir.next().selected)
				counter++;
			}
		return counter;
	}
	
}
