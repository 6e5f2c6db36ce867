package download;

import Helpers.Helper;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.activities.IThreaded;
import com.sellanix.gp.GPEdition;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.viewcontrollers.MessageTypes;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads one edition in the background and reports its progress to the store as broadcasts:
 * 11 initialising, 12 started, 13 progress, 14 finished. Downloads queue and run one at a time.
 */
public class Downloader implements IThreaded {

	public static String TAG = "download.Downloader";

	// Editions being queued or downloaded; the store skips refreshing from the server while > 0.
	public static int downloadcount = 0;

	private static final ExecutorService queue = Executors.newSingleThreadExecutor();

	private GPEdition ed;

	public void startIssueDownload(GPEdition edition, boolean forUpdate) {
		ed = edition;
		downloadcount++;
		int previousState = ed.getDownloadState();
		// GPEdition.doThreadedDownload completes the issue only if it is still in progress.
		ed.setDownloadState(GPEdition.DOWNLOAD_STATE_IN_PROGRESS);
		new DownloadTask(forUpdate, previousState).executeOnExecutor(queue);
	}

	public void UpdateProgress(String message, int progressStatus) {
		if (progressStatus == 0 && "Initialising".equals(message)) {
			sendMessage(MessageTypes.MSG_STORE_DOWNLOAD_INITIALISING, progressStatus, message);
			sendMessage(MessageTypes.MSG_STORE_DOWNLOAD_STARTED, progressStatus, message);
		} else {
			sendMessage(MessageTypes.MSG_STORE_DOWNLOAD_PROGRESS, progressStatus, message);
		}
	}

	private void sendMessage(int type, int progress, String text) {
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(MessageTypes.MSG_TYPE, type);
		i.putExtra(MessageTypes.MSG_EDITION, ed.issueID);
		i.putExtra(MessageTypes.MSG_PROGRESS_VALUE, progress);
		i.putExtra(MessageTypes.MSG_PROGRESS_TEXT, text);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}

	private class DownloadTask extends AsyncTask<Void, Void, String> {

		private boolean forUpdate;
		private int previousState;

		DownloadTask(boolean forUpdate, int previousState) {
			this.forUpdate = forUpdate;
			this.previousState = previousState;
		}

		@Override
		protected String doInBackground(Void... params) {
			Helper.oppLog(Log.DEBUG, TAG, "Downloading issue " + ed.issueID);
			String err = ed.downloadIssue(Downloader.this, forUpdate);
			// When the edition's details can't be fetched, downloadIssue returns an error and leaves
			// the state at 1; the edition goes back to what it was before the download was queued.
			if (err != null && err.length() > 0 && ed.getDownloadState() == GPEdition.DOWNLOAD_STATE_IN_PROGRESS) {
				ed.setDownloadState(previousState);
			}
			BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(), "GPData");
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			downloadcount--;
			sendMessage(MessageTypes.MSG_STORE_DOWNLOAD_FINISHED, 100, "Finished");
			if (err != null && err.length() > 0) {
				BaseGPApplication.showToast(err);
			}
		}
	}

}
