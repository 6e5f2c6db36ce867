/*
 * Robolectric tests of the page reader, BasePageViewController, on edition 1001. The tests cover
 * opening, turning pages and segments, the toolbar, the scrubber, section lists, scrapbook
 * clipping, sharing, the web panel, statistics, analytics and the shake detector. openEdition1001
 * starts the store, downloads the edition when needed, loads it and clears earlier statistics.
 * openReader then builds the activity and stores its controller in the static controller field,
 * which OrientationTest uses too. close must run after each test: it waits for the scrubber build,
 * destroys the reader unless a test already did, and clears the field. shown and html read the
 * HTML the WebView shadows recorded, so the tests check content without rendering.
 */
package com.bravefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.DirectionalViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import Helpers.FileUtilities;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.sellanix.BaseGPApplication;
import com.sellanix.bookmark.BaseBookmarkDlg;
import com.sellanix.bookmark.BaseBookmarkViewController;
import com.sellanix.bookmark.BookmarkItem;
import com.sellanix.bookmark.ScrapbookData;
import com.sellanix.bookmark.SectionItem;
import com.sellanix.gp.GPEdition;
import com.sellanix.R;
import com.sellanix.statistics.GPIssueStats;
import com.sellanix.twitter.ConstantValues;
import com.sellanix.twitter.TwitterActivity;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.views.PinchingWebView;

