/*
 * Shows a horizontal strip of issue covers and tells a parent which cover was tapped. Each entry
 * is inflated from one layout with a title, a cover web view and an update badge. init must run
 * first because it creates the inner row that reinit and draw fill. setScrubberItems then stores
 * the list in the shared BaseNewStoreFrontView.coverList, and draw builds one entry per issue that
 * has ed data. A single tap on a cover calls jumpTo with that cover's list index, which passes the
 * issue to the parent's changeSelectedIssueContent.
 */
package com.sellanix.scrubber;

import Helpers.GraphicsHelper;
import Helpers.Helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.newstorelayout.BaseNewStoreFrontView;
import com.sellanix.newstorelayout.Constants;
import com.sellanix.views.GalleryImage;

import java.util.ArrayList;

public class GalleryScrubber extends HorizontalScrollView implements IGalleryScrubber
{
	private Context context = null;
	private static final String TAG = "GalleryScrubber";
	/**
	 * Static, so every GalleryScrubber shares it, and any instance's reinit resets it to 0.
	 */
	public static int ScrubberCurrentPos = 0;
	/**
	 * In density-independent units; draw multiplies it by the screen density when titles are
	 * hidden.
	 */
	public static final double SCRUBBER_IMAGE_TOP_MARGIN = 16;
	
	private LinearLayout myGallery;
	public int touchedPosition = 0;
	public ArrayList<ScrubberEntry> scrubberentries = new ArrayList<ScrubberEntry>();
	public IScrubberInterface parent = null; 
	double screen_scale_factor = 0;
	
	public GalleryScrubber(Context context) 
	{
		super(context);
		this.context = context;
	}
	
	public GalleryScrubber(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public GalleryScrubber(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	double view_width = 0;
	private double view_height;
	
	public void setContainerSize(View view, scrubberWebView webview, double width, double height)
	{
		// The container is 1.2 times the cover width and fills the strip's height. With a width of
		// 153 it gets (int)183.6 = 183 pixels, while the web view inside gets 153 by 200.
		LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams((int) (((int)width)*1.2), LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(vp);
		// Stored for insertCover, which sizes the update badge from view_width after this call.
		view_width = width;
		view_height = height;
		webview.getLayoutParams().height = (int) view_height;
		webview.getLayoutParams().width = (int) view_width;
	}

	public View insertCover(final int num, final ScrubberEntry entry)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View view = inflater.inflate(R.layout.scrubber_entry, null);
	    view.setBackgroundColor(BaseGPApplication.FRONT_SCRUBBER_BACKGROUND);
	    
	    entry.titleview = (TextView)view.findViewById(R.id.gallery_title);	    
	    entry.titleview.setLines(1);
	    entry.titleview.setTextColor(BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_COLOUR);
		
		if(BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_FONT.length() > 0) 
		{
			Typeface tf = Typeface.createFromAsset(BaseGPApplication.context.getAssets(), BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_FONT);
			if(tf != null)
			{
				entry.titleview.setTypeface(tf);
			}
		}

	    entry.titleview.setText(entry.content.ed.name);
	    
	    // set the visibility
	    if (!BaseGPApplication.FRONT_SCRUBBER_SHOW_TITLE)
	    {
	    	// Hidden titles use GONE so they take no space; shown titles start INVISIBLE, keeping
	    	// their space until onPageFinished makes them visible.
	    	entry.titleview.setVisibility(View.GONE);
	    }
	    else
	    {	    
	    	entry.titleview.setVisibility(View.INVISIBLE);
	    }
	    entry.loadingview = (TextView)view.findViewById(R.id.loading);
	    entry.loadingview.setVisibility(View.INVISIBLE);
	    
	    entry.webview = (scrubberWebView)view.findViewById(R.id.gallery_image);   
		entry.webview.setFocusable(false);
		entry.webview.setBackgroundColor(Color.TRANSPARENT);
		entry.webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		entry.webview.setScrollbarFadingEnabled(true);
		entry.webview.setVerticalScrollBarEnabled(false);
		entry.webview.setHorizontalScrollBarEnabled(false);		
		entry.webview.index = num;
		// Kept invisible until its page finishes loading, so a partly loaded cover is not shown.
		entry.webview.setVisibility(View.INVISIBLE);
		entry.webview.container = view;
		entry.webview.scrubber = this;
		
		// Must run before the badge sizing below, which reads the view_width this call sets.
		setContainerSize(view, entry.webview, Constants.SCRUBBER_IMAGE_WIDTH_PORT, Constants.SCRUBBER_IMAGE_HEIGHT_PORT);
		
		entry.webview.loadFrontCover(entry.content, screen_scale_factor, false);
		
		
		entry.updatebadge = (ImageView)view.findViewById(R.id.updatebadge);
		entry.updatebadge.setImageDrawable(BaseGPApplication.context.getResources().getDrawable(R.drawable.new_store_update_small));
		// The badge is a square half the cover width: 153 / 2 = 76.5, truncated to 76 pixels.
		entry.updatebadge.getLayoutParams().width = (int) (view_width/2);
		entry.updatebadge.getLayoutParams().height = (int) (view_width/2);
		// Hides the badge, then shows it only when the entry's issue has changed.
		ScrubberHelper.showUpdate(entry);
	    
		
		entry.webview.setWebViewClient(new WebViewClient()
		{		 
            @Override
            public void onPageFinished(WebView view, String url) 
            {
                super.onPageFinished(view, url);

                // Reaches the title by walking up from the loaded web view to its parent layout
                // and then to that layout's parent.
                RelativeLayout entry = (RelativeLayout) view.getParent();
                LinearLayout l = (LinearLayout)(entry.getParent());
                
                WebView web = ((WebView)entry.findViewById(R.id.gallery_image));
                web.setBackgroundColor(Color.TRANSPARENT);
                TextView title = ((TextView)l.findViewById(R.id.gallery_title));
                web.setVisibility(View.VISIBLE);
                
                // set the visibility
                if (BaseGPApplication.FRONT_SCRUBBER_SHOW_TITLE)
                {
                	title.setVisibility(View.VISIBLE);
                }
            }            
        });
		
		entry.webview.setOnTouchListener(new View.OnTouchListener()
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{	
				// All covers run this same listener, so lasttouch records which cover was touched
				// last, and the shared detector's tap callback jumps to that index.
				RelativeLayout entry = (RelativeLayout)v.getParent();
				scrubberWebView web = ((scrubberWebView)entry.findViewById(R.id.gallery_image));
				lasttouch = web.index;
				// The detector is created on the first touch of any cover and reused for all of
				// them afterwards.
				if(gs == null)
				{
					gs = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
					{
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e)
						{	
							jumpTo(lasttouch);
							return super.onSingleTapConfirmed(e);
						}
					});	    	
				}
				
				gs.onTouchEvent(event);			
				
				// Returning false leaves the event unconsumed, so the web view's own touch
				// handling still runs.
				return false;
			}
		});
		
