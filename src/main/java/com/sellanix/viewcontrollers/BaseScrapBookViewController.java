/*
 * Shows the saved scrapbook pages of one category as covers in a vertical snapping scroller, lets
 * the user open a page in BasePageViewController or delete it, and leaves category handling to
 * subclasses. Each onResume calls refresh, which re-inflates the layout and starts a
 * StoreRefreshTask. That task loads the category's serialized edition into the static scrapIssue
 * off the UI thread, then drawWindow turns its documents into frontCoverList and hands the list
 * and the tap and delete listeners to the scroller. Deleting runs DeleteTask after a confirmation
 * dialog and then refreshes. Much of the state is static (scrapIssue, publicationList,
 * frontCoverList, scroller, self), so every instance of this activity shares it.
 */
package com.sellanix.viewcontrollers;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;
import com.sellanix.R;
import com.sellanix.ScrapSimpleIssue;
import com.sellanix.actionviews.Web360View;
import com.sellanix.bookmark.ScrapbookData;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPublication;
import com.sellanix.views.GeneralHelper;
import com.sellanix.views.ScrapBookVerticalSnappingScrollView;
import com.sellanix.views.ScrapIssueDeleteSelected;
import com.sellanix.views.ScrapIssueViewSelected;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses customise it by overriding the empty hooks BeforeInitializeUI, AfterInitializeUI,
 * onCatagorySelected, categoryRenamed, processCatagoryDelete, issueDeleted and addNewCategory.
 */
