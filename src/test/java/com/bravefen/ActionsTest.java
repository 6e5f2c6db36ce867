/*
 * Drives the reader through the page actions of edition 1001 under Robolectric. Each test opens
 * the edition at one page through openAtPage. It then taps, touches, shakes or jumps pages and
 * checks several things: the reader manager's page, segment and layer state; the views placed on
 * the current segment; the activities started; and what the shadow web views and media players
 * last loaded. tap converts page units to screen points, placed filters the segment's children by
 * exact class, and touch builds raw events for a single view. settle and AppHost.waitFor both
 * advance the main looper, so the reader's delayed posts run before any assertion.
 */
package com.bravefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.audioAction;
import com.sellanix.actionviews.Web360View;
import com.sellanix.actionviews.audioView;
import com.sellanix.actionviews.slideShowView;
import com.sellanix.actionviews.urlView;
import com.sellanix.actionviews.videoView;
import com.sellanix.fullscreen.FullScreenSlideShowActivity;
import com.sellanix.fullscreen.FullScreenVideoViewActivity;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPicture;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.YouTubeVimeo;
import com.sellanix.views.PinchingWebView;

import download.Downloader;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Page actions of the free edition 1001: jump (doc 4), stack (5), url (6), video (7), audio (8), slideshow (9). */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

	/** Downloads 1001 through the app's downloader, opens it as the store does and jumps to the page. */
	static BasePageViewController openAtPage(int page) throws Exception {
		// The server setting has to be written before the main menu starts, because the app reads
		// its server and publication from preferences; pointAtServer also reloads the settings
		// from them.
		AppHost.pointAtServer();
		AppHost.startMainMenu();
		// Filling the library first is what lets AppHost.edition find 1001; without it edition
		// returns null and the next line fails.
		BaseGPApplication.getLibrary().loadPubs(BaseGPApplication.pubID);
		final GPEdition ed = AppHost.edition(1001);
		// The download runs only while the state is not 3, which is the state the wait below
		// expects; the wait polls for up to 60 s.
		if (ed.getDownloadState() != 3) {
			new Downloader().startIssueDownload(ed, false);
			AppHost.waitFor(() -> ed.getDownloadState() == 3);
		}
		// The issue is loaded into the reader manager before the page activity is built, and the
		// activity is started from an intent whose caller extra is "store".
		BaseGPApplication.getReaderManager().loadIssue(ed);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), BasePageViewController.class).putExtra("caller", "store");
		BasePageViewController bpvc = Robolectric.buildActivity(BasePageViewController.class, open).setup().visible().get();
		// With a condition that is already true, waitFor never loops and only drains the main
		// looper once, running the posts that are due now but no delayed ones.
		AppHost.waitFor(() -> true);
		// Without settle, placed() below could run before the delayed placing and find no action
		// views.
		bpvc.jumpToPage(page, 1);
		settle();
		return bpvc;
	}

	/** Runs the main looper past the reader's 100 ms delayed placing of the action views. */
	static void settle() {
		// idleFor moves the paused looper clock forward 300 ms and runs every post due in that
		// span, which is three times the 100 ms placing delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Taps the page at a point given in page units (768 x 1004), as the pager hands a tap on. */
	static boolean tap(BasePageViewController bpvc, int x, int y) {
		// The result is truncated to int. For example, with a scalingRatio of 1.5 and padLeft of
		// 10, page x 200 becomes 200 * 1.5 + 10 = 310. The boolean the reader returns says whether
		// a hotspot took the tap.
		boolean handled = bpvc.tapped((int) (x * BasePageViewController.scalingRatio + PinchingWebView.padLeft),
				(int) (y * BasePageViewController.scalingRatio + PinchingWebView.padTop));
		// Runs whatever the tap posted before the caller asserts on it.
		AppHost.waitFor(() -> true);
		return handled;
	}

	/** The views of a class placed on the current segment. */
	static <T extends View> List<T> placed(BasePageViewController bpvc, Class<T> cls) {
		List<T> found = new ArrayList<T>();
		ViewGroup segment = bpvc.findCurrentSegmentView();
		// An exact class match, so subclasses of cls are skipped; results follow the segment's
		// child order.
		for (int i = 0; i < segment.getChildCount(); i++)
			if (segment.getChildAt(i).getClass() == cls)
				found.add(cls.cast(segment.getChildAt(i)));
		return found;
	}

	@Test
	public void jumpMovesToItsSegmentAndBackGoesBack() throws Exception {
		BasePageViewController bpvc = openAtPage(4);
		assertEquals(4, bpvc.readerManager.currentPage);
		// The tap at this spot stays on page 4 but moves to segment 2.
		assertTrue(tap(bpvc, 200, 150));
		assertEquals(4, bpvc.readerManager.currentPage);
		assertEquals(2, bpvc.readerManager.currentSegment);
		// The same point on segment 2 holds the way back, which lands on segment 1.
		assertTrue(tap(bpvc, 200, 150));
		assertEquals(1, bpvc.readerManager.currentSegment);
	}

	@Test
	public void bookmarkJumpClipsThePage() throws Exception {
		BasePageViewController bpvc = openAtPage(4);
		// This bookmark hotspot saves a clip; the wait polls until the latest toast is the
		// save-complete text, and the page does not change.
		assertTrue(tap(bpvc, 250, 775));
		AppHost.waitFor(() -> BaseGPApplication.SAVING_SCRAP_TO_TOAST_COMPLETE.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, bpvc.readerManager.currentPage);
	}

	@Test
	public void stackOpensLayerAndSubLayerAndClosesThem() throws Exception {
		BasePageViewController bpvc = openAtPage(5);
		assertTrue(tap(bpvc, 250, 200));
		// As used here, false reads the open layer of segment 1 and true reads its sub-layer.
		assertEquals("Pop", bpvc.readerManager.findCurrentActionForSegment(1, false).layerName);
		assertShows(bpvc, "d5-s1-P-Pop.jpg");
		assertTrue(tap(bpvc, 250, 600));
		assertEquals("Inner", bpvc.readerManager.findCurrentActionForSegment(1, true).layerName);
		assertShows(bpvc, "d5-s1-P-Pop.Inner.jpg");
		// The close at (675, 100) removes only the innermost layer, so the outer layer's image is
		// shown again.
		assertTrue(tap(bpvc, 675, 100));
		assertNull(bpvc.readerManager.findCurrentActionForSegment(1, true));
		assertShows(bpvc, "d5-s1-P-Pop.jpg");
		// the layer is modal: the page's own hotspot is not live under it, only its close
		assertFalse(tap(bpvc, 250, 200));
		// A second close at the same point removes the outer layer and brings back the plain
		// segment image.
		assertTrue(tap(bpvc, 675, 100));
		assertNull(bpvc.readerManager.findCurrentActionForSegment(1, false));
		assertShows(bpvc, "d5-s1-P.jpg");
	}

	/** The segment's page web view shows the image file, and the edition holds it. */
	static void assertShows(BasePageViewController bpvc, String file) {
		// The file name is matched with its quotes, so "d5-s1-P-Pop.jpg" is not found inside
		// "d5-s1-P-Pop.Inner.jpg".
		String shown = shadowOf(bpvc.findCurrentSegmentImageView()).getLastLoadDataWithBaseURL().data;
		assertTrue(shown, shown.contains("\"" + file + "\""));
		// File.length() is 0 for a missing file, so this also proves the image is on disk and not
		// empty.
		assertTrue(file, new File(bpvc.readerManager.issue.getIssueFolder(), file).length() > 0);
	}

	/**
	 * Returns the first url view whose action id matches, or null; the callers dereference the
	 * result at once, so a missing action fails there.
	 */
	static urlView urlViewFor(BasePageViewController bpvc, String actionID) {
		for (urlView v : placed(bpvc, urlView.class))
			if (v.placement.tabletActionID.equals(actionID))
				return v;
		return null;
	}

	@Test
	public void urlShowsInPlaceAndHiddenInPlaceStartsInvisible() throws Exception {
		BasePageViewController bpvc = openAtPage(6);
		urlView inPage = urlViewFor(bpvc, "601");
		// The in-place page loads at once and is fully opaque.
		assertEquals("https://www.example.com/inpage.html", shadowOf((WebView) inPage.webView).getLastLoadedUrl());
		assertEquals(1f, inPage.getAlpha(), 0f);
		// A scroll of 40 px leaves scrollY at 0, so the in-place web view does not scroll.
		inPage.webView.scrollTo(0, 40);
		assertEquals(0, inPage.webView.getScrollY());
		urlView hidden = urlViewFor(bpvc, "602");
		assertEquals("https://www.example.com/hidden.html", shadowOf((WebView) hidden.webView).getLastLoadedUrl());
		// The hidden-in-place view has loaded its page but starts at alpha 0.
		assertEquals(0f, hidden.getAlpha(), 0f);
	}

	@Test
	public void urlTapsOpenTheWebPanelAndMail() throws Exception {
		BasePageViewController bpvc = openAtPage(6);
		// This hotspot opens the reader's own web panel, with its bar visible and the full page
		// loaded in its web view.
		assertTrue(tap(bpvc, 568, 480));
		assertEquals(View.VISIBLE, bpvc.findViewById(R.id.webbar).getVisibility());
		assertEquals("https://www.example.com/full.html", shadowOf((WebView) bpvc.findViewById(R.id.webview)).getLastLoadedUrl());
		// The tap's result is not checked; the mail action shows up as a started send intent that
		// carries the address and subject.
		tap(bpvc, 200, 695);
		Intent mail = shadowOf(bpvc).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("editor@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void youTubeLinkShowsButtonThatStartsThePlayer() throws Exception {
		BasePageViewController bpvc = openAtPage(6);
		// The url view for action 605 places a button as its first child, and a down/up pair
		// dispatched straight to it clicks it.
		Button button = (Button) urlViewFor(bpvc, "605").getChildAt(0);
		touch(button, MotionEvent.ACTION_DOWN, 5, 5);
		touch(button, MotionEvent.ACTION_UP, 5, 5);
		Intent play = shadowOf(bpvc).getNextStartedActivity();
		assertEquals(YouTubeVimeo.class.getName(), play.getComponent().getClassName());
		// The player is built from the recorded intent, so it gets that intent's extras, and its
		// embed page must name the video id.
		YouTubeVimeo player = Robolectric.buildActivity(YouTubeVimeo.class, play).setup().get();
		String page = shadowOf(player.mWebView).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("youtube.com/embed/abc123"));
	}

	@Test
	public void videoPlaysFromPicturesFolderAndDoubleTouchGoesFullScreenAndBack() throws Exception {
		// Every data source the shadow player gets is treated as known, 1000 ms long and prepared
		// with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		BasePageViewController bpvc = openAtPage(7);
		videoView video = placed(bpvc, videoView.class).get(0);
		// The video is played from the issue's pictures folder under its action id name.
		assertEquals(bpvc.readerManager.issue.getPicturesFolder() + "/701-hires.mp4", video.moviepath);
		AppHost.waitFor(() -> video.player.isPlaying());
		// These layout params are kept so the test can later check that the very same object is
		// restored.
		ViewGroup.LayoutParams inline = video.player.getLayoutParams();
		// two touches within 200 ms
		touch(video.player, MotionEvent.ACTION_DOWN, 5, 5);
		touch(video.player, MotionEvent.ACTION_UP, 5, 5);
		// The double touch starts the full-screen activity, and the test builds it from that
		// intent.
		Intent full = shadowOf(bpvc).getNextStartedActivity();
		assertEquals(FullScreenVideoViewActivity.class.getName(), full.getComponent().getClassName());
		ActivityController<FullScreenVideoViewActivity> screen = Robolectric.buildActivity(FullScreenVideoViewActivity.class, full).setup();
		// In full screen, the same player view has been moved into the activity's layout.
		assertTrue(isInside(video.player, screen.get().findViewById(R.id.layout)));
		// Back puts the player inside the inline video view again, with its original LayoutParams
		// object (assertSame, not equals).
		screen.get().onBackPressed();
		assertTrue(isInside(video.player, video));
		assertSame(inline, video.player.getLayoutParams());
	}

	static boolean isInside(View v, View root) {
		// The walk starts at v's parent, so v is never counted as inside itself. It returns false
		// as soon as a parent is not a View, such as a window's root.
		for (Object p = v.getParent(); p != null; p = ((View) p).getParent())
			if (p == root)
				return true;
			else if (!(p instanceof View))
				return false;
		return false;
	}

	@Test
	public void audioPlaysAtOnceWithItsBarOnceOnlyAndSystemControlsWaitForAShake() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		BasePageViewController bpvc = openAtPage(8);
		List<audioView> audio = placed(bpvc, audioView.class);
		assertEquals(2, audio.size());
		// The two audio views come in no fixed order, so the jingle is picked by audioID 801 and
		// the chime is the other one.
		audioView jingle = audio.get(0).AudioAction.audioID == 801 ? audio.get(0) : audio.get(1);
		audioView chime = audio.get(0) == jingle ? audio.get(1) : audio.get(0);
		AppHost.waitFor(() -> jingle.player.isPlaying());
		// The jingle plays on its own and holds its controller bar. The chime does not play, has
		// no bar, and leaves its toggle free until the shake starts it.
		assertSame(jingle, jingle.theAudioController.getParent());
		assertFalse(chime.player.isPlaying());
		assertNull(chime.theAudioController.getParent());
		assertFalse(chime.player.preventToggle);
		bpvc.handleShake();
		AppHost.waitFor(() -> chime.player.isPlaying());
		// play-once: back on the page the jingle is not placed again
		bpvc.jumpToPage(7, 1);
		settle();
		// Leaving the page stops the jingle.
		assertFalse(jingle.player.isPlaying());
		bpvc.jumpToPage(8, 1);
		settle();
		// Back on page 8, only the chime (802) is placed.
		assertEquals(1, placed(bpvc, audioView.class).size());
		assertEquals(802, (int) placed(bpvc, audioView.class).get(0).AudioAction.audioID);
	}

	static slideShowView slideshow(BasePageViewController bpvc, String actionID) {
		for (slideShowView v : placed(bpvc, slideShowView.class))
			if (v.placement.tabletActionID.equals(actionID))
				return v;
		return null;
	}

	static RelativeLayout slide(slideShowView show, int pos) {
		// A slide is a RelativeLayout whose child 0 is the image web view and whose child 1 holds
		// the caption.
		return (RelativeLayout) show.view.getViewAtPosition(pos);
	}

	static String slideHtml(slideShowView show, int pos) {
		return shadowOf((WebView) slide(show, pos).getChildAt(0)).getLastLoadDataWithBaseURL().data;
	}

	static int dotResource(slideShowView show, int id) {
		// The dot's state is read from the drawable resource its background was created from,
		// which is either the on or the off drawable.
		return shadowOf(show.pageControl.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are both now, with meta state 0. The event goes straight to v
		// in v's own coordinates, not through the window as AppHost.finger does.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void slideshowSwipesThroughCaptionedSlidesWithDotsAndATapTogglesCaptions() throws Exception {
		BasePageViewController bpvc = openAtPage(9);
		slideShowView show = slideshow(bpvc, "901");
		// The first slide shows its image, its caption, and the first dot lit.
		assertTrue(slideHtml(show, 0).contains("901-hires.jpg"));
		TextView caption = (TextView) ((RelativeLayout) slide(show, 0).getChildAt(1)).getChildAt(0);
		assertEquals("First slide", caption.getText().toString());
		assertEquals(R.drawable.pagecontrolon, dotResource(show, R.id.b1));
		// a finger's sideways drag on the slides turns the slide, not the page
		AppHost.finger(show.view, show.view.getWidth() / 2, show.view.getHeight() / 2, -40, 0);
		// Once the pager reaches item 1, the reader must still be on page 9, and the second dot
		// takes over.
		AppHost.waitFor(() -> show.view.getCurrentItem() == 1);
		assertEquals(9, bpvc.readerManager.currentPage);
		assertTrue(slideHtml(show, 1).contains("902-hires.png"));
		assertEquals(R.drawable.pagecontrolon, dotResource(show, R.id.b2));
		assertEquals(R.drawable.pagecontroloff, dotResource(show, R.id.b1));
		// The pager is moved directly, and settle lets the page change listener update the dots.
		show.view.setCurrentItem(2);
		settle();
		assertTrue(slideHtml(show, 2).contains("903-hires.gif"));
		assertEquals(R.drawable.pagecontrolon, dotResource(show, R.id.b3));
		// A single tap on the slides hides the caption of the current slide.
		touch(show.view, MotionEvent.ACTION_DOWN, 20, 20);
		touch(show.view, MotionEvent.ACTION_UP, 20, 20);
		settle();
		assertEquals(View.INVISIBLE, ((View) slide(show, 2).getChildAt(1)).getVisibility());
	}

	@Test
	public void slideshowDotsSitOnTheBottomEdgeOfTheSlides() throws Exception {
		BasePageViewController bpvc = openAtPage(9);
		slideShowView show = slideshow(bpvc, "901");
		RelativeLayout.LayoutParams slides = (RelativeLayout.LayoutParams) show.getLayoutParams();
		RelativeLayout.LayoutParams dots = (RelativeLayout.LayoutParams) show.pageControl.getLayoutParams();
		// The bottom edges (topMargin + height) must match within 1 px. For example, slides at 100
		// + 300 and dots at 380 + 20 both end at 400.
		assertEquals(slides.topMargin + slides.height, dots.topMargin + dots.height, 1);
	}

	@Test
	public void slideshowDoubleTapGoesFullScreenInPlaceAndChangesSlidesOnItsTimer() throws Exception {
		BasePageViewController bpvc = openAtPage(9);
		slideShowView show = slideshow(bpvc, "901");
		// doubleTapped is called directly. Full screen widens the slideshow to the scaled screen
		// width, and its timer moves the slides on to position 1.
		show.doubleTapped(20, 20);
		assertTrue(show.isFullScreen);
		assertEquals((int) BasePageViewController.screenScaledWidth, show.getLayoutParams().width);
		AppHost.waitFor(() -> show.lastScrollPosition == 1);
		// A second double tap leaves full screen and stops the timer.
		show.doubleTapped(20, 20);
		assertFalse(show.isFullScreen);
		assertFalse(show.timer_running);
	}

	@Test
	public void slideMissingOnDiskIsFetchedWhenShown() throws Exception {
		BasePageViewController bpvc = openAtPage(9);
		File png = new File(bpvc.readerManager.issue.getIssueFolder(), "902-hires.png");
		// The slide image is deleted, and the page is left and entered again so the slideshow is
		// rebuilt and has to fetch it.
		assertTrue(png.delete());
		bpvc.jumpToPage(8, 1);
		settle();
		bpvc.jumpToPage(9, 1);
		settle();
		slideShowView show = slideshow(bpvc, "901");
		assertTrue(slideHtml(show, 1).contains("902-hires.png"));
		// The slide names the file again, and the file is back on disk with content.
		assertTrue(png.length() > 0);
	}

	@Test
	public void threeSixtySpinsStepsFramesOnDragAndStopsWhenThePageTurns() throws Exception {
		BasePageViewController bpvc = openAtPage(9);
		// The 902 slideshow carries a 360 view that starts rotating by itself.
		Web360View spin = slideshow(bpvc, "902").view360;
		assertTrue(spin.autorotate);
		touch(spin, MotionEvent.ACTION_DOWN, 100, 50);
		// The first 40 px drag stops auto-rotation; the next one loads a different frame.
		touch(spin, MotionEvent.ACTION_MOVE, 140, 50);
		assertFalse(spin.autorotate);
		String before = shadowOf(spin).getLastLoadDataWithBaseURL().data;
		touch(spin, MotionEvent.ACTION_MOVE, 180, 50);
		assertFalse(before.equals(shadowOf(spin).getLastLoadDataWithBaseURL().data));
		touch(spin, MotionEvent.ACTION_UP, 180, 50);
		// Rotation is restarted by hand so the page jump can be seen to stop it.
		spin.startAnimation(Web360View.animationState_FORWARD);
		bpvc.jumpToPage(8, 1);
		settle();
		assertFalse(spin.autorotate);
		// a page turned by a swipe stops it too
		bpvc.jumpToPage(9, 1);
		settle();
		// After the jump back, a new 360 view is placed and rotates again; featureChanged to page
		// 7 then stops it.
		Web360View again = slideshow(bpvc, "902").view360;
		assertTrue(again.autorotate);
		bpvc.featureChanged(7, 1);
		settle();
		assertFalse(again.autorotate);
	}

	@Test
	public void panningSlideshowTapOpensFullScreenActivityThatChangesSlides() throws Exception {
		// frames wait for the clock, so the activity's endless 20 s pan legs don't spin the looper
		ShadowChoreographer.setPaused(true);
		BasePageViewController bpvc = openAtPage(9);
		// A single tap on the 903 slideshow starts the full-screen slideshow activity.
		slideShowView show = slideshow(bpvc, "903");
		touch(show.view, MotionEvent.ACTION_DOWN, 20, 20);
		touch(show.view, MotionEvent.ACTION_UP, 20, 20);
		settle();
		Intent full = shadowOf(bpvc).getNextStartedActivity();
		assertEquals(FullScreenSlideShowActivity.class.getName(), full.getComponent().getClassName());
		ActivityController<FullScreenSlideShowActivity> shown = Robolectric.buildActivity(FullScreenSlideShowActivity.class, full).setup();
		FullScreenSlideShowActivity screen = shown.get();
		ViewGroup root = screen.findViewById(R.id.layout);
		// The panning container is the layout's last child, and its first child is the image web
		// view.
		ViewGroup pan = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
		WebView im = (WebView) pan.getChildAt(0);
		assertTrue(shadowOf(im).getLastLoadDataWithBaseURL().data.contains("901-hires.jpg"));
		// The activity's own timer moves on from the first image to the second.
		AppHost.waitFor(() -> shadowOf(im).getLastLoadDataWithBaseURL().data.contains("902-hires.png"));
		// An up touch alone on the image closes full screen: the inline slideshow leaves full
		// screen and the activity finishes.
		touch(im, MotionEvent.ACTION_UP, 20, 20);
		assertFalse(show.isFullScreen);
		assertTrue(screen.isFinishing());
		// once it is gone, its panning stops
		shown.pause().stop().destroy();
		// The looper is advanced 25 s, longer than one 20 s pan leg, and the x position must not
		// move.
		float x = pan.getX();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		assertEquals(x, pan.getX(), 0);

		// left with the home key, it closes as well
		touch(show.view, MotionEvent.ACTION_DOWN, 20, 20);
		touch(show.view, MotionEvent.ACTION_UP, 20, 20);
		settle();
		ActivityController<FullScreenSlideShowActivity> again = Robolectric.buildActivity(FullScreenSlideShowActivity.class, shadowOf(bpvc).getNextStartedActivity()).setup();
		// Pause and stop without destroy, as when the home key is pressed, also end full screen
		// and the activity's timer.
		again.pause().stop();
		assertFalse(show.isFullScreen);
		assertFalse(again.get().timer_running);
	}

	@Test
	public void videoHidesWhenFinished() throws Exception {
		// With a 1000 ms clip, the video finishes quickly and its view goes to GONE.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		BasePageViewController bpvc = openAtPage(7);
		videoView video = placed(bpvc, videoView.class).get(0);
		AppHost.waitFor(() -> video.player.isPlaying());
		AppHost.waitFor(() -> video.getVisibility() == View.GONE);
	}

	@Test
	public void videoNotDownloadedStreamsFromTheLocationTheServerGivesAndAutoplays() throws Exception {
		// Each data source the shadow player is asked about is recorded, so the stream location
		// can be checked.
		List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is set as active for the app's connectivity checks.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		BasePageViewController bpvc = openAtPage(6);
		// The downloaded video is deleted while on page 6, before page 7 places its view.
		assertTrue(new File(bpvc.readerManager.issue.getPicturesFolder(), "701-hires.mp4").delete());
		// The flag is restored in finally so later code sees it set again.
		BaseGPApplication.forceVideoDownload = false;
		try {
			bpvc.jumpToPage(7, 1);
			settle();
			String location = AppHost.server.baseUrl() + "/documents/10/1001/701-hires.mp4";
			// contains relies on DataSource equality, so the expected location is wrapped the same
			// way.
			AppHost.waitFor(() -> played.contains(DataSource.toDataSource(location)));
			videoView video = placed(bpvc, videoView.class).get(0);
			AppHost.waitFor(() -> video.player.isPlaying());
		} finally {
			BaseGPApplication.forceVideoDownload = true;
		}
	}

	@Test
	public void audioWithoutItsFileAlertsAndThePageStillShowsTheRest() throws Exception {
		BasePageViewController bpvc = openAtPage(7);
		audioAction chime = null;
		// Searches every document's tablet actions for 802; if the id appeared more than once, the
		// last match would win.
		for (GPDocument doc : bpvc.readerManager.issue.getDocumentList())
			for (GPTabletAction ta : doc.getTabletActionList())
				if (ta.tabletActionID.equals("802"))
					chime = (audioAction) ta;
		GPPicture file = chime.theAudioFile;
		// Without its file, both audio views are still placed and an alert reports the missing
		// content; the file is put back in finally.
		chime.theAudioFile = null;
		try {
			bpvc.jumpToPage(8, 1);
			settle();
			assertEquals(2, placed(bpvc, audioView.class).size());
			assertEquals("Audio content missing", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			chime.theAudioFile = file;
		}
	}

	@Test
	public void shakeOpensTheShakeActivatedLayer() throws Exception {
		BasePageViewController bpvc = openAtPage(5);
		// Page 5 has no open layer until the shake opens the one named Shake.
		assertNull(bpvc.readerManager.findCurrentActionForSegment(1, false));
		bpvc.handleShake();
		assertEquals("Shake", bpvc.readerManager.findCurrentActionForSegment(1, false).layerName);
		assertShows(bpvc, "d5-s1-P-Shake.jpg");
	}

	@Test
	public void myMoviesLinkShowsButtonThatStartsThePlayerOnTheMoviePage() throws Exception {
		BasePageViewController bpvc = openAtPage(6);
		// Action 607 also places a button; its intent marks the player type as MYMOVIES.
		Button button = (Button) urlViewFor(bpvc, "607").getChildAt(0);
		touch(button, MotionEvent.ACTION_DOWN, 5, 5);
		touch(button, MotionEvent.ACTION_UP, 5, 5);
		Intent play = shadowOf(bpvc).getNextStartedActivity();
		assertEquals(YouTubeVimeo.class.getName(), play.getComponent().getClassName());
		assertEquals("MYMOVIES", play.getStringExtra("TYPE"));
		YouTubeVimeo player = Robolectric.buildActivity(YouTubeVimeo.class, play).setup().get();
		String page = shadowOf(player.mWebView).getLastLoadedUrl();
		assertTrue(page, page.startsWith("http://mymovies.publisher.example/getmovie?json="));
		// getQueryParameter decodes the percent-encoded JSON, so its fields can be matched as
		// plain text.
		String json = Uri.parse(page).getQueryParameter("json");
		assertTrue(page, json.contains("\"fid\":\"F1\"") && json.contains("\"mid\":\"M2\"") && json.contains("\"pid\":\"10\""));
	}
}
