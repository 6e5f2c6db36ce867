/*
 * Ties one issue to the views insertCover creates for it; index is the issue's position in the
 * cover list, and the view fields stay null until insertCover fills them.
 */
package com.sellanix.scrubber;

import android.widget.ImageView;
import android.widget.TextView;

import com.sellanix.SimpleIssue;

public class ScrubberEntry 
{	
	public int index = 0;
	public scrubberWebView webview = null;
	public ImageView updatebadge = null;
	public TextView titleview = null;
	public TextView loadingview = null;
	public String blank =""; 
	public Boolean showing=false;
	public boolean islandscape = false;
	public SimpleIssue content;
	
	public ScrubberEntry(int ind, SimpleIssue content)
	{
		index = ind;
		this.content = content;
	}

	/**
	 * Reports only the index, not the issue or its views.
	 */
	public String toString() 
	{
		String out = "ScrubberEntry : ";
		out += " Index = " + index;
		
		return out;
	}
}
