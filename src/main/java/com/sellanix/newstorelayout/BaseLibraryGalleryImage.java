/*
 * Sizes and fills one library cover tile. showCover works out a tile width from screen width,
 * orientation and device type, and reads the cover's pixel size from a bundled drawable or from
 * the issue folder. It sizes the caption, background, button strip and WebView from that width,
 * and draws the cover by loading a small HTML page into the WebView. The blankLoaded and
 * coverLoaded flags record what was last loaded so that repeat calls can skip work.
 */
package com.sellanix.newstorelayout;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.gp.GPDocument;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.GalleryImage;

public class BaseLibraryGalleryImage extends GalleryImage{

	public BaseLibraryGalleryImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	@Override
	public void setGalleryLayout(){
		galleryLayout = (LinearLayout)View.inflate(getContext(), R.layout.library_gallery_image, null);
	}
	
	@Override
	protected void SetTextColour(){
		
		imageName.setTextColor(BaseGPApplication.LIBRARY_TEXT_COLOUR);
			
	
	}
	/**
	 * IsBlank asks for the placeholder, but it is also forced to true below when the cover file is
	 * missing or empty, and the subscribe and scrapbook products load their own drawable whatever
	 * it says.
	 */
	@Override
	protected void showCover(Boolean IsBlank){
		
		// This check for performance reasons ,
		// we check if we try to set a blank
		// cover and a blank is already set
		// or we want to set a non blank cover
		// and this cover is already set.
		
		if (IsBlank == true && blankLoaded == true){
			return;
		}
		
		if (IsBlank == false && coverLoaded == true ){
			return;	
		}
		
		int orientation;
		int p, l;
		
		// If this issue isn't downloaded yet, we don't even know what orientation the download should be
		// so hide the galleryImage
		
		if (content.ed == null){
			setVisibility(View.INVISIBLE);
			return;
		}
				
		// Tile width is the screen width divided by a factor picked by device type and real
		// orientation, e.g. a 1200 pixel wide screen with a factor of 4 gives a 300 pixel tile.
		orientation = BaseGPApplication.getRealOrientation();
		if (BaseGPApplication.IS_PHONE_VERSION){
			if (orientation == Configuration.ORIENTATION_LANDSCAPE){
				iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.LANDSCAPE_STANDARD_PHONE_SCALE_FACTOR);
			} else {
				iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.PORTRAIT_STANDARD_PHONE_SCALE_FACTOR);
			}
		} else {
			
			if (orientation == Configuration.ORIENTATION_LANDSCAPE){
				iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.LANDSCAPE_STANDARD_SCALE_FACTOR);
			} else {
				iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.PORTRAIT_STANDARD_SCALE_FACTOR);
			}
		}
		
		double scalefactor;
		double iheight = 0;
		SimpleImageInfo info = null;
	
		// Default page size, replaced below when the real image size is known.
		
		double pwidth = BasePageViewController.PAGEWIDTH_PORTRAIT;
		double pheight = BasePageViewController.PAGEHEIGHT_PORTRAIT;
		
		// Bundled covers are decoded only to read their pixel size, which becomes the page size
		// because info stays null on this path.
		if (content.productID.equalsIgnoreCase("subscribebutton")){ 
			Bitmap map = BitmapFactory.decodeResource(BaseGPApplication.context.getResources(), R.drawable.subscribecover);
			scalefactor = this.iwidth / map.getWidth();
			iheight = (double)map.getHeight() * scalefactor;	
			pwidth = map.getWidth();
			pheight = map.getHeight();
			
			// Avoid out of memory errors
			map.recycle();
			map = null;
		} else if (content.productID.equalsIgnoreCase("scrapbookcover")){ 
			Bitmap map = BitmapFactory.decodeResource(BaseGPApplication.context.getResources(), R.drawable.scrapbookcover);
			scalefactor = this.iwidth / map.getWidth();
			iheight = (double)map.getHeight() * scalefactor;	
			pwidth = map.getWidth();
			pheight = map.getHeight();
			
			
			// Avoid out of memory errors
			map.recycle();
			map = null;
		}else {
		
			// Only the image dimensions are read, and only from an existing, non-empty file.
			if (content.ed != null && FileUtilities.fileExistsAndIsNotZeroBytes(content.ed.getIssueFolder(),content.filename, true) == true){
						
				info = GPDocument.getImageSize(content.ed.getIssueFolder()+"/",content.filename);
					
				// Scale to the same size as the cover image.

				if (info != null){
					scalefactor = this.iwidth / info.getWidth();
					iheight = info.getHeight() * scalefactor;	
					
				}
			} else {
				// The cover file is missing, so show a blank cover.
				
				IsBlank = true;
			}
			
		}
		
		// The default base URL points at the app's drawables, so nocover.png and the bundled cover
		// names resolve there.
		String imagefile = "file:///android_res/drawable/";
		String basehtml="";
		
		if (info != null){
			pwidth = info.getWidth();
			pheight = info.getHeight();
		}
		scalefactor = this.iwidth / pwidth;
		p = (int)(pheight * scalefactor);
	    l = (int)(this.iwidth);
			
	
		
		LinearLayout.LayoutParams linearParams;
		RelativeLayout.LayoutParams relativeParams;
		
		progressBack.getLayoutParams().width= (int)this.iwidth;
		
		imageName.getLayoutParams().width = (int)this.iwidth;
    	// The background is about 1.31 times as tall as the tile is wide, e.g. 300 wide gives 393.
    	linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)((int)this.iwidth * 1.31));
		galleryback.setLayoutParams(linearParams);
		
		LinearLayout internalWrapper =((LinearLayout)findViewById(R.id.buttons_back));
		internalWrapper.getLayoutParams().width= (int)this.iwidth;
		
	 
		// Size of a blank cover, keeping a 200:300 aspect ratio
		
		double widthFactor = this.iwidth/200.0;
		// For example a 400 pixel tile gives widthFactor 2.0 and a blank cover 400 by 600.
		double htmlheight = (300.0 * widthFactor);
		double htmlwidth = this.iwidth;
		
		// Real covers use iheight, which is still 0 if the cover's size could not be read.
		if (IsBlank == true){
		
			relativeParams = new RelativeLayout.LayoutParams((int)htmlwidth,(int)htmlheight);
			relativeParams.addRule( RelativeLayout.CENTER_IN_PARENT );
			imageWebView.setLayoutParams(relativeParams);
		} else {
			relativeParams = new RelativeLayout.LayoutParams((int)this.iwidth,(int)iheight);
			relativeParams.addRule( RelativeLayout.CENTER_IN_PARENT );
			imageWebView.setLayoutParams(relativeParams);
		}
		
		imageWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		imageWebView.setScrollbarFadingEnabled( true);
		imageWebView.setVerticalScrollBarEnabled(false);
		imageWebView.setHorizontalScrollBarEnabled(false);
		
		
		
		// Bundled covers clear both flags, so neither early return above can skip them and they
		// reload on every call.
		if (content.productID.equalsIgnoreCase("subscribebutton")){ 
			basehtml = buildHTMLString("subscribecover.png",(int)this.iwidth,(int)iheight);
			blankLoaded	= false;
			coverLoaded	= false;
			
		} else if (content.productID.equalsIgnoreCase("scrapbookcover")){
			basehtml = buildHTMLString("scrapbookcover.png",(int)this.iwidth,(int)iheight);
			blankLoaded	= false;
			coverLoaded	= false;
		
		} else if (IsDummy == true){
			basehtml = buildHTMLString("nocover.png",(int)this.iwidth / 2,(int)iheight);
			blankLoaded = true;
			coverLoaded	= false;
	
		} else if (IsBlank == false) {
			
			// A landscape-only cover is pinned to the bottom of the tile, on top of the centring
			// rule set above.
			if (content.filename.equalsIgnoreCase("frontL.jpg") == true){
				RelativeLayout.LayoutParams wParams;
				wParams = (RelativeLayout.LayoutParams)imageWebView.getLayoutParams();
				wParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			basehtml = buildHTMLString(content.filename,(int)this.iwidth,(int)iheight);
			// Switching the base URL to the issue folder lets the bare filename in the HTML
			// resolve to the downloaded cover.
			imagefile = "file:///"+content.ed.getIssueFolder()+"/";
			Helper.oppLog(Log.DEBUG, TAG, imagefile + content.filename);
			blankLoaded = false;
			coverLoaded = true;
			
		} else {

			// Basic size so we can see.
			basehtml = buildHTMLString("nocover.png",(int)htmlwidth,(int)htmlheight);
			blankLoaded = true;
			coverLoaded	= false;
		}

		imageWebView.loadDataWithBaseURL(imagefile,basehtml, "text/html", "UTF-8",null);
		imageWebView.setBackgroundColor(0x00000000);
		

		double scaleX,scaleY;
	
		// A 420 pixel tile with the default 2.1 gives buttons 200 wide; any BUTTON_SCALE_FACTOR
		// other than -1 replaces the default.
		double vg = 2.1;
		
		if (BaseGPApplication.BUTTON_SCALE_FACTOR != -1){
			vg = BaseGPApplication.BUTTON_SCALE_FACTOR;
		}
		
		scaleX =  this.iwidth / vg;
		// Height follows from width through the BUTTON_HEIGHT to BUTTON_WIDTH ratio, so every
		// button keeps that proportion.
		scaleY = BaseGPApplication.BUTTON_HEIGHT / BaseGPApplication.BUTTON_WIDTH;
		scaleY = scaleX * scaleY;
		
		setButtonSize(scaleX,scaleY,downloadButton);
		setButtonSize(scaleX,scaleY,buyButton);
		setButtonSize(scaleX,scaleY,viewButton);
	    setButtonSize(scaleX,scaleY,deleteButton);
		setButtonSize(scaleX,scaleY,pauseButton);
		setButtonSize(scaleX,scaleY,subscribeButton);
	    

		
		
		
	}
}
