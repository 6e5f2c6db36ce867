/*
 * Shows an issue's front cover in a web view sized for a gallery scrubber. loadFrontCover draws
 * the cover at once if its file is already in the issue folder. Otherwise it starts
 * DownloadCoverTask, which shows a bundled placeholder, fetches the file in the background and
 * redraws when done. showCover works out the display size from the image's height-to-width ratio
 * and the scrubber direction, resizes the container through the scrubber, and loads HTML from
 * buildHTMLString. The running and downloaded flags are shared between the view and its task.
 */
package com.sellanix.scrubber;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;
import Helpers.Helper;
import Helpers.MySize;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.gp.GPEdition;
import com.sellanix.newstorelayout.BaseNewStoreGalleryImage;
import com.sellanix.newstorelayout.Constants;
import com.sellanix.views.NonLeakingWebView;

public class scrubberWebView extends NonLeakingWebView {

	public scrubberWebView(Context context) {
		super(context);
	}
	
	public scrubberWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public scrubberWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int index = 0;
	/**
	 * Last issue passed to loadFrontCover; showCover reads its file name and edition, so
	 * loadFrontCover must run before showCover.
	 */
	private SimpleIssue content;
	/**
	 * True only once the cover file exists with a nonzero size; showCover uses it to choose
	 * between the placeholder and the real image.
	 */
	private boolean coverDownloaded = false;
	/**
	 * Set while a DownloadCoverTask is pending so repeated loadFrontCover calls start no second
	 * download; onPostExecute clears it.
	 */
	private boolean downloadTaskRunning = false;

	public double screen_scale = 0d;
	public View container = null;
	/**
	 * Must be non-null whenever container is set, because showCover calls it to resize the
	 * container.
	 */
	public IGalleryScrubber scrubber = null;

	public void loadFrontCover(SimpleIssue content, double screen_scale, boolean isverticalscrubber) {
		this.content = content;
		this.screen_scale = screen_scale;
		// While a download runs, the call only records content and scale; the task's closing
		// showCover then draws with them.
		if (!downloadTaskRunning) {
			coverDownloaded = false;
			if (FileUtilities.fileExistsAndIsNotZeroBytes(content.ed.getIssueFolder(), content.filename, true)) {
				coverDownloaded = true;
				showCover(isverticalscrubber);
			} else {
				downloadTaskRunning = true;
				DownloadCoverTask task = new DownloadCoverTask();
				task.isverticalscrubber = isverticalscrubber;
				task.ed = content.ed;
				task.fname = content.filename;
				task.execute();
			}
		}
	}

	public void showCover(boolean isverticalscrubber) {
		if (coverDownloaded == false) {
			int drawableid = R.drawable.nocover;
			// A file name containing "frontL" marks a landscape cover and picks the landscape
			// placeholder.
			boolean islandscape = content.filename.contains("frontL");
			if (islandscape) {
				drawableid = R.drawable.nocoverl;
			}
			BitmapFactory.Options options = GraphicsHelper.getResourceOptionsImageSize(drawableid);

			double w = options.outWidth;
			double h = options.outHeight;
			// r is height over width, e.g. a 600×800 image gives r ≈ 1.33.
			double r = h / w;

			MySize size;

			// Vertical scrubbers fix the width and derive the height from r in either orientation,
			// so with r ≈ 1.33 the height is 1.33 times the fixed width.
			if (isverticalscrubber) {
				if (w > h) {
					double newheight = (Constants.VERTICAL_SCRUBBER_WIDTH * r);
					size = new MySize(screen_scale, Constants.VERTICAL_SCRUBBER_WIDTH, newheight);
				} else {
					double height = (Constants.VERTICAL_SCRUBBER_WIDTH * r);
					size = new MySize(screen_scale, Constants.VERTICAL_SCRUBBER_WIDTH, height);
				}
				if (this.container != null) {
					scrubber.setContainerSize(this.container, this, (int) size.width, (int) size.height);
				}

				String html = buildHTMLString("nocover.png", (int) size.width, (int) size.height);
				if (islandscape) {
					html = buildHTMLString("nocoverl.png", (int) size.width, (int) size.height);
				}
				// The base URL points at the app's drawable resources so the page can load the
				// placeholder by its bare file name.
				String root = "file:///android_res/drawable/";
				loadDataWithBaseURL(root, html, "text/html", "UTF-8", null);
			} else {
				// Horizontal scrubbers fix the height: a wide cover such as 1200×800 (r ≈ 0.67)
				// gets a width of height / 0.67, about 1.5 times the height, while a tall cover
				// gets the fixed portrait width and height whatever its ratio.
				if (w > h) {
					double newwidth = (Constants.SCRUBBER_IMAGE_HEIGHT_PORT / r);
					size = new MySize(screen_scale, newwidth, Constants.SCRUBBER_IMAGE_HEIGHT_PORT);
				} else {
					size = new MySize(screen_scale, Constants.SCRUBBER_IMAGE_WIDTH_PORT,
							Constants.SCRUBBER_IMAGE_HEIGHT_PORT);
				}
				if (this.container != null) {
					scrubber.setContainerSize(this.container, this, (int) size.width, (int) size.height);
				}

				String html = buildHTMLString("nocover.png", (int) size.width, (int) size.height);
				if (islandscape) {
					html = buildHTMLString("nocoverl.png", (int) size.width, (int) size.height);
				}
				String root = "file:///android_res/drawable/";
				loadDataWithBaseURL(root, html, "text/html", "UTF-8", null);
			}
		} else if (coverDownloaded == true) {
			// Dimensions come from the downloaded file in the issue folder rather than from a
			// resource.
			BitmapFactory.Options options = GraphicsHelper.getBitmapOptionsImageSize(content.ed.getIssueFolder() + "/" + content.filename);

			double w = options.outWidth;
			double h = options.outHeight;
			double r = h / w;

			MySize size;

			if (isverticalscrubber) {
				if (w > h) {
					double newheight = (Constants.VERTICAL_SCRUBBER_WIDTH * r);
					size = new MySize(screen_scale, Constants.VERTICAL_SCRUBBER_WIDTH, newheight);
				} else {
					double height = (Constants.VERTICAL_SCRUBBER_WIDTH * r);
					size = new MySize(screen_scale, Constants.VERTICAL_SCRUBBER_WIDTH, height);
				}
				if (this.container != null) {
					scrubber.setContainerSize(this.container, this, (int) size.width, (int) size.height);
				}

				String html = buildHTMLString(content.filename, (int) size.width, (int) size.height);
				// With the issue folder as the base URL, the page's image reference resolves to
				// the downloaded cover.
				String root = "file:///" + content.ed.getIssueFolder() + "/";
				loadDataWithBaseURL(root, html, "text/html", "UTF-8", null);
			} else {
				if (w > h) {
					double newwidth = (Constants.SCRUBBER_IMAGE_HEIGHT_PORT / r);
					size = new MySize(screen_scale, newwidth, Constants.SCRUBBER_IMAGE_HEIGHT_PORT);
				} else {
					size = new MySize(screen_scale, Constants.SCRUBBER_IMAGE_WIDTH_PORT,
							Constants.SCRUBBER_IMAGE_HEIGHT_PORT);
				}
				if (this.container != null) {
					scrubber.setContainerSize(this.container, this, (int) size.width, (int) size.height);
				}

				String html = buildHTMLString(content.filename, (int) size.width, (int) size.height);
				String root = "file:///" + content.ed.getIssueFolder() + "/";
				loadDataWithBaseURL(root, html, "text/html", "UTF-8", null);
			}
		}
	}



