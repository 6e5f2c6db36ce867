/*
 * Holds the file, base folder, HTML, title and views for one entry, plus a width and height shared
 * by all entries.
 */
package com.sellanix.actionviews;

import android.widget.TextView;

public class ScrubberEntry
{
	public int index = 0;
	/**
	 * These are static, so each constructor call overwrites the size for every entry, and toString
	 * reports that shared size.
	 */
	public static int width = 0;
	public static int height = 0;
	public scrubberWebView webview = null;
	public TextView titleview = null;
	public TextView loadingview = null;
	public String html = "";
	public String filename;
	public String title = "";
	public String blank = "";
	public String root = "";
	
	/**
	 * A boxed Boolean that starts false.
	 */
	public Boolean showing = false;
	
	public ScrubberEntry(String filename, String root, String html, int index, String title, int width, int height)
	{
		this.filename = filename;
		this.root = root;
		this.html = html;
		this.index = index;
		ScrubberEntry.width = width;
		ScrubberEntry.height = height;
		this.title = title;
	}
	
	@Override
	public String toString()
	{
		String out = "ScrubberEntry : ";
		out += " Index = " + index;
		out += " html  = " + html;
		out += " width  = " + width;
		out += " height  = " + height;
		return out;
	}
}
