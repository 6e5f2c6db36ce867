/*
 * Backs the section list with one text row per SectionItem. Like PageAdapter, it resizes the
 * controller's bookmarklist after each notifyDataSetChanged to fit at most MAX_VISIBLE_ROWS rows.
 */
package com.sellanix.bookmark;

import Helpers.GraphicsHelper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellanix.R;

import java.util.ArrayList;

public class SectionAdapter extends BaseAdapter{

	
	/**
	 * Kept apart from PageAdapter.ITEM_HEIGHT; it starts at 80 density-scaled pixels and is
	 * replaced in getView by the height of a recycled row.
	 */
	public static int ITEM_HEIGHT = (int)(80.0*GraphicsHelper.GetDensity());
	public static int MAX_VISIBLE_ROWS = 6;
	protected final ArrayList<SectionItem> content;
	protected final BaseBookmarkViewController controller;

	public SectionAdapter( ArrayList<SectionItem> content, BaseBookmarkViewController _controller) {
		this.content = content;
		this.controller = _controller;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		recalculateHeight();
	}
	/**
	 * Example: 10 sections at 80 pixels give 6*80 = 480, 2 sections give 160 and no sections give
	 * 0.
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = controller.parentactivity
				.getLayoutInflater();
		// A fresh row is inflated on every call; convertView only supplies a measured height for
		// ITEM_HEIGHT.
		View listEntry = inflater.inflate(R.layout.section_list_layout,
				null);

		 //section title text
		 TextView titletext = (TextView) listEntry
		 .findViewById(R.id.sectiontext);
		 titletext.setText(content.get(position).sectionname);
		if (convertView != null)
			ITEM_HEIGHT =  convertView.getHeight();
		
		return listEntry;
	}
	
}
