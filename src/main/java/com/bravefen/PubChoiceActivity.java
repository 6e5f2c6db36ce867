/*
 * Lets the user pick one of four publications, each shown as a cover in its own slot. Once the
 * first layout pass gives coverimage1 a size, one task per publication fetches its publication
 * list. For each, the first edition with status id 2 gets its front cover downloaded into a shared
 * cover folder. Each finished download redraws every slot whose file exists, as HTML in a
 * ScrapWebView. Tapping a slot saves the choice, pauses store downloads, rebuilds the app-wide
 * library for it, loads its pubs, broadcasts a store refresh and closes the screen.
 */
package com.bravefen;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.gp.DateComparator;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPLibrary;
import com.sellanix.gp.GPPublication;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.viewcontrollers.MessageTypes;
import com.sellanix.views.ScrapWebView;
import com.preferences.PrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class PubChoiceActivity extends Activity {

	/**
	 * Publication ids of the four slots. Each id picks one cover view, one title label and the
	 * file name pubfile<id>.png.
	 */
	public static int ePub_MPS1 = 10;
	static int ePub_MPS2 = 28;
	static int ePub_MPS3 = 29;
	static int ePub_MPS4 = 30;

	/**
	 * Pixel size of coverimage1 after layout, used for all four covers; both are 0 until then.
	 */
	int ImageWidth = 0;
	int ImageHeight = 0;

	String png1FilePath = null;
	String png2FilePath = null;
	String png3FilePath = null;
	String png4FilePath = null;

	ScrapWebView coverimage1 = null;
	ScrapWebView coverimage2 = null;
	ScrapWebView coverimage3 = null;
	ScrapWebView coverimage4 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pub_choice);

		coverimage1 = (ScrapWebView)findViewById(R.id.coverimage1);
		coverimage2 = (ScrapWebView)findViewById(R.id.coverimage2);
		coverimage3 = (ScrapWebView)findViewById(R.id.coverimage3);
		coverimage4 = (ScrapWebView)findViewById(R.id.coverimage4);

		// Taps land on separate clicker views over the web views, and each passes its slot's id.
		View coverimage1clicker = findViewById(R.id.coverimage1clicker);
		View coverimage2clicker = findViewById(R.id.coverimage2clicker);
		View coverimage3clicker = findViewById(R.id.coverimage3clicker);
		View coverimage4clicker = findViewById(R.id.coverimage4clicker);

		coverimage1clicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processPubChanged(ePub_MPS1);
			}
		});

		coverimage2clicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processPubChanged(ePub_MPS2);
			}
		});

		coverimage3clicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processPubChanged(ePub_MPS3);
			}
		});

		coverimage4clicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processPubChanged(ePub_MPS4);
			}
		});

		View close = findViewById(R.id.closebutton);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Sizes are 0 before layout, so fetching waits for the first global layout. The listener
		// removes itself, so covers are fetched once per creation.
		ViewTreeObserver vto = coverimage1.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Helper.oppLog(Log.INFO, "Laid out", "show cover");
				ViewTreeObserver obs = coverimage1.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
				ImageWidth = coverimage1.getWidth();
				ImageHeight = coverimage1.getHeight();
				fetchPublicationCovers();
			}
		});

	}

	/**
	 * The order matters. The choice is saved and set app-wide first, then downloads are paused.
	 * Next, ReloadPubTask builds the new library, and when it is done FetchPubsTask loads its pubs
	 * and closes this screen.
	 */
	public void processPubChanged(int pubID) {
		PrefsHelper.saveIntPref("MPS_ChosenPublication", pubID);
		BaseGPApplication.pubID = pubID;
		StoreView.pauseAllDownloads();
		ReloadPubTask task = new ReloadPubTask();
		task.execute();

	}

	private void fetchPubs() {

		FetchPubsTask task = new FetchPubsTask();
		task.execute();
	}

	private class FetchPubsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// GPApplication.pubID is the static field inherited from BaseGPApplication and set in
			// processPubChanged. If it or the library is null, nothing loads, yet the refresh
			// broadcast and finish still happen.
			if (BaseGPApplication.library != null && GPApplication.pubID != null) {
				BaseGPApplication.library.loadPubs(GPApplication.pubID);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Intent i = (new Intent(BaseStoreViewController.MSG_TYPE).putExtra(MessageTypes.MSG_TYPE, MessageTypes.MSG_STORE_REFRESH));
			BaseGPApplication.getAppContext().sendBroadcast(i);

			PubChoiceActivity.this.finish();

		}
	}

	public void fetchPublicationCovers() {
		FetchPublicationTask t1 = new FetchPublicationTask(ePub_MPS1);
		FetchPublicationTask t2 = new FetchPublicationTask(ePub_MPS2);
		FetchPublicationTask t3 = new FetchPublicationTask(ePub_MPS3);
		FetchPublicationTask t4 = new FetchPublicationTask(ePub_MPS4);
		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool lets the
		// four fetches overlap.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			t1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			t2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			t3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			t4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		else {
			t1.execute();
			t2.execute();
			t3.execute();
			t4.execute();
		}
		// Runs before any task ends, so covers saved on disk by an earlier visit show straight
		// away.
		updatePublicationCovers();
	}

	/**
	 * Runs on the UI thread with one task's list. It picks the entry whose pubID matches, or
	 * labels the slot Unavailable when none does.
	 */
	public void fetchPublicationCover(int publicationID, ArrayList<GPPublication> newPubList) {
		GPPublication publication = null;
		// A list that could not be fetched (no network, or an error reply) leaves the title
		// "Unavailable" too.
		if (newPubList == null) {
			setTitle(publicationID, "Unavailable");
			return;
		}
		for (GPPublication pub : newPubList) {
			if (pub.pubID == publicationID) {
				publication = pub;
				break;
			}
		}

		if (publication != null) {
			// Lists of one or no issues are left unsorted. The order DateComparator gives decides
			// which qualifying edition comes first.
			if (publication.getIssueList().size() > 1)
				Collections.sort(publication.getIssueList(), new DateComparator());
			GPEdition edition = null;

			for (GPEdition ed : publication.issueList) {
				if (ed.issueStatusID == 2) {
					edition = ed;
					break;
				}
			}

			// With no edition of status id 2, the label is cleared and nothing downloads, though a
			// cover file from an earlier run still shows.
			if (edition == null) {
				setTitle(publicationID, "");
				return;
			}

			if (edition != null) {
				DownloadCoverTask task = new DownloadCoverTask(edition);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}

			}
		} else {
			setTitle(publicationID, "Unavailable");
		}
	}

	public void setTitle(int pubid, String title) {
		// Any id other than the first three maps to covertitle4.
		int label = pubid == ePub_MPS1 ? R.id.covertitle1 : pubid == ePub_MPS2 ? R.id.covertitle2 : pubid == ePub_MPS3 ? R.id.covertitle3 : R.id.covertitle4;
		((TextView) findViewById(label)).setText(title);
	}

	/**
	 * Cover files live in the MPSCovers folder made by FileUtilities.createFolder; downloads and
	 * display both resolve file names against it.
	 */
	public String getCoverFolder() {
		return FileUtilities.createFolder(BaseGPApplication.getAppContext(), "MPSCovers");
	}

	public void setImage(int pubid) {
		ScrapWebView imageWebView = null;

		String gomobileFolder = getCoverFolder();
		String filename = getSaveFileName(pubid);

		if (pubid == ePub_MPS1) {
			imageWebView = coverimage1;
		} else if (pubid == ePub_MPS2){
			imageWebView = coverimage2;
		}
		else if (pubid == ePub_MPS3){
			imageWebView = coverimage3;
		}
		else if (pubid == ePub_MPS4){
			imageWebView = coverimage4;
		}
		imageWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		imageWebView.setScrollbarFadingEnabled(true);
		imageWebView.setVerticalScrollBarEnabled(false);
		imageWebView.setHorizontalScrollBarEnabled(false);

		imageWebView.setVisibility(View.VISIBLE);

		// The HTML names the file relatively and the base URL points at the cover folder, so the
		// page loads the local file.
		String html = buildHTMLString(filename, ImageWidth, ImageHeight);
		String root = "file:///" + gomobileFolder + "/";

		imageWebView.setBackgroundColor(Color.TRANSPARENT);
		// Clears the cache so a cover rewritten under the same file name is not shown from a stale
		// copy.
		imageWebView.clearCache(true);
		imageWebView.loadDataWithBaseURL(root, html, "text/html", "UTF-8", null);

	}

	/**
	 * Fetches one edition's cover in the background, skipping the network when a current copy
	 * already exists, then redraws all slots.
	 */
	protected class DownloadCoverTask extends AsyncTask<Void, Void, Void> {

		public Boolean coverDownloaded = false;
		private GPEdition downloadedition;

		public DownloadCoverTask(GPEdition ed) {
			this.downloadedition = ed;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {

			int pid = this.downloadedition.getPubID();
			int iid = this.downloadedition.getIssueID();

			String filename = getSaveFileName(pid);
			String path = downloadedition.getPath();

			// Downloads when the file is missing or empty, or was saved before this edition's date.
			// coverDownloaded is set only when a non-empty file exists afterwards.
			if (!FileUtilities.fileExistsAndIsNotZeroBytes(getCoverFolder(), filename, true)
					|| new File(getCoverFolder(), filename).lastModified() < new Date(downloadedition.getDate()).getTime()) {
				// The front page image frontP.jpg for this edition's path, pub id and issue id is
				// saved under the slot's pubfile name.
				String portraitUrl = BaseGPApplication.getURLFormatter().formatDocumentURL("frontP.jpg", path, pid, iid);
				Helper.oppLog(Log.INFO, "DownloadCoverTask", "Downloading Cover " + portraitUrl);
				FileUtilities.FileToStorage(portraitUrl, getCoverFolder(), filename, null, false);

				if (FileUtilities.fileExistsAndIsNotZeroBytes(getCoverFolder(), filename, true)) {
					coverDownloaded = true;
				}
			} else {
				coverDownloaded = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Redraws every slot that has a cover file, not only this edition's, so earlier covers
			// reload as each download ends.
			updatePublicationCovers();
		}
	}

	/**
	 * Fills the html_single_page template and turns pixel sizes into density-independent ones: a
	 * 601-pixel width at density 2.0 gives 300 after the int cast. Both paddings are always 0.
	 */
	protected String buildHTMLString(String filel, int iwidth, int iheight) {

		int toppad = 0;
		int leftpad = 0;
		String htmltext = String.valueOf(BaseGPApplication.html_single_page).replace("_LEFTIMAGE_", filel);

		htmltext = htmltext.replace("_IMAGEWIDTH_", "" + ((int)(iwidth / getResources().getDisplayMetrics().density)));
		htmltext = htmltext.replace("_IMAGEHEIGHT_", "" + ((int)(iheight / getResources().getDisplayMetrics().density)));
		htmltext = htmltext.replace("_LEFTPAD_", "" + leftpad);
		htmltext = htmltext.replace("_TOPPAD_", "" + toppad);

		return htmltext;
	}

	/**
	 * For example, id 28 gives pubfile28.png.
	 */
	public String getSaveFileName(int id) {
		return String.format("pubfile%d.png", id);
	}

	public void updatePublicationCovers() {
		png1FilePath = getSaveFileName(ePub_MPS1);
		png2FilePath = getSaveFileName(ePub_MPS2);
		png3FilePath = getSaveFileName(ePub_MPS3);
		png4FilePath = getSaveFileName(ePub_MPS4);

		// A cover is shown, and its title cleared, once its file is in the cover folder.
		if (new File(getCoverFolder(), png1FilePath).exists()) {
			setTitle(ePub_MPS1, "");
			setImage(ePub_MPS1);

		}
		if (new File(getCoverFolder(), png2FilePath).exists()) {
			setTitle(ePub_MPS2, "");
			setImage(ePub_MPS2);

		}

		if (new File(getCoverFolder(), png3FilePath).exists()) {
			setTitle(ePub_MPS3, "");
			setImage(ePub_MPS3);

		}

		if (new File(getCoverFolder(), png4FilePath).exists()) {
			setTitle(ePub_MPS4, "");
			setImage(ePub_MPS4);

		}

	}

	/**
	 * Fetches the publication list for one id off the UI thread, then hands it to
	 * fetchPublicationCover on the UI thread.
	 */
	protected class FetchPublicationTask extends AsyncTask<Void, Void, Void> {

		ArrayList<GPPublication> newPubList = null;

		private int pubid;

		public FetchPublicationTask(int publicationID) {
			this.pubid = publicationID;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {

			newPubList = GPPublication.fetchPublicationList(this.pubid);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			fetchPublicationCover(this.pubid, newPubList);

		}
	}

	/**
	 * Builds a new app-wide GPLibrary off the UI thread for the chosen pubID, passed as both
	 * arguments. Only after that does fetchPubs load into it.
	 */
	public class ReloadPubTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			BaseGPApplication.library = new GPLibrary(BaseGPApplication.pubID, BaseGPApplication.pubID);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			fetchPubs();

		}

	}

}
