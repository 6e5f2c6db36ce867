package com.bravefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.sellanix.BaseGPApplication;
import com.sellanix.SettingsHelper;
import com.sellanix.banner.BannerView;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPublication;
import com.sellanix.newstorelayout.BaseNewStoreGalleryImage;
import com.sellanix.viewcontrollers.BaseStoreViewController;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import server.PublisherServer;

/** The host's part, for the tests and the start: the server setting, the launcher and the tabs. */
public final class AppHost {
	public static PublisherServer server;

	private AppHost() {
	}

	/** Starts the server replacement once and points the app's own server setting at it. */
	public static PublisherServer pointAtServer() throws IOException {
		point(RuntimeEnvironment.getApplication());
		SettingsHelper.loadSettingsFromPreferences(false);
		return server;
	}

	private static void point(Context app) throws IOException {
		if (server == null) {
			server = PublisherServer.start(0);
		}
		app.getSharedPreferences(BaseGPApplication.GPAPPLICATION_PREFS, 0).edit()
				.putString("server", server.baseUrl()).putString("publication", "10").commit();
	}

	/** The app on a host whose server setting points at the server replacement before the app starts. */
	public static class App extends GPApplication {
		@Override
		public void onCreate() {
			try {
				point(this);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			super.onCreate();
		}
	}

	/** Runs the main looper (and its delayed posts) until done, or fails after 60 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The library's edition with this id, or null while the library doesn't hold it. */
	public static GPEdition edition(int id) {
		if (BaseGPApplication.getLibrary().getPubList() != null)
			for (GPPublication pub : BaseGPApplication.getLibrary().getPubList())
				if (pub.getIssueList() != null)
					for (GPEdition e : pub.getIssueList())
						if (e.issueID == id)
							return e;
		return null;
	}

	/**
	 * Lets the store's draw and refresh tasks finish, so none of them runs on into the next test, and
	 * stops the banner's timer as the store's onStop does (the tests leave the store running).
	 */
	public static void settleStore() {
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end && !BaseStoreViewController.DrawWindowThreadExecuting
				&& !BaseStoreViewController.StoreThreadExecuting);
		BannerView.stopAnimating();
	}

	/** Starts the store tab and waits until it has loaded from the server (a load may replace its editions) and its card shows an edition. */
	public static void startStore(MainMenu menu) {
		BaseNewStoreGalleryImage.self = null;
		BaseNewStoreGalleryImage.selected_content = null;
		startCurrentTab(menu);
		waitFor(() -> !BaseStoreViewController.StoreThreadExecuting && !BaseStoreViewController.DrawWindowThreadExecuting
				&& BaseNewStoreGalleryImage.self != null && BaseNewStoreGalleryImage.selected_content != null
				&& BaseNewStoreGalleryImage.selected_content.ed != null);
	}

	/** Launches the manifest's launcher activity and lets its startup task and splash finish. */
	public static MainMenu startMainMenu() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		MainMenu menu = (MainMenu) Robolectric.buildActivity(cls, launch).setup().get();
		waitFor(() -> MainMenu.threadCalled);
		waitFor(() -> !menu.splashScreenShowing);
		return menu;
	}

	/**
	 * A finger through the window that holds v: down at (x, y) in v's coordinates, five moves of
	 * 10 ms to (x + dx, y + dy), up there (a tap when dx and dy are 0); then the looper runs.
	 */
	public static void finger(View v, float x, float y, float dx, float dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		for (int step = 0; step <= 6; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float f = Math.min(step, 5) / 5f;
			MotionEvent e = MotionEvent.obtain(down, down + 10 * step, action, at[0] + x + f * dx, at[1] + y + f * dy, 0);
			v.getRootView().dispatchTouchEvent(e);
			e.recycle();
		}
		waitFor(() -> true);
	}

	/** Starts the activity of the tab host's current tab from its spec's intent, as the host would. */
	public static Activity startCurrentTab(MainMenu menu) {
		TabHost tabs = menu.getTabHost();
		ShadowTabHost host = shadowOf(tabs);
		Intent intent = shadowOf(host.getCurrentTabSpec()).getContentAsIntent();
		Activity tab = Robolectric.buildActivity(classOf(intent), intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return tab;
	}

	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
