/*
 * Robolectric tests of the store tab and the screens around it, each started through AppHost
 * against the publisher's server replacement. startStore resets the store's static front and
 * thread flags, starts the main menu and its current tab, and waits until the front shows a title.
 * Tests then read shared static views (BaseNewStoreGalleryImage.self,
 * BaseNewStoreFrontView.context, VerticalSnappingScrollView.GalleryImages) and poll with
 * AppHost.waitFor, since drawing and downloads go on in the background. Static state outlives a
 * test, so setups reset flags and finally blocks restore them.
 */
package com.bravefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.banner.BannerView;
import com.sellanix.banner.WebPanelDialog;
import com.sellanix.viewcontrollers.BaseMainMenu;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.views.VerticalSnappingScrollView;
import com.sellanix.newstorelayout.BaseNewStoreFrontView;
import com.sellanix.newstorelayout.BaseNewStoreGalleryImage;
import com.sellanix.newstorelayout.Constants;
import com.sellanix.scrubber.GalleryScrubber;
import com.sellanix.scrubber.VerticalGalleryScrubber;
import com.sellanix.scrubber.scrubberWebView;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import server.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/**
	 * Runs after every test, also one that failed.
	 */
	@After
	public void settle() {
		AppHost.settleStore();
	}

	@Test
	public void storeShowsLatestEditionScrubberAndSpecials() throws Exception {
		startStore();
		BaseNewStoreGalleryImage front = BaseNewStoreGalleryImage.self;
		assertEquals("Test Magazine March 2024", text(front, R.id.latesttitle));
		assertEquals("The free March edition: cover, feature and news.", text(front, R.id.latesttext));
		assertEquals(View.VISIBLE, front.downloadButton().getVisibility());
		// The cover counts only once it is loaded from a downloaded file; see loadsFile.
		AppHost.waitFor(() -> loadsFile(front.imageWebView, "frontP.jpg"));

		GalleryScrubber scrubber = (GalleryScrubber) front.findViewById(R.id.scrubber);
		// Two scrubber entries, both showing the downloaded cover; the second is the February
		// edition, one behind the front's March one.
		AppHost.waitFor(() -> scrubber.scrubberentries.size() == 2
				&& loadsFile(scrubber.scrubberentries.get(0).webview, "frontP.jpg")
				&& loadsFile(scrubber.scrubberentries.get(1).webview, "frontP.jpg"));
		assertEquals("Test Magazine February 2024", scrubber.scrubberentries.get(1).content.ed.name);

		ViewGroup tabs = (ViewGroup) front.findViewById(R.id.tabs);
		assertEquals(2, tabs.getChildCount());
		assertEquals("SPECIAL ISSUES", ((TextView) tabs.getChildAt(1)).getText().toString());
		// Clicking the second tab switches the front to the specials; the wait re-reads self
		// because the front shown may now be a new instance.
		tabs.getChildAt(1).performClick();
		AppHost.waitFor(() -> "Test Magazine Summer Special".equals(text(BaseNewStoreGalleryImage.self, R.id.latesttitle)));
	}

	@Test
	public void oneConfiguredTabNameGivesOneTab() throws Exception {
		// TAB_NAMES is static and outlives the test, so the finally block sets it back to empty
		// even when an assertion fails.
		BaseGPApplication.TAB_NAMES = "ALL ISSUES";
		try {
			startStore();
			// the tabs come with the specials, which the store may have only after its refresh from the server
			AppHost.waitFor(() -> ((ViewGroup) BaseNewStoreGalleryImage.self.findViewById(R.id.tabs)).getChildCount() > 0);
			ViewGroup tabs = (ViewGroup) BaseNewStoreGalleryImage.self.findViewById(R.id.tabs);
			// One configured name gives one tab with that name, where the first test's run shows
			// two.
			assertEquals(1, tabs.getChildCount());
			assertEquals("ALL ISSUES", ((TextView) tabs.getChildAt(0)).getText().toString());
		} finally {
			BaseGPApplication.TAB_NAMES = "";
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeStoreShowsTheVerticalScrubber() throws Exception {
		startStore();
		BaseNewStoreGalleryImage front = BaseNewStoreGalleryImage.self;
		assertEquals("Test Magazine March 2024", text(front, R.id.latesttitle));
		// The store may redraw after its refresh from the server: look at the front it shows now.
		AppHost.waitFor(() -> {
			// In landscape the scrubber view is a VerticalGalleryScrubber; in portrait this cast
			// would fail.
			VerticalGalleryScrubber scrubber = (VerticalGalleryScrubber) BaseNewStoreGalleryImage.self.findViewById(R.id.scrubber);
			return scrubber.scrubberentries.size() == 2 && loadsFile(scrubber.scrubberentries.get(1).webview, "frontP.jpg");
		});
		// its covers take the vertical scrubber's width
		scrubberWebView cover = ((VerticalGalleryScrubber) BaseNewStoreGalleryImage.self.findViewById(R.id.scrubber)).scrubberentries.get(1).webview;
		// The width is the constant times the screen scale with the fraction dropped: a width of
		// 90 at a scale of 1.33 must give 119, not 119.7.
		assertEquals((int) (Constants.VERTICAL_SCRUBBER_WIDTH * cover.screen_scale), cover.getLayoutParams().width);
	}

	@Test
	public void bannerRotatesAndATapOpensItsLink() throws Exception {
		// The panel's showing flag is static; it is reset so a value left by an earlier test does
		// not count here.
		WebPanelDialog.showing = false;
		startStore();
		// the banner shows once the store has its attachments from the server
		AppHost.waitFor(() -> BaseNewStoreFrontView.context.OverBanner.getVisibility() == View.VISIBLE && !BaseStoreViewController.DrawWindowThreadExecuting);
		BannerView banner = BaseNewStoreFrontView.context.OverBanner;
		// While the banner shows, the top bar stays invisible.
		assertEquals(View.INVISIBLE, BaseNewStoreGalleryImage.self.findViewById(R.id.topBar).getVisibility());
		// The banner's files can appear in either of its two image views (see shows), so seeing
		// banner_1 and then banner_2 shows it rotated.
		AppHost.waitFor(() -> shows(banner, "banner_1.jpg"));
		AppHost.waitFor(() -> shows(banner, "banner_2.jpg"));
		// A lone ACTION_UP at (1,1) on the first image is the tap that opens the link panel.
		banner.image1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel instanceof WebPanelDialog && panel.isShowing());
		String link = shadowOf((WebView) panel.findViewById(R.id.panelwebview)).getLastLoadedUrl();
		assertTrue(link, link.startsWith("http://www.publisher.example/offer"));
		panel.findViewById(R.id.closebutton).performClick();
		// Closing through its button clears the static showing flag.
		assertFalse(WebPanelDialog.showing);
	}

	/** At the first start, a store draw while banner.json is still arriving leaves the file, so the banner shows once it is there. */
	@Test
	public void bannerShowsWhenItsFileArrivesDuringADraw() throws Exception {
		PublisherServer server = AppHost.pointAtServer();
		CountDownLatch transfer = new CountDownLatch(1);
		// banner.json's transfer waits on this latch; only the finally block releases it, also
		// when a wait fails, and clearing held keeps later tests' requests from being held.
		server.held.put("banner.json", transfer);
		try {
			BaseNewStoreGalleryImage.self = null;
			AppHost.startCurrentTab(AppHost.startMainMenu());
			// Waits until the store exists and the server has received the request for
			// banner.json, so the draw below falls inside that transfer.
			AppHost.waitFor(() -> BaseNewStoreGalleryImage.self != null
					&& server.received("plugin_getMediaFile").stream().anyMatch(q -> "banner.json".equals(q.get("file"))));
			// Clearing OverBanner makes the next wait prove that the draw from showCover(false)
			// built a new banner while the file was still pending.
			BaseNewStoreFrontView.context.OverBanner = null;
			BaseNewStoreGalleryImage.self.showCover(false);
			AppHost.waitFor(() -> BaseNewStoreFrontView.context.OverBanner != null);
		} finally {
			transfer.countDown();
			server.held.clear();
		}
		// Once released, the banner left by that draw must become visible when the file is there.
		AppHost.waitFor(() -> BaseNewStoreFrontView.context.OverBanner.getVisibility() == View.VISIBLE);
	}

	@Test
	public void libraryShowsDownloadedEditionsOrTheEmptyMessage() throws Exception {
		AppHost.pointAtServer();
		MainMenu menu = AppHost.startMainMenu();
		BaseGPApplication.getLibrary().loadPubs(10);
		// Selecting the library tab before startCurrentTab makes the started activity the library.
		menu.getTabHost().setCurrentTab(MainMenu.libpos);
		Activity library = AppHost.startCurrentTab(menu);
		assertTrue(library instanceof LibraryView);
		// Nothing has been marked yet, so the empty message shows first.
		AppHost.waitFor(() -> library.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

		// Only the first issue of the first publication gets state 3; after broadcast type 3 the
		// test expects that edition, and only it, in the library.
		BaseGPApplication.getLibrary().getPubList().get(0).getIssueList().get(0).downloadState = 3;
		library.sendBroadcast(new Intent(BaseStoreViewController.MSG_TYPE).putExtra("msg_type", 3));
		AppHost.waitFor(() -> VerticalSnappingScrollView.GalleryImages.size() > 0 && VerticalSnappingScrollView.GalleryImages.get(0).content != null
				&& "Test Magazine March 2024".equals(VerticalSnappingScrollView.GalleryImages.get(0).imageName.getText().toString()));
		assertEquals(View.GONE, library.findViewById(R.id.empty).getVisibility());
		// The second slot holds no edition, since only one issue was marked.
		assertEquals(null, VerticalSnappingScrollView.GalleryImages.get(1).content);
	}

	@Test
	public void backOnTheStoreAsksBeforeQuitting() throws Exception {
		Activity store = startStore();
		store.onBackPressed();
		// The first back shows a confirmation: "no" closes it and the store stays; a second back
		// answered "yes" finishes the store and clears the static SPLASH_SHOWN flag.
		Dialog sure = ShadowDialog.getLatestDialog();
		sure.findViewById(R.id.orangeno).performClick();
		assertFalse(sure.isShowing());
		assertFalse(store.isFinishing());
		store.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.orangeyes).performClick();
		assertTrue(store.isFinishing());
		assertFalse(BaseMainMenu.SPLASH_SHOWN);
	}

	/**
	 * Resets the static front and both thread flags first, because a self left by an earlier test
	 * would pass the wait below at once; the wait checks for the title view before reading it, as
	 * text would throw on a missing one.
	 */
	private static Activity startStore() throws Exception {
		AppHost.pointAtServer();
		BaseNewStoreGalleryImage.self = null;
		BaseStoreViewController.DrawWindowThreadExecuting = false;
		BaseStoreViewController.StoreThreadExecuting = false;
		MainMenu menu = AppHost.startMainMenu();
		Activity store = AppHost.startCurrentTab(menu);
		AppHost.waitFor(() -> BaseNewStoreGalleryImage.self != null && BaseNewStoreGalleryImage.self.findViewById(R.id.latesttitle) != null
				&& text(BaseNewStoreGalleryImage.self, R.id.latesttitle).length() > 0);
		return store;
	}

	/**
	 * findViewById gives null for a missing id, and the cast and getText then throw, so callers
	 * make sure the view exists first.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * True when either of the banner's two image views holds file; false while image1 is still
	 * null.
	 */
	private static boolean shows(BannerView banner, String file) {
		return banner.image1 != null && (loadsFile(banner.image1, file) || loadsFile(banner.image2, file));
	}

	private static boolean loadsFile(View view, String file) {
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
		return page != null && page.baseUrl.startsWith("file:///") && !page.baseUrl.contains("android_res") && page.data.contains(file);
	}
}
