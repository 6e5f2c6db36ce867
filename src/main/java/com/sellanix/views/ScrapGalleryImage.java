package com.sellanix.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;
import com.sellanix.R;
import com.sellanix.ScrapSimpleIssue;
import com.sellanix.bookmark.ScrapbookData;
import com.sellanix.gp.GPDocument;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseScrapBookViewController;

/**
 * Gallery cell that shows one scrapbook issue or category cover in a ScrapWebView sized from the
 * screen width. The inflated child layout and the fields below are filled by setGallery or
 * setCategoryMenuItem.
 */
public class ScrapGalleryImage  extends LinearLayout
{
    public static String TAG = "com.sellanix.views.ScrapGalleryImage";

	public ScrapWebView imageWebView = null;
    public TextView imageName;
	public RelativeLayout viewclicker;
    
    public ScrapGalleryImage mContext;
    
    public Button deleteButton = null;
    public boolean istall=false;
    public double tallheight=0;
   
    public ScrapSimpleIssue content = null;
    public boolean isdefault = false;
	
	public ScrapGalleryImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// This view is stored on the issue as issue.view by setGallery and setCategoryMenuItem.
		mContext = this;
	}
	
    /**
     * Builds the HTML String using the location of the page image and the required size
     * @param imageName - Location of the page image
     * @param iwidth - Width to set the HTML page to (in pixels)
     * @param iheight - Height to set the HTML page to (in pixels)
     * @return HTML string that takes up a specific area with the given image as the content
     */
    private String buildHTMLString(String imageName, int iwidth, int iheight)
    {
        // Both pads are always 0, so the template gets zero offsets.
        int toppad = 0;
        int leftpad = 0;
        String htmltext = String.valueOf(BaseGPApplication.html_single_page);
        
        if (istall) { // If tall use tall version of html
            htmltext = String.valueOf(BaseGPApplication.html_single_page_tall_image);
            // A tall image ignores the height passed in and uses the page-proportion height set by
            // setIsTall.
            iheight = (int)tallheight; // Set the height to the image height
       }
       
       htmltext = htmltext.replace("_LEFTIMAGE_", imageName);
       // Sizes arrive in pixels and are written as density-independent units, truncated. For
       // example 600 px at density 2.0 becomes 300.
       htmltext = htmltext.replace("_IMAGEWIDTH_", "" + (int) (iwidth/getResources().getDisplayMetrics().density));
       htmltext = htmltext.replace("_IMAGEHEIGHT_", "" + (int) (iheight/getResources().getDisplayMetrics().density));
       htmltext = htmltext.replace("_LEFTPAD_", "" + leftpad );
       htmltext = htmltext.replace("_TOPPAD_", "" + toppad );

       return htmltext;
    }
	
	/**
	 * Show a suitable cover image for the particular document
	 */
	private void showCover() {
        // content must already be set; setGallery and setCategoryMenuItem assign it before calling
        // this.
        if (content.isCategoryMenuItem)  // If this is a Category Menu item
            showCategoryMenuItem();  // Show Category Menu specific data
        else
		{
			// Base URL, so that the bare cover file name in the HTML resolves inside the scrapbook
			// folder.
			String root2 = "file://" + ScrapbookData.scrapBookFolderPath + "/";
            String coverName = "";
	    	int iwidth = 0;
			SimpleImageInfo sizeInfo = null;
            
            int orient = BaseGPApplication.getRealOrientation();
            
			if (BaseGPApplication.IS_PHONE_VERSION)
			{
                if (orient == Configuration.ORIENTATION_LANDSCAPE)
                {
                    // Cell width is the screen width divided by a per-device, per-orientation
                    // ratio. For example 1080 / 3 gives 360.
                    iwidth = (int) (BaseGPApplication.getScreenWidth() / BaseGPApplication.SCRAP_LANDSCAPE_RATIO_PHONE);
                } else {
                    iwidth = (int) (BaseGPApplication.getScreenWidth() / BaseGPApplication.SCRAP_PORTRAIT_RATIO_PHONE);
                }

            } else {  // Assume Tablet

                if (orient == Configuration.ORIENTATION_LANDSCAPE)
                {
                    iwidth = (int) (BaseGPApplication.getScreenWidth() / BaseGPApplication.SCRAP_LANDSCAPE_RATIO_TABLET);
                } else {
                    iwidth = (int) (BaseGPApplication.getScreenWidth() / BaseGPApplication.SCRAP_PORTRAIT_RATIO_TABLET);
                }

			}

			int iheight = 0;
			
            /*
             * Set up a racing count for finding the image file
             * If one of the images is found none of the rest will be tried as the size info will have been set!
             */
			coverName = content.filenamehires;  // Try the hi res first
            // The names are tried in order: hi-res portrait, low-res portrait, hi-res landscape,
            // low-res landscape. The first size found stops the search. If all fail, istall and
            // tallheight keep their previous values and the height stays 0.
            sizeInfo = GPDocument.getImageSize(ScrapbookData.scrapBookFolderPath + "/", coverName);

            setIsTall(sizeInfo, false, iwidth); // Check is tall for Portrait
            if (sizeInfo == null)
            { // Try the low res
                coverName = content.filename;
                sizeInfo = GPDocument.getImageSize(ScrapbookData.scrapBookFolderPath + "/", coverName);
                setIsTall(sizeInfo, false, iwidth); // Check is tall for Portrait
            }

            if (sizeInfo == null)
            { // Try the landscape hi res
                // The landscape name swaps every "P." in the file name for "L.".
                coverName = content.filenamehires.replace("P.", "L.");
                sizeInfo = GPDocument.getImageSize(ScrapbookData.scrapBookFolderPath + "/", coverName);
                setIsTall(sizeInfo, true, iwidth); // Check is tall for Landscape
            }

            if (sizeInfo == null)
            { // Try the landscape low res
                coverName = content.filename.replace("P.", "L.");
                sizeInfo = GPDocument.getImageSize(ScrapbookData.scrapBookFolderPath + "/", coverName);
                setIsTall(sizeInfo, true, iwidth); // Check is tall for Landscape
            }

			if (sizeInfo != null)
			{
				// Scales the height to keep the image aspect. A 1000x1500 image at width 360 gives
				// ratio 0.36 and height 540.
				double ratio = iwidth/(sizeInfo.getWidth());
			    iheight=(int)((sizeInfo.getHeight())*ratio);
			}

            // A tall image is cut to the page-proportion height rather than its full scaled
            // height.
            if (istall) {  // If this is a tall image
                iheight = (int) tallheight;
            }
            
            // The same params object goes to both views, so a later change to it affects both.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iwidth, iheight); // Set the width/height of layout parameter
        	params.addRule(RelativeLayout.CENTER_IN_PARENT); // Ensure the layout parameters are set to center
        	
        	// Set the layout parameter for the html viewer
        	viewclicker.setLayoutParams(params);
        	imageWebView.setLayoutParams(params);
        	
            // Set up the scrollbars
			imageWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			imageWebView.setScrollbarFadingEnabled(true);
			imageWebView.setVerticalScrollBarEnabled(false);
			imageWebView.setHorizontalScrollBarEnabled(false);

			// Set the size of the element in html
			String content = buildHTMLString(coverName, iwidth, iheight);
		    
			// No history URL is passed; the base URL alone resolves local files.
			imageWebView.loadDataWithBaseURL(root2, content, "text/html", "UTF-8", null);
			imageWebView.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
    /**
     * Displays the Category menu item for the category gallery.  If there are no items in
     * the category this will display a default picture for the background.
     */
    protected void showCategoryMenuItem()
    {
    	// Get the first page of the category
        GPDocument thePage = BaseScrapBookViewController.self.getFirstPageForCategory(content.issueCategory);

        // If there is no page attached then we need to use the default background
        if ( thePage == null )
        {
        	// With this base URL, the category file name is resolved as an app drawable resource.
        	String root2 = "file:///android_res/drawable/"; // Default background path is for Android resource folder
	    	int iwidth = 0;
	    	double imagewidth = 0;
	    	double imageheight = 0;
	    	
            int orient = BaseGPApplication.getRealOrientation();
            
			if (BaseGPApplication.IS_PHONE_VERSION)
			{
                if (orient == Configuration.ORIENTATION_LANDSCAPE)
                {
                    iwidth = (int) (BaseGPApplication.getScreenWidth() / BaseGPApplication.SCRAP_LANDSCAPE_RATIO_PHONE);
                } else {
                    iwidth = (int) (BaseGPApplication.getScreenWidth() / BaseGPApplication.SCRAP_PORTRAIT_RATIO_PHONE);
                }
                
			} else {  // Assume Tablet

                if (orient == Configuration.ORIENTATION_LANDSCAPE)
                {
                    iwidth = (int) (BaseGPApplication.getScreenWidth() / BaseGPApplication.SCRAP_LANDSCAPE_RATIO_TABLET);
                } else {
                    iwidth = (int) (BaseGPApplication.getScreenWidth() / BaseGPApplication.SCRAP_PORTRAIT_RATIO_TABLET);
                }
			}

			Drawable bitmap = getResources().getDrawable(content.categoryBackGroundDrawable);

            imagewidth = bitmap.getIntrinsicWidth();
            imageheight = bitmap.getIntrinsicHeight();
            
        	// Width over height, so the height follows the width. An 800x600 drawable at width 360
        	// gives 1.333 and a height of 270.
        	double ratio = imagewidth/imageheight;
        	double iheight = iwidth/ratio;
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iwidth, (int) iheight); // Set the width/height of layout parameter
        	params.addRule(RelativeLayout.CENTER_IN_PARENT); // Ensure the layout parameters are set to center
        	
        	// Set the layout parameter for the html viewer
        	viewclicker.setLayoutParams(params);
        	imageWebView.setLayoutParams(params);

            // Set up the scrollbars
			imageWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			imageWebView.setScrollbarFadingEnabled(true);
			imageWebView.setVerticalScrollBarEnabled(false);
			imageWebView.setHorizontalScrollBarEnabled(false);
			
			// Set the size of the element in html
			String content = buildHTMLString(this.content.issueCategoryFilename, iwidth, (int)iheight);
			
			// Finally load our html into the webview
			imageWebView.loadDataWithBaseURL(root2, content, "text/html", "UTF-8", null);
			imageWebView.setBackgroundColor(Color.TRANSPARENT);
			
            // The title is shown as stored; only the branch with a page capitalises it.
            String holderString = this.content.issueCategory;
            imageName.setText(holderString);
            RelativeLayout.LayoutParams paramsForTextView = ((RelativeLayout.LayoutParams) imageName.getLayoutParams());
            paramsForTextView.width = iwidth;
            // The label is a third of the image height and starts halfway down. A height of 270
            // gives 90 and a margin of 135.
            paramsForTextView.height = ((int)iheight)/3;
            paramsForTextView.setMargins(0, ((int)iheight)/2, 0, 0);
            
            // An empty category hides only the label here. Its delete button was already hidden in
            // setCategoryMenuItem.
            if (this.content.issueCategory.length() == 0) // If there is no category then hide the text view
            	imageName.setVisibility(View.INVISIBLE);
            else if (this.content.isDefaultCategory(this.content.issueCategory)) // If it's a default category
            	deleteButton.setVisibility(View.INVISIBLE); // Set the delete button to be invisible
            else
                deleteButton.setVisibility(View.VISIBLE);
			
    	} else {
    		
			// From here on this local shadows the content field, so the field is reached as
			// this.content.
			String content;
			String root2;
			
	        String fullpagename = getPageName(thePage);
	        
	        ScrapSimpleIssue mIssue = new ScrapSimpleIssue(fullpagename, thePage);
	        
            mIssue.filename = fullpagename;
            mIssue.filenamehires = String.format("d%s-s%d-P%s", mIssue.currentDoc.docID, 1, "@2x.jpg");
            
            String coverName = "";
	    	int iwidth = 0;
            
			root2 = "file://" + ScrapbookData.scrapBookFolderPath + "/";
				    	
            int orient = BaseGPApplication.getRealOrientation();
            
			if (BaseGPApplication.IS_PHONE_VERSION)
			{
                if (orient == Configuration.ORIENTATION_LANDSCAPE)
                {
                    iwidth = (int) (BaseGPApplication.getScreenWidth() / BaseGPApplication.SCRAP_LANDSCAPE_RATIO_PHONE);
                } else {
                    iwidth = (int) (BaseGPApplication.getScreenWidth() / BaseGPApplication.SCRAP_PORTRAIT_RATIO_PHONE);
                }

            } else {  // Assume Tablet

                if (orient == Configuration.ORIENTATION_LANDSCAPE)
                {
                    iwidth = (int) (BaseGPApplication.getScreenWidth() / BaseGPApplication.SCRAP_LANDSCAPE_RATIO_TABLET);
                } else {
                    iwidth = (int) (BaseGPApplication.getScreenWidth() / BaseGPApplication.SCRAP_PORTRAIT_RATIO_TABLET);
                }

			}

			int iheight = 0;
			double ratio = 0;

            SimpleImageInfo sizeInfo = null;
            
            // Same four-step search and tall handling as in showCover.
            coverName = mIssue.filenamehires;
            sizeInfo = GPDocument.getImageSize(ScrapbookData.scrapBookFolderPath + "/", coverName);

            setIsTall(sizeInfo, false, iwidth); // Check is tall for Portrait
            if (sizeInfo == null)
            {
            	coverName = mIssue.filename;
                sizeInfo = GPDocument.getImageSize(ScrapbookData.scrapBookFolderPath + "/", coverName);
                setIsTall(sizeInfo, false, iwidth); // Check is tall for Portrait
            }
            if (sizeInfo == null)
            {
                coverName = String.format("d%s-s%d-L%s", mIssue.currentDoc.docID, 1, "@2x.jpg");
                sizeInfo = GPDocument.getImageSize(ScrapbookData.scrapBookFolderPath + "/", coverName);
                setIsTall(sizeInfo, true, iwidth); // Check is tall for Landscape
            }
            if (sizeInfo == null && mIssue.filename != null)
            {
                coverName = mIssue.filename.replace("P.", "L.");
                sizeInfo = GPDocument.getImageSize(ScrapbookData.scrapBookFolderPath + "/", coverName);
                setIsTall(sizeInfo, true, iwidth); // Check is tall for Landscape
            }

			if (sizeInfo != null)
			{
				ratio = iwidth/(sizeInfo.getWidth());
			    iheight=(int)((sizeInfo.getHeight())*ratio);
			}

            if (istall) {  // If this is a tall image
                iheight = (int)tallheight;
            }
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iwidth, iheight); // Set the width/height of layout parameter
        	params.addRule(RelativeLayout.CENTER_IN_PARENT); // Ensure the layout parameters are set to center
        	
        	// Set the layout parameter for the html viewer
        	viewclicker.setLayoutParams(params);
        	imageWebView.setLayoutParams(params);

            // Set up the scrollbars
			imageWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			imageWebView.setScrollbarFadingEnabled(true);
			imageWebView.setVerticalScrollBarEnabled(false);
			imageWebView.setHorizontalScrollBarEnabled(false);
			
			// Set the size of the element in html
			content = buildHTMLString(coverName, iwidth, iheight);
		    
			// Finally load our html into the webview
			imageWebView.loadDataWithBaseURL(root2, content, "text/html", "UTF-8", null);
			imageWebView.setBackgroundColor(Color.TRANSPARENT);
			
            
        	String holderString = this.content.issueCategory;
        	// Upper-cases the first letter, so "travel" becomes "Travel". Null and empty names are
        	// left unchanged. Delete visibility is not changed in this branch.
        	if (holderString != null && holderString.length() > 0)
        		holderString = holderString.substring(0, 1).toUpperCase() + holderString.substring(1); 
            imageName.setText(holderString);
            RelativeLayout.LayoutParams paramsForTextView = ((RelativeLayout.LayoutParams) imageName.getLayoutParams());
            paramsForTextView.width = iwidth;
            paramsForTextView.height = iheight/3;
            paramsForTextView.setMargins(0, iheight/2, 0, 0);
    	}
    }
    
    /**
     * Gets a suitable page name for the document
     * If the first page is not available for the doc or it does not exist
     * then this function will check other orientations and just fail with null
     * if nothing could be found
     * 
     * @param theDoc - GPDocument to find the cover page name for
     * @return Cover Image Name or null if no image could be found!
     */
    public String getPageName(GPDocument theDoc) {
    	// Page 1 is tried in portrait first; landscape is only tried when portrait yields null.
    	// Only the second argument differs between the two calls.
    	String filenameImg = null;

    	if (BaseGPApplication.supportsPortraitOrientation())
        {  // If Portrait
    		filenameImg = theDoc.getSegmentPathWithPDF(1, Constants.NO, Constants.NO, Constants.NO);
        }

    	  if (filenameImg == null && BaseGPApplication.supportsLandscapeOrientation())
          {  // If Landscape
        	  filenameImg = theDoc.getSegmentPathWithPDF(1, Constants.YES, Constants.NO, Constants.NO);
          }
    	
    	return filenameImg;
    }

    // Size information of the image
    // Landscape toggle
    public void setIsTall(SimpleImageInfo sizeInfo, boolean isLandscape, double iwidth)
    {
        // A null sizeInfo changes nothing, so the values from an earlier call remain.
        double ratio = 0;
        
        if (sizeInfo != null) // If the size information is not null
        {
            if (isLandscape)
                ratio = BasePageViewController.PAGEHEIGHT_LANDSCAPE/(double)BasePageViewController.PAGEWIDTH_LANDSCAPE; // Find Landscape ratio
            else
                ratio = BasePageViewController.PAGEHEIGHT_PORTRAIT/(double)BasePageViewController.PAGEWIDTH_PORTRAIT; // Find Portrait ratio
 
            // If the Height/Width ratio is greater than the base ratio for the page then it is a tall page
            if ((sizeInfo.getHeight()/sizeInfo.getWidth()) > ratio)
            {
                // The cap is the width times the page height/width ratio. Width 360 at ratio 1.5
                // gives 540.
                istall = true;
                tallheight = iwidth * ratio;
            } else {
                istall = false; // Else it is a normal page
            }
        }
    }    
	
    /**
	 * Sets Gallery image with this document
	 * @param scrapContent Issue Content to place.
	 */
	public void setGallery(ScrapSimpleIssue scrapContent)
	{
		// Category items use the category layout; all others use the scrap gallery layout.
		if (scrapContent.isCategoryMenuItem)
		{
			setCategoryMenuItem(scrapContent);
		} else {
						
			scrapContent.view = mContext;
			this.content = scrapContent;
			
		    RelativeLayout galleryLayout = (RelativeLayout) View.inflate(getContext(), R.layout.scrap_gallery_image, null);
		    // Every call adds another child layout. The fields then point at the newest one.
		    addView(galleryLayout);
            
		    viewclicker = (RelativeLayout) galleryLayout.findViewById(R.id.viewclicker);
			
			this.imageName = (TextView) galleryLayout.findViewById(R.id.covername); 
			// Replaces the inflated id, so findViewById(R.id.covername) no longer finds this view.
			this.imageName.setId(4);
            
            this.imageName.setTextColor(BaseGPApplication.SCRAPGALLERY_TEXT_COLOUR);
            
			// The document name is set only when a document is attached; otherwise the label keeps
			// its layout text.
			if (scrapContent.currentDoc != null) {
                String holderString = scrapContent.currentDoc.docName;
				if (holderString != null)
				{
					holderString = GeneralHelper.cleanName(holderString);

					this.imageName.setText(holderString);
				}
            }
            
			this.imageWebView = (ScrapWebView) galleryLayout.findViewById(R.id.coverimage);  
			this.imageWebView.setId(2);
	
			this.deleteButton = (Button) galleryLayout.findViewById(R.id.deletebtn);
			
			// Must run last, because showCover uses viewclicker, imageWebView, imageName and
			// deleteButton assigned above.
			this.showCover();
		}
    }
    
    /**
     * Sets Gallery image with a suitable category cover and sets the category title.  If there is
     * No documents in the category then a default cover is shown.
     * @param issue Issue to be allocated.
     */
    public void setCategoryMenuItem(ScrapSimpleIssue issue)
    {	
    	issue.view = mContext;
    	this.content = issue;
    	
    	RelativeLayout galleryLayout = (RelativeLayout) View.inflate(getContext(), R.layout.category_gallery_image, null);
    	addView(galleryLayout);
        
    	viewclicker = (RelativeLayout) galleryLayout.findViewById(R.id.viewclicker);
    	
        imageName = (TextView) galleryLayout.findViewById(R.id.covername); 
		imageName.setId(4);    

        imageName.setTextColor(BaseGPApplication.SCRAPGALLERY_TEXT_COLOUR);
        
        imageWebView = (ScrapWebView) galleryLayout.findViewById(R.id.coverimage);  
        imageWebView.setId(2);
		
        deleteButton = (Button) galleryLayout.findViewById(R.id.deletebtn);
        
        // An empty category never gets a delete button. showCover leaves the button alone for
        // empty names.
        if (issue.issueCategory.length() == 0)
        	deleteButton.setVisibility(View.INVISIBLE);
		
        this.showCover();
    }  		
}
