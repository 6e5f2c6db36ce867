package com.bravefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.socialMediaAction;
import com.sellanix.actionviews.MyContentHorizontalScrollView;
import com.sellanix.actionviews.MyContentScrollView;
import com.sellanix.actionviews.NoTouchWebView;
import com.sellanix.actionviews.OppWebView;
import com.sellanix.actionviews.PanZoomWebView;
import com.sellanix.actionviews.PintrestPanel;
import com.sellanix.actionviews.RevealerView;
import com.sellanix.actionviews.animationView;
import com.sellanix.actionviews.contentScrollerView;
import com.sellanix.actionviews.overlayView;
import com.sellanix.actionviews.widgetView;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPagePosition;
import com.sellanix.twitter.ConstantValues;
import com.sellanix.twitter.TwitterActivity;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.PinchingWebView;
import com.sellanix.views.ReaderManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import download.Downloader;

/** Page actions, part 2: content scroller, widget, overlay, social, reveal, animation (free edition 1001, documents 10-15), and fingers on the pages. */
@RunWith(RobolectricTestRunner.class)
public class Actions2Test {

	@Test
	public void contentScrollersPageLoopAndTapTheirLayer() throws Exception {
		BasePageViewController bpvc = openDocument("10");
		List<contentScrollerView> scrollers = views(bpvc.findCurrentSegmentView(), contentScrollerView.class);
		assertEquals(3, scrollers.size());
		double s = BasePageViewController.scalingRatio;

		// vertical strip: its layer image, three dots (900 of content in pages of 300)
		contentScrollerView strip = scrollers.get(0);
		MyContentScrollView vertical = views(strip, MyContentScrollView.class).get(0);
		assertTrue(loaded(views(strip, NoTouchWebView.class).get(0)).contains("d10-s1-P-Strip.jpg"));
		assertNotNull(strip.pageControl);
		assertNotNull(strip.pageControl.findViewById(R.id.r3));
		assertNull(strip.pageControl.findViewById(R.id.r4));
		// a drag upwards settles on the next page
		touch(vertical, MotionEvent.ACTION_DOWN, 50, 200);
		touch(vertical, MotionEvent.ACTION_MOVE, 50, 120);
		touch(vertical, MotionEvent.ACTION_UP, 50, 100);
		assertEquals(R.drawable.pagecontrolon, shadowOf(strip.pageControl.findViewById(R.id.b2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.pagecontroloff, shadowOf(strip.pageControl.findViewById(R.id.b1).getBackground()).getCreatedFromResId());

		// horizontal band: three copies for looping, started at its far end
		contentScrollerView band = scrollers.get(1);
		MyContentHorizontalScrollView horizontal = views(band, MyContentHorizontalScrollView.class).get(0);
		assertEquals((int) (1200 * s) * 3, band.imageWidth);
		assertTrue(horizontal.getScrollX() > 0);
		// at its start it loops round to the middle copy
		horizontal.scrollTo(0, 0);
		assertEquals(band.imageWidth / 3, horizontal.getScrollX());

		// pinch-pan-zoom map in its own web view, sized to fit: the whole map shows, centred
		String map = loaded(views(scrollers.get(2), PanZoomWebView.class).get(0));
		assertTrue(map.contains("d10-s1-P-Map.jpg") && map.contains("margin: 0 auto"));

		// a tap on the third part of the strip hits the url placed on its layer: the web panel
		vertical.scrollTo(0, (int) (600 * s));
		touch(vertical, MotionEvent.ACTION_DOWN, (float) (150 * s), (float) (150 * s));
		touch(vertical, MotionEvent.ACTION_UP, (float) (150 * s), (float) (150 * s));
		assertEquals(View.VISIBLE, bpvc.findViewById(R.id.webbar).getVisibility());
		assertEquals("https://example.com/strip", shadowOf((WebView) bpvc.findViewById(R.id.webview)).getLastLoadedUrl());
		// a tap on its second part hits the jump placed there: back to the cover
		vertical.scrollTo(0, (int) (300 * s));
		touch(vertical, MotionEvent.ACTION_DOWN, (float) (150 * s), (float) (150 * s));
		touch(vertical, MotionEvent.ACTION_UP, (float) (150 * s), (float) (150 * s));
		AppHost.waitFor(() -> BaseGPApplication.getReaderManager().currentDoc.l_document.getDocID().equals("1"));
	}

	/** A page of one segment takes no drag, yet a finger's tap reaches its actions and a drag still turns the page. */
	@Test
	public void fingerTapsOnOneSegmentPagesReachTheirActions() throws Exception {
		BasePageViewController bpvc = openDocument("5");
		fingerTap("Pop");
		assertEquals("Pop", bpvc.readerManager.findCurrentActionForSegment(1, false).layerName);
		goTo(bpvc, "6");
		fingerTap("Full screen");
		assertEquals(View.VISIBLE, bpvc.findViewById(R.id.webbar).getVisibility());
		bpvc.findViewById(R.id.closebtn).performClick();
		goTo(bpvc, "12");
		fingerTap("Star");
		assertNotNull(overlay(bpvc, "Star"));
	}

	/** A sideways drag on the horizontal content scroller scrolls it and leaves the page; elsewhere it turns the page. */
	@Test
	public void sidewaysDragScrollsTheHorizontalScrollerNotThePage() throws Exception {
		BasePageViewController bpvc = openDocument("10");
		int page = bpvc.readerManager.currentPage;
		MyContentHorizontalScrollView band = views(bpvc.findCurrentSegmentView(), MyContentHorizontalScrollView.class).get(0);
		int scrolled = band.getScrollX();
		int[] at = centre("Band");
		AppHost.finger(BasePageViewController.view, at[0], at[1], -60, 0);
		assertTrue(band.getScrollX() != scrolled);
		AppHost.waitFor(() -> BasePageViewController.view.getScrollX() == (page - 1) * BasePageViewController.view.getWidth());
		assertEquals(page, bpvc.readerManager.currentPage);
		AppHost.finger(BasePageViewController.view, BasePageViewController.view.getWidth() - 10, 10, -60, 0);
		AppHost.waitFor(() -> bpvc.readerManager.currentPage == page + 1);
	}

	@Test
	public void widgetShowsItsPageAndKeepsKeyValues() throws Exception {
		BasePageViewController bpvc = openDocument("11");
		File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "WIDGETS/poll/default.html");
		assertTrue(page.isFile());
		widgetView widget = views(bpvc.findCurrentSegmentView(), widgetView.class).get(0);
		OppWebView web = widget.webview;
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("WIDGETS/poll/default.html"));

		// the page's calls read and write the edition's, the global and the ecommerce store
		call(web, "oppolisreader:getKeyValue:votes:showVotes");
		assertEquals("javascript:showVotes('0')", shadowOf(web).getLastLoadedUrl());
		call(web, "oppolisreader:setKeyValue:votes:3");
		call(web, "oppolisreader:setGlobalKeyValue:reader:anna");
		call(web, "ecommerce:setKeyValue:basket:2");
		call(web, "oppolisreader:getKeyValue:votes:showVotes");
		assertEquals("javascript:showVotes('3')", shadowOf(web).getLastLoadedUrl());
		call(web, "oppolisreader:getGlobalKeyValueString:reader:hello");
		assertEquals("javascript:hello('anna')", shadowOf(web).getLastLoadedUrl());
		call(web, "oppolisreader:setGlobalKeyValue:reader:o'neil");
		call(web, "oppolisreader:getGlobalKeyValueString:reader:hello");
		assertEquals("javascript:hello('o\\u0027neil')", shadowOf(web).getLastLoadedUrl());
		call(web, "ecommerce:getKeyValue:basket:showBasket");
		assertEquals("javascript:showBasket('2')", shadowOf(web).getLastLoadedUrl());
		String issueFolder = BaseGPApplication.getReaderManager().issue.getIssueFolder();
		assertTrue(new File(issueFolder, "webCache").isFile());
		assertTrue(new File(issueFolder, "ecommerce").isFile());
		assertTrue(new File(BaseGPApplication.getLibrary().getLibraryPath(), "globalWebCache").isFile());
	}

