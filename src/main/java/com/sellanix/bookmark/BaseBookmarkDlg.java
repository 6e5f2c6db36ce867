/*
 * Shows a dialog with a scaled thumbnail of one document segment, letting the user bookmark that
 * page with a typed description or save the current document to the scrapbook. The constructor
 * runs init, which stores the page, segment and orientation, inflates the layout, wires click
 * handlers, picks the first image file that exists and is non-empty, sizes a WebView to it and
 * loads an HTML template into it. showdlg refills an existing dialog the same way. Both actions
 * dismiss the dialog and then post a runnable 100 ms later, and the scrapbook save runs on an
 * AsyncTask with toasts before and after.
 */
package com.sellanix.bookmark;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;

public class BaseBookmarkDlg extends Dialog
	{
	private static final String TAG = "BaseBookmarkDlgViewController";

	/**
	 * Static link to the most recently initialised dialog, set in init and read by IsShowing and
	 * removeKeyboard, so a newer dialog replaces the older one here.
	 */
	public static BaseBookmarkDlg	dlgcontext;
	
	public RelativeLayout	topbar=null;
	public LinearLayout	maincontent=null;
	
	public Button	backbtn=null;
	public Button	bookmarkbtn=null;
	public Button	scrapbookbtn=null;

	public TextView	titletxt=null;
	public TextView	pagetxt=null;
	public TextView	booktxt=null;
	public TextView scrapbooktxt=null;	
	
	/**
	 * Static, so it holds the description field of whichever dialog last ran findViews;
	 * removeKeyboard and mBookRunnable read it through this shared reference.
	 */
	public static EditText	descedit=null;

	public WebView	image=null;
	
	public Activity mainactivity;

	/**
	 * Kept so the delayed bookmark runnable can build its item after the dialog has been
	 * dismissed.
	 */
	public int selectedpage=0;
	public int selectedsegment=0;
	public int selectedorient=0;
	
	/**
	 * requestWindowFeature has to run before init calls setContentView, because Android rejects
	 * window features requested after content is added.
	 */
	public BaseBookmarkDlg(Activity context, GPDocument doc, int page,int seg, int orient) 
		{
		super( context, R.style.TransparentDialog);		
		this.mainactivity = context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); // removes dialog title bar
		
		init(doc,page,seg,orient);
		}
	
	/**
	 * Returns false until some dialog has run init and set dlgcontext.
	 */
	public static boolean IsShowing()
		{
		return dlgcontext==null?false:dlgcontext.isShowing();
		}

	private void init(GPDocument doc, int page,int seg, int orient)
		{
		dlgcontext=this;
		
		setContentView(R.layout.custombookmarksdlg);
		
		findViews();	
		listenForClicks();
		
		selectedpage=page;
		selectedsegment=seg;
		selectedorient=orient;
		
		pagetxt.setText("Page ("+page+")");
		titletxt.setText(doc.docName);
		descedit.setText("");
		
		// Tries six candidates in order: thumbnail path with the flag true then false, the Android
		// path true then false, then the segment file path true then false. Each later lookup runs
		// only while the current candidate fails the exists-and-non-empty check, so if none
		// passes, the last candidate is kept.
		String fileurl_l=doc.getSegmentThumbnailPath(seg, BasePageViewController.getIsLandscape(),true);
		if (Helpers.FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(),fileurl_l,true)==false)	
			fileurl_l=doc.getSegmentThumbnailPath(seg, BasePageViewController.getIsLandscape(),false);
		if (Helpers.FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(),fileurl_l,true)==false)	
			{	
			fileurl_l=doc.getSegmentAndroidPath(seg, BasePageViewController.getIsLandscape(),true);
			if (Helpers.FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(),fileurl_l,true)==false)	
				fileurl_l=doc.getSegmentAndroidPath(seg, BasePageViewController.getIsLandscape(),false);
			}
		if (Helpers.FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(),fileurl_l,true)==false)	
			{	
			fileurl_l=doc.getSegmentFilePath(seg, BasePageViewController.getIsLandscape(),true);
			if (Helpers.FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(),fileurl_l,true)==false)	
				fileurl_l=doc.getSegmentFilePath(seg, BasePageViewController.getIsLandscape(),false);
			}		

		// calculate intrinsic image size
		double iheight=0;
		double iwidth=0;
		// When info is null, iwidth and iheight stay 0 and the WebView is given a zero size.
		SimpleImageInfo info=GPDocument.getImageSize( doc.issue.getIssueFolder()+"/", fileurl_l);
		
		// Length of the longer image side: 200 on tablets and 80 on phones.
		double size=200.0 /* bookmark page size */;
		if (BaseGPApplication.IS_PHONE_VERSION==true)
			size=80.0;
	
		if (info!=null)
			{
			double aspect=info.getHeight()/info.getWidth();
	
			// Fits the longer side to size and scales the other side to keep proportions; for
			// example, a 600x800 image on a tablet gives iheight 200, ratio 0.25 and iwidth 150. A
			// square image takes the else branch, so both sides become size.
			if (info.getHeight()>info.getWidth())
				{
				iheight=size;
				double ratio=size/info.getHeight();
				iwidth=info.getWidth()*ratio;
				}
			else
				{
				iwidth=size;
				double ratio=size/info.getWidth();
				iheight=info.getHeight()*ratio;
				}
			}

		//size of web view controller
		RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams((int)(iwidth * GraphicsHelper.GetDensity()),(int)(iheight * GraphicsHelper.GetDensity()));
		// The view size is iwidth and iheight times screen density (150x200 at density 2 gives
		// 300x400 pixels), while the HTML receives the unscaled values.
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		image.setLayoutParams(p);
		
		String html=buildHTMLPage(fileurl_l,(int)iwidth,(int)iheight);
		// Using the issue folder as base URL lets the relative image path placed in the HTML
		// resolve to the file on disk.
		image.loadDataWithBaseURL("file:///"+doc.issue.getIssueFolder()+"/", html, "text/html", "UTF-8", null);
		image.setBackgroundColor(0);	// set the background color to transparent	
		}
		
	private void findViews()
		{
		topbar=(RelativeLayout)findViewById(R.id.topbar);
		maincontent=(LinearLayout)findViewById(R.id.maincontent);
			
		backbtn=(Button)topbar.findViewById(R.id.backbutton);
		bookmarkbtn=(Button)maincontent.findViewById(R.id.bmarkbtn);
		scrapbookbtn=(Button)maincontent.findViewById(R.id.recipebtn);
		descedit=(EditText)maincontent.findViewById(R.id.descriptionedit);

		titletxt=(TextView)maincontent.findViewById(R.id.titletext);
		pagetxt=(TextView)maincontent.findViewById(R.id.pagenumber);
		booktxt=(TextView)maincontent.findViewById(R.id.bmarktext);
		scrapbooktxt=(TextView)maincontent.findViewById(R.id.recipetext);
		scrapbooktxt.setText(BaseGPApplication.SCRAP_BOOK_LABEL);
				
		image=(WebView)maincontent.findViewById(R.id.image);
		}

	/**
	 * Copies the shared template and fills in the image path, size and zero padding; a placeholder
	 * missing from the template simply leaves the text unchanged.
	 */
	private String buildHTMLPage(String filel, int iwidth, int iheight)		
		{
		String htmltext=String.valueOf(BaseGPApplication.html_single_page);
		
		htmltext=htmltext.replace("_LEFTIMAGE_",filel);
		htmltext=htmltext.replace("_IMAGEWIDTH_",iwidth+"");
		htmltext=htmltext.replace("_IMAGEHEIGHT_",iheight+"");
		htmltext=htmltext.replace("_LEFTPAD_","0");
		htmltext=htmltext.replace("_TOPPAD_","0");
		return htmltext;
		}

	/**
	 * Repeats init's filling and sizing without setting dlgcontext, inflating the layout or
	 * attaching listeners, and it does not call show itself.
	 */
	public void showdlg(GPDocument doc, int page,int seg, int orient)
		{		
		selectedpage=page;
		selectedsegment=seg;
		selectedorient=orient;
		
		pagetxt.setText("Page ("+page+")");
		titletxt.setText(doc.docName);
		descedit.setText("");
		
		String fileurl_l=doc.getSegmentThumbnailPath(seg, BasePageViewController.getIsLandscape(),true);
		if (Helpers.FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(),fileurl_l,true)==false)	
			fileurl_l=doc.getSegmentThumbnailPath(seg, BasePageViewController.getIsLandscape(),false);
		if (Helpers.FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(),fileurl_l,true)==false)	
			{	
			fileurl_l=doc.getSegmentAndroidPath(seg, BasePageViewController.getIsLandscape(),true);
			if (Helpers.FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(),fileurl_l,true)==false)	
				fileurl_l=doc.getSegmentAndroidPath(seg, BasePageViewController.getIsLandscape(),false);
			}
		if (Helpers.FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(),fileurl_l,true)==false)	
			{	
			fileurl_l=doc.getSegmentFilePath(seg, BasePageViewController.getIsLandscape(),true);
			if (Helpers.FileUtilities.fileExistsAndIsNotZeroBytes(doc.issue.getIssueFolder(),fileurl_l,true)==false)	
				fileurl_l=doc.getSegmentFilePath(seg, BasePageViewController.getIsLandscape(),false);
			}		

		// calculate intrinsic image size
		double iheight=0;
		double iwidth=0;
		SimpleImageInfo info=GPDocument.getImageSize( doc.issue.getIssueFolder()+"/", fileurl_l);
		
		double size=200.0 /* bookmark page size */;
		if (BaseGPApplication.IS_PHONE_VERSION==true)
			size=80.0;
	
		if (info!=null)
			{
			double aspect=info.getHeight()/info.getWidth();
	
			if (info.getHeight()>info.getWidth())
				{
				iheight=size;
				double ratio=size/info.getHeight();
				iwidth=info.getWidth()*ratio;
				}
			else
				{
				iwidth=size;
				double ratio=size/info.getWidth();
				iheight=info.getHeight()*ratio;
				}
			}

		//size of web view controller
		RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams((int)(iwidth * GraphicsHelper.GetDensity()),(int)(iheight * GraphicsHelper.GetDensity()));
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		image.setLayoutParams(p);
		
		String html=buildHTMLPage(fileurl_l,(int)iwidth,(int)iheight);
		image.loadDataWithBaseURL("file:///"+doc.issue.getIssueFolder()+"/", html, "text/html", "UTF-8", null);
		image.setBackgroundColor(0);	// set the background color to transparent	
		}

    /**
     * Depends on init having run, since it dereferences dlgcontext, and it uses the window token
     * of the static descedit.
     */
    public static void removeKeyboard()
    	{
    	InputMethodManager imm =(InputMethodManager)dlgcontext.mainactivity.getSystemService(
    		      Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(descedit.getWindowToken(), 0);
    	}

	/**
	 * Each button and the text label beside it trigger the same action; the scrapbook pair always
	 * passes the default category.
	 */
	public void listenForClicks()
		{
		backbtn.setOnClickListener(new View.OnClickListener()
			{
			public void onClick(View v)
				{
				dismiss();
				}
			});

		bookmarkbtn.setOnClickListener(new View.OnClickListener()
			{
			public void onClick(View v)
				{
				bookClicked();
				}
			});
		booktxt.setOnClickListener(new View.OnClickListener()
			{
			public void onClick(View v)
				{
				bookClicked();
				}
			});

		scrapbookbtn.setOnClickListener(new View.OnClickListener()
			{
			public void onClick(View v)
				{
				scrapClicked(ScrapbookData.DEFAULT_CATEGORY);
				}
			});
		scrapbooktxt.setOnClickListener(new View.OnClickListener()
			{
			public void onClick(View v)
				{
				scrapClicked(ScrapbookData.DEFAULT_CATEGORY);
				}
			});
		}

	/**
	 * Created on the thread that builds the dialog, so the delayed runnables execute on that
	 * thread.
	 */
	Handler handler=new Handler(); 
 	/**
 	 * Reads the description after dismiss, since dismissing does not clear the field. The item
 	 * uses the reader manager's current document rather than the doc passed to init, and the
 	 * bookmark menu adapter is refreshed so the list shows the new entry. mainactivity must be a
 	 * BasePageViewController or the casts fail.
 	 */
 	private Runnable mBookRunnable= new Runnable() 
		{
		public void run() 
			{
			BaseBookmarkDlg.removeKeyboard();
			((BasePageViewController)mainactivity).addBookmark(new BookmarkItem(
				BasePageViewController.basePageViewControllerContext.readerManager.currentDoc.l_document,
				selectedpage,selectedsegment, selectedorient,descedit.getText().toString()));
			((BasePageViewController)mainactivity).bookmarkmenu.bookmarklist_adapter.notifyDataSetChanged();
			}
		};

	/**
	 * Dismisses first and defers the bookmark work by 100 ms through the handler.
	 */
	public void bookClicked()
		{
		dismiss();
		handler.postDelayed(mBookRunnable, 100);
		}

	public void scrapClicked(String category)
		{
		dismiss();
		
		handler.postDelayed(mScrapRunnable(category), 100);
		}

	/**
	 * Builds a new runnable on each call so that every post captures its own category.
	 */
	private Runnable mScrapRunnable(final String category)
		{
		final Runnable aRunnable = new Runnable()
			{
			public void run()
				{
				BaseBookmarkDlg.removeKeyboard();
				BaseBookmarkViewController.hidemenu();
				
				// The issue and document ID are read when the runnable executes, not when the
				// button is clicked.
				AddTask task = new AddTask(BaseGPApplication.getReaderManager().issue,
					BaseGPApplication.getReaderManager().currentDoc.l_document.docID, category);
				task.execute();
				}
			};
		return aRunnable;
		}

	/**
	 * res is written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
	 * thread after the background step ends.
	 */
	private class AddTask extends AsyncTask<Void, Void, Void>
		{
		Boolean res = false;
		GPEdition mIssue;
		String mDocID;
		String mCategory;

		public AddTask(GPEdition issue, String docID, String category)
			{
			mIssue = issue;
			mDocID = docID;
			mCategory = category;
			}

		@Override
		protected void onPreExecute()
			{
			// Announces the save before the background work begins.
			BaseGPApplication.showToast(BaseGPApplication.SAVING_SCRAP_TOAST_MESSAGE);
			super.onPreExecute();
			}

		@Override
		protected Void doInBackground(Void... voids)
			{
			res = ScrapbookData.savePageToScrapBook(mIssue, mDocID,
				mCategory);
			return null;
			}

		@Override
		protected void onPostExecute(Void result)
			{
			// On failure, the alert text is formatted with the document ID.
			if (res)
				BaseGPApplication.showToast(BaseGPApplication.SAVING_SCRAP_TO_TOAST_COMPLETE);
			else
				BaseGPApplication.showToast(String.format(BaseGPApplication.SCRAP_BOOK_ALERT_MESSAGE,
					mDocID));
			super.onPostExecute(result);
			}
		}
	
}
