/*
 * Robolectric tests of how the reader handles screen orientation, landscape page pairing and pinch
 * zoom on editions of publication 29. Each test calls open, which selects publication 29 in the
 * app preferences, starts the store, downloads the edition and opens it through
 * ReaderTest.openReader. The reader's ActivityController is therefore held in ReaderTest's static
 * controller field, and closeReader has to shut it after every test. The page, webView and html
 * helpers walk from the outer pager to a page's first segment and read the HTML last loaded into
 * its PinchingWebView. turnTo moves the outer pager and runs the main looper so that page's
 * loading happens before its HTML is read.
 */
package com.bravefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.support.v4.view.DirectionalViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sellanix.BaseGPApplication;
import com.sellanix.SettingsHelper;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPagePosition;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.views.LockableScrollview;
import com.sellanix.views.PinchingWebView;

import download.Downloader;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Orientation locks, landscape pairing and zoom, on publication 29's editions 2902 (half), 2903 (pinch pages) and 2904 (landscape). */
@RunWith(RobolectricTestRunner.class)
public class OrientationTest {

	@After
	public void closeReader() {
		// open leaves the reader's controller in ReaderTest's static field, so ReaderTest's close
		// is reused here to end it before the next test.
		ReaderTest.close();
	}

	/** Downloads an edition of publication 29 through the app's downloader and opens it as the store does. */
	static BasePageViewController open(int id, boolean landscape) throws Exception {
		AppHost.pointAtServer();
		// Written before loadSettingsFromPreferences, which reads these preferences, so the
		// settings already name publication 29 when the store starts.
		RuntimeEnvironment.getApplication().getSharedPreferences(BaseGPApplication.GPAPPLICATION_PREFS, 0).edit().putString("publication", "29").commit();
		SettingsHelper.loadSettingsFromPreferences(false);
		// These static flags can keep values from an earlier test in the same run, so both are
		// cleared before the store starts.
		BaseStoreViewController.DrawWindowThreadExecuting = false;
		BaseStoreViewController.StoreThreadExecuting = false;
		AppHost.startStore(AppHost.startMainMenu());
		AppHost.waitFor(() -> AppHost.edition(id) != null);
		GPEdition edition = AppHost.edition(id);
		new Downloader().startIssueDownload(edition, false);
		// Waiting for downloadcount 0 as well as state 3 keeps a download that is still running
		// from overlapping the reader's opening.
		AppHost.waitFor(() -> edition.getDownloadState() == 3 && Downloader.downloadcount == 0);
		// Landscape is set before loadIssue and before the reader is created, so the reader starts
		// in the landscape configuration. Rotation after opening goes through configurationChange
		// instead.
		if (landscape)
			RuntimeEnvironment.setQualifiers("+land");
		BaseGPApplication.getReaderManager().loadIssue(edition);
		return ReaderTest.openReader();
	}

	/** The segment layout the reader built for a page (0-based) and its first segment. */
	static ViewGroup page(int index) {
		// The outer pager holds one DirectionalViewPager per page position, and that inner pager
		// holds the segments. For example, index 2 is position 2, which is page 3 in the reader's
		// 1-based currentPage, and inner position 0 is its first segment.
		return (ViewGroup) ((DirectionalViewPager) BasePageViewController.view.getViewAtPosition(index)).getViewAtPosition(0);
	}

