/*
 * Common contract of the horizontal and vertical cover scrubbers, so callers can drive either one;
 * both meet setOverScrollMode and setScrollbarFadingEnabled with the methods they inherit from
 * View.
 */
package com.sellanix.scrubber;

import android.view.View;

import com.sellanix.SimpleIssue;
import com.sellanix.views.GalleryImage;

import java.util.ArrayList;

public interface IGalleryScrubber
{
	public void setContainerSize(View view, scrubberWebView webview, double width, double height);
	public View insertCover(final int num, final ScrubberEntry entry);
	public void jumpTo(int index);
	public void init(double scalefactor, GalleryImage parent);
	public void reinit();
	public void setScrubberItems(ArrayList<SimpleIssue> covers);
	public void draw();
	public void setOverScrollMode ( int mode );
	public void setScrollbarFadingEnabled (boolean fade);
	
}
