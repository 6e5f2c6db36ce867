/*
 * Store-front screen that shows the newest edition of the first publication as a single cover in a
 * scroller, and reacts to download broadcasts for it. Two AsyncTasks drive the screen:
 * StoreRefreshTask reloads publications under the library lock and calls drawWindow when the
 * library reports a change, and DrawWindowThreadTask rebuilds the cover lists in the background
 * under the library and frontCoverList locks, then draws them on the UI thread and can chain a
 * server refresh. State is shared through static lists and inherited fields such as
 * frontCoverList, selectedIssue and publicationList. Download messages update the matching
 * SimpleIssue and, when it is the one selected in BaseNewStoreGalleryImage, that gallery's
 * progress display. Tapping a completed issue loads it in ShowPageTask and then starts the page
 * viewer.
 */
package com.sellanix.newstorelayout;

import Helpers.Helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.actionviews.Web360View;
import com.sellanix.gp.DateComparator;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPLibrary;
import com.sellanix.gp.GPPublication;
import com.sellanix.network.Connectivity;
import com.sellanix.viewcontrollers.BaseMainMenu;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.viewcontrollers.MessageTypes;
import com.sellanix.views.IssueBuySelected;
import com.sellanix.views.IssueDeleteSelected;
import com.sellanix.views.IssueDownloadSelected;
import com.sellanix.views.IssuePauseSelected;
import com.sellanix.views.IssueSelected;
import com.sellanix.views.IssueSubscribeSelected;
import com.sellanix.views.IssueViewSelected;

import java.util.ArrayList;
import java.util.Collections;

public class BaseNewStoreFrontView extends BaseStoreViewController {
	public BaseNewStoreFrontView() {

	}

	@Override
	protected void onBeforeIssueDelete(SimpleIssue si) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void loggedOut(String errormessage) {
		super.loggedOut(errormessage);
	}

	@Override
	protected void loggedIn(String errormessage) {
		super.loggedIn(errormessage);
	}

	@Override
	protected void onMessageDownloadInitialising(Intent intent) {
		Helper.oppLog(Log.DEBUG, "onMessageDownloadInit:basenewstore", "Called");
		// When the extra is absent the lookup is done with -1, and a null result makes the whole
		// message a no-op.
		int productID = intent.getIntExtra(MessageTypes.MSG_EDITION, -1);
		SimpleIssue si = FindSimpleIssue(productID);
		if (si != null) {
			// Only the new store-front layout has a gallery to refresh, so other layouts ignore
			// the message.
			if (BaseGPApplication.STORE_FRONT_TYPE == BaseGPApplication.STORE_FRONT_NEW) {
				BaseNewStoreGalleryImage.self.refreshDownloadState(productID);
			}
		}
	}

	@Override
	protected void onMessageDownloadStarted(Intent intent) {
		Helper.oppLog(Log.DEBUG, "onMessageDownloadStarted:basenewstore",
				"Called");
		int productID = intent.getIntExtra(MessageTypes.MSG_EDITION, -1);
		SimpleIssue si = FindSimpleIssue(productID);
		if (si != null) {
			if (BaseGPApplication.STORE_FRONT_TYPE == BaseGPApplication.STORE_FRONT_NEW) {
				// Only the issue currently selected in the gallery gets its progress drawn; a
				// start for any other issue changes nothing here.
				if (si.ed.issueID == BaseNewStoreGalleryImage.selected_issue_id) {
					BaseNewStoreGalleryImage.self.showProgressAndText(si);
					BaseNewStoreGalleryImage.self.refreshDownloadState(productID);
				}
			}
		}
	}
	@Override
	protected void onMessagePurchaseRevoked(Intent intent) {
		Helper.oppLog(Log.DEBUG, "onMessagePurchaseRevoked:basenewstore",
				"Called");
		super.onMessagePurchaseRevoked(intent);
	}

