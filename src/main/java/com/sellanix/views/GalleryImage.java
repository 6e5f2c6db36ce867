/*
 * Shows one issue in a store gallery as a cover image, with a title, a progress bar and action
 * buttons. setGallery binds a SimpleIssue, inflates the cell layout, looks up its child views,
 * draws a blank cover and sets the buttons from the edition's download state. loadFrontCover shows
 * a cover file already on disk at once; otherwise a background DownloadCoverTask fetches it and
 * redraws when it finishes. showCover derives a pixel width from the screen width and a scale
 * factor, sizes the web view, container and buttons from it, and loads an HTML page built from a
 * shared template. The coverLoaded and blankLoaded flags stop the same state from being redrawn,
 * and refreshCover and refreshVisibleCover use scroll or on-screen checks to decide which cells
 * load their covers.
 */
package com.sellanix.views;

import Helpers.ConnectivityHelper;
import Helpers.FileUtilities;
import Helpers.GraphicsHelper;
import Helpers.Helper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.scrubber.IScrubberInterface;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;

public class GalleryImage extends LinearLayout implements IScrubberInterface, ITabView {
	
	/**
	 * Holds this view itself, set in the constructor outside edit mode; setGallery writes it into
	 * the issue's view field so the issue can reach its cell.
	 */
	public GalleryImage mContext;

	/**
	 * Shared by every instance: -1 selects the default gallery_image layout, and any other value
	 * is inflated as a layout resource id in its place.
	 */
	static public int alternative_layout = -1;
	static public String TAG = "com.sellanix.views.GalleryImage";
	/**
	 * When true, the update badge is aligned to the right edge of the cover instead of the left.
	 */
	static public boolean showupdateonright = false;
	/**
	 * When set, showCover passes all drawing to this object and skips the built-in sizing, HTML
	 * loading and button sizing.
	 */
	static public ICustomRenderExtension customrender = null;
	//override this to assign a custom layout this must have similar resouce id's to gallery_image
	public LinearLayout galleryLayout = null;
	public RelativeLayout galleryback;
	public RelativeLayout viewclicker;
	public TextView imageName;
	public ScrapWebView imageWebView = null;
	public LinearLayout progressBack = null;
	public Button subscribeButton = null;
	public Button downloadButton = null;
	public Button buyButton = null;
	public Button viewButton = null;
	public Button deleteButton = null;
	public Button pauseButton = null;
	public ImageView update = null;
	public ProgressBar progBar; 
	public TextView progText;
	public ProgressBar refreshProgress = null;
	public SimpleIssue content = null;
	
	/**
	 * Set on the UI thread by loadFrontCover and on the background thread by DownloadCoverTask;
	 * onPostExecute reads it to choose between the cover and the blank image.
	 */
	public Boolean coverDownloaded = false;

	
	/**
	 * Together with coverLoaded, records which image the web view holds, so showCover returns
	 * early when asked for the same state again. The subscribe and scrapbook cells clear both
	 * flags, so they are redrawn on every call.
	 */
	public boolean blankLoaded = false;
	public boolean coverLoaded = false;
	public boolean downloadCoverTaskRunning = false;
	
	/**
	 * showBuy and hideBuy set this pair so that only one is true; setButtonState applies them
	 * after its normal choice for states other than in progress, cancelled and completed.
	 */
	public Boolean forceShowBuy = false;
	public Boolean forceHideBuy = false;
	
	public String lastCoverDownloaded = "";
	
	/**
	 * An AsyncTask instance can be executed only once, so loadFrontCover makes a new one before
	 * each download.
	 */
	DownloadCoverTask task = new DownloadCoverTask();
	/**
	 * Pixel width of the last button sized by setButtonSize; showUpdate also uses it as the side
	 * of the square update badge.
	 */
	public int updatewidth=100;
	/**
	 * Cover width in pixels worked out by showCover, truncated to a whole number before being
	 * stored.
	 */
	public double iwidth;
	
	public ImageView updatebadge = null;

