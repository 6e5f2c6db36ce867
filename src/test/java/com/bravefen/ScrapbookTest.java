/*
 * Robolectric tests of the main menu's scrapbook tab against edition 1001. clip switches to the
 * store tab, downloads the edition through the app's downloader when needed and saves the
 * requested pages with ScrapbookData. openScrapbook selects the scrapbook tab, starts it and waits
 * until its drawing thread stops. The tests then check the gallery covers, the reader intent a
 * cover starts, deletion after confirmation, a cover whose page has left the scrapbook, and
 * copying of a page's button bar. endDownload runs after each test so a leftover download cannot
 * carry its count into the next one.
 */
package com.bravefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;

import Helpers.FileUtilities;

import com.sellanix.BaseGPApplication;
import com.sellanix.ScrapSimpleIssue;
import com.sellanix.bookmark.ScrapbookData;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseScrapBookViewController;
import com.sellanix.views.ScrapBookVerticalSnappingScrollView;
import com.sellanix.views.ScrapGalleryImage;

import download.Downloader;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScrapbookTest {

	/** Starts the app on the scrapbook tab, chosen as the user does, and waits for it to draw. */
	private static ScrapBookView openScrapbook(MainMenu menu) {
		// The tab is chosen before startCurrentTab, so the started activity is the scrapbook view
		// being cast.
		menu.showScrapbook();
		ScrapBookView scrapbook = (ScrapBookView) AppHost.startCurrentTab(menu);
		AppHost.waitFor(() -> !BaseScrapBookViewController.StoreThreadExecuting);
		return scrapbook;
	}

	/** Lets a download that a failed test left running end, so that the downloader's count starts at 0. */
	@After
	public void endDownload() {
		AppHost.waitFor(() -> Downloader.downloadcount == 0);
	}

	/** On the store tab, once it shows the edition, downloads 1001 through the app's own downloader and clips pages. */
	private static GPEdition clip(MainMenu menu, String... docIDs) {
		// The store tab is made current before the store starts, so AppHost.startStore works on
		// the store view.
		menu.getTabHost().setCurrentTab(MainMenu.storepos);
		AppHost.startStore(menu);
		AppHost.waitFor(() -> AppHost.edition(1001) != null);
		final GPEdition edition = AppHost.edition(1001);
		if (edition.getDownloadState() != 3) {
			new Downloader().startIssueDownload(edition, false);
			AppHost.waitFor(() -> edition.getDownloadState() == 3 && Downloader.downloadcount == 0);
		}
		for (String docID : docIDs)
			assertTrue(ScrapbookData.savePageToScrapBook(edition, docID, ScrapbookData.DEFAULT_CATEGORY));
		return edition;
	}

	/** The reader intent the scrapbook started, skipping the picker the menu started, or null. */
	private static Intent startedReader(ScrapBookView scrapbook) {
		IntentForResult next;
		// Each call consumes one recorded start, so skipped intents are gone and null means that
		// none was left.
		while ((next = shadowOf(scrapbook).getNextStartedActivityForResult()) != null)
			if (next.intent.getComponent().getClassName().equals(BasePageViewController.class.getName()))
				return next.intent;
		return null;
	}

	private static String coverHtml(int i) {
		return shadowOf(ScrapBookVerticalSnappingScrollView.galleryImages.get(i).imageWebView).getLastLoadDataWithBaseURL().data;
	}

	private static GPEdition savedScrapbook() {
		return (GPEdition) FileUtilities.loadAndDeserialiseObject(new File(ScrapbookData.scrapIssueFilePath));
	}

	@Test
	public void showsClippedPageWhenTabChosenAgain() throws Exception {
		AppHost.pointAtServer();
		MainMenu menu = AppHost.startMainMenu();
		ScrapBookView scrapbook = openScrapbook(menu);
		assertEquals(View.VISIBLE, scrapbook.emptytext.getVisibility());

		// Pausing, clipping on the store tab and resuming checks that resuming alone redraws the
		// gallery with the new page.
		new Instrumentation().callActivityOnPause(scrapbook);
		clip(menu, "2");
		new Instrumentation().callActivityOnResume(scrapbook);
		AppHost.waitFor(() -> !BaseScrapBookViewController.StoreThreadExecuting);

		assertEquals(View.GONE, scrapbook.emptytext.getVisibility());
		assertEquals(1, BaseScrapBookViewController.frontCoverList.size());
		ScrapGalleryImage cover = ScrapBookVerticalSnappingScrollView.galleryImages.get(0);
		assertEquals("Feature", cover.imageName.getText().toString());
		assertTrue(coverHtml(0), coverHtml(0).contains("d2-s1-P.jpg"));
		// The clipped page's image is copied into the scrapbook folder as well.
		assertTrue(new File(ScrapbookData.scrapBookFolderPath, "d2-s1-P.jpg").exists());
	}

	@Test
	public void tapOpensClippedPageInReader() throws Exception {
		AppHost.pointAtServer();
		MainMenu menu = AppHost.startMainMenu();
		clip(menu, "2", "3");
		ScrapBookView scrapbook = openScrapbook(menu);

		ScrapBookVerticalSnappingScrollView.galleryImages.get(1).viewclicker.performClick();
		Intent[] started = new Intent[1];
		AppHost.waitFor(() -> (started[0] = startedReader(scrapbook)) != null);
		Intent open = started[0];
		assertEquals("scrap", open.getStringExtra("caller"));
		// Worked case: the second cover is document 3, which opens with jumpindex 2, so the reader
		// lands on page 2, whose entry at list index 1 is document 3.
		assertEquals(2, open.getIntExtra("jumpindex", -1));

		BasePageViewController reader = Robolectric.buildActivity(BasePageViewController.class, open).setup().visible().get();
		AppHost.waitFor(() -> true);
		assertEquals(2, reader.readerManager.currentPage);
		assertEquals("3", reader.readerManager.issue.documentList.get(reader.readerManager.currentPage - 1).docID);
	}

	@Test
	public void deleteAsksThenRemovesPageAndRefreshes() throws Exception {
		AppHost.pointAtServer();
		MainMenu menu = AppHost.startMainMenu();
		clip(menu, "2");
		ScrapBookView scrapbook = openScrapbook(menu);

		ScrapBookVerticalSnappingScrollView.galleryImages.get(0).deleteButton.performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("Feature"));
		// The positive button confirms the deletion that the message, naming Feature, asks about.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> BaseScrapBookViewController.frontCoverList.isEmpty() && !BaseScrapBookViewController.StoreThreadExecuting);

		assertEquals(View.VISIBLE, scrapbook.emptytext.getVisibility());
		assertTrue(savedScrapbook().documentList.isEmpty());
	}

	/** A page that left the scrapbook after it was drawn (getPageIndex gives 0) opens no reader. */
	@Test
	public void pageNoLongerInScrapbookOpensNoReader() throws Exception {
		AppHost.pointAtServer();
		MainMenu menu = AppHost.startMainMenu();
		clip(menu, "2", "3");
		ScrapBookView scrapbook = openScrapbook(menu);
		ScrapSimpleIssue stale = BaseScrapBookViewController.frontCoverList.get(0);
		// The document is removed from the saved data and the scrap issue is reloaded, but the
		// cover list drawn earlier is left as it was, so stale still refers to the removed page.
		ScrapbookData.deleteDocumentFromScrapbook(stale.currentDoc, ScrapbookData.DEFAULT_CATEGORY);
		scrapbook.loadScrapIssue(ScrapbookData.DEFAULT_CATEGORY);

		scrapbook.showIssue(stale);
		AppHost.waitFor(() -> BaseGPApplication.getReaderManager().issue == BaseScrapBookViewController.scrapIssue);
		// After the reader manager takes the scrap issue, another second of wall-clock time gives
		// any reader start time to be recorded before the check for none.
		long settled = System.currentTimeMillis() + 1000;
		AppHost.waitFor(() -> System.currentTimeMillis() > settled);
		assertNull(startedReader(scrapbook));
	}

	/** Clipping a page with a button bar copies the bar into the scrapbook and leaves the edition's. */
	@Test
	public void clipCopiesButtonBarAndKeepsEditionsOwn() throws Exception {
		AppHost.pointAtServer();
		// Called without document ids, so it only ensures that the edition is downloaded.
		GPEdition edition = clip(AppHost.startMainMenu());
		GPDocument doc = edition.documentList.get(1);
		// docType 2 and the one-byte file named from the document id set up the button-bar case;
		// only the file's name and existence are checked.
		doc.docType = 2;
		File bar = new File(edition.getIssueFolder(), doc.docID + "_buttonbar.png");
		Files.write(bar.toPath(), new byte[] {1});

		assertTrue(ScrapbookData.savePageToScrapBook(edition, doc.docID, ScrapbookData.DEFAULT_CATEGORY));
		// The edition's own bar file must still exist, and a copy with the same name must be in
		// the scrapbook folder.
		assertTrue(bar.exists());
		assertTrue(new File(ScrapbookData.scrapBookFolderPath, bar.getName()).exists());
		assertFalse(savedScrapbook().documentList.isEmpty());
	}
}