public class BaseScrapBookViewController extends Activity {
	/**
	 * True from onStart or onResume until onPause or onStop; it is static so code outside this
	 * class can read it.
	 */
	public static boolean BaseScrapbookViewControllerShowing = false;
	public static GPEdition scrapIssue;
	public static GPEdition selectedIssue;
	public static List<GPEdition> publicationList;
	public Handler scrollerHandler = new Handler();
	protected ProgressBar busySpinner = null;
	/**
	 * Set in StoreRefreshTask.onPreExecute and cleared in its onPostExecute, or by refresh when it
	 * cancels a running task.
	 */
	public static Boolean StoreThreadExecuting = false;
	public static String TAG = "com.sellanix.viewcontrollers.BaseScrapBookViewController";
	/**
	 * Covers for the documents of scrapIssue, in document order; drawScrapbookWindow rebuilds it
	 * from scratch and clearCovers empties it.
	 */
	public static ArrayList<ScrapSimpleIssue> frontCoverList = new ArrayList<ScrapSimpleIssue>();
	public Runnable refeshRunnable = null;
	/**
	 * True from ShowPageTask.onPreExecute until onActivityResult, so a configuration change while
	 * the page view is opening re-inflates the layout but starts no reload.
	 */
	public Boolean openingPage = false;
	public  static ScrapBookVerticalSnappingScrollView scroller = null;
	public static Boolean frontCoverUpdated = false;
	public static String MSG_TYPE = Intent.ACTION_MAIN;
	public static BaseScrapBookViewController self = null;
	/**
	 * Arguments for setBackground: true shows the empty-scrapbook view, false hides it.
	 */
	public static boolean SHOW_EMPTY_SCRAPBOOK_IMAGE  = true;
	public static boolean SHOW_NORMAL_SCRAPBOOK_IMAGE = false;
	public View emptytext = null;
	protected LinearLayout mainback;
	/**
	 * Category whose scrapbook file loadScrapIssue reads; changeCategory sets it and
	 * resetCategoryToDefault restores the default.
	 */
	private String CurrentCategory = ScrapbookData.DEFAULT_CATEGORY;
	/**
	 * Opens the page view on the scrapbook at the 1-based page number from getPageIndex; request
	 * code 0 brings the result back to onActivityResult.
	 */
	protected void StartPageView(int pageindex){
		Intent intent = new Intent(this,BasePageViewController.class);
		intent.putExtra("caller", "scrap");
		intent.putExtra("jumpindex", pageindex);
		startActivityForResult(intent, 0);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		InitializeUI(false);		
		scrollerHandler = new Handler();
    }
	public void onCatagorySelected(String category){}
	/**
	 * Only stores the name; nothing reloads until refresh runs, as showIssue does right after
	 * calling this.
	 */
	public void changeCategory(String category) {
		CurrentCategory = category;
	}
	public void categoryRenamed(String oldname, String newname) {
	}
	public void resetCategoryToDefault(){
		CurrentCategory = ScrapbookData.DEFAULT_CATEGORY;
	}
	@Override
	public void onStart(){
		super.onStart();
		BaseScrapbookViewControllerShowing = true;
	}
	@Override
	public void onStop(){
		BaseScrapbookViewControllerShowing = false;
		super.onStop();
	}
	@Override
	public void onPause(){
		super.onPause();
		BaseScrapbookViewControllerShowing = false;
		
	}
	@Override
	public void onResume(){
			super.onResume();
			// Reloads on every resume, so returning from the page view or any other activity shows
			// the scrapbook as it is on disk.
			refresh();
			BaseScrapbookViewControllerShowing = true;
	}
	/**
	 * The hooks wrap the layout setup; hideSpinner must come after resetContentView because
	 * busySpinner is null until that binds it.
	 */
	public void InitializeUI(Boolean fromrotate) {
		BeforeInitializeUI(fromrotate);
		resetContentView();
		hideSpinner();
		AfterInitializeUI(fromrotate);
		
		
	}
	protected void BeforeInitializeUI(Boolean fromrotate){
		
	}
	protected void AfterInitializeUI(Boolean fromrotate){
		
	}
	protected void SetBackGroundColour(){
		scroller.setBackgroundColor(BaseGPApplication.SCRAPGALLERY_BACKGROUND_COLOUR);
	}
	/**
	 * Re-inflating replaces every view, so emptytext, busySpinner and scroller are rebound here
	 * each time; the empty view stays hidden until drawScrapbookWindow decides.
	 */
	public void resetContentView() {
    	setContentView(R.layout.scrap_gallery_layout);
    	emptytext = findViewById(R.id.empty);
    	emptytext.setVisibility(View.GONE);
    	busySpinner = (ProgressBar) findViewById(R.id.busyspinner);
    	scroller = (ScrapBookVerticalSnappingScrollView) findViewById(R.id.imageScroller);
    	SetBackGroundColour();
	}
	public void showSpinner(){
		 busySpinner.setVisibility(View.VISIBLE);
	}
	public void hideSpinner(){
		 busySpinner.setVisibility(View.INVISIBLE);
	}
	/**
	 * Re-inflates for the new configuration; while a page is opening it stops there, otherwise it
	 * hides the spinner and reloads the scrapbook.
	 */
	@Override public void onConfigurationChanged(Configuration newConfig){
		resetContentView();
		if (openingPage){
			super.onConfigurationChanged(newConfig);
			return;
		}
		busySpinner = (ProgressBar) findViewById(R.id.busyspinner);
	 	hideSpinner();
		refresh();
		super.onConfigurationChanged(newConfig);

	}
	
	/**
	 * Most recent load task, kept so refresh can cancel it.
	 */
	StoreRefreshTask task = null;
	public void refresh(){
		resetContentView();
		// A load that is still running, for example after a rotation, is cancelled first; a
		// cancelled AsyncTask skips onPostExecute, so only the newest task draws the covers.
		if(StoreThreadExecuting){
			//Check if the store thread is executing if so kill it(from a rotation event)
			if (task != null) {
				task.cancel(true);
			}
			StoreThreadExecuting = false;
		}
		task = new StoreRefreshTask();
		task.execute();
		
		}
	/**
	 * Opens a tapped cover: it clears the covers on the UI thread, reloads scrapIssue through the
	 * reader manager in the background, then starts the page view at the cover's position.
	 */
	public class ShowPageTask extends AsyncTask<Void,Void, Void> {
		
		public ScrapSimpleIssue issue;
		
