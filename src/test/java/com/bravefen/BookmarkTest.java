/*
 * Robolectric tests of the reader's bookmark menu. They bookmark page 2, segment 2 through the
 * menu dialog, check the text of the list row, and jump back to that spot from page 1. They also
 * check that bookmarks survive closing and reopening the reader, and that edit-mode deletion is
 * saved too. Reader state such as the pager and the bookmark list is reached through static
 * fields, so each test closes its reader afterwards.
 */
package com.bravefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.DirectionalViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellanix.R;
import com.sellanix.bookmark.BaseBookmarkDlg;
import com.sellanix.bookmark.BookmarkItem;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

	/** Turns to page 2, segment 2 and bookmarks it through the bookmark menu's dialog. */
	static void bookmarkPage2Segment2(BasePageViewController reader, String description) {
		// The outer pager's index 1 is page 2 (`currentPage` is one-based). The page number
		// updates asynchronously, so the next step waits before touching the inner pager.
		BasePageViewController.view.setCurrentItem(1, false);
		AppHost.waitFor(() -> reader.readerManager.currentPage == 2);
		((DirectionalViewPager) BasePageViewController.view.getViewAtPosition(1)).setCurrentItem(1, false);
		AppHost.waitFor(() -> reader.readerManager.currentSegment == 2);
		// The first click opens the bookmark menu and the plus button opens the dialog. The
		// dialog's edit field and context are static, so they are reached through the class.
		reader.bookmarkButtonHolder.findViewById(R.id.button).performClick();
		reader.bookmarkmenu.plusbtn.performClick();
		BaseBookmarkDlg.descedit.setText(description);
		BaseBookmarkDlg.dlgcontext.bookmarkbtn.performClick();
		// Waiting for exactly one entry assumes the list started empty.
		AppHost.waitFor(() -> BasePageViewController.bookmarks.size() == 1);
	}

	@After
	public void closeReader() {
		new ReaderTest().closeReader();
	}

	/**
	 * This builds a fresh row from the adapter, with no view to reuse. It reflects the adapter's
	 * data at call time, and clicks go to that new view's listeners.
	 */
	static View row(BasePageViewController reader, int i) {
		ListView list = reader.bookmarkmenu.bookmarklist;
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void addListAndJumpToPageAndSegment() throws Exception {
		BasePageViewController reader = ReaderTest.openEdition1001();
		bookmarkPage2Segment2(reader, "read later");
		assertEquals("Page 2", ((TextView) row(reader, 0).findViewById(R.id.pagenumber)).getText().toString());
		assertEquals("read later", ((TextView) row(reader, 0).findViewById(R.id.descriptiontext)).getText().toString());
		// The reader goes back to page 1 first, so reaching page 2 can only come from the row's
		// view button.
		BasePageViewController.view.setCurrentItem(0, false);
		AppHost.waitFor(() -> reader.readerManager.currentPage == 1);
		reader.bookmarkButtonHolder.findViewById(R.id.button).performClick();
		row(reader, 0).findViewById(R.id.viewButton).performClick();
		AppHost.waitFor(() -> reader.readerManager.currentPage == 2);
		DirectionalViewPager segments = (DirectionalViewPager) BasePageViewController.view.getViewAtPosition(1);
		// The segment pager settles after the page does. Item 1 must then match segment 2.
		AppHost.waitFor(() -> segments.getCurrentItem() == 1);
		assertEquals(2, reader.readerManager.currentSegment);
		assertTrue(ReaderTest.shown(reader).contains("d2-s2-P.jpg"));
	}

	@Test
	public void savedPerEditionAndDeletedWhenSelected() throws Exception {
		BasePageViewController reader = ReaderTest.openEdition1001();
		bookmarkPage2Segment2(reader, "keep");
		// Destroying the activity and emptying the static list means the count after reopening can
		// only come from saved data.
		ReaderTest.controller.pause().stop().destroy();
		BasePageViewController.bookmarks = new ArrayList<BookmarkItem>();
		BasePageViewController again = ReaderTest.openReader();
		assertEquals(1, BasePageViewController.bookmarks.size());
		assertEquals("keep", BasePageViewController.bookmarks.get(0).documentDescription);
		assertEquals(2, BasePageViewController.bookmarks.get(0).documentSegment);
		again.bookmarkButtonHolder.findViewById(R.id.button).performClick();
		again.bookmarkmenu.editbtn.performClick();
		row(again, 0).findViewById(R.id.selectButton).performClick();
		// With one row selected, the delete button shows the count in parentheses.
		assertEquals("Delete (1)", again.bookmarkmenu.deletebtn.getText().toString());
		again.bookmarkmenu.deletebtn.performClick();
		assertEquals(0, BasePageViewController.bookmarks.size());
		// A second restart shows that the deletion was saved, not just applied in memory.
		ReaderTest.controller.pause().stop().destroy();
		ReaderTest.openReader();
		assertEquals(0, BasePageViewController.bookmarks.size());
	}
}
