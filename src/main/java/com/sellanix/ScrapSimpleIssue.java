/*
 * Represents one gallery card that is either a category menu item or a named document entry, and
 * deletes it on request. Deleting a document entry runs an AsyncTask guarded by the shared
 * deleting flag. In the background it removes the edition from the library, clears its cache and
 * saves the library, then clears the card's web view cache.
 */
package com.sellanix;

import android.os.AsyncTask;

import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.views.ScrapGalleryImage;

public  class ScrapSimpleIssue {
		public static String TAG = "com.sellanix.SimpleIssue";

		public String	filename			= "";
		public String	filenamehires		= "";
		public ScrapGalleryImage	view 				= null;
		public int index = 0;
		public Boolean deleting = false;
		
		public Boolean isvisible = false;
		public  boolean isCategoryMenuItem = false;
		public String issueCategory = "";
		public String issueCategoryFilename = "";
		public int categoryBackGroundDrawable = -1;
		public String issueName; 
		

		
		public GPEdition ed;			
		
		/**
		 * Category-item constructor: marks the entry as a menu item, so deleteIssue calls
		 * deleteWholeCategory instead of starting the background task.
		 */
		public ScrapSimpleIssue(String issueCat, int dr, String filename){
			issueCategory = issueCat;
			isCategoryMenuItem = true;
			categoryBackGroundDrawable = dr;
			issueCategoryFilename = filename;
		}
		public GPDocument currentDoc;
		
		/**
		 * Document constructor. Neither constructor sets ed, so unless a caller assigns it, the
		 * delete task only saves the library.
		 */
		public ScrapSimpleIssue(String name, GPDocument doc) {
			this.issueName = name;
			this.currentDoc = doc;
		}

		public void deleteIssue() {
			if (isCategoryMenuItem) {
				// delete whole category.
				deleteWholeCategory();
			} else if (!deleting) {
				DeleteTask deltask = new DeleteTask();
				deltask.execute();
			}
		}

		private void deleteWholeCategory() {
			BaseGPApplication.showToast("delete whole category stub called");
		}
		
		private class DeleteTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected void onPreExecute() {
				// The flag is set here; deleteIssue starts no new task while it is set. onPostExecute clears
				// it again.
				if (!deleting) {
					deleting = true;
					super.onPreExecute();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (ed != null) {
					BaseGPApplication.getLibrary().deleteIssue(ed.getPubID(), ed.getIssueID(), true);
					BaseGPApplication.getLibrary().clearCacheForIssue(ed);
					ed.setDownloadState(GPEdition.DOWNLOAD_STATE_NOT_STARTED);
				}
				BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(), "GPData");
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				deleting = false;
				//clear the cache of this card
				view.imageWebView.clearCache(true);
			}
		}
		
		/**
		 * Case-insensitive match against the application's default category names; an empty list
		 * gives false.
		 */
		public boolean isDefaultCategory(String _issueCategory) {
			for (String currectCategory : BaseGPApplication.defaultCategories) {
				if (currectCategory.equalsIgnoreCase(_issueCategory)) {
					return true;
				}
			}
			return false;
		}
		
		public void refreshCover(int period, int edition, int screenMetrics){

		}
	
	}