		@Override
        public void onPreExecute() {
			openingPage = true;
			clearCovers();
			super.onPreExecute();
		}
		@Override
		public Void doInBackground(Void... args) {
			BaseGPApplication.getReaderManager().loadIssue(scrapIssue);
			return null;
		}
		@Override
	    public void onPostExecute(Void results) {
			// Zero means the document is no longer in scrapIssue, so nothing opens; for example,
			// documents A, B, C and a tap on B give 2.
			int index =getPageIndex(issue);
			if (index>0){
				StartPageView(index);
			}
			super.onPostExecute(results);
		}
	}
	/**
	 * Removes one document from a category's scrapbook; issue and category must be set before
	 * execute, as showDeleteDialog does.
	 */
	public class DeleteTask extends AsyncTask<Void, Void, Void> {

		public ScrapSimpleIssue issue;
		protected String category;
		@Override
		public void onPreExecute(){
			  showSpinner();
			  super.onPreExecute();
		}

		  @Override
		  public Void doInBackground(Void... params) {
	             	ScrapbookData.deleteDocumentFromScrapbook(issue.currentDoc , category);
	              return null;
		  }
		  @Override
		    public void onPostExecute(Void results) {
			  // Runs the subclass hook, then reloads so the covers match the scrapbook file after
			  // the removal.
			  issueDeleted(issue.currentDoc.docID,category);
			  refresh();
		  }
		
		
	}
	 /**
	  * Loads the current category's scrapbook off the UI thread and redraws the covers when done.
	  */
	 protected class StoreRefreshTask extends AsyncTask<Void,Void,Void>{
	 
	    @Override
	    public void onPreExecute(){
	    	Web360View.FORCE_STOP_ANIMATION = true;
			StoreThreadExecuting = true;
	    	showSpinner();
	    	// publicationList takes the issue list of the first publication in the library; with
	    	// no publications it keeps its previous value, and getIssue searches whatever it
	    	// holds.
	    	ArrayList<GPPublication> mypubs = BaseGPApplication.library.getPubList();
	    	if (mypubs!=null && mypubs.size()>0){
	    		publicationList = mypubs.get(0).getIssueList();
	    	}
	    	super.onPreExecute();
	    }

		@Override
		public Void doInBackground(Void... params) {
			// Reads CurrentCategory when the task runs, so a category changed before refresh is
			// the one loaded.
			loadScrapIssue(CurrentCategory);
			return null;
		}
	    