	/**
	 * A depth-first search in child order that returns the first PinchingWebView in v's subtree, v
	 * included, or null if there is none.
	 */
	static PinchingWebView webView(View v) {
		if (v instanceof PinchingWebView)
			return (PinchingWebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				PinchingWebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	static String html(int index) {
		// The Robolectric WebView shadow records the last loadDataWithBaseURL call instead of
		// rendering it, and its data is the HTML the reader gave that page.
		return shadowOf((WebView) webView(page(index))).getLastLoadDataWithBaseURL().data;
	}

	static void turnTo(int index) {
		BasePageViewController.view.setCurrentItem(index, false);
		// Smooth scrolling is off, and then one second of main-looper time lets the tasks posted
		// by the page change run before any HTML is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The host turns the screen to the edition's lock before the reader opens; the reader keeps it locked after the scrubber build. */
	@Test
	public void landscapeEditionStaysLandscape() throws Exception {
		BasePageViewController reader = open(2904, true);
		AppHost.waitFor(() -> reader.scrubberentries.size() == reader.readerManager.currentPagePositions.pageCount && !BasePageViewController.scrubberbuildtaskisrunning);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		assertTrue(html(0).contains("d1-s1-L.jpg"));
	}

	@Test
	public void halfEditionPairsStoriesOnRotation() throws Exception {
		BasePageViewController reader = open(2902, false);
		assertEquals(4, reader.readerManager.currentPagePositions.count());
		turnTo(3);
		assertTrue(html(3).contains("d4-s1-P.jpg"));
		RuntimeEnvironment.setQualifiers("+land");
		// setQualifiers only changes the resources' configuration; configurationChange passes that
		// configuration to the running reader, as a rotation would.
		ReaderTest.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		GPPagePosition pair = reader.readerManager.currentDoc;
		// Worked case: from portrait page 4, the landscape reader lands on page 3, whose pair
		// holds document 3 on the left and document 4 on the right, so document 4 stays in view.
		// html(2) reads that third position.
		assertEquals(3, reader.readerManager.currentPage);
		assertEquals("3", pair.l_document.docID);
		assertEquals("4", pair.r_document.docID);
		assertTrue(html(2).contains("d3-s1-L.jpg"));
	}

	@Test
	public void pinchPagesPairInLandscape() throws Exception {
		BasePageViewController reader = open(2903, true);
		assertEquals(3, reader.readerManager.currentPagePositions.count());
		turnTo(2);
		String spread = html(2);
		// Both segment images of document 3 must appear in one page's HTML, the first after index
		// 0 and the second after the first. spread is the failure message, so the HTML is printed
		// if the check fails.
		assertTrue(spread, spread.indexOf("d3-s1-P.jpg") > 0 && spread.indexOf("d3-s2-P.jpg") > spread.indexOf("d3-s1-P.jpg"));
	}

	/** Swiped back from the second segment of a page of its own (not a scroll view), the reader reaches the page before. */
	@Test
	public void swipeBackFromASecondSegmentReachesThePageBefore() throws Exception {
		BasePageViewController reader = open(2902, false);
		turnTo(2);
		View pager = BasePageViewController.view;
		// This gesture starts 50 px below the centre and has 0 and -100 as its last two values;
		// the wait after it expects segment 2 of page 3.
		AppHost.finger(pager, pager.getWidth() / 2, pager.getHeight() / 2 + 50, 0, -100);
		AppHost.waitFor(() -> reader.readerManager.currentSegment == 2);
		// This gesture starts 20 px from the left edge with values 100 and 0, and the reader
		// should move back to page 2.
		AppHost.finger(pager, 20, pager.getHeight() / 2, 100, 0);
		AppHost.waitFor(() -> reader.readerManager.currentPage == 2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, reader.readerManager.currentSegment);
		assertTrue(html(1).contains("d2-s1-P.jpg"));
	}

	/** A pinch page zooms and its pinch ends without a tap; the tall story built beside it (a mixed edition) is scaled and scrolls as a story. */
	@Test
	public void pinchPageZoomsAndATallStoryBesideItScrolls() throws Exception {
		BasePageViewController reader = open(2903, false);
		PinchingWebView pinch = webView(page(0));
		assertTrue(pinch.getSettings().getBuiltInZoomControls() && pinch.getSettings().supportZoom() && pinch.pinchenabled);
		assertSame(pinch, BasePageViewController.currentWebView);
		// Two pointers with ids 0 (the default) and 1, placed at (0, 0) and (100, 0).
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[1].x = 100;
		// ACTION_POINTER_DOWN with pointer index 1 shifted into the index bits (5 | 1 << 8 = 261)
		// reports a second finger going down. With a pointer count of 2, this starts a pinch, and
		// it is sent to the outer pager's intercept.
		BasePageViewController.view.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		assertTrue(pinch.pinching);
		assertTrue(reader.tapped(10, 10));
		assertFalse(pinch.pinching);
		turnTo(1);
		PinchingWebView story = webView(page(1));
		// Position 1 holds the tall story: its web view carries the contigous flag, and the first
		// child of its segment layout is a LockableScrollview left scrollable.
		assertTrue(story.contigous);
		assertTrue(((LockableScrollview) page(1).getChildAt(0)).mScrollable);
		assertEquals(pinch.getLayoutParams().width, story.getLayoutParams().width);
	}
}