	/**
	 * Marks a placeholder cell: setButtonState hides every button, and showCover draws the
	 * no-cover image at half width.
	 */
	public boolean IsDummy = false;

	
	public GalleryImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
		// The layout editor cannot run this setup, so mContext stays null there.
		if(!this.isInEditMode())
		{
			mContext = this;
		}
	}
	
	
	
	/**
	 * Inflates the layout contained by the Gallery Image, using alternative_layout when it is set.
	 * The inflated layout must contain view Id's which match those of gallery_image.
	 */
	public void setGalleryLayout()
	{
		if(alternative_layout != -1)
		{

			// Inflating with a null root means the XML root's layout attributes are not applied
			// until setGallery adds the result to this view.
			galleryLayout = (LinearLayout) View.inflate(getContext(), alternative_layout, null);
			
		}
		else
		{
			galleryLayout = (LinearLayout) View.inflate(getContext(), R.layout.gallery_image, null);
		}
	}
	
	protected void showRefresh(Boolean val)
	{
		// The unbraced if-else belongs to the inner test, so nothing happens when the layout has
		// no refresh spinner; INVISIBLE keeps its space in the layout.
		if(refreshProgress != null)
		if(val)
			refreshProgress.setVisibility(VISIBLE);
		else
			refreshProgress.setVisibility(INVISIBLE);
	}
	
	
	
	public void loadFrontCover(GPEdition ed,String fname)
	{
		
		// cancel(true) interrupts a running download, but the status stays RUNNING until the old
		// task finishes, so the check at the later branch can skip starting a new task.
		if(task.getStatus() == AsyncTask.Status.RUNNING)
		{
			task.cancel(true);
		}
		
		
		coverDownloaded = false;
		
		// content must already be set, as setGallery does; showCover reads the file name from
		// here, not from fname.
		content.filename = fname;
		
		// A non-empty file already in the issue folder is drawn at once on the UI thread, with no
		// task and no spinner.
		if(FileUtilities.fileExistsAndIsNotZeroBytes(ed.getIssueFolder(), fname, true))
		{
			showCover(false);
			coverDownloaded = true;
		}
		else
		{
			
			if(task.getStatus() != AsyncTask.Status.RUNNING)
			{
				task = new DownloadCoverTask();
				task.ed = ed;
				task.fname = fname;
				try
				{
					// Any exception thrown while starting the task is logged and not rethrown,
					// leaving the blank cover in place.
					task.execute();
				}catch(Exception ex)
				{
					Helper.oppLog(Log.ERROR,"GalleryImage:LoadFrontCover",ex.getMessage());
				}
			}
		}
		
		
	}
	
	
	/**
	 * Fills the placeholders of the shared single-page template. Pixel sizes are divided by the
	 * screen density and truncated; for example, 480 px at density 2.0 becomes 240. Both pads are
	 * fixed at 0.
	 */
	protected String buildHTMLString(String filel,int iwidth,int iheight)
	{
		int toppad = 0;
		int leftpad = 0;		
		
		String htmltext = String.valueOf(BaseGPApplication.html_single_page).replace("_LEFTIMAGE_", filel);
		htmltext = htmltext.replace("_IMAGEWIDTH_", ""+(int)((iwidth/getResources().getDisplayMetrics().density)));
		htmltext = htmltext.replace("_IMAGEHEIGHT_", ""+(int)((iheight/getResources().getDisplayMetrics().density)));
		htmltext = htmltext.replace("_LEFTPAD_", ""+leftpad);
		htmltext = htmltext.replace("_TOPPAD_", ""+toppad);
		return htmltext;
	}
	
	
	/**
	 * onPreExecute shows the spinner and a blank cover, doInBackground downloads the file if it is
	 * still missing, and onPostExecute hides the spinner and shows the cover or the blank image.
	 */
	protected class DownloadCoverTask extends AsyncTask<Void, Void, Void> {
		
		public GPEdition ed = null;
		String portraitUrl = "";
		public String fname;
		
		
		
		@Override
		protected void onPreExecute() {
			showRefresh(true);
			showCover(true);
			super.onPreExecute();
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {

			// Locking on the edition makes tasks that share it run one at a time, so a later task
			// finds the file an earlier one wrote and skips the download.
			synchronized (ed) {			
				if(!FileUtilities.fileExistsAndIsNotZeroBytes(ed.getIssueFolder(), fname, true))
				{
					// The download address comes from the application's URL formatter, built from
					// the file name and the edition's path, publication id and issue id.
					portraitUrl = BaseGPApplication.getURLFormatter().formatDocumentURL(fname, ed.getPath(), ed.getPubID(), ed.getIssueID());
					Helper.oppLog(Log.INFO, "DownloadCoverTask", "Downloading Cover "+portraitUrl);
					FileUtilities.FileToStorage(portraitUrl, ed.getIssueFolder(), fname, null,false);
					// coverDownloaded is set only when a non-empty file is present after the
					// download, so a failed download leads to the blank image.
					if(FileUtilities.fileExistsAndIsNotZeroBytes(ed.getIssueFolder(), fname, true))
						coverDownloaded = true;
				}
				else
				{
					coverDownloaded = true;
					Helper.oppLog(Log.INFO, "DownloadCoverTask", "Cover already exists "+ed.getIssueFolder()+fname);
				}				
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the views can be changed here.
			showRefresh(false);
			if(coverDownloaded)
				showCover(false);
			else
				showCover(true);
			
		}
	}
	
	
	protected void showCover(Boolean blank)
	{
		if(customrender != null)
		{
			customrender.showCover(blank, this);
		}
		else
		{
		
		// Returns early when the requested state is already shown, which avoids reloading the web
		// view while the user scrolls.
		if(!blank)
		{
		
			if(coverLoaded)
				return;
		}
		else
		{
			if(blankLoaded)
				return;
		}
		
		// The width is the screen width divided by a scale factor chosen by device type, store
		// style and orientation; for example, 1080 px divided by 3 gives 360.
		int orient = BaseGPApplication.getRealOrientation();
		
		if(BaseGPApplication.IS_PHONE_VERSION){
			if(orient == Configuration.ORIENTATION_LANDSCAPE)
				iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.LANDSCAPE_STANDARD_PHONE_SCALE_FACTOR);
			else
				iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.PORTRAIT_STANDARD_PHONE_SCALE_FACTOR);
		}else if(BaseGPApplication.IS_SINGLE_ISSUE_VERSION)
		{
			if(orient == Configuration.ORIENTATION_LANDSCAPE)
				iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.LANDSCAPE_SINGLE_ISSUE_SCALE_FACTOR);
			else
				iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.PORTRAIT_SINGLE_ISSUE_SCALE_FACTOR);
		}else
		{
			if (BaseGPApplication.IS_HORIZONTAL_SCROLLING_STORE_LARGE_IMAGES) {
				if(orient == Configuration.ORIENTATION_LANDSCAPE)
					iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.LANDSCAPE_HORIZONTAL_SCROLLING_SCALE_FACTOR);
				else
					iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.PORTRAIT_HORIZONTAL_SCROLLING_SCALE_FACTOR);
			}else
			{
				if(orient == Configuration.ORIENTATION_LANDSCAPE)
					iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.LANDSCAPE_STANDARD_SCALE_FACTOR);
				else
					iwidth = (int)(BaseGPApplication.getScreenWidth()/BaseGPApplication.PORTRAIT_STANDARD_SCALE_FACTOR);
			}
		}
		
	
		double iheight = 0;
		
		double portraitwidth = BasePageViewController.PAGEWIDTH_PORTRAIT;
		double portraitheight = BasePageViewController.PAGEHEIGHT_PORTRAIT;

		SimpleImageInfo info = null;

		// The two special cells take their aspect ratio from a bundled drawable. For example,
		// iwidth 360 with a 400×600 image gives a ratio of 0.9 and an iheight of 540.
		if(content.productID.equalsIgnoreCase("subscribebutton"))
		{
			BitmapFactory.Options options = GraphicsHelper.getResourceOptionsImageSize(R.drawable.subscribecover);
			double ratio = (iwidth)/(double)options.outWidth;
			iheight = (double)options.outHeight*ratio;		
			portraitwidth = options.outWidth;
			portraitheight = options.outHeight;
		}
		else if(content.productID.equalsIgnoreCase("scrapbookcover"))
		{
			BitmapFactory.Options options = GraphicsHelper.getResourceOptionsImageSize(R.drawable.scrapbookcover);
			double ratio = (iwidth)/(double)options.outWidth;
			iheight = (double)options.outHeight*ratio;		
			portraitwidth = options.outWidth;
			portraitheight = options.outHeight;
		}
		else
		{
			// An issue cover takes its size from the downloaded file. A missing file forces the
			// blank image even when the caller asked for the cover, and if the size cannot be
			// read, iheight stays 0.
			if(FileUtilities.fileExistsAndIsNotZeroBytes(content.ed.getIssueFolder(), content.filename, true))
			{
				info = GPDocument.getImageSize(content.ed.getIssueFolder()+"/",content.filename);
				if(info != null)
				{
					double ratio = (iwidth)/info.getWidth();
					iheight = info.getHeight()*ratio;
				}		
			}
			else
				blank = true;
		}
		
		// Relative image names in the HTML are resolved against this base; it points at bundled
		// drawables unless an issue cover replaces it with the issue folder.
		String root ="file:///android_res/drawable/";
		
		if(info != null)
		{
			portraitwidth = info.getWidth();
			portraitheight = info.getHeight();
		}
		
		
		double portraitratio = iwidth / portraitwidth;
		double piheight = portraitheight * portraitratio;	
		double piwidth = iwidth;


		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) progressBack.getLayoutParams();
		params1.width = (int)iwidth;
		progressBack.setLayoutParams(params1);
		
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) imageName.getLayoutParams();
		params2.width = (int)iwidth;
		imageName.setLayoutParams(params2);
		
		// The container is 1.31 times as tall as the cover is wide; for example, 360 px gives 471
		// px.
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) ((int) iwidth * 1.31));
		galleryback.setLayoutParams(params3);
		
		
		ViewGroup buttons_back = (ViewGroup) this.findViewById(R.id.buttons_back);
		ViewGroup.LayoutParams buttons_back_params = buttons_back.getLayoutParams();
		buttons_back_params.width = (int)iwidth;
		buttons_back.setLayoutParams(buttons_back_params);
		
		
		// The blank placeholder keeps a fixed 2:3 shape: iwidth 360 gives a ratio of 1.8 and a
		// size of 360×540.
		double blankratio = iwidth / 200;
		double blankheight = 300*blankratio;
		double blankwidth = iwidth;
		
		if(blank)
		{
			RelativeLayout.LayoutParams imageWebViewparams = new RelativeLayout.LayoutParams((int)blankwidth , (int)blankheight);
			imageWebViewparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageWebView.setLayoutParams(imageWebViewparams); // causes layout update
		}
		else
		{
			RelativeLayout.LayoutParams widthparams = new RelativeLayout.LayoutParams((int)iwidth , (int)iheight);
			widthparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageWebView.setLayoutParams(widthparams); // causes layout update
		}
		
		imageWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		imageWebView.setScrollbarFadingEnabled(true);
		imageWebView.setVerticalScrollBarEnabled(false);
		imageWebView.setHorizontalScrollBarEnabled(false);
		
		
		String html = "";
		
		if(content.productID.equalsIgnoreCase("subscribebutton"))
		{
		
			html = buildHTMLString("subscribecover.png", (int)iwidth,(int)iheight);				
			blankLoaded = false;
			coverLoaded = false;
		}
		else if(content.productID.equalsIgnoreCase("scrapbookcover"))
		{
			html = buildHTMLString("scrapbookcover.png", (int)iwidth,(int)iheight);				
			blankLoaded = false;
			coverLoaded = false;
		}
		else if(IsDummy)
		{
			// The placeholder cell draws nocover.png at half the computed width.
			html = buildHTMLString("nocover.png", (int)iwidth/2,(int)iheight);
			blankLoaded = true;
			coverLoaded = false;
		}
		else
			if(!blank)
			{			
				// For this one file name, bottom alignment is added to the params just applied,
				// which pins the image to the bottom of its parent.
				if(content.filename.equalsIgnoreCase("frontL.jpg"))
				{
					RelativeLayout.LayoutParams widthparams2 = (RelativeLayout.LayoutParams) imageWebView.getLayoutParams();
					widthparams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				
				html = buildHTMLString(content.filename, (int)iwidth,(int)iheight);
				// Pointing the base at the issue folder lets the relative file name in the HTML
				// load the local cover file.
				root = "file:///"+content.ed.getIssueFolder()+"/";
				Helper.oppLog(Log.DEBUG, TAG, root+content.filename);
				blankLoaded = false;
				coverLoaded = true;
			}
			else
			{			
	    		html = buildHTMLString("nocover.png", (int)blankwidth,(int)blankheight);
				blankLoaded = true;
				coverLoaded = false;
			}
			
		imageWebView.loadDataWithBaseURL(root,html,"text/html","UTF-8",null);				
		// A transparent background lets the gallery background show around the image.
		imageWebView.setBackgroundColor(0x00000000);

		// This cast requires the parent to be a LinearLayout, which NumberInRow also assumes.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.getLayoutParams();

		// In the horizontal store each cell gets a 50 px left margin, and the first one is centred
		// instead; for example, a 1080 px screen and a 360 px cover give a margin of 360.
		if (BaseGPApplication.IS_HORIZONTAL_SCROLLING_STORE_LARGE_IMAGES) {
			params.leftMargin = 50;
			double swidth = BaseGPApplication.getScreenWidth();
			double leftmargin = (swidth-iwidth)/2;
			if(content.isFirst) params.leftMargin = (int)leftmargin;
			this.setLayoutParams(params);
		}
		
		
		// Button width is iwidth divided by 2.1 unless an app-wide factor is set, and height
		// follows the BUTTON_HEIGHT/BUTTON_WIDTH ratio. For example, 360 / 2.1 ≈ 171 px wide, and
		// with a ratio of 0.5, about 85 px high.
		double wb = 2.1;
		if(BaseGPApplication.BUTTON_SCALE_FACTOR != -1)
		{
			wb = BaseGPApplication.BUTTON_SCALE_FACTOR;
		}
		wb = iwidth / wb;
		
		double ratio = BaseGPApplication.BUTTON_HEIGHT / BaseGPApplication.BUTTON_WIDTH;
		
		double hb = wb * ratio;
		
		setButtonSize(wb, hb, downloadButton);
		setButtonSize(wb, hb, buyButton);
		setButtonSize(wb, hb, viewButton);
		setButtonSize(wb, hb, deleteButton);
		setButtonSize(wb, hb, pauseButton);
		setButtonSize(wb, hb, subscribeButton);

	
		
		}
	}
	
	


	/**
	 * A null button is skipped, so a custom layout may leave some buttons out. The button's params
	 * must be RelativeLayout params, and each call records its width in updatewidth.
	 */
	public void setButtonSize(double w, double h, Button btn)
	{
		if(btn != null)
		{
			RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) btn.getLayoutParams();
			params5.height = (int)h;
			params5.width = (int)w;
			btn.setLayoutParams(params5);
			updatewidth = (int)w;	
		}
		
	}
	
	/**
	 * getLocalVisibleRect reports whether any part of the cell is on screen. Visible or forced
	 * cells load their cover file, while cells out of view fall back to the blank image; the
	 * subscribe and scrapbook cells never load a file here.
	 */
	public void refreshVisibleCover(boolean forced)
	{
		
		content.isvisible = this.getLocalVisibleRect(new Rect());
				
		if(forced || content.isvisible)
		{			
			if(!content.productID.equalsIgnoreCase("subscribebutton") && !content.productID.equalsIgnoreCase("scrapbookcover"))
			{
				if(content.ed != null)				
					loadFrontCover(content.ed, content.filename);
			}
		}
		else
		{
			showCover(true);
		}
		
	}
	
	/**
	 * Visibility is estimated from the cell's index and the scroller's position rather than from
	 * the real layout. A cell out of view only logs and keeps whatever image it already shows.
	 */
	public void refreshCover(int yposofscroller,int heightofscroller,int index)
	{
		
	
		content.isvisible = isVisible(yposofscroller,heightofscroller);
		
		if(content.isvisible)
		{
			
			if(!content.productID.equalsIgnoreCase("subscribebutton") && !content.productID.equalsIgnoreCase("scrapbookcover") && content.ed != null)
				loadFrontCover(content.ed, content.filename);

		}
		else
		{
			if(content.ed != null)
				Helper.oppLog(Log.DEBUG, "GalleryImageLrefreshCover", "Is Not Visible "+content.ed.name);
			
		}
		
	}
	
	/**
	 * A horizontal parent holds one row, so all of its children count; a vertical parent stacks
	 * cells, giving one per row.
	 */
	public int NumberInRow() {
		LinearLayout parentLayout = ((LinearLayout) this.getParent());
		int parentLayoutOrientation = parentLayout.getOrientation();
		
		if(parentLayoutOrientation != LinearLayout.VERTICAL)
			return parentLayout.getChildCount();
		else
			return 1;			
	}

	/**
	 * Position is estimated as row × cell height, with row = index / per-row + 1. For example,
	 * index 5 with 3 per row and a 400 px height gives row 2, top 800 and bottom 1200. A scroller
	 * at 500 with a height of 600, plus a 400 px tolerance, covers 500 to 1500, so the cell counts
	 * as visible. The tolerance extends the area one cell below the view.
	 */
	public Boolean isVisible(int yposofscroller,int heightofscroller)
	{
			
		final int TOLLERANCE = this.getHeight();

		int row = (content.index/NumberInRow())+1; // int divide so no remainder!
	    
		int topofimage = row*this.getHeight();
		
		int bottomofimage = topofimage + this.getHeight();
		
		int topofvisiblearea = yposofscroller;
		
		int bottomofvisiblearea = yposofscroller+heightofscroller+TOLLERANCE;

		if( bottomofimage >= topofvisiblearea)
		{
			if( bottomofimage < bottomofvisiblearea)
				return true;
		}
		
		
		
		if( topofimage <= bottomofvisiblearea)
		{
			if( topofimage > topofvisiblearea)
				return true;
		}
		
		
		
		return false;
	}
	
	/**
	 * content.ed must be non-null; the new flags take effect through an immediate setButtonState.
	 */
	public void showBuy()
	{
		this.forceShowBuy = true;
		this.forceHideBuy = false;
		setButtonState(content.ed.getDownloadState());
	}
	
	public void hideBuy()
	{
		this.forceShowBuy = false;
		this.forceHideBuy = true;
		setButtonState(content.ed.getDownloadState());
	}

	

	
	/**
	 * A price is requested only for an unpurchased edition whose product id is non-empty and not
	 * "free" in any letter case; nothing here uses the reply.
	 */
	public void updatePrice()
	{
		if(content == null) return;
		if(content.ed == null) return;
		if(BaseGPApplication.purchaseModule == null) return;
		if(content.ed.purchased) return;
		if(content.ed.productID == null) return;
		if(content.ed.productID.length() == 0) return;
		if(content.ed.productID.equalsIgnoreCase("free")) return;
		BaseGPApplication.purchaseModule.getItemPrice(content.ed.productID);
	}
	
	/**
	 * Any existing badge is hidden first, so it reappears only when every check below passes.
	 */
	public void showUpdate()
	{
		
		if(updatebadge != null)
		{
			updatebadge.setVisibility(INVISIBLE);
		}
		
		if (BaseGPApplication.ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE && !ConnectivityHelper.isConnected())
			return;

		
		if(content == null) return;
		
		if(content.ed == null) return;
		
		if(content.productID.equalsIgnoreCase("subscribebutton")) return;
		
		if(content.productID.equalsIgnoreCase("scrapbookcover")) return;
		
		
		// A badge is created only once, because a non-null updatebadge stops it from being added again.
		// It is a square of updatewidth, which is 100 until setButtonSize runs.
		if(content.ed.hasChanged)
		{
			if(updatebadge == null)
			{
				// The badge is created with the store controller's static instance as its context
				// and added inside the web view, on top of the cover.
				update = new ImageView(BaseStoreViewController.self);
				update.setImageDrawable(BaseGPApplication.context.getResources().getDrawable(R.drawable.update));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(updatewidth,updatewidth);
				if(showupdateonright)
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				update.setLayoutParams(params);
				updatebadge = update;
				imageWebView.addView(update);	
				
			}
			else
				updatebadge.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Shows the progress area and pause button with a waiting message, without changing the other
	 * buttons.
	 */
	public void showQueing()
	{
		progressBack.setVisibility(VISIBLE);
		pauseButton.setVisibility(VISIBLE);
		progBar.setVisibility(VISIBLE);		
		progText.setVisibility(VISIBLE);
		progText.setText("Queueing......");
	}
	
	/**
	 * Refreshes the update badge first. Special cells use GONE, which removes the buttons from the
	 * layout, while normal cells make every action button INVISIBLE and then reveal the ones that
	 * fit the download state.
	 */
	public void setButtonState(int downloadstate)
	{

		showUpdate();

		if(IsDummy)
		{
			downloadButton.setVisibility(GONE);
			buyButton.setVisibility(GONE);
			viewButton.setVisibility(GONE);
			deleteButton.setVisibility(GONE);
			pauseButton.setVisibility(GONE);
			subscribeButton.setVisibility(GONE);
			
			progressBack.setVisibility(INVISIBLE);
			progBar.setVisibility(INVISIBLE);		
			
			
		}
		else
		{
			if(content.productID.equalsIgnoreCase("subscribebutton"))
			{
				downloadButton.setVisibility(GONE);
				buyButton.setVisibility(GONE);
				viewButton.setVisibility(GONE);
				deleteButton.setVisibility(GONE);
				pauseButton.setVisibility(GONE);
				if (BaseGPApplication.SHOW_FAKE_SUBSCRIPTION_BUTTON_IN_GALLERY)
					subscribeButton.setVisibility(VISIBLE);
				else
					subscribeButton.setVisibility(INVISIBLE);
				progressBack.setVisibility(INVISIBLE);
				progBar.setVisibility(INVISIBLE);		
			}
			else
				if(content.productID.equalsIgnoreCase("scrapbookcover"))
				{
					downloadButton.setVisibility(GONE);
					buyButton.setVisibility(GONE);
					viewButton.setVisibility(GONE);
					deleteButton.setVisibility(GONE);
					pauseButton.setVisibility(GONE);
					subscribeButton.setVisibility(GONE);
					
					progressBack.setVisibility(INVISIBLE);
					progBar.setVisibility(INVISIBLE);		
					
					
				}
			else
			{
				subscribeButton.setVisibility(GONE);
				
				downloadButton.setVisibility(INVISIBLE);
				buyButton.setVisibility(INVISIBLE);
				viewButton.setVisibility(INVISIBLE);
				deleteButton.setVisibility(INVISIBLE);
				pauseButton.setVisibility(INVISIBLE);
				
				if(downloadstate == GPEdition.DOWNLOAD_STATE_IN_PROGRESS)
				{
					progressBack.setVisibility(VISIBLE);
					pauseButton.setVisibility(VISIBLE);
					progBar.setVisibility(VISIBLE);		
					
				}
				else	
					if(downloadstate == GPEdition.DOWNLOAD_STATE_CANCELLED)
					{
						downloadButton.setVisibility(VISIBLE);
						
						progressBack.setVisibility(INVISIBLE);
						progBar.setVisibility(INVISIBLE);
						
					}
					else
					{
						if(downloadstate == GPEdition.DOWNLOAD_STATE_COMPLETED)
						{
							viewButton.setVisibility(VISIBLE);
							deleteButton.setVisibility(VISIBLE);
							
							progressBack.setVisibility(INVISIBLE);
							progBar.setVisibility(INVISIBLE);		
						}
						else
						{
							// Not started shows Download for a free edition and Buy otherwise;
							// while content.deleting is set, no button is shown and the spinner
							// runs instead.
							if(downloadstate == GPEdition.DOWNLOAD_STATE_NOT_STARTED || downloadstate == GPEdition.DOWNLOAD_STATE_CANCELLED)
							{
								if(!content.deleting)
								{
									if(isfree())
										downloadButton.setVisibility(VISIBLE);
									else
										buyButton.setVisibility(VISIBLE);
									showRefresh(false);
								}
								else
									showRefresh(true);
									
								
								
								progressBack.setVisibility(INVISIBLE);
								progBar.setVisibility(INVISIBLE);		
							}
						
							// The force flags override the choice above for any state that reaches
							// this branch, including states that match none of the listed
							// constants.
							if(forceShowBuy)
							{
								downloadButton.setVisibility(INVISIBLE);
								buyButton.setVisibility(VISIBLE);
							}
							
							if(forceHideBuy)
							{
								downloadButton.setVisibility(VISIBLE);
								buyButton.setVisibility(INVISIBLE);
							}
						}
	
					}
			}

		}
	
	}

	

	/**
	 * An edition counts as free when there is none, when its product id is exactly "FREE", when it
	 * is purchased, or when billing is turned off. productID must be non-null whenever ed is set.
	 */
	protected Boolean isfree() {
		if(content.ed == null)
		{
			return true;
		}
		else //check for licencing
	{
		if(content.ed.productID.equals("FREE"))
		{
			return true;
		}
		else
		{
			if(content.ed.purchased)
			{
				return true;
			}
			else
			{
				if(BaseGPApplication.BILLING_ENABLED)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
		}
	}
	}
	
	protected void SetTextColour() {
		imageName.setTextColor(BaseGPApplication.GALLERY_TEXT_COLOUR);
	}



	/**
	 * Must run after setGalleryLayout; an id missing from a custom layout leaves its field null,
	 * which setButtonState does not allow for.
	 */
	public void assignButtons() {
		subscribeButton = (Button) galleryLayout.findViewById(R.id.subscribebutton);
		downloadButton = (Button) galleryLayout.findViewById(R.id.downloadbutton);
		buyButton = (Button) galleryLayout.findViewById(R.id.buybutton);
		viewButton = (Button) galleryLayout.findViewById(R.id.viewbutton);
		deleteButton = (Button) galleryLayout.findViewById(R.id.deletebutton);
		pauseButton = (Button) galleryLayout.findViewById(R.id.pausebutton);
	}
	
	public void assignProgress() {
		progBar = (ProgressBar) galleryLayout.findViewById(R.id.progressBar); 
		progText = (TextView) galleryLayout.findViewById(R.id.progressText);
		progressBack = (LinearLayout) galleryLayout.findViewById(R.id.progBack);
	}
	
	public void assignImageViews() {
		galleryback = (RelativeLayout) galleryLayout.findViewById(R.id.gallery_back);
		viewclicker = (RelativeLayout) galleryLayout.findViewById(R.id.viewclicker);
		imageName = (TextView) galleryLayout.findViewById(R.id.covername);
		// The covername and coverimage views get fixed numeric ids, so later lookups by their
		// resource ids no longer find them.
		imageName.setId(4);
		imageWebView = (ScrapWebView) galleryLayout.findViewById(R.id.coverimage);
		imageWebView.setId(2);
	}



	public void setTextFonts() {
		// Set the font on the issue title
		String fontFileName = BaseGPApplication.ISSUE_TITLE_FONTNAME;
		// An empty font name leaves the default typeface on the title.
		if (fontFileName.length() > 0 && imageName != null) {
			Typeface tf = Typeface.createFromAsset(BaseGPApplication.context
					.getAssets(), fontFileName);
			if (tf != null) {
				imageName.setTypeface(tf);
			}
		}
	}
	
	/**
	 * The order matters: the layout is inflated and swapped in, the old badge reference is cleared
	 * because it left with the old layout, then the child views are looked up before showCover and
	 * setButtonState use them. The edition is found by issue name and may be null.
	 */
	public void setGallery(SimpleIssue s) {
		s.view = mContext;
		
		
		String iname = s.getIssueName();
		
		GPEdition ed = BaseStoreViewController.getIssue(iname);
		content = s;
		
			
		setGalleryLayout();
		
		// Clearing the children lets a cell be rebound to another issue without stacking layouts.
		removeAllViews();
		addView(galleryLayout);
		updatebadge = null;

		refreshProgress = (ProgressBar) galleryLayout.findViewById(R.id.refreshProgress);
		showRefresh(false);

		assignImageViews();
		
		assignProgress();

		assignButtons();

		showCover(true);

		setInitialButtonState(ed);

		SetTextColour();

		setTextFonts();

		setIssueName(ed);		
	
			
	}
		
	public void setIssueName(GPEdition ed) {
		if(ed != null && ed.name != null)
		{
			imageName.setText(GeneralHelper.cleanName(ed.name));
		}
	}

	/**
	 * For an edition still downloading, asks it for a progress update before setting the buttons.
	 * With no edition, the raw state 0 is passed on.
	 */
	public void setInitialButtonState(GPEdition ed) {
		//check for non existent ed object
		if(ed != null)
		{
			int downloadstate = ed.getDownloadState();
			
	
			//initial button state
			if(downloadstate == GPEdition.DOWNLOAD_STATE_IN_PROGRESS)
			{
				
					ed.askForProgress();
			}
	
			setButtonState(downloadstate);
		}
		else
		{
			setButtonState(0);
			
		}
	}

	/**
	 * The tab-view callbacks do nothing for a gallery cell, and ShouldWeShowTabs returns false.
	 */
	@Override
	public void changeSelectedIssueContent(SimpleIssue simpleIssue) {
		
	}

	@Override
	public void assigntabFilters() {
		
	}

	@Override
	public void highlightSelectedTab(View selectedtab) {
		
	}

	@Override
	public boolean ShouldWeShowTabs() {
		return false;
	}
	
}