		return view;
	}	
	
	protected GestureDetector gs;
	public int lasttouch = 0;
	
	public void jumpTo(int index)
	{
		// Without a parent the tap is only logged; an index at or beyond coverList's size is
		// ignored.
		if(parent == null)
		{
			Helper.oppLog(Log.ERROR, "GalleryScrubber","You have not set the parent in gallery scrubber");
		}
		else
		{
			if(BaseNewStoreFrontView.coverList != null && BaseNewStoreFrontView.coverList.size() > index)
			{
				// index is a position in coverList, not in scrubberentries, so it stays correct
				// when draw skips issues.
				parent.changeSelectedIssueContent(BaseNewStoreFrontView.coverList.get(index));
			}
		}
	}
	
	public void init(double scalefactor, GalleryImage parent)
	{	
		this.parent = parent;
		screen_scale_factor = scalefactor;
		// Clears earlier content so a repeated init replaces the row instead of adding a second
		// direct child, which a HorizontalScrollView rejects.
		this.removeAllViews();
		
		myGallery = new LinearLayout(context);           
		this.addView(myGallery);
		
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		reinit();
	}
	
	public void reinit()
	{
		// Empties the row but leaves scrubberentries unchanged; setScrubberItems clears that list
		// separately.
		myGallery.removeAllViews();    
		ScrubberCurrentPos = 0;
		touchedPosition = 0;
	}
	
	public void setScrubberItems(ArrayList<SimpleIssue> covers)
	{
		reinit();
		// Replaces the list shared through BaseNewStoreFrontView, which draw and jumpTo read.
		BaseNewStoreFrontView.coverList = covers;	
		scrubberentries.clear();
		draw();
	}
	
	public void draw()
	{
		int topmargin = 0;
	    if (!BaseGPApplication.FRONT_SCRUBBER_SHOW_TITLE)
	    {
	    	// With density 2.0 the 16-unit margin becomes 32 pixels above each cover; when titles
	    	// are shown the margin stays 0.
	    	topmargin = (int) (SCRUBBER_IMAGE_TOP_MARGIN*GraphicsHelper.GetDensity());
	    }
		if (BaseNewStoreFrontView.coverList != null)
		{
			for(int i = 0 ; i < BaseNewStoreFrontView.coverList.size(); i++) 
			{
				ScrubberEntry entry = new ScrubberEntry(i, BaseNewStoreFrontView.coverList.get(i));
				
				// Issues without ed data get no entry and no view, but later entries keep their
				// coverList index i.
				if(entry.content.ed != null) 
				{
					scrubberentries.add(entry);   	
			
					View view = insertCover(i, entry);	 
				
					myGallery.addView(view);
					
					// The cast holds because insertCover set LinearLayout params on the view
					// through setContainerSize.
					LinearLayout.LayoutParams  lp = ((LinearLayout.LayoutParams)view.getLayoutParams());
					lp.setMargins(0, topmargin, 0, 0);
				}
			}
		}
	}

}