	@Test
	public void overlayTapShowsLayerExclusiveInGroup() throws Exception {
		BasePageViewController bpvc = openDocument("12");
		// the play-immediately overlay shows at once, fading in
		overlayView banner = overlay(bpvc, "Banner");
		assertNotNull(banner);
		assertTrue(loaded(banner.overlayImageView).contains("d12-s1-P-Banner.jpg"));
		AppHost.waitFor(() -> banner.overlayImageView.getAlpha() == 1f);

		// a tap slides the star in from the left with its fade
		assertTrue(tapAction(bpvc, "Star"));
		overlayView star = overlay(bpvc, "Star");
		assertTrue(loaded(star.overlayImageView).contains("d12-s1-P-Star.png"));
		float endX = (float) (100 * BasePageViewController.scalingRatio + BasePageViewController.LeftMargin);
		AppHost.waitFor(() -> Math.abs(star.getX() - endX) < 1 && star.overlayImageView.getAlpha() == 1f);

		// the moon is in the same group: it takes the star's place
		assertTrue(tapAction(bpvc, "Moon"));
		assertNotNull(overlay(bpvc, "Moon"));
		assertNull(overlay(bpvc, "Star"));
		assertNotNull(overlay(bpvc, "Banner"));
		// a second tap hides it; shown again it plays no more (play once): at full size at once
		assertTrue(tapAction(bpvc, "Moon"));
		assertNull(overlay(bpvc, "Moon"));
		assertTrue(tapAction(bpvc, "Moon"));
		assertEquals(1f, overlay(bpvc, "Moon").getScaleX(), 0f);
	}