	@Override
	protected void onMessageDownloadProgress(Intent intent) {
		Helper.oppLog(Log.DEBUG, "onMessageDownloadProgress:basenewstore", "Called");
		int productID = intent.getIntExtra(MessageTypes.MSG_EDITION, -1);
		SimpleIssue si = FindSimpleIssue(productID);
		if (si != null) {
			// Progress is stored on the SimpleIssue before the selection check, so an issue that
			// is not selected still keeps its latest value, with 0 used when the value extra is
			// missing.
			si.currentprogress = intent.getIntExtra(MessageTypes.MSG_PROGRESS_VALUE, 0);
			si.progressmsg = intent.getStringExtra(MessageTypes.MSG_PROGRESS_TEXT);

			if (BaseGPApplication.STORE_FRONT_TYPE == BaseGPApplication.STORE_FRONT_NEW) {
				if (si.ed.issueID == BaseNewStoreGalleryImage.selected_issue_id) {
					BaseNewStoreGalleryImage.self.showProgressAndText(si);
				}
			}
		}
	}

	@Override
	protected void onMessageStoreDownloadFinished(Intent intent) {
		Helper.oppLog(Log.DEBUG, "onMessageDownloadFinished:basenewstore", "Called");
		int productID = intent.getIntExtra(MessageTypes.MSG_EDITION, -1);
		SimpleIssue si = FindSimpleIssue(productID);
		if (si != null) {
			// Finishing is handled for any store-front type, as long as the finished issue is the
			// selected one; progress is hidden before the download state is refreshed.
			if (si.ed.issueID == BaseNewStoreGalleryImage.selected_issue_id) {
				BaseNewStoreGalleryImage.self.hideProgressAndText(si);
				BaseNewStoreGalleryImage.self.refreshDownloadState(productID);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both statics point at this activity, and showAlert builds its dialog on storeContext, so
		// alerts can only be shown after onCreate has run.
		storeContext = this;
		context = this;

	}
	@Override
	public void resetContentView() {

		// The layout must be set before registerExtraUI and setScroller, which look up views
		// inside it.
		this.setContentView(R.layout.front_gallery_layout);
		registerExtraUI();

	}

	@Override
	protected void onSubscribeClicked() {
		super.onSubscribeClicked();
	}

	@Override
	public void processLogin() {
		super.processLogin();
	}

	@Override
	public void refreshVisibleCovers() {

	}

	@Override
	protected void onLoginClicked() {
		super.onLoginClicked();
	}

	@Override
	public void updatePrices() {
		// Prices are redrawn through the gallery, so nothing happens until the gallery has been
		// created.
		Helper.oppLog(Log.DEBUG, TAG, "updatePrices Called");
		if (BaseNewStoreGalleryImage.self != null) {

			BaseNewStoreGalleryImage.self.updatePrice();
		}

	}

	@Override
	public void updatePurchased() {
		// Purchase changes reuse the price redraw, since updatePrice is the only gallery refresh
		// used for both.
		Helper.oppLog(Log.DEBUG, TAG, "updatePurchased Called");
		if (BaseNewStoreGalleryImage.self != null) {
			if (BaseNewStoreGalleryImage.self != null) {

				BaseNewStoreGalleryImage.self.updatePrice();
			}
		}
	}

	@Override
	protected void refreshFromServer() {
		// A running refresh is cancelled and its flag cleared; a cancelled AsyncTask runs
		// onCancelled instead of onPostExecute, so only the new task goes on to reset
		// StoreThreadExecuting.
		if (StoreThreadExecuting) {
			storerefreshtask.cancel(true);
			StoreThreadExecuting = false;
		}
		Helper.oppLog(Log.DEBUG, "refreshFromServer", "refreshFromServer Called");
		storerefreshtask = new StoreRefreshTask();
		// From Honeycomb on, execute() runs tasks one after another, so the thread-pool executor
		// lets this refresh run alongside the draw task.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			storerefreshtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			storerefreshtask.execute();
	}

	@Override
	protected void drawWindow(Boolean refreshFromServerAfterDraw) {
		// Same replacement rule as refreshFromServer: the older draw is cancelled so its
		// onPostExecute never draws stale lists.
		if (DrawWindowThreadExecuting) {

			drawwindowtask.cancel(true);
			DrawWindowThreadExecuting = false;
		}
		drawwindowtask = new DrawWindowThreadTask(refreshFromServerAfterDraw);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			drawwindowtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			drawwindowtask.execute();

	}

	/**
	 * Copies latestissue into frontCoverList, so the scroller shows the single-issue list or the
	 * placeholder, not the full list built in the background; it touches views, so it must run on
	 * the UI thread.
	 */
	public void DrawStore() {
		Helper.oppLog(Log.DEBUG, "plug", "DrawWindowThreadTask:onPostExecute 4");

		this.setFrontCoverList(latestissue);
		this.setScroller();
		refreshVisibleCovers();

	}

	@Override
	public void StoreRefreshComplete() {
	}

	/**
	 * Rebuilds the cover lists off the UI thread and draws them in onPostExecute; when constructed
	 * with true it starts a server refresh after drawing.
	 */
	protected class DrawWindowThreadTask extends AsyncTask<Void, Void, Void> {
		public boolean mRefreshFromServerAfterDraw = false;

		public DrawWindowThreadTask(Boolean refreshFromServerAfterDraw) {
			super();
			mRefreshFromServerAfterDraw = refreshFromServerAfterDraw;

		}

		@Override
		protected void onPreExecute() {
			// drawWindow clears the flag before creating the task, so in normal use the spinner is
			// shown here once per draw.
			if (DrawWindowThreadExecuting != true) {

				Helper.oppLog(Log.DEBUG, "plug", "DrawWindowThreadTask:pre execute");
				DrawWindowThreadExecuting = true;
				showSpinner();
			}

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {

			if (BaseGPApplication.getLibrary() != null) {

				Helper.oppLog(Log.DEBUG, "plug", "DrawWindowThreadTask:do in background outside synchronised");

				// Locks are taken library first, then frontCoverList; other code that holds both
				// should use the same order to avoid a deadlock.
				synchronized (BaseGPApplication.getLibrary()) {
					Helper.oppLog(Log.DEBUG, "plug", "DrawWindowThreadTask:do in background inside synchronised");
					// The cover list is shared with the UI thread, which takes its lock too.
					synchronized (frontCoverList) {
						// The single cover is built into frontCoverList and copied into
						// latestissue before frontCoverList is cleared and refilled by
						// BuildFrontCoverList.
						BuildSingleIssueFrontCoverList();

						latestissue.clear();
						for (SimpleIssue is : frontCoverList) {
							latestissue.add(is);
						}
						// With no issues, a placeholder keeps the scroller from being empty. It
						// replaces the contents of allissues, as in the else branch.
						if (latestissue.size() == 0) {
							SimpleIssue dummyissue = new SimpleIssue("dummy issue", "dummy issue");
							latestissue.add(dummyissue);
							allissues.clear();
							allissues.add(dummyissue);
						} else {
							frontCoverList.clear();
							BuildFrontCoverList();
							allissues.clear();
							specials.clear();
							// Each issue from the full list goes into exactly one of specials or
							// allissues, depending on isspecial().
							for (SimpleIssue i : frontCoverList) {
								if (i.isspecial()) {
									specials.add(i);
								}
								if (!i.isspecial()) {
									allissues.add(i);
								}
							}

						}
					}
				}
			}
			return null;
		}

		public void refreshSpecialsCovers() {
			if (scroller != null) {
				scroller.getScrollY();
				scroller.getHeight();

				if (frontCoverList == null || frontCoverList.size() == 0)
					return;
				// Portrait refreshes up to the first 9 covers and landscape up to 4; for example,
				// 6 covers in landscape refreshes indices 0 to 3.
				if (BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_PORTRAIT) {

					int end = 9;
					if (frontCoverList.size() < 9)
						end = frontCoverList.size();
					for (int i = 0; i < end; i++) {
						frontCoverList.get(i).refreshCover(true);
					}
				} else {
					int end = 4;
					if (frontCoverList.size() < 4)
						end = frontCoverList.size();
					for (int i = 0; i < end; i++) {
						frontCoverList.get(i).refreshCover(true);
					}
				}
				hideSpinner();

			}
		}

		/**
		 * Matches non-special editions whose date text ends with previousYear; with previousYear
		 * "2013", a date ending in "2013" counts.
		 */
		public boolean isprev(SimpleIssue issue) {
			return (!issue.isspecial() && issue.ed.date.endsWith(previousYear));
		}

		public boolean iscurrent(SimpleIssue issue) {
			return (!issue.isspecial() && issue.ed.date.endsWith(currentYear));
		}

		@Override
		protected void onPostExecute(Void result) {
			Helper.oppLog(Log.DEBUG, "plug", "DrawWindowThreadTask:onPostExecute 1");
			hideSpinner();

			// Drawing also holds the library lock, so a background rebuild cannot change the lists
			// while they are copied into the scroller.
			if (BaseGPApplication.getLibrary() != null) {
				Helper.oppLog(Log.DEBUG, "plug", "DrawWindowThreadTask:onPostExecute 2");

				synchronized (BaseGPApplication.getLibrary()) {
					Helper.oppLog(Log.DEBUG, "plug", "DrawWindowThreadTask:onPostExecute 3");
					DrawStore();

				}
			}

			// The flag is cleared before the chained refresh, and that refresh calls
			// drawWindow(false), which does not chain again, so the cycle stops after one round.
			DrawWindowThreadExecuting = false;
			if (mRefreshFromServerAfterDraw) {
				refreshFromServer();
			}
		}

	}

	private class StoreRefreshTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Web360View animations are told to stop before the store starts reloading.
			Web360View.FORCE_STOP_ANIMATION = true;

			StoreThreadExecuting = true;
			showSpinner();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// The library is re-read after this load, because loading the application data may be
			// what creates it.
			if (BaseGPApplication.getLibrary() == null) {
				BaseGPApplication.getInstance().loadApplicationData();
			}

			// With no connection nothing is loaded, and onPostExecute redraws only if the library
			// already reports a change.
			if (Connectivity.isConnected(BaseNewStoreFrontView.this)) {
				GPLibrary library = BaseGPApplication.getLibrary();
				// A publication id of zero or less means no publication to load.
				if (library != null && BaseGPApplication.pubID > 0) {
					synchronized (library) {

						library.loadPubs(BaseGPApplication.pubID);
					}
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			hideSpinner();
			GPLibrary library = BaseGPApplication.getLibrary();
			if (library != null) {
				// Redraws only when the library changed, passing false so the draw does not start
				// another refresh.
				if (library.changedLibrary) {
					drawWindow(false);
				}
			}
			StoreThreadExecuting = false;

		}
	}

	/**
	 * Newest edition found by checkForNewIssue, separate from the static latestissue list of
	 * SimpleIssues.
	 */
	GPEdition latestIssue = null;
	public static BaseNewStoreFrontView context = null;
	public StoreRefreshTask storerefreshtask = null;
	public DrawWindowThreadTask drawwindowtask = null;

	public static int sizeinbytes = 0;
	public static String progressString = "";
	public static Boolean asked = false;

	/**
	 * These year strings are only starting values; checkForNewIssue replaces both from the newest
	 * edition's date.
	 */
	public static String currentYear = "2014";
	public static String previousYear = "2013";
	public static ArrayList<SimpleIssue> latestissue = new ArrayList<SimpleIssue>();
	public static ArrayList<SimpleIssue> allissues = new ArrayList<SimpleIssue>();
	public static ArrayList<SimpleIssue> specials = new ArrayList<SimpleIssue>();
	public static ArrayList<SimpleIssue> coverList = new ArrayList<SimpleIssue>();

	/**
	 * Copies the element references, so clearing fromlist later, as happens to latestissue, does
	 * not empty frontCoverList.
	 */
	public void setFrontCoverList(ArrayList<SimpleIssue> fromlist) {
		frontCoverList.clear();
		frontCoverList.addAll(fromlist);
	}

	/**
	 * The dialog cannot be dismissed by back or outside taps; only OK closes it.
	 */
	public static void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(storeContext);
		builder.setTitle(title);
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void showIssue(SimpleIssue si) {
		// An edition flagged as changed shows the update dialog instead of opening.
		GPEdition gpe = getIssue(si.getIssueName());
		if (gpe != null && gpe.hasChanged) {
			showUpdateIssueDialog(si);
		} else {
			ShowPageTask task = new ShowPageTask();
			task.issue = si;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		}

	}

	public class ShowPageTask extends AsyncTask<Void, Void, Void> {

		public SimpleIssue issue = null;

		@Override
		protected void onPreExecute() {
			// Covers are cleared and openingPage set on the UI thread before the issue is loaded
			// in the background.
			openingPage = true;
			clearCovers();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The edition is looked up again by name, so the loaded edition is whatever getIssue
			// returns at this moment.
			BaseGPApplication.getReaderManager().loadIssue(
					getIssue(issue.getIssueName()));
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			StartPageView();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void StartPageView() {
		// The "caller" extra tells the page viewer it was opened from the store; the result comes
		// back with request code 0.
		Intent intent = new Intent(this, BasePageViewController.class);
		intent.putExtra("caller", "store");
		startActivityForResult(intent, 0);

	}

	/**
	 * Returns the first edition whose date matches without regard to case, or null for a null date
	 * or no match.
	 */
	public static GPEdition getIssueByDate(String date) {
		if (date != null) {
			for (GPEdition gpe : publicationList) {
				if (date.equalsIgnoreCase(gpe.getDate())) {
					return gpe;
				}
			}
		}

		return null;
	}

	public Boolean checkForNewIssue() {
		if (BaseGPApplication.library != null) {

			ArrayList<GPPublication> mypubs = BaseGPApplication.library.getPubList();

			if (mypubs == null || mypubs.size() == 0) {

				return false;
			}

			// Element 0 of the first publication's issue list becomes latestIssue; the
			// DateComparator sort in BuildSingleIssueFrontCoverList happens after this call, so
			// element 0 depends on the order the list already has.
			publicationList = mypubs.get(0).getIssueList();
			if (publicationList == null) {

				return false;
			}
			if (publicationList != null && publicationList.size() > 0) {
				latestIssue = publicationList.get(0);
			} else {
				// An empty issue list empties every cover list and, below, clears selectedIssue
				// and returns false.
				latestIssue = null;
				frontCoverList.clear();
				specials.clear();
				allissues.clear();
				coverList.clear();
			}
			if (latestIssue == null) {
				selectedIssue = null;

				return false;
			}
			// The year is the last four characters of the date: "March 2015" gives currentYear
			// "2015" and previousYear "2014"; a shorter date or a non-numeric ending throws.
			currentYear = latestIssue.date.substring(latestIssue.date.length() - 4);
			int prev = Integer.parseInt(currentYear);
			--prev;
			previousYear = prev + "";
			if (latestIssue == null) {
				return false;
			}

			selectedIssue = latestIssue;

		}

		return true;
	}

	/**
	 * Builds a one-entry frontCoverList for selectedIssue after marking old entries for delete and
	 * requesting missing prices; the early returns skip the final cleanup.
	 */
	public void BuildSingleIssueFrontCoverList() {
		checkForNewIssue();
		setDeleteFlags(frontCoverList);
		if (BaseGPApplication.library != null) {
			ArrayList<GPPublication> mypubs = BaseGPApplication.library.getPubList();

			if (mypubs == null || mypubs.size() == 0) {
				return;
			}

			getPrices(mypubs);

			publicationList = mypubs.get(0).getIssueList();
			if (publicationList == null) {
				return;
			}
			Collections.sort(publicationList, new DateComparator());
			int index = 0;
			if (selectedIssue == null) {
				return;
			}

			SimpleIssue s = new SimpleIssue(selectedIssue.getName(),
					selectedIssue.getProductID());
			frontCoverList.clear();
			frontCoverList.add(s); // add the cover image object
			String filename = "frontP@2x.jpg";

			if (BaseGPApplication.purchaseModule != null) {
				// With fake ids enabled, index is still 0 here, so the product id becomes "fake0".
				if (BaseGPApplication.FAKEIDS_ENABLED) {
					selectedIssue.productID = "fake" + index;
				}
			}
			s.ed = selectedIssue;
			s.productID = selectedIssue.getProductID();

			s.setFilename(filename);
			s.issuefolder = selectedIssue.getIssueFolder();

			s.deleteFlag = false;

			s.index = index;

			// Owned editions are marked purchased; this step never clears the flag.
			boolean isFree = ownItem(selectedIssue);
			if (isFree) {
				selectedIssue.purchased = isFree;
			}
			index++;
		}
		// Removes entries still flagged for delete; the new cover's flag was set false, so it
		// stays.
		clearSimpleIssuesThatAreSetToDelete(frontCoverList);
	}

	/**
	 * Marks owned editions as purchased and, when prices are wanted, collects every product id
	 * without a cached price into one batch request; ids that are empty or equal "free" in any
	 * case are skipped.
	 */
	public void getPrices(ArrayList<GPPublication> mypubs) {
		final boolean wantPrices = (BaseGPApplication.purchaseModule != null && !BaseGPApplication.purchaseModule
				.isAllContentFree());
		ArrayList<String> skus = null;
		if (wantPrices) {
			skus = new ArrayList<String>();
		}
		publicationList = mypubs.get(0).getIssueList();
		if (publicationList != null) {
			for (GPEdition ed : publicationList) {
				if (ed != null) {
					boolean isFree = ownItem(ed);
					if (isFree) {
						ed.purchased = isFree;
					}
					if (wantPrices && ed.productID != null
							&& ed.productID.length() > 0
							&& !ed.productID.equalsIgnoreCase("free")) {
						String currentPrice = BaseGPApplication.purchaseModule
								.getItemPrice(ed.productID);
						if (currentPrice == null || currentPrice.length() == 0) {
							skus.add(ed.productID);
						}
					}
				}
			}
			if (wantPrices && skus != null && skus.size() > 0) {

				BaseGPApplication.purchaseModule.requestPrices(skus);
			}
		}

	}

	@Override
	public void setScroller() {

		// The scroller comes from front_gallery_layout, so resetContentView must have run first.
		scroller = (BaseNewStoreScrollView) findViewById(R.id.imageScroller);
		scroller.setFeatureItems(frontCoverList);
		scroller.setScrollViewListener(this);
		scroller.setGetSelectedIssueListener(new IssueSelected() {
			public void IssueSelected(SimpleIssue si) {
				if (si != null) {
					// A cover with no edition opens the scrapbook when its product id is
					// "scrapbookcover", and otherwise goes to the subscribe flow.
					if (si.ed == null) {
						if (si.productID.equalsIgnoreCase("scrapbookcover")) {
							BaseMainMenu.context.showScrapbook();
						} else {
							IssueSubscribePressed(si);
						}
					} else {
						// download state 3: issue is available locally
						if (si.ed.downloadState == GPEdition.DOWNLOAD_STATE_COMPLETED) {
							selectedIssue = getIssue(si.getIssueName());
							startIssueView(si);
						}
					}
				}
			}

		});
		// The remaining listeners pass each button press straight to the matching inherited
		// handler.
		scroller.setGetSelectedIssueViewListener(new IssueViewSelected() {
			public void IssueViewSelected(SimpleIssue si) {
				IssueViewPressed(si);
			}

		});
		scroller.setGetSelectedIssuePauseListener(new IssuePauseSelected() {
			public void IssuePauseSelected(SimpleIssue si) {
				IssuePausePressed(si);
			}
		});

		scroller.setGetSelectedIssueDeleteListener(new IssueDeleteSelected() {
			public void IssueDeleteSelected(SimpleIssue si) {
				IssueDeletePressed(si);
			}

		});
		scroller.setGetSelectedIssueDownloadListener(new IssueDownloadSelected() {
			public void IssueDownloadSelected(SimpleIssue si) {
				IssueDownloadPressed(si);
			}

		});
		scroller.setGetSelectedIssueBuyListener(new IssueBuySelected() {
			public void IssueBuySelected(SimpleIssue si) {
				IssueBuyPressed(si);
			}

		});
		scroller.setGetSelectedIssueSubscribeListener(new IssueSubscribeSelected() {
			public void IssueSubscribeSelected(SimpleIssue si) {
				IssueSubscribePressed(si);
			}
		});
	}

}
