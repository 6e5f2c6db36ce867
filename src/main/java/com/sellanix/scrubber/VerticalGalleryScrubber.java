/*
 * Vertical counterpart of GalleryScrubber: the same cover entries stacked in a column inside a
 * ScrollView. It keeps the same init, setScrubberItems and draw order and the same tap-to-jumpTo
 * path to the parent. It differs in sizing containers by height, padding titles, passing true when
 * loading covers and adding no top margin in draw.
 */
package com.sellanix.scrubber;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.newstorelayout.BaseNewStoreFrontView;
import com.sellanix.newstorelayout.Constants;
import com.sellanix.views.GalleryImage;

import java.util.ArrayList;

public class VerticalGalleryScrubber extends ScrollView  implements IGalleryScrubber 
{
	private Context context = null;
	private static final String TAG = "VerticalGalleryScrubber";
	/**
	 * Static and shared by all instances, reset by reinit; it is separate from GalleryScrubber's
	 * field of the same name.
	 */
	public static int ScrubberCurrentPos = 0;
	
	private LinearLayout myGallery;
	public int touchedPosition = 0;
	public ArrayList<ScrubberEntry> scrubberentries = new ArrayList<ScrubberEntry>();
	public IScrubberInterface parent = null; 
	
	double screen_scale_factor = 0;
	
	public VerticalGalleryScrubber(Context context) 
	{
		super(context);
		this.context = context;
	}
	
	public VerticalGalleryScrubber(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public VerticalGalleryScrubber(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	double view_width = 0;
	private double view_height;
	
	public void setContainerSize(View view, scrubberWebView webview, double width, double height)
	{
		// Containers fill the column's width and are 1.2 times the cover height: 1.2 × 200 = 240
		// pixels, with the web view inside at 153 by 200.
		LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1.2*height));
		view.setLayoutParams(vp);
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
    	
	    entry.titleview.setText(entry.content.ed.name);
	    entry.titleview.setPadding(20,0,20,0);
	    // set the visibility
	    if (!BaseGPApplication.FRONT_SCRUBBER_SHOW_TITLE)
	    {
	    	// Hidden titles use GONE so they take no space; shown titles start INVISIBLE until
	    	// onPageFinished makes them visible.
	    	entry.titleview.setVisibility(View.GONE);
	    }
	    else
	    {
	    	entry.titleview.setVisibility(View.INVISIBLE);
	    }
	    if(BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_FONT.length() > 0) 
		{
			Typeface tf = Typeface.createFromAsset(BaseGPApplication.context.getAssets(), BaseGPApplication.FRONT_SCRUBBER_GALLERY_TEXT_FONT);
			if(tf != null)
			{
				entry.titleview.setTypeface(tf);
			}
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
		// Kept invisible until its page finishes loading.
		entry.webview.setVisibility(View.INVISIBLE);
		entry.webview.container = view;
		entry.webview.scrubber = this;
		
		// Must run before the badge sizing below, which reads the view_width this call sets.
		setContainerSize(view, entry.webview, Constants.SCRUBBER_IMAGE_WIDTH_PORT, Constants.SCRUBBER_IMAGE_HEIGHT_PORT);
		
		entry.webview.loadFrontCover(entry.content, screen_scale_factor, true);
		
		
		entry.updatebadge = (ImageView)view.findViewById(R.id.updatebadge);
		entry.updatebadge.setImageDrawable(BaseGPApplication.context.getResources().getDrawable(R.drawable.new_store_update_small));
		// The badge is a square half the cover width: 153 / 2 truncates to 76 pixels.
		entry.updatebadge.getLayoutParams().width = (int) (view_width/2);
		entry.updatebadge.getLayoutParams().height = (int) (view_width/2);
		ScrubberHelper.showUpdate(entry);
	    
		
		entry.webview.setWebViewClient(new WebViewClient()
		{		 
            @Override
            public void onPageFinished(WebView view, String url) 
            {
                super.onPageFinished(view, url);

                // Reaches the title by walking up from the web view to its parent layout and then
                // to that layout's parent.
                RelativeLayout entry = (RelativeLayout)view.getParent();
                LinearLayout l = (LinearLayout)(entry.getParent());
                
                WebView web = ((WebView)entry.findViewById(R.id.gallery_image));
                TextView title = ((TextView)l.findViewById(R.id.gallery_title));
                web.setVisibility(View.VISIBLE);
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
				// lasttouch records the last touched cover, so the shared detector's tap callback
				// jumps to that index.
				RelativeLayout entry = (RelativeLayout)v.getParent();
				scrubberWebView web = ((scrubberWebView)entry.findViewById(R.id.gallery_image));
				lasttouch = web.index;
				// Created on the first touch of any cover and reused for all of them.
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
			Helper.oppLog(Log.ERROR, "VerticalGalleryScrubber","You have not set the parent in gallery scrubber");
		}
		else
		{
			if(BaseNewStoreFrontView.coverList != null && BaseNewStoreFrontView.coverList.size() > index)
			{
				// index is a coverList position, so it stays correct when draw skips issues.
				parent.changeSelectedIssueContent(BaseNewStoreFrontView.coverList.get(index));
			}
		}
	}
	
	public void init(double scalefactor, GalleryImage parent)
	{	
		this.parent = parent;
		screen_scale_factor = scalefactor;
		// Clears earlier content, since a ScrollView rejects a second direct child.
		this.removeAllViews();
		
		myGallery = new LinearLayout(context);        
		// LinearLayout defaults to horizontal, so this makes entries stack top to bottom.
		myGallery.setOrientation(LinearLayout.VERTICAL);		
		this.addView(myGallery);
		
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		reinit();
	}
	
	public void reinit()
	{
		// Empties the column but leaves scrubberentries unchanged; setScrubberItems clears that
		// list.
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
		if (BaseNewStoreFrontView.coverList != null)
		{
			// getLayoutParams is non-null here because init added myGallery to this ScrollView,
			// which gives it default params.
			myGallery.getLayoutParams().height = 20000;
			for(int i = 0 ; i < BaseNewStoreFrontView.coverList.size(); i++) 
			{
				ScrubberEntry entry = new ScrubberEntry(i, BaseNewStoreFrontView.coverList.get(i));
				
				// Issues without ed data are skipped, but later entries keep their coverList index
				// i.
				if(entry.content.ed != null) 
				{
					scrubberentries.add(entry);   	
					
					View view = insertCover(i, entry);
											
					myGallery.addView(view);
				}
			}
		}
	}
	
}