	@Test
	public void socialActionsShareThroughTheirServices() throws Exception {
		BasePageViewController bpvc = openDocument("13");
		// Facebook: the sharing SDK with the post
		assertTrue(tapAction(bpvc, "Facebook"));
		Intent chooser = shadowOf(bpvc).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Read our March edition", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://example.com/march"));
		// with the page image, downscaled as the reader hands it over, as a PNG file
		Bitmap page = socialMediaAction.screenshot();
		Bitmap sent = BitmapFactory.decodeFile(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(page.getWidth() + "x" + page.getHeight(), sent.getWidth() + "x" + sent.getHeight());

		// Twitter (logged in): the keys come from the plist and the tweet screen shows the post
		PreferenceManager.getDefaultSharedPreferences(bpvc).edit().putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true).commit();
		List<String> events = GoogleAnalytics.getInstance(bpvc).getTracker(bpvc.readerManager.issue.ua_number).events;
		int before = events.size();
		assertTrue(tapAction(bpvc, "Twitter"));
		// only the action tapped is reported
		assertEquals("[actions,Twitter,Twitter,-1]", events.subList(before, events.size()).toString());
		assertEquals("placeholderConsumerKey", ConstantValues.TWITTER_CONSUMER_KEY);
		Intent tweet = shadowOf(bpvc).getNextStartedActivity();
		assertEquals(TwitterActivity.class.getName(), tweet.getComponent().getClassName());
		TwitterActivity twitter = Robolectric.buildActivity(TwitterActivity.class, tweet).setup().get();
		assertEquals("March edition out now Spring features and news http://example.com/march",
				((EditText) twitter.findViewById(R.id.editTextStatus)).getText().toString());

		// Pinterest: its panel opens the pin page for the image
		assertTrue(tapAction(bpvc, "Pinterest"));
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel instanceof PintrestPanel && panel.isShowing());
		String pin = shadowOf(((PintrestPanel) panel).getWebView()).getLastLoadedUrl();
		assertTrue(pin, pin.startsWith("http://pinterest.com/pin/create/bookmarklet/?media=http://example.com/cover.jpg"));

		// without the publication's keys: the alert
		assertTrue(new File(BaseGPApplication.AttachmentsFolderPath, "socialMediaAccessKeys.plist").delete());
		assertFalse(tapAction(bpvc, "Facebook"));
		assertEquals("No Social Media Keys", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void revealStrokesEraseTheMaskThenAllShows() throws Exception {
		// the card is on the second page of a pinch document
		BasePageViewController bpvc = openDocument("14");
		ReaderManager rm = BaseGPApplication.getReaderManager();
		bpvc.jumpToPage(pageOf("14") + 1, 1);
		AppHost.waitFor(() -> rm.currentDoc.l_startSegment == 1 && bpvc.findCurrentSegmentView() != null);
		long until = SystemClock.uptimeMillis() + 500;
		AppHost.waitFor(() -> SystemClock.uptimeMillis() > until);
		assertTrue(rm.currentDoc.isPinch);
		RevealerView reveal = views(bpvc.findCurrentSegmentView(), RevealerView.class).get(0);
		int w = (int) (400 * BasePageViewController.scalingRatio);
		int h = (int) (300 * BasePageViewController.scalingRatio);
		// a stroke across the middle is drawn into the black mask over the hidden image
		touch(reveal, MotionEvent.ACTION_DOWN, w / 10, h / 2);
		touch(reveal, MotionEvent.ACTION_MOVE, w / 2, h / 2);
		touch(reveal, MotionEvent.ACTION_MOVE, w * 9 / 10, h / 2);
		String shown = drawn(reveal, w, h);
		assertTrue(shown, shown.contains("draw color " + Color.BLACK + "\nPath [Point(" + (w / 10) + ".0," + (h / 2) + ".0,MOVE_TO), Point(" + (w / 2) + ".0,"));
		assertTrue(shown, shown.indexOf("Bitmap scaled to " + w + " x " + h) > shown.indexOf("Path ["));
		// the finger lifts; after the delay the whole image shows, without the mask
		touch(reveal, MotionEvent.ACTION_UP, w * 9 / 10, h / 2);
		assertTrue(drawn(reveal, w, h).contains("draw color"));
		AppHost.waitFor(() -> !drawn(reveal, w, h).contains("draw color"));
		assertTrue(drawn(reveal, w, h).contains("Bitmap scaled to " + w + " x " + h));
	}

	@Test
	public void animationsRunAlongPathAndToggleOnTap() throws Exception {
		// the ball and the dot play at once (the dot's path takes no time); their paths' motion needs
		// native graphics, which the test host lacks on some machines
		BasePageViewController bpvc = openDocument("15");
		double s = BasePageViewController.scalingRatio;
		assertTrue(loaded(animation(bpvc, "Ball").overlayImageView).contains("d15-s1-P-Ball.png"));
		assertTrue(loaded(animation(bpvc, "Dot").overlayImageView).contains("d15-s1-P-Dot.png"));

		// a tap starts the wheel: it slides right while it fades in and turns a quarter anticlockwise
		assertNull(animation(bpvc, "Wheel"));
		assertTrue(bpvc.tapped((int) (400 * s + PinchingWebView.padLeft), (int) (600 * s + PinchingWebView.padTop)));
		animationView wheel = animation(bpvc, "Wheel");
		assertEquals(0f, wheel.getAlpha(), 0f);
		assertEquals(300 * s + BasePageViewController.LeftMargin, wheel.getX(), 1);
		AppHost.waitFor(() -> wheel.getAlpha() == 1f && wheel.getRotation() == -90f);
		assertEquals(500 * s + BasePageViewController.LeftMargin, wheel.getX(), 1);
		// a second tap takes it away; the third shows its end state without playing again (play once)
		assertTrue(tapAction(bpvc, "Wheel"));
		assertNull(animation(bpvc, "Wheel"));
		assertTrue(bpvc.tapped((int) (400 * s + PinchingWebView.padLeft), (int) (600 * s + PinchingWebView.padTop)));
		animationView again = animation(bpvc, "Wheel");
		assertTrue(again.getX() > 400 * s);
		AppHost.waitFor(() -> again.getAlpha() == 1f && again.getRotation() == -90f && Math.abs(again.getX() - 500 * s - BasePageViewController.LeftMargin) < 1);
	}

	@Test
	public void scrubberThumbnailsCompositeLayersShownAtOnce() throws Exception {
		BasePageViewController bpvc = openDocument("12");
		Bitmap overlayThumb = thumbnail(bpvc, "12");
		// the banner overlay (content x 100..600, y 700..800 of 768x1004) in dark red, beside its text
		// (content scrollers are drawn scaled through a matrix, which only native graphics paints)
		int c = overlayThumb.getPixel(overlayThumb.getWidth() * 120 / 768, overlayThumb.getHeight() * 750 / 1004);
		assertEquals(0x80, Color.red(c), 0x20);
		assertEquals(0x20, Color.green(c), 0x20);
	}

	// ---- helpers

	/** Downloads edition 1001 through the app's own path, opens the reader as the store does and jumps to the document's page. */
	private static BasePageViewController openDocument(String docID) throws Exception {
		AppHost.pointAtServer();
		AppHost.startStore(AppHost.startMainMenu());
		final GPEdition edition = AppHost.edition(1001);
		if (edition.getDownloadState() != GPEdition.DOWNLOAD_STATE_COMPLETED) {
			new Downloader().startIssueDownload(edition, false);
			AppHost.waitFor(() -> edition.getDownloadState() == GPEdition.DOWNLOAD_STATE_COMPLETED && Downloader.downloadcount == 0);
		}
		ReaderManager rm = BaseGPApplication.getReaderManager();
		rm.loadIssue(edition);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasePageViewController.class).putExtra("caller", "store");
		BasePageViewController bpvc = Robolectric.buildActivity(BasePageViewController.class, intent).setup().visible().get();
		AppHost.waitFor(() -> bpvc.findCurrentSegmentView() != null);
		return goTo(bpvc, docID);
	}

	/** Jumps to the document's page and lets its action views be placed. */
	private static BasePageViewController goTo(BasePageViewController bpvc, String docID) {
		ReaderManager rm = BaseGPApplication.getReaderManager();
		bpvc.jumpToPage(pageOf(docID), 1);
		AppHost.waitFor(() -> rm.currentDoc.l_document.getDocID().equals(docID) && bpvc.findCurrentSegmentView() != null);
		// the page's action views follow 100 ms after a jump
		long until = SystemClock.uptimeMillis() + 500;
		AppHost.waitFor(() -> SystemClock.uptimeMillis() > until);
		return bpvc;
	}

	private static int pageOf(String docID) {
		ReaderManager rm = BaseGPApplication.getReaderManager();
		for (GPPagePosition pp : rm.currentPagePositions.allPositions())
			if (pp.l_document.getDocID().equals(docID))
				return rm.currentPagePositions.allPositions().indexOf(pp) + 1;
		throw new AssertionError(docID);
	}

	/** Taps the middle of the named action's first placement, in screen pixels as the page pager hands it on. */
	private static boolean tapAction(BasePageViewController bpvc, String name) {
		int[] at = centre(name);
		boolean handled = bpvc.tapped(at[0], at[1]);
		AppHost.waitFor(() -> true);
		return handled;
	}

	/** The middle of the named action's first placement, in the page pager's pixels. */
	private static int[] centre(String name) {
		GPTabletActionPlacement pl = action(name).tabletActionPlacementList.get(0);
		double s = BasePageViewController.scalingRatio;
		return new int[] { (int) ((pl.x + pl.width / 2) * s + PinchingWebView.padLeft), (int) ((pl.y + pl.height / 2) * s + PinchingWebView.padTop) };
	}

	/** A finger's tap on the middle of the named action, through the reader's window. */
	private static void fingerTap(String name) {
		int[] at = centre(name);
		AppHost.finger(BasePageViewController.view, at[0], at[1], 0, 0);
	}

	private static GPTabletAction action(String name) {
		for (GPTabletAction ta : BaseGPApplication.getReaderManager().currentDoc.l_document.getTabletActionList())
			if (ta.name.equals(name))
				return ta;
		throw new AssertionError(name);
	}

	private static <T extends View> List<T> views(View root, Class<T> cls) {
		List<T> found = new ArrayList<T>();
		if (cls.isInstance(root))
			found.add(cls.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
		return found;
	}

	private static overlayView overlay(BasePageViewController bpvc, String name) {
		for (overlayView v : views(bpvc.findCurrentSegmentView(), overlayView.class))
			if (v.OverlayAction.name.equals(name))
				return v;
		return null;
	}

	private static animationView animation(BasePageViewController bpvc, String name) {
		for (animationView v : views(bpvc.findCurrentSegmentView(), animationView.class))
			for (GPTabletAction ta : BaseGPApplication.getReaderManager().currentDoc.l_document.getTabletActionList())
				if (ta.name.equals(name) && ta.tabletActionPlacementList.contains(v.placement))
					return v;
		return null;
	}

	private static String loaded(WebView web) {
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void call(WebView web, String url) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/** What the view draws, as the legacy graphics shadows describe it. */
	private static String drawn(View v, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return shadowOf(b).getDescription();
	}

	/** Builds the scrubber entry of the document's page as the contents scrubber does and reads its thumbnail. */
	private static Bitmap thumbnail(BasePageViewController bpvc, String docID) {
		ReaderManager rm = BaseGPApplication.getReaderManager();
		int index = pageOf(docID) - 1;
		// the reader's own scrubber writes the thumbnail in the background: read it once that entry is built
		AppHost.waitFor(() -> bpvc.scrubberentries.size() > index);
		String file = bpvc.buildScrubberItem(index).filename;
		assertTrue(file, file.endsWith("_THUMB"));
		return BitmapFactory.decodeFile(rm.issue.getIssueFolder() + "/" + file);
	}
}