	    @Override
	    public void onPostExecute(Void result) {
	    	StoreThreadExecuting = false;
	        hideSpinner();
	 		drawWindow(false);
	    }
}
	/**
	 * Clears the scroller's items; drawWindow calls setScroller right after drawScrapbookWindow to
	 * give it frontCoverList.
	 */
	public void setUpScroller(){

		if (scroller!=null){
			scroller.setFeatureItems(new ArrayList<ScrapSimpleIssue>());
		}
	}
	/**
	 * A null or empty category reads the default file at ScrapbookData.scrapIssueFilePath; any
	 * other name reads scrapBookFolderPath plus "/" plus the name, so "Recipes" gives
	 * scrapBookFolderPath/Recipes. A missing file leaves scrapIssue null, which
	 * drawScrapbookWindow shows as empty.
	 */
	public void loadScrapIssue(String category){
			String path= ScrapbookData.scrapIssueFilePath;
		 	if (category!=null && category.length()!=0){
		 		path =ScrapbookData.scrapBookFolderPath + "/" + category;
		 	}
		 	GPEdition theIssue = null;
			 if(FileUtilities.fileExists(path)) {
				 theIssue = (GPEdition) FileUtilities.loadAndDeserialiseObject(new File(path));
				 // The edition's folders are pointed at the scrapbook folders so its page images
				 // resolve there.
				 theIssue.issueFolder=ScrapbookData.scrapBookFolderPath;
				 theIssue.setPicturesFolder(ScrapbookData.scrapBookPicturesFolderPath);
			 }
			 scrapIssue = theIssue;
	 
	 }
	/**
	 * Same load as loadScrapIssue but leaves scrapIssue alone; returns null for a null or empty
	 * category, a missing file or an edition with no documents.
	 */
	public GPDocument getFirstPageForCategory(String category){
		if (category==null || category.isEmpty()){
			return null;
		}
		GPDocument doc = null;
		String path= ScrapbookData.scrapBookFolderPath +"/"+ category;
		GPEdition theIssue = null;
		 if(FileUtilities.fileExists(path)) {
			 theIssue = (GPEdition) FileUtilities.loadAndDeserialiseObject(new File(path));
			 theIssue.issueFolder=ScrapbookData.scrapBookFolderPath;
			 theIssue.setPicturesFolder(ScrapbookData.scrapBookPicturesFolderPath);
		 }
		 if (theIssue!=null && theIssue.documentList!=null && theIssue.documentList.size()>0){
			 doc = theIssue.documentList.get(0);
		 }
		 return doc;
	}
	/**
	 * Builds frontCoverList, then hands it to the scroller, then positions the covers; the list
	 * must be complete before setScroller passes it on.
	 */
	protected void drawWindow(Boolean fromrotate) {
		showSpinner();
		drawScrapbookWindow();
		hideSpinner();
		setScroller();
		refreshAllCovers();
	}
	/**
	 * Rebinds scroller from the current layout and wires it: a tap goes to showIssue, a delete
	 * goes to IssueDeletePressed with CurrentCategory as it stands when pressed.
	 */
	public void setScroller(){
		scroller = (ScrapBookVerticalSnappingScrollView) findViewById(R.id.imageScroller);
		scroller.setFeatureItems(frontCoverList);
		scroller.setGetSelectedIssueViewListener(new ScrapIssueViewSelected(){ 
			@Override
            public void IssueViewSelected(ScrapSimpleIssue issue){
                showIssue(issue);
            }
        });
		scroller.setGetSelectedIssueDeleteListener(new ScrapIssueDeleteSelected(){ 
			@Override
             public void IssueDeleteSelected(ScrapSimpleIssue issue){
				IssueDeletePressed(issue,CurrentCategory);
             }
         });
	}
	/**
	 * Category menu items go to the subclass hook; page covers get a confirmation dialog first.
	 */
	public void IssueDeletePressed(ScrapSimpleIssue issue, String category){
		if (issue.isCategoryMenuItem){
			processCatagoryDelete(issue);
		}
		else 
		showDeleteDialog(issue,category);
	}
	protected void processCatagoryDelete(ScrapSimpleIssue issue){}
	protected void issueDeleted(String docid, String category){}
	public void showDeleteDialog(final ScrapSimpleIssue issue, final String category){
		// selectedIssue is the matching edition in publicationList, or null if none matches or the
		// list is unset.
		selectedIssue = getIssue(issue.issueName);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setMessage("Delete Issue. Are you sure you want to delete "+GeneralHelper.cleanName(issue.currentDoc.docName)+"?")  
		       .setCancelable(true)  
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {  
		           public void onClick(final DialogInterface dialog, final int id) {  
		        	   DeleteTask task = new DeleteTask();
		        	   task.issue =issue;
		        	   task.category=category;
				 			task.execute();
				 			dialog.cancel(); 
		           }

				
		       }) 
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {  
		           public void onClick(final DialogInterface dialog, final int id) {  
		                dialog.cancel();  
		           }  
		});  
		AlertDialog alert = builder.create();  
		alert.show();
	}
	/**
	 * Matches names ignoring case. Returns null while StoreRefreshTask has not set publicationList.
	 */
	public static GPEdition getIssue(String issueName){
		if (publicationList == null) return null;
		// Returns the first match in list order; issueName must not be null once the list has
		// entries, since equalsIgnoreCase is called on it.
		for (GPEdition issue : publicationList) {
			if (issueName.equalsIgnoreCase(issue.getName()))
				return issue;
		}
		return null;
	}
	public void setBackground(boolean showisempty){
		if (showisempty)emptytext.setVisibility(View.VISIBLE);
		else emptytext.setVisibility(View.GONE);
	}
	/**
	 * Clearing first keeps covers from piling up across refreshes; a null scrapIssue or document
	 * list leaves the list empty and shows the empty view.
	 */
	public void drawScrapbookWindow(){
		frontCoverList.clear();
		if (scrapIssue==null || scrapIssue.documentList==null){
			//No scrapbook to draw
			Helper.oppLog(Log.ERROR, "Drawscrapbook", "issue is null");
			setBackground(SHOW_EMPTY_SCRAPBOOK_IMAGE);
			return;
		}
		for (GPDocument doc: scrapIssue.documentList){
			String pagename = getPageName(doc);
			ScrapSimpleIssue s = new ScrapSimpleIssue(pagename,doc);
			s.filename = pagename;
			s.filenamehires = String.format("d%s-s%d-P%s","" + s.currentDoc.docID, 1, "@2x.jpg");
			frontCoverList.add(s);
		}	
		// An edition with no documents also shows the empty view.
		if (scrapIssue.documentList.size()==0)setBackground(SHOW_EMPTY_SCRAPBOOK_IMAGE);
		else setBackground(SHOW_NORMAL_SCRAPBOOK_IMAGE);
		setUpScroller();
	}
	/**
	 * Tries segment 1 in portrait if the app supports it, then with the second flag YES for
	 * landscape; returns null if neither gives a path.
	 */
	public String getPageName(GPDocument theDoc){
 		String filenameImg = null;
		  if (BaseGPApplication.supportsPortraitOrientation())
		  filenameImg = theDoc.getSegmentPathWithPDF(1, Constants.NO, Constants.NO,Constants.NO); 
		  if (filenameImg==null && BaseGPApplication.supportsLandscapeOrientation())
		  filenameImg = theDoc.getSegmentPathWithPDF(1, Constants.YES, Constants.NO,Constants.NO); 
             return filenameImg;
	}
	/**
	 * Passes the scroll offset, viewport height and index to each cover; unlike refreshAllCovers,
	 * it needs scroller to be non-null.
	 */
	public void refreshCovers(){
		//refresh the positions of all the front covers
	 int pos = scroller.getScrollY();
	 int height = scroller.getHeight();
	 int count = 0 ; 
	 for (ScrapSimpleIssue issue :frontCoverList){
		  issue.refreshCover(pos, height,count);
		  count++;
	 }
	 
	}
	public void refreshAllCovers(){
		//refresh the positions of all the front covers
		 if (scroller!=null){
				int pos = scroller.getScrollY();
				 int height = scroller.getHeight();
				 for (int i=0;i< frontCoverList.size();i++){
					 frontCoverList.get(i).refreshCover(pos,height,i);
				 }   
				 hideSpinner();
			 }
		 }
		 /**
		  * Empties the shared list and gives it to the scroller, so no covers show while
		  * ShowPageTask opens a page.
		  */
		 public void clearCovers(){
			 frontCoverList.clear();
			 scroller.setFeatureItems(frontCoverList);
		 }
		@Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cleared for any result so later configuration changes reload again; only RESULT_OK
			// reloads here, and onResume reloads as well.
			openingPage = false;
			 if ( resultCode == RESULT_OK) {
	                refresh();
			 }
		}
		/**
		 * Returns the 1-based position of the cover's document in scrapIssue, matching docID
		 * without regard to case, or 0 if it is absent; scrapIssue and its document list must be
		 * non-null.
		 */
		public int getPageIndex(ScrapSimpleIssue issue){
			int pageind = 0 ; 
			for(GPDocument doc: scrapIssue.documentList){
				pageind ++;
				if (doc.docID.equalsIgnoreCase(issue.currentDoc.docID))return pageind;
			
			}
			return 0;
		}
		protected void addNewCategory(){}
		/**
		 * A category item with an empty name asks the subclass to add a category, and a named one
		 * switches to it and reloads; anything else opens as a page.
		 */
		public void showIssue(ScrapSimpleIssue issue){
			if (issue.isCategoryMenuItem){
    			if (issue.issueCategory.length()==0){
    				addNewCategory();
    			}
    			else {
    				onCatagorySelected(issue.issueCategory);
    				changeCategory(issue.issueCategory);
    		    	refresh();
    			}
    			return;
    		}
			ShowPageTask task = new ShowPageTask();
			task.issue=issue;
			task.execute();
			
		}

}