import download.Downloader;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	/**
	 * Set by openReader and cleared by close. It is static so that other test classes can reach
	 * the reader opened through these helpers.
	 */
	static ActivityController<BasePageViewController> controller;

	/** Lets the reader's scrubber build end and closes it, so nothing of it runs into the next test. */
	@After
	public void closeReader() {
		close();
	}

	static void close() {
		// The destroyed check covers tests that destroy the reader themselves. The scrubber build
		// is awaited before the lifecycle is wound down in the order pause, stop, destroy.
		if (controller != null && !controller.get().isDestroyed()) {
			AppHost.waitFor(() -> !BasePageViewController.scrubberbuildtaskisrunning);
			controller.pause().stop().destroy();
		}
		controller = null;
	}

	/** Downloads edition 1001 through the app's own downloader and opens it as the store does. */
	static BasePageViewController openEdition1001() throws Exception {
		AppHost.pointAtServer();
		BaseStoreViewController.DrawWindowThreadExecuting = false;
		BaseStoreViewController.StoreThreadExecuting = false;
		AppHost.startStore(AppHost.startMainMenu());
		AppHost.waitFor(() -> AppHost.edition(1001) != null);
		final GPEdition edition = AppHost.edition(1001);
		// An edition whose state is already 3 is not downloaded again.
		if (edition.getDownloadState() != 3) {
			new Downloader().startIssueDownload(edition, false);
			AppHost.waitFor(() -> edition.getDownloadState() == 3);
		}
		BaseGPApplication.getReaderManager().loadIssue(edition);
		// Cleared after loading, so statistics tests count only the visits made by the reader
		// opened here; for example, visiting pages 1 and 2 gives each document exactly 1 visit.
		BaseGPApplication.readerStats.issueStatsList.clear();
		return openReader();
	}

	/** Opens the reader's edition again as the store does: ReaderManager.loadIssue, then the page view with caller "store". */
	static BasePageViewController openReader() {
		// This needs ReaderManager.issue to hold an edition already; openEdition1001 and
		// OrientationTest.open load one before calling this.
		BaseGPApplication.getReaderManager().loadIssue(BaseGPApplication.getReaderManager().issue);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), BasePageViewController.class).putExtra("caller", "store");
		controller = Robolectric.buildActivity(BasePageViewController.class, open).setup().visible();
		BasePageViewController reader = controller.get();
		// One second of main-looper time lets the posted page loading finish before the caller
		// reads any HTML.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return reader;
	}

	/** The HTML handed to the WebViews of the page and segment the reader is on. */
	static String shown(BasePageViewController reader) {
		// currentPage and currentSegment are 1-based, while pager positions are 0-based. For
		// example, page 2, segment 2 is outer position 1 and inner position 1.
		DirectionalViewPager segments = (DirectionalViewPager) BasePageViewController.view.getViewAtPosition(reader.readerManager.currentPage - 1);
		return html(segments.getViewAtPosition(reader.readerManager.currentSegment - 1));
	}

	/**
	 * Unlike OrientationTest.html, this concatenates the data of every WebView in the subtree,
	 * depth first, skipping views that never loaded data, and gives an empty string when there are
	 * none.
	 */
	static String html(View v) {
		String s = "";
		if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null)
			s += shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += html(((ViewGroup) v).getChildAt(i));
		return s;
	}

	@Test
	public void opensOnPageOneWithToolbar() throws Exception {
		BasePageViewController reader = openEdition1001();
		assertEquals(1, reader.readerManager.currentPage);
		assertTrue(shown(reader).contains("d1-s1-P.jpg"));
		ViewGroup menuBar = (ViewGroup) reader.findViewById(R.id.menubar);
		assertEquals(View.VISIBLE, menuBar.getVisibility());
		assertTrue(menuBar.indexOfChild(reader.bookmarkButtonHolder) >= 0);
		assertTrue(menuBar.indexOfChild(reader.homeButtonHolder) >= 0);
		assertTrue(menuBar.indexOfChild(reader.contentButtonHolder) >= 0);
		// Advancing the looper by exactly the autohide time lets the toolbar's delayed hide run.
		ShadowLooper.idleMainLooper(BaseGPApplication.TOOLBAR_AUTOHIDE_TIME, TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, menuBar.getVisibility());
	}

	@Test
	public void pagesAndSegmentsTurnWithStatistics() throws Exception {
		BasePageViewController reader = openEdition1001();
		BasePageViewController.view.setCurrentItem(1, false);
		AppHost.waitFor(() -> reader.readerManager.currentPage == 2);
		assertEquals("2", reader.readerManager.currentDoc.l_document.docID);
		assertTrue(shown(reader).contains("d2-s1-P.jpg"));
		((DirectionalViewPager) BasePageViewController.view.getViewAtPosition(1)).setCurrentItem(1, false);
		AppHost.waitFor(() -> reader.readerManager.currentSegment == 2);
		assertTrue(shown(reader).contains("d2-s2-P.jpg"));
		GPIssueStats stats = BaseGPApplication.readerStats.findIssueStat(1001);
		assertEquals(1, stats.findDocStat(1).numberOfVisits);
		assertEquals(1, stats.findDocStat(2).numberOfVisits);
	}

	@Test
	public void portraitEditionStaysPortrait() throws Exception {
		BasePageViewController reader = openEdition1001();
		// The orientation is read only after every page has a scrubber entry and the build task
		// has stopped.
		AppHost.waitFor(() -> reader.scrubberentries.size() == reader.readerManager.currentPagePositions.pageCount && !BasePageViewController.scrubberbuildtaskisrunning);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
	}

	@Test
	public void homeAndBackReturnOk() throws Exception {
		BasePageViewController reader = openEdition1001();
		reader.homeButtonHolder.findViewById(R.id.button).performClick();
		assertTrue(reader.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
		BasePageViewController again = openReader();
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
	}

	@Test
	public void scrubberShowsThumbnailsAndTapJumps() throws Exception {
		BasePageViewController reader = openEdition1001();
		AppHost.waitFor(() -> reader.scrubberentries.size() == reader.readerManager.currentPagePositions.pageCount && !BasePageViewController.scrubberbuildtaskisrunning);
		reader.contentButtonHolder.findViewById(R.id.button).performClick();
		assertEquals(View.VISIBLE, reader.scrubber.getVisibility());
		// Thumbnails are read only after the third entry reports that it is showing.
		AppHost.waitFor(() -> reader.scrubberentries.get(2).showing);
		for (int i = 0; i < 3; i++)
			assertTrue(html(reader.scrubberentries.get(i).webview).contains("d" + (i + 1) + "-s1-P-Thumbnail.jpg"));
		View thumb = reader.scrubberentries.get(2).webview;
		// A down event at (5, 5) at time 0 and an up event at the same point at time 50 make a tap
		// on the third thumbnail.
		thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		thumb.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
		AppHost.waitFor(() -> reader.readerManager.currentPage == 3);
		assertTrue(shown(reader).contains("d3-s1-P.jpg"));
		assertEquals(View.INVISIBLE, reader.scrubber.getVisibility());
	}

	@Test
	public void sectionsListTheirOwnPages() throws Exception {
		BasePageViewController reader = openEdition1001();
		reader.bookmarkButtonHolder.findViewById(R.id.button).performClick();
		BaseBookmarkViewController menu = reader.bookmarkmenu;
		menu.sections.performClick();
		ListView list = menu.bookmarklist;
		assertEquals("Front", ((SectionItem) list.getAdapter().getItem(0)).sectionname);
		assertEquals("Features", ((SectionItem) list.getAdapter().getItem(1)).sectionname);
		assertEquals("News", ((SectionItem) list.getAdapter().getItem(2)).sectionname);
		// Position 2 is the News section; clicking it replaces the section rows with that
		// section's BookmarkItem rows, which the loop checks.
		list.performItemClick(null, 2, 2);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			assertEquals("News", ((BookmarkItem) list.getAdapter().getItem(i)).doc.sectionName);
		assertEquals("News", ((BookmarkItem) list.getAdapter().getItem(0)).documentName);
		// getView builds row 0's view so that its view button can be clicked, which should jump to
		// page 3.
		list.getAdapter().getView(0, null, list).findViewById(R.id.viewButton).performClick();
		AppHost.waitFor(() -> reader.readerManager.currentPage == 3);
		assertTrue(shown(reader).contains("d3-s1-P.jpg"));
	}

	@Test
	public void pageClipsToScrapbook() throws Exception {
		BasePageViewController reader = openEdition1001();
		// Deleting the saved scrapbook first makes the last saved document the one clipped here.
		new File(ScrapbookData.scrapIssueFilePath).delete();
		BasePageViewController.view.setCurrentItem(1, false);
		AppHost.waitFor(() -> reader.readerManager.currentPage == 2);
		reader.bookmarkButtonHolder.findViewById(R.id.button).performClick();
		reader.bookmarkmenu.plusbtn.performClick();
		BaseBookmarkDlg.dlgcontext.scrapbookbtn.performClick();
		// Saving is awaited through the toast text before the file is read back.
		AppHost.waitFor(() -> BaseGPApplication.SAVING_SCRAP_TO_TOAST_COMPLETE.equals(ShadowToast.getTextOfLatestToast()));
		GPEdition scrap = (GPEdition) FileUtilities.loadAndDeserialiseObject(new File(ScrapbookData.scrapIssueFilePath));
		assertEquals("2", scrap.documentList.get(scrap.documentList.size() - 1).docID);
	}

	@Test
	public void shareThroughDefaultsOrAlertWithoutKeys() throws Exception {
		BasePageViewController reader = openEdition1001();
		// Sharing is tried only once the social media keys file exists; deleting it later gives
		// the alert case.
		AppHost.waitFor(() -> new File(BaseGPApplication.AttachmentsFolderPath, "socialMediaAccessKeys.plist").isFile());
		reader.socialButtonBarHolder.findViewById(R.id.button).performClick();
		assertEquals(View.VISIBLE, reader.getPopOverShare().getVisibility());
		reader.findViewById(R.id.facebookbtn).performClick();
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		// The share button starts a chooser, and the wrapped intent under EXTRA_INTENT is the
		// ACTION_SEND.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		reader.findViewById(R.id.emailbtn).performClick();
		Intent mail = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(BaseGPApplication.DEFAULT_MAIL_SUBJECT, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Marking Twitter as logged in lets the button open TwitterActivity directly.
		PreferenceManager.getDefaultSharedPreferences(reader).edit().putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true).commit();
		reader.findViewById(R.id.twitterbtn).performClick();
		assertEquals(TwitterActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		new File(BaseGPApplication.AttachmentsFolderPath, "socialMediaAccessKeys.plist").delete();
		reader.findViewById(R.id.twitterbtn).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Social Media Keys", shadowOf(alert).getTitle().toString());
	}

	@Test
	public void webPanelBackCloseAndBrowser() throws Exception {
		BasePageViewController reader = openEdition1001();
		WebView web = (WebView) reader.findViewById(R.id.webview);
		reader.openWebViewFullScreen("http://example.org/a", false);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.webbar).getVisibility());
		assertEquals("http://example.org/a", shadowOf(web).getLastLoadedUrl());
		// The shadow answers canGoBack with true, so the back button calls goBack, counted once.
		shadowOf(web).setCanGoBack(true);
		reader.findViewById(R.id.backbtn).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		reader.findViewById(R.id.closebtn).performClick();
		assertEquals(View.INVISIBLE, reader.findViewById(R.id.webbar).getVisibility());
		reader.openWebViewFullScreen("http://example.org/b", false);
		reader.findViewById(R.id.browserbtn).performClick();
		Intent browser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.org/b", browser.getDataString());
		assertEquals(View.INVISIBLE, reader.findViewById(R.id.webbar).getVisibility());
	}

	@Test
	public void statisticsPostedAndKeptUntilServerAnswers() throws Exception {
		BasePageViewController reader = openEdition1001();
		BasePageViewController.view.setCurrentItem(1, false);
		AppHost.waitFor(() -> reader.readerManager.currentPage == 2);
		String server = BaseGPApplication.serverURLBase;
		// The port closedPort just released has nothing listening, so sending statistics fails
		// there.
		BaseGPApplication.serverURLBase = "http://127.0.0.1:" + closedPort();
		reader.homeButtonHolder.findViewById(R.id.button).performClick();
		// Destroyed here, so close later only clears the field.
		controller.pause().stop().destroy();
		GPIssueStats stats = BaseGPApplication.readerStats.findIssueStat(1001);
		BaseGPApplication.readerStats.sendStatsToServer();
		// A failed send leaves the issue's statistics dirty; after the real server URL is
		// restored, a successful send clears the flag and the server keeps the body.
		assertTrue(stats.dirty);
		BaseGPApplication.serverURLBase = server;
		BaseGPApplication.readerStats.sendStatsToServer();
		assertFalse(stats.dirty);
		assertTrue(AppHost.server.statsBodies.stream().anyMatch(body -> body.contains("\"issueID\":1001") && body.contains("\"docID\":2")));
	}

	/** A read's time counts once, apart from the read before, though the reader is always paused when a read ends. */
	@Test
	public void eachReadCountsItsTimeOnce() throws Exception {
		openEdition1001();
		// The first read is closed before the clock starts, so read bounds the second read only. A
		// time counted twice, or one that included the first read, could exceed it.
		close();
		long before = SystemClock.uptimeMillis();
		openReader();
		AppHost.waitFor(() -> !BasePageViewController.scrubberbuildtaskisrunning);
		long read = SystemClock.uptimeMillis() - before;
		close();
		GPIssueStats stats = BaseGPApplication.readerStats.findIssueStat(1001);
		assertTrue(stats.lastTimeInIssue + " of " + read, stats.lastTimeInIssue > 0 && stats.lastTimeInIssue <= read);
	}

	@Test
	public void analyticsRecordsPageViewsAndActionEvents() throws Exception {
		BasePageViewController reader = openEdition1001();
		Tracker tracker = GoogleAnalytics.getInstance(reader).getTracker(reader.readerManager.issue.ua_number);
		// Opening already records page 1, so both lists are emptied to check only what follows.
		tracker.views.clear();
		tracker.events.clear();
		BasePageViewController.view.setCurrentItem(1, false);
		AppHost.waitFor(() -> reader.readerManager.currentPage == 2);
		// The recorded view names page p2, segment s1 and portrait orientation.
		assertTrue(tracker.views.contains("/pageview//p2/s1/Feature/portrait"));
		BasePageViewController.view.setCurrentItem(3, false);
		AppHost.waitFor(() -> reader.readerManager.currentPage == 4);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		double scale = BasePageViewController.scalingRatio;
		// Design coordinates (200, 150) are scaled and padded as the reader lays pages out. For
		// example, a ratio of 2 with padLeft 10 and padTop 20 taps (410, 320); that point should
		// jump to segment 2 and log one event.
		reader.tapped((int) (200 * scale + PinchingWebView.padLeft), (int) (150 * scale + PinchingWebView.padTop));
		AppHost.waitFor(() -> reader.readerManager.currentSegment == 2);
		assertTrue(tracker.views.contains("/pageview//p4/s2/Jump/portrait"));
		assertEquals(1, tracker.events.size());
	}

	@Test
	public void shakeDetectorStopsWhenReaderPauses() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the reader opens, so its listener registration can be
		// seen.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		openEdition1001();
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		controller.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// Resumed again so that close's pause, stop and destroy still follow the lifecycle order.
		controller.resume();
	}

	static int closedPort() throws Exception {
		// Port 0 lets the system pick a free port; try-with-resources closes the socket on return,
		// so the number comes back unbound.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
