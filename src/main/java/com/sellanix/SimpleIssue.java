/*
 * Holds one store issue: its edition, the gallery card that shows it, cover filename tracking, and
 * the actions to download, pause and delete it. Download and pause change the edition's download
 * state and push it to the card through refreshDownloadState. Deletion runs an AsyncTask that
 * resets the state on the UI thread, then removes and uncaches the issue in the background and
 * saves the library. Afterwards it clears the card's web cache and broadcasts a store refresh, and
 * the deleting flag keeps a second delete from starting in the meantime.
 */
package com.sellanix;

import Helpers.Helper;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.gp.GPEdition;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.viewcontrollers.MessageTypes;
import com.sellanix.views.GalleryImage;

import download.Downloader;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleIssue {
	public static String	TAG					= "com.sellanix.SimpleIssue";
	
	public String			productID;
	public Boolean			deleteFlag = false;
	public String			lastfilename		= "";
	public String			filename			= "";
	public String			issuefolder			= "";
	public Boolean			imageLoaded			= false;
	public GalleryImage		view 				= null;
	public GPEdition		ed;
	public Boolean isDummy = false;
	public int				index               = 0;
	public Boolean			deleting			= false;
	public int				currentprogress;
	public String			progressmsg;
	public Boolean isvisible = false;
	public Boolean orangeShown = false;
	public boolean isFirst = false;
	public boolean isLast = false;

    private String issueName; 
	
	
	public SimpleIssue(String name, String productID) {
		this.issueName = name;
		this.productID = productID;
	}
	
	
	/**
	 * Does nothing until a card is attached; once a card is attached, ed must be set because its
	 * state is read.
	 */
	public void refreshDownloadState(){
		if(view != null){
			view.setButtonState(ed.getDownloadState());
			view.invalidate();
		}
	}
	
	//checks for issue to be special.
	public boolean isspecial(){
		
		if(ed == null)
			return false;
		
		if(ed.metadata == null || ed.metadata.length() == 0 || ed.metadata.equalsIgnoreCase("{}"))
				return false;

		// The value must be the JSON string "true". {"special":"true"} gives true, while
		// {"special":true} parses to Boolean.TRUE, which does not equal the string, so it gives
		// false; a missing key makes get throw and also gives false.
		Boolean ret = false;
		String meta = ed.metadata;
		
		JSONObject thejobj;
		try {
			thejobj = new JSONObject(meta);
			Object obj = thejobj.get("special");
			if(obj != null && obj.equals("true")){
				ret = true;
			}
		} catch (JSONException e) {
			
		}
		// NB: If meta has an unexpected format the exception
		// is ignored and false is returned.
		return ret;
		
	}
	
	
	

	/**
	 * Keeps the previous name so needsRefresh can tell whether it changed; setting "a" twice
	 * leaves both fields as "a", so needsRefresh returns false.
	 */
	public void setFilename(String f) {
		lastfilename = filename;
		filename = f;
	}
	
	public Boolean needsRefresh(){
		if (lastfilename.equals(filename))
			return false;

		return true;
	}


	
	protected void showQeueing() {

		if (view != null) {
			view.showQueing();
		}
	}

	public void subsribePressed() {
	}

    /**
     * A download starts only for not-started or cancelled editions, or for completed ones when
     * forUpdate is true; any other state, such as in progress, is left untouched.
     */
    public void startDownload(boolean forUpdate){

        // 0 = none, 5 = paused, 3 = downloaded
        if( ed.getDownloadState() == GPEdition.DOWNLOAD_STATE_NOT_STARTED ||
                ed.getDownloadState() == GPEdition.DOWNLOAD_STATE_CANCELLED  || (forUpdate && ed.getDownloadState() == GPEdition.DOWNLOAD_STATE_COMPLETED) )
        {
            //clears the image cache, only when updating
            if(forUpdate && this.view != null && this.view.imageWebView != null)
            {
                this.view.imageWebView.clearCache(true);
            }

            Downloader down = new Downloader();
            down.startIssueDownload(ed,forUpdate);
            showQeueing();
        }
    }
	
	/**
	 * Cancelled is a state that startDownload accepts again, so a paused issue can be restarted.
	 */
	public void pauseIssue(){
		ed.setDownloadState(GPEdition.DOWNLOAD_STATE_CANCELLED);
		refreshDownloadState();		
	}	
	
	public void deleteIssue() {
		if (deleting)
			return;
		DeleteTask deltask = new DeleteTask();
		deltask.execute();
	}
	
	//refreshes visible changes to the preview onscreen.
	public void refreshCover(boolean scrollEnded){
		if(view != null)
			view.refreshVisibleCover(scrollEnded);
	}
	
	
	public void setIssueName(String name) {
		this.issueName = name;
	}

	public String getIssueName() {
		return this.issueName;
	}

	public TextView getProgText(){
		if(view == null){
			Helper.oppLog(Log.ERROR, TAG, "Error - Progress container object is null");
			return null;
		}
		else
			return view.progText;
		
	}
	
	public ProgressBar getProgBar(){
		if(view == null){
			Helper.oppLog(Log.ERROR, TAG, "Error - Progress container object is null");
			return null;
		}
		else
			return view.progBar;
	}	
	
	/**
	 * The copy shares the same edition object and starts with imageLoaded and deleteFlag false; it
	 * has no card, index 0 and deleting false.
	 */
	public SimpleIssue Copy()
	{
		SimpleIssue ret = new SimpleIssue(getIssueName(), productID);
		ret.deleteFlag = false;
		ret.lastfilename = this.lastfilename;
		ret.filename = this.filename;
		ret.issuefolder = this.issuefolder;
		ret.ed = this.ed;
		ret.imageLoaded = false;
		return ret;
	}


	private class DeleteTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Runs on the UI thread before the background work, so the card shows the reset state at
		 * once; ed must be non-null here.
		 */
		@Override
		protected void onPreExecute() {
			if (!deleting) {
				deleting = true;
				ed.setDownloadState(GPEdition.DOWNLOAD_STATE_NOT_STARTED);
				refreshDownloadState();
				super.onPreExecute();
			}
		}
	
		@Override
		protected Void doInBackground(Void... params) {
			// Without a URL formatter nothing is deleted or notified, yet the library is still
			// saved.
			IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
			if (ed != null && formatter != null) {
				BaseGPApplication.getLibrary().deleteIssue(ed.getPubID(), ed.getIssueID(), true);
				BaseGPApplication.getLibrary().clearCacheForIssue(ed);
				ed.setDownloadState(GPEdition.DOWNLOAD_STATE_NOT_STARTED);
				formatter.notifyDownloadState(ed.pubID, ed.issueID, true);
			}

			BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(), "GPData");
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			deleting = false;
			if(view!= null && view.imageWebView != null)
			{
				//clear the cache of this card
				view.imageWebView.clearCache(true);
			}
			
			
			    // Sends MSG_STORE_REFRESH under the MSG_TYPE action through the application
			    // context, so receivers registered for that action are told of the change.
			    Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
			    		MessageTypes.MSG_TYPE, MessageTypes.MSG_STORE_REFRESH);
			    BaseGPApplication.getAppContext().sendBroadcast(i);
		}
	}
		
}
