/*
 * Robolectric tests of downloading an edition from the store against a local publisher server.
 * They cover a full download with its broadcasts and card buttons, a race with the store redraw,
 * pause and resume, the picker pausing a download, updated editions, deletion with its audit
 * request, and failed file fetches. Network timing is steered by replacing the JVM-wide default
 * `ProxySelector`: `hold` makes matching requests wait on a one-shot latch and can route them to a
 * local socket that returns a fixed status. `restore` releases the latch, puts back the selector
 * and waits until no download runs, so held requests don't outlive their test. Helpers read the
 * store's static card and the library file on disk.
 */
package com.bravefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.sellanix.BaseGPApplication;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPLibrary;
import com.sellanix.gp.GPPublication;
import com.sellanix.newstorelayout.BaseNewStoreFrontView;
import com.sellanix.newstorelayout.BaseNewStoreGalleryImage;
import com.sellanix.viewcontrollers.BaseStoreViewController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import download.Downloader;
import server.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The default is captured at construction so `restore` can reinstall it after `hold` replaces
	 * it.
	 */
	private final ProxySelector network = ProxySelector.getDefault();
	/**
	 * The latch has a count of 1, so one `countDown` frees every held request. After that, `await`
	 * returns at once for the rest of the test.
	 */
	private final CountDownLatch gate = new CountDownLatch(1);

	@After
	public void restore() {
		// The gate must open before waiting on the download count. Otherwise a held request blocks
		// its download thread for up to 30 s per request.
		gate.countDown();
		ProxySelector.setDefault(network);
		AppHost.waitFor(() -> Downloader.downloadcount == 0);
	}

	@Test
	public void downloadShowsProgressAndEndsInLibrary() throws Exception {
		PublisherServer server = AppHost.pointAtServer();
		GPEdition ed = openStore();
		// Audits are counted before the press, so the last line expects exactly one more download
		// audit (`was_delete` 0).
		int audits = audits(server, "0");
		press(card().downloadButton);
		// The app asks before downloading when no Wi-Fi is detected. The positive button goes
		// ahead.
		answer("No Wi-Fi network detected", DialogInterface.BUTTON_POSITIVE);
		// Both conditions are needed: the state can reach 3 while the download thread is still
		// counted.
		AppHost.waitFor(() -> ed.downloadState == 3 && Downloader.downloadcount == 0);
		assertTrue(new File(ed.getIssueFolder(), "d1-s1-P.jpg").isFile());
		assertTrue(new File(ed.getIssueFolder(), "d3-s2-P.jpg").isFile());
		// This collects `msg_type` values from the broadcasts tagged with edition 1001, in the
		// order sent. Only the first two and last two are checked, so any messages between them
		// are not constrained.
		List<Integer> messages = new ArrayList<Integer>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (i.getIntExtra("msg_edition", -1) == 1001)
				messages.add(i.getIntExtra("msg_type", -1));
		assertEquals(List.of(11, 12), messages.subList(0, 2));
		assertEquals(List.of(13, 14), messages.subList(messages.size() - 2, messages.size()));
		assertEquals(View.INVISIBLE, card().progText.getVisibility());
		assertEquals(View.VISIBLE, card().viewButton.getVisibility());
		assertEquals(View.VISIBLE, card().deleteButton.getVisibility());
		// The library saved on disk must hold the same state 3 as the in-memory edition.
		assertEquals(3, savedState(1001));
		// The audit request can arrive after the download ends, so it is awaited rather than
		// asserted.
		AppHost.waitFor(() -> audits(server, "0") == audits + 1);
	}

	/** The store's draw sorts the edition list under the library's lock, here while the download ends and saves it. */
	@Test
	public void downloadFinishesWhileTheStoreRedraws() throws Exception {
		AppHost.pointAtServer();
		GPEdition ed = openStore();
		// This starts the download directly, without the Wi-Fi dialog.
		new Downloader().startIssueDownload(ed, false);
		// The loop holds the library's monitor and rebuilds the cover list for up to 60 s. Once
		// state 3 is seen, the deadline shrinks to at most one more second, so the lock stays held
		// while the download completes and saves.
		long end = System.currentTimeMillis() + 60000;
		synchronized (BaseGPApplication.getLibrary()) {
			while (System.currentTimeMillis() < end) {
				BaseNewStoreFrontView.context.BuildSingleIssueFrontCoverList();
				if (ed.downloadState == 3)
					end = Math.min(end, System.currentTimeMillis() + 1000);
			}
		}
		AppHost.waitFor(() -> Downloader.downloadcount == 0);
		assertEquals(3, savedState(1001));
	}

	@Test
	public void pauseStopsDownloadAndDownloadResumes() throws Exception {
		AppHost.pointAtServer();
		GPEdition ed = openStore();
		// Requests for the first file stall at the gate without rerouting, so the pause lands
		// while the download is under way.
		hold("file=d1-s1-P.jpg&", Proxy.NO_PROXY);
		press(card().downloadButton);
		answer("No Wi-Fi network detected", DialogInterface.BUTTON_POSITIVE);
		press(card().pauseButton);
		// Opening the gate after pausing lets the held request finish. State 5 and the missing
		// later file show the download stopped early, and pressing download again completes it.
		gate.countDown();
		AppHost.waitFor(() -> Downloader.downloadcount == 0);
		assertEquals(5, ed.downloadState);
		assertFalse(new File(ed.getIssueFolder(), "d2-s1-P.jpg").exists());
		press(card().downloadButton);
		answer("No Wi-Fi network detected", DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor(() -> ed.downloadState == 3 && Downloader.downloadcount == 0);
		assertTrue(new File(ed.getIssueFolder(), "d3-s2-P.jpg").isFile());
	}

	@Test
	public void publicationPickerPausesRunningDownload() throws Exception {
		AppHost.pointAtServer();
		MainMenu menu = AppHost.startMainMenu();
		// The main menu starts the picker on launch. Its intent is kept so the picker can be built
		// after the download starts.
		Intent pickerIntent = shadowOf(menu).getNextStartedActivity();
		GPEdition ed = openStore(menu);
		hold("file=d1-s1-P.jpg&", Proxy.NO_PROXY);
		press(card().downloadButton);
		answer("No Wi-Fi network detected", DialogInterface.BUTTON_POSITIVE);
		// Choosing the first cover while the download is held leaves state 5 and shows the
		// download button again.
		Activity picker = Robolectric.buildActivity(PubChoiceActivity.class, pickerIntent).setup().get();
		picker.findViewById(R.id.coverimage1clicker).performClick();
		assertEquals(5, ed.downloadState);
		assertEquals(View.VISIBLE, card().downloadButton.getVisibility());
		AppHost.waitFor(() -> picker.isFinishing());
	}

	@Test
	public void changedEditionAsksAndDownloadsUpdate() throws Exception {
		PublisherServer server = AppHost.pointAtServer();
		GPEdition ed = openStore();
		press(card().downloadButton);
		answer("No Wi-Fi network detected", DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor(() -> ed.downloadState == 3 && Downloader.downloadcount == 0);
		// Publication 10, edition 1001 is raised to version 2 on the server. The `finally` block
		// sets it back to 1 so later requests see the first version.
		server.setEditionVersion(10, 1001, 2);
		try {
			// the store reloads the library on msg 3, as the tab host sends on a tab change
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BaseStoreViewController.MSG_TYPE).putExtra("msg_type", 3));
			// Both the changed flag and the view button come from the reload, which runs
			// asynchronously.
			AppHost.waitFor(() -> ed.hasChanged && card().viewButton.getVisibility() == View.VISIBLE);
			press(card().viewButton);
			assertEquals("New issue updates", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			// Accepting the update leads to the Wi-Fi question, then a fresh download that takes
			// version 2 and clears `hasChanged`.
			answer("Some changes are available", DialogInterface.BUTTON_POSITIVE);
			answer("No Wi-Fi network detected", DialogInterface.BUTTON_POSITIVE);
			AppHost.waitFor(() -> ed.downloadState == 3 && Downloader.downloadcount == 0);
			assertEquals(2, ed.versionNumber);
			assertFalse(ed.hasChanged);
			assertTrue(new File(ed.getIssueFolder(), "d1-s1-P.jpg").isFile());
		} finally {
			server.setEditionVersion(10, 1001, 1);
		}
	}

	@Test
	public void deleteRemovesFilesAndTellsServer() throws Exception {
		PublisherServer server = AppHost.pointAtServer();
		GPEdition ed = openStore();
		press(card().downloadButton);
		answer("No Wi-Fi network detected", DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor(() -> ed.downloadState == 3 && Downloader.downloadcount == 0);
		// Delete audits (`was_delete` 1) are counted only after the download, so just the one
		// caused by the delete press is awaited.
		int audits = audits(server, "1");
		press(card().deleteButton);
		answer("Delete Issue. Are you sure", DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor(() -> audits(server, "1") == audits + 1);
		assertFalse(new File(ed.getIssueFolder(), "d1-s1-P.jpg").exists());
		// The button and the saved state update asynchronously after the files go.
		AppHost.waitFor(() -> card().downloadButton.getVisibility() == View.VISIBLE);
		AppHost.waitFor(() -> savedState(1001) != 3);
	}

	@Test
	public void missingFileCompletesOtherFailuresPauseOrRestore() throws Exception {
		AppHost.pointAtServer();
		GPEdition ed = openStore();
		GPEdition other = edition(1003);
		// The gate opens first, so later `hold` calls only reroute requests and never delay them.
		gate.countDown();
		// A 404 on the last file still ends with state 3, with that file absent.
		hold("file=d3-s2-P.jpg&", new Proxy(Proxy.Type.HTTP, answering(404).getLocalSocketAddress()));
		new Downloader().startIssueDownload(ed, false);
		AppHost.waitFor(() -> Downloader.downloadcount == 0);
		assertEquals(3, ed.downloadState);
		assertFalse(new File(ed.getIssueFolder(), "d3-s2-P.jpg").exists());

		// A 500 on the same file ends with state 5 instead.
		ServerSocket broken = answering(500);
		hold("file=d3-s2-P.jpg&", new Proxy(Proxy.Type.HTTP, broken.getLocalSocketAddress()));
		new Downloader().startIssueDownload(ed, false);
		AppHost.waitFor(() -> Downloader.downloadcount == 0);
		assertEquals(5, ed.downloadState);

		// Every request carrying `issue_id=1003` gets a 500. Edition 1003 ends at state 0 and a
		// toast reports the error.
		hold("&issue_id=1003&", new Proxy(Proxy.Type.HTTP, broken.getLocalSocketAddress()));
		new Downloader().startIssueDownload(other, false);
		AppHost.waitFor(() -> Downloader.downloadcount == 0);
		assertEquals(0, other.downloadState);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An error ocurred while fetching the issue"));
	}

	private static GPEdition openStore() throws Exception {
		return openStore(AppHost.startMainMenu());
	}

	private static GPEdition openStore(MainMenu menu) {
		AppHost.startStore(menu);
		// The wait requires edition 1001 on the selected card with its download button visible, so
		// it is not yet downloaded.
		AppHost.waitFor(() -> BaseNewStoreGalleryImage.selected_content.ed.issueID == 1001 && card().downloadButton.getVisibility() == View.VISIBLE);
		return BaseNewStoreGalleryImage.selected_content.ed;
	}

	private static BaseNewStoreGalleryImage card() {
		// The static card is read afresh on each call, so a card rebuilt by a store redraw is the
		// one used.
		return BaseNewStoreGalleryImage.self;
	}

	private static GPEdition edition(int id) {
		// Only the first publication's issue list is searched. An unknown id fails the test.
		for (GPEdition ed : BaseGPApplication.getLibrary().getPubList().get(0).getIssueList())
			if (ed.issueID == id)
				return ed;
		throw new AssertionError("no edition " + id);
	}

	private static void press(Button button) {
		// Visibility is asserted first because `performClick` fires the listener even on a hidden
		// button. Idling the main looper then runs posted work, such as showing the next dialog.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void answer(String question, int which) {
		// Only the latest dialog is checked. If its message starts differently, the test fails
		// instead of clicking a wrong button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(question));
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int audits(PublisherServer server, String wasDelete) {
		int n = 0;
		// `wasDelete` "0" counts download audits and "1" counts delete audits, for issue 1001
		// only.
		for (Map<String, String> q : server.received("plugin_auditDownloadIssue"))
			if ("1001".equals(q.get("issue_id")) && wasDelete.equals(q.get("was_delete")))
				n++;
		return n;
	}

	/** The download state of an edition in the library saved on disk, or -1 when it isn't there. */
	@SuppressWarnings("unchecked")
	private static int savedState(int id) {
		GPLibrary library = BaseGPApplication.getLibrary();
		// The file `GPData` holds a serialized list of publications. Any read failure, including a
		// missing file, becomes an `AssertionError`, so -1 means the file was read but held no
		// such edition.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(library.getLibraryPath(), "GPData")))) {
			for (GPPublication pub : (ArrayList<GPPublication>) in.readObject())
				for (GPEdition ed : pub.getIssueList())
					if (ed.issueID == id)
						return ed.downloadState;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return -1;
	}

	/** Requests whose query holds the text wait at the gate, then go through the given proxy. */
	private void hold(String text, Proxy proxy) {
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Requests with no query, or whose query lacks the text, connect directly.
				if (uri.getRawQuery() == null || !uri.getRawQuery().contains(text))
					return List.of(Proxy.NO_PROXY);
				try {
					// After 30 s the request goes on even if the gate is still shut. An interrupt
					// is ignored the same way.
					gate.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				return List.of(proxy);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	/** A local HTTP proxy that answers every request with the given status, as the server would on a fault. */
	private static ServerSocket answering(int status) throws IOException {
		// Port 0 picks a free port, and binding to loopback keeps the proxy local. The backlog is
		// 50.
		ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!socket.isClosed()) {
				try (Socket s = socket.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// The request headers are read up to the blank line before the reply. The
					// reply closes the connection as the try block ends.
					while (in.readLine().length() > 0) {
					}
					s.getOutputStream().write(("HTTP/1.1 " + status + " Failed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes());
				} catch (IOException e) {
				}
			}
		});
		// Daemon status lets the JVM exit while the accept loop still runs.
		t.setDaemon(true);
		t.start();
		return socket;
	}
}
