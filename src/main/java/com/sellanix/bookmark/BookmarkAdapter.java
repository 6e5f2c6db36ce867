/*
 * A list adapter that draws each bookmark as a row with a WebView thumbnail, a title, a page
 * number and a description. In normal mode each row has a view button; in any other mode it has a
 * select button that toggles selection. The mode is static, so it is shared by every instance.
 * Each notifyDataSetChanged also resizes the controller's ListView, and each selection change
 * reports the selected count to the controller's showDeleteAndCancel.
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

public class BookmarkAdapter extends BaseAdapter
{
    protected final ArrayList<BookmarkItem> content;
    protected final BaseBookmarkViewController controller;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SECTIONS = 1;
    /**
     * This has the same value as MODE_SECTIONS, so getView treats both alike: any mode other than
     * MODE_NORMAL shows select buttons.
     */
    public static final int MODE_EDIT = 1;
    public static int mode = MODE_NORMAL;
	public static int deletecount = 0;
    public static int MAX_VISIBLE_ROWS = 6;
    
    /**
     * 80 dp converted to pixels; at density 2 this is 160. getView later overwrites it with the
     * height of a recycled row.
     */
    public static int ITEM_HEIGHT = (int)((double)80 * GraphicsHelper.GetDensity());

    
    public BookmarkAdapter(ArrayList<BookmarkItem> _content, BaseBookmarkViewController _controller) 
    {
        this.content = _content;
        this.controller = _controller;
    }
    
    @Override
    public void notifyDataSetChanged()
    {
    	super.notifyDataSetChanged();
    	recalculateHeight();
    }
    
    /**
     * Caps the visible rows. With ITEM_HEIGHT 160, ten items give 6 × 160 = 960, three items give
     * 480, and an empty list gives 0.
     */
    private void recalculateHeight() {
    	ListView listView = controller.bookmarklist;
    	if(content.size() == 0)
    		listView.getLayoutParams().height = 0;
    	else if(content.size() > MAX_VISIBLE_ROWS)
    		listView.getLayoutParams().height = MAX_VISIBLE_ROWS * ITEM_HEIGHT;
    	else
    		listView.getLayoutParams().height = content.size() * ITEM_HEIGHT;
    }
    
    public void deselectAll()
    {
    	for (BookmarkItem p : content)
    		p.selected = false;
    	this.notifyDataSetChanged();
    }

    /**
     * After marking every row, reports the full count, so the controller shows delete and swaps
     * select-all for deselect-all.
     */
    public void selectAll()
    {
    	for (BookmarkItem p : content)
    		p.selected = true;
    	
    	this.notifyDataSetChanged();
    			
    	controller.showDeleteAndCancel(getDeleteCount(), this.content.size());
    }

    public void setNormalMode()
    {
    	mode = MODE_NORMAL;

    	this.notifyDataSetChanged();
    }
    
    public void setSectionMode()
    {
    	mode = MODE_SECTIONS;
    }

    public void setEditMode()
    {
    	mode = MODE_EDIT;
    	
    	//clear all selection marks
    	deselectAll();

    }
    
    public int getCount() {
        return content.size();
    }

    public Object getItem(int position) {
        return content.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Toggles one row; the notify redraws it with the matching selected or deselected button
     * background.
     */
    public void setSelected(int position)
    {
 	
    	if (content.get(position).selected == true)
    		content.get(position).selected = false;
    	else
    		content.get(position).selected = true;

    	this.notifyDataSetChanged();
   }
    
    /**
     * Fills the placeholders in the single-page HTML template. Pixel sizes are divided by display
     * density, so a 160 px width at density 2 becomes 80.
     */
    private String buildHTMLPage(String filel, int iwidth, int iheight)
	{
		String htmltext = String.valueOf(BaseGPApplication.html_single_page);

		htmltext = htmltext.replace("_LEFTIMAGE_", filel);
		htmltext = htmltext.replace("_IMAGEWIDTH_", ""+(int)(iwidth/BaseGPApplication.getAppContext().getResources().getDisplayMetrics().density));
		htmltext = htmltext.replace("_IMAGEHEIGHT_", ""+(int)(iheight/BaseGPApplication.getAppContext().getResources().getDisplayMetrics().density));
		htmltext = htmltext.replace("_LEFTPAD_", "0");
		htmltext = htmltext.replace("_TOPPAD_", "0");
		
    	return htmltext;
	}
    
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        LayoutInflater inflater = BaseBookmarkViewController.parentactivity.getLayoutInflater();

        // A new row is inflated on every call; convertView is read only for its height further
        // down.
        View listEntry = inflater.inflate(R.layout.bookmark_layout_list_view, null);
        
        WebView image = (WebView) listEntry.findViewById(R.id.image);
        image.setBackgroundColor(0);
        
    	BookmarkItem bmi = content.get(position);

    	GPDocument doc = bmi.doc;
    	String issuefolder = "";
    	GPEdition issue = doc.issue;

    	if (issue != null)
    		issuefolder = issue.getIssueFolder();

		// fall back from thumbnail to android page to full page image
		String fileurl_l = doc.getSegmentThumbnailPath(bmi.documentSegment,BasePageViewController.getIsLandscape(), true);

		if (FileUtilities.fileExistsAndIsNotZeroBytes(issuefolder,fileurl_l,true) == false)
			fileurl_l = doc.getSegmentThumbnailPath(bmi.documentSegment,BasePageViewController.getIsLandscape(), false);

		if (FileUtilities.fileExistsAndIsNotZeroBytes(issuefolder,fileurl_l,true) == false)
		{
			fileurl_l = doc.getSegmentAndroidPath(bmi.documentSegment,BasePageViewController.getIsLandscape(), true);
			if (FileUtilities.fileExistsAndIsNotZeroBytes(issuefolder,fileurl_l,true) == false)
				fileurl_l = doc.getSegmentAndroidPath(bmi.documentSegment,BasePageViewController.getIsLandscape(), false);
		}

		if (FileUtilities.fileExistsAndIsNotZeroBytes(issuefolder,fileurl_l,true) == false)
		{
			fileurl_l = doc.getSegmentFilePath(bmi.documentSegment,BasePageViewController.getIsLandscape(),true);
			if (FileUtilities.fileExistsAndIsNotZeroBytes(issuefolder,fileurl_l,true) == false)
			{
				fileurl_l = doc.getSegmentFilePath(bmi.documentSegment,BasePageViewController.getIsLandscape(),false);
			}
		}


    	double iwidth = 0;
    	double iheight = 0;

    	int imageheight = (int)((double)80 * GraphicsHelper.GetDensity());

    	SimpleImageInfo it = GPDocument.getImageSize(issuefolder+"/", fileurl_l);
    	
    	// If the image size cannot be read, iwidth and iheight stay 0 and the WebView is sized to
    	// zero.
    	if (it != null)
    	{ 
    		double ratio = it.getHeight()/it.getWidth();

    		// The longer side of the image becomes imageheight, and the other side is multiplied
    		// by imageheight divided by that longer side.
    		if (it.getHeight()>it.getWidth())
    		{
    			//portrait
    			iheight = imageheight;
    			ratio = imageheight/it.getHeight();
    			iwidth = it.getWidth() * ratio;
    		} else
    		{
    			//landscape
    			iwidth = imageheight;
    			ratio = imageheight/it.getWidth();
    			iheight = it.getHeight() * ratio;
    		}

    	}

    	RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams((int)iwidth,(int)iheight);

    	// add rule
    	p1.addRule(RelativeLayout.CENTER_IN_PARENT);

    	image.setLayoutParams(p1);

    	String imgtext = buildHTMLPage(fileurl_l, (int)iwidth, (int)iheight);

    	// The issue folder is used as the base URL, so the relative image path in the HTML is
    	// resolved inside it.
    	image.loadDataWithBaseURL("file:///"+issuefolder+"/", imgtext, "text/html", "UTF-8", null);
    	image.setBackgroundColor(0);
    	
        TextView maintitle = (TextView) listEntry.findViewById(R.id.titletext);
        maintitle.setText(bmi.documentName);
        
        TextView pagenumber = (TextView) listEntry.findViewById(R.id.pagenumber);
        pagenumber.setText("Page "+bmi.documentPage);
        	
        TextView maindescription = (TextView) listEntry.findViewById(R.id.descriptiontext);
        maindescription.setText(bmi.documentDescription);

        Button viewbutton = (Button) listEntry.findViewById(R.id.viewButton);
        Button selectbutton = (Button) listEntry.findViewById(R.id.selectButton);
        
	    if (mode == MODE_NORMAL)
	    {
        	viewbutton.setVisibility(View.VISIBLE);
        	selectbutton.setVisibility(View.INVISIBLE);
	    }
	    else
	    {
	    	viewbutton.setVisibility(View.INVISIBLE);
        	selectbutton.setVisibility(View.VISIBLE);
        	
        	if (bmi.selected == true)
        		selectbutton.setBackgroundResource(R.drawable.selectedbutton);
        	else
        		selectbutton.setBackgroundResource(R.drawable.deselectedbutton);
	    }

	    selectbutton.setOnClickListener( new View.OnClickListener() 
        {
			@Override
			public void onClick(View v)
			{
				// Toggles this row, then passes the new selected count and the total to the
				// controller, which updates the delete and cancel buttons.
				setSelected(position);
				controller.showDeleteAndCancel(getDeleteCount(), content.size());
			}
		});

	    viewbutton.setOnClickListener( new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) 
			{
				// Jumps to the page first, then uses the static hidemenu to slide the menu away
				// and reset it to the bookmark list.
				BaseBookmarkViewController.parentactivity.jumpToPage(content.get(position).documentPage,BookmarkAdapter.this.content.get(position).documentSegment);
				BaseBookmarkViewController.hidemenu();
			}
		});

	    // Because ITEM_HEIGHT is static, the height of a recycled row changes later height
	    // calculations for every adapter instance.
	    if (convertView != null)
	    	ITEM_HEIGHT = convertView.getHeight();
	    
        return listEntry;
    }

    public int getDeleteCount()
    {
    	int delcount = 0;

        for (BookmarkItem p : content)
        {
        	if (p.selected == true)
        		delcount++;
        }
        
        return delcount;
    }
}