	protected String buildHTMLString(String filel, int iwidth, int iheight) {
		int toppad = 0;
		int leftpad = 0;
		// Fills the shared single-page template; both padding placeholders are set to zero.
		String htmltext = String.valueOf(BaseGPApplication.html_single_page).replace("_LEFTIMAGE_", filel);

		// Sizes arrive in physical pixels; dividing by display density gives the CSS pixels the
		// page uses, e.g. 300 px at density 2.0 becomes 150.
		htmltext = htmltext.replace("_IMAGEWIDTH_", "" + (int) (iwidth / getResources().getDisplayMetrics().density));
		htmltext = htmltext.replace("_IMAGEHEIGHT_", "" + (int) (iheight / getResources().getDisplayMetrics().density));
		htmltext = htmltext.replace("_LEFTPAD_", "" + leftpad);
		htmltext = htmltext.replace("_TOPPAD_", "" + toppad);
		return htmltext;
	}

	/**
	 * Runs the download off the UI thread; loadFrontCover creates and executes each instance once.
	 */
	protected class DownloadCoverTask extends AsyncTask<Void, Void, Void> {
		public GPEdition ed;
		public String fname;
		String portraitUrl = "";
		public boolean isverticalscrubber;

		@Override
		protected void onPreExecute() {
			// coverDownloaded is false at this point, so this draws the placeholder until the
			// download finishes.
			showCover(isverticalscrubber);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			if (coverDownloaded == false) {
				// Locking on the edition keeps two tasks for the same edition from fetching the
				// same file at once; the existence check is repeated inside the lock because
				// another task may have finished the file meanwhile.
				synchronized (ed) {
					if (FileUtilities.fileExistsAndIsNotZeroBytes(ed.getIssueFolder(), fname, true) == false) {
						portraitUrl = BaseGPApplication.getURLFormatter().formatDocumentURL(fname, ed.getPath(), ed.getPubID(), ed.getIssueID());
						Helper.oppLog(Log.INFO, "DownloadCoverTask", "Downloading Cover (scrubber) " + portraitUrl);
						FileUtilities.FileToStorage(portraitUrl, ed.getIssueFolder(), fname, null, false);
						// coverDownloaded is set only if a nonempty file actually arrived, so a
						// failed download leaves the placeholder showing.
						if (FileUtilities.fileExistsAndIsNotZeroBytes(ed.getIssueFolder(), fname, true) == true) {
							coverDownloaded = true;
						}
					} else {
						coverDownloaded = true;
						Helper.oppLog(Log.INFO, "DownloadCoverTask", "Cover already exists (scrubber) " + ed.getIssueFolder() + fname);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Redraws with the real cover or, after a failure, the placeholder, then clears the
			// running flag so a later loadFrontCover can try again.
			showCover(isverticalscrubber);
			downloadTaskRunning = false;
			if (coverDownloaded) {
				// Tells the store gallery to reload this issue's image once the file exists.
				BaseNewStoreGalleryImage.self.refreshImage(ed.issueID);
			}
		}
	}
}
