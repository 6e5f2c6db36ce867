/*
 * Robolectric tests of the main menu and the screens it opens. They cover the publication picker's
 * covers and switching publication, a picker facing a server with one publication, the splash not
 * coming back, the about dialog and its support mail, the rate-me prompt, and the online tab. Each
 * test points the app at the local publisher server first, and the store is settled after each
 * test.
 */
package com.bravefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.ReaderLibraryVersion;
import com.sellanix.SettingsHelper;
import com.sellanix.dialogs.SupportDialog;
import com.sellanix.newstorelayout.BaseNewStoreGalleryImage;
import com.sellanix.viewcontrollers.BaseStoreViewController;

import apprate.AppRate;
import apprate.PrefsContract;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import server.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@After
	public void settle() {
		AppHost.settleStore();
	}

	@Test
	public void pickerShowsFourCoversAndSwitchesPublication() throws Exception {
		AppHost.pointAtServer();
		MainMenu menu = AppHost.startMainMenu();
		// Clearing these static store fields lets the wait below see a card built by this menu,
		// not one left from an earlier test.
		BaseNewStoreGalleryImage.self = null;
		BaseStoreViewController.DrawWindowThreadExecuting = false;
		BaseStoreViewController.StoreThreadExecuting = false;
		AppHost.startCurrentTab(menu);
		AppHost.waitFor(() -> BaseNewStoreGalleryImage.self != null && "Test Magazine March 2024".equals(title()));
		// This is the picker intent that the menu starts on launch.
		Intent pick = shadowOf(menu).getNextStartedActivity();
		// a cover saved before the latest edition came out is fetched again
		File stale = new File(RuntimeEnvironment.getApplication().getDir("MPSCovers", 0), "pubfile10.png");
		java.nio.file.Files.write(stale.toPath(), "old cover".getBytes());
		// The stale file is dated before the latest edition. The wait below checks that it ends up
		// the same length as edition 1001's front cover on the stub server, so it was fetched
		// again.
		stale.setLastModified(new java.text.SimpleDateFormat("MM/dd/yyyy").parse("02/15/2024").getTime());
		PubChoiceActivity picker = Robolectric.buildActivity(PubChoiceActivity.class, pick).setup().get();
		int[] ids = { R.id.coverimage1, R.id.coverimage2, R.id.coverimage3, R.id.coverimage4 };
		int[] pubs = { 10, 28, 29, 30 };
		File covers = new File(picker.getCoverFolder());
		AppHost.waitFor(() -> new File(covers, "pubfile30.png").length() > 0 && stale.length() == new File("stubs/server/content/10/1001/frontP.jpg").length()
				&& new File(covers, "pubfile28.png").length() > 0 && new File(covers, "pubfile29.png").length() > 0);
		// The cover views and `pubs` match by index. Each web view must load HTML naming that
		// publication's cover, with a base URL inside the cover folder.
		for (int i = 0; i < 4; i++) {
			ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) picker.findViewById(ids[i])).getLastLoadDataWithBaseURL();
			assertTrue(page.data.contains("pubfile" + pubs[i] + ".png"));
			assertTrue(page.baseUrl.contains(covers.getPath()));
		}
		// The second cover is publication 28. It is saved in the default preferences, becomes the
		// library's first publication and changes the store title.
		picker.findViewById(R.id.coverimage2clicker).performClick();
		AppHost.waitFor(() -> picker.isFinishing());
		assertEquals(28, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("MPS_ChosenPublication", 0));
		assertEquals(28, BaseGPApplication.getLibrary().getPubList().get(0).pubID);
		AppHost.waitFor(() -> "Travel January 2024".equals(title()));
	}

	@Test
	public void pickerWithoutItsPublicationsStaysUpAndCloses() throws Exception {
		// the server holds publication 28 alone
		File one = java.nio.file.Files.createTempDirectory("onepub").toFile();
		// The temporary content root links to publication 28 only. The property is set just around
		// `start`, so later servers read the usual content.
		java.nio.file.Files.createSymbolicLink(new File(one, "28").toPath(), new File("stubs/server/content/28").getAbsoluteFile().toPath());
		System.setProperty(PublisherServer.CONTENT_PROPERTY, one.getPath());
		PublisherServer server = PublisherServer.start(0);
		System.clearProperty(PublisherServer.CONTENT_PROPERTY);
		try {
			AppHost.pointAtServer();
			// The app's `server` preference is pointed at this second server, and settings are
			// reloaded so the menu uses it.
			RuntimeEnvironment.getApplication().getSharedPreferences(BaseGPApplication.GPAPPLICATION_PREFS, 0).edit()
					.putString("server", server.baseUrl()).commit();
			SettingsHelper.loadSettingsFromPreferences(false);
			MainMenu menu = AppHost.startMainMenu();
			PubChoiceActivity picker = Robolectric.buildActivity(PubChoiceActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
			long settled = System.currentTimeMillis() + 2000;
			// The test waits for at least four edition-list requests and at least 2 s. The picker
			// must still be open after them.
			AppHost.waitFor(() -> server.received("plugin_ListIssuesForPub").size() >= 4 && System.currentTimeMillis() > settled);
			assertFalse(picker.isFinishing());
			// the cover of 28 arrives, fetched after its edition list; the missing ones keep their label
			AppHost.waitFor(() -> new File(picker.getCoverFolder(), picker.getSaveFileName(28)).exists());
			// A further second gives the labels time to update before the fourth title is checked.
			long shown = System.currentTimeMillis() + 1000;
			AppHost.waitFor(() -> System.currentTimeMillis() > shown);
			assertEquals("Unavailable", ((TextView) picker.findViewById(R.id.covertitle4)).getText().toString());
			picker.findViewById(R.id.closebutton).performClick();
			assertTrue(picker.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void splashStaysGoneWhenTheMenuIsCreatedAgain() throws Exception {
		AppHost.pointAtServer();
		AppHost.startMainMenu();
		// A second start of the main menu must show no splash view and a visible about button.
		MainMenu again = AppHost.startMainMenu();
		assertEquals(null, again.findViewById(com.sellanix.R.id.splashScreen));
		assertEquals(View.VISIBLE, again.findViewById(R.id.aboutbtn).getVisibility());
	}

	@Test
	public void publicationAndAboutButtonsWork() throws Exception {
		AppHost.pointAtServer();
		MainMenu menu = AppHost.startMainMenu();
		// The launch-time picker intent is drained, so the next started activity comes from the
		// publication button.
		shadowOf(menu).getNextStartedActivity();
		menu.findViewById(R.id.publicationbtn).performClick();
		assertEquals(PubChoiceActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.aboutbtn).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof SupportDialog && about.isShowing());
		assertEquals("Version 1.0", ((TextView) about.findViewById(com.sellanix.R.id.appversion)).getText().toString());
		assertEquals("Edition Reader", ((TextView) about.findViewById(com.sellanix.R.id.appname)).getText().toString());
		assertEquals("Device ID " + BaseGPApplication.getDeviceID(), ((TextView) about.findViewById(com.sellanix.R.id.uidnumber)).getText().toString());
		assertEquals("Device " + Build.MODEL, ((TextView) about.findViewById(com.sellanix.R.id.device)).getText().toString());
		assertEquals("Reader " + ReaderLibraryVersion.kReaderLibVersion, ((TextView) about.findViewById(com.sellanix.R.id.readerversion)).getText().toString());
		// The support button starts a chooser that wraps an `ACTION_SEND` intent, whose text
		// carries the device ID and model lines.
		about.findViewById(com.sellanix.R.id.supportbutton).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device ID: " + BaseGPApplication.getDeviceID() + "\nDevice: " + Build.MODEL));
	}

	@Test
	public void rateMeAsksWhenDueAndStopsAfterAnAnswer() throws Exception {
		AppHost.pointAtServer();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PrefsContract.SHARED_PREFS_NAME, 0);
		// The rate prefs are reset, then the first launch is set eight days back: 8 × 24 × 3600 ×
		// 1000 = 691,200,000 ms. The prompt must then show on the next menu start.
		AppRate.reset(RuntimeEnvironment.getApplication());
		prefs.edit().putLong(PrefsContract.PREF_DATE_FIRST_LAUNCH, System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
		MainMenu menu = AppHost.startMainMenu();
		shadowOf(menu).getNextStartedActivity();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		assertEquals(menu.getString(com.sellanix.R.string.rate_me_message), ((TextView) rate.findViewById(com.sellanix.R.id.ratememessage)).getText().toString());
		// Remind me closes the prompt and sets the launch count to 0.
		rate.findViewById(com.sellanix.R.id.remindme).performClick();
		assertFalse(rate.isShowing());
		assertEquals(0, prefs.getLong(PrefsContract.PREF_LAUNCH_COUNT, -1));

		// A first-launch time of 1 ms after the epoch makes the prompt due again. Rating then
		// opens the store page for this package and sets the don't-show-again flag.
		prefs.edit().putLong(PrefsContract.PREF_DATE_FIRST_LAUNCH, 1).commit();
		menu = AppHost.startMainMenu();
		shadowOf(menu).getNextStartedActivity();
		rate = ShadowAlertDialog.getLatestAlertDialog();
		rate.findViewById(com.sellanix.R.id.ratethisapp).performClick();
		assertEquals("market://details?id=" + menu.getPackageName(), shadowOf(menu).getNextStartedActivity().getDataString());
		assertTrue(prefs.getBoolean(PrefsContract.PREF_DONT_SHOW_AGAIN, false));

		// Dialogs are reset, so a null latest dialog proves the next start showed no prompt.
		ShadowAlertDialog.reset();
		AppHost.startMainMenu();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void onlineTabLoadsThePublishersSite() throws Exception {
		AppHost.pointAtServer();
		MainMenu menu = AppHost.startMainMenu();
		// After switching to the online tab, its activity's web view must load the `defaultsite`
		// string resource.
		menu.getTabHost().setCurrentTab(MainMenu.internetpos);
		Activity online = AppHost.startCurrentTab(menu);
		assertTrue(online instanceof InternetView);
		WebView web = (WebView) online.findViewById(com.sellanix.R.id.webview);
		assertEquals(RuntimeEnvironment.getApplication().getString(com.sellanix.R.string.defaultsite), shadowOf(web).getLastLoadedUrl());
	}

	private static String title() {
		// This reads the latest-title text from the store card currently held in the static field.
		return ((TextView) BaseNewStoreGalleryImage.self.findViewById(com.sellanix.R.id.latesttitle)).getText().toString();
	}
}
