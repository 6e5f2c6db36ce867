/*
 * Robolectric tests of push messaging, run with AppHost.App as the application so device
 * registration starts with the app. The tests check that the registration id reaches
 * AppHost.server and is removed on deregistration. They also check where a message arrives,
 * whether through the GCM broadcast or through KindleADMMessageHandler. After a main menu tab is
 * started, it is shown in a BasePushView alert; with only the showing flags cleared, it is posted
 * as a notification whose content intent opens MainMenu. Robolectric records started services and
 * activities without running them, so runStartedService and started pull the recorded intents from
 * the application's shadow and build them by hand.
 */
package com.bravefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.sellanix.BaseGPApplication;
import com.sellanix.kindlepush.KindleADMMessageHandler;
import com.sellanix.kindlepush.MD5ChecksumCalculator;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BasePushView;
import com.sellanix.viewcontrollers.BaseScrapBookViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import server.PublisherServer;

/** Push, with the server setting in place from the app's start (the start registers the device). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.App.class)
public class PushTest {

	/** A Kindle Fire from the app's start. */
	public static class KindleFire extends AppHost.App {
		@Override
		public void onCreate() {
			// Set before super.onCreate, so the manufacturer and model are already in place while
			// the app's start code runs.
			ShadowBuild.setManufacturer("Amazon");
			ShadowBuild.setModel("KFTT");
			super.onCreate();
		}
	}

	/** A Kindle message as ADM delivers it: the pairs and their checksum. */
	private static Intent admMessage(String text) {
		// The map holds the same keys and values as the extras below, because the checksum sent
		// under adm_message_md5 is calculated from this map.
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("message", text);
		pairs.put("timeStamp", "1700000000");
		Intent intent = new Intent().putExtra("message", text).putExtra("timeStamp", "1700000000");
		return intent.putExtra("adm_message_md5", new MD5ChecksumCalculator().calculateChecksum(pairs));
	}

	/** The started activity of the given class, skipping others (the menu starts the picker), or null. */
	private static Intent started(Class<? extends Activity> cls) {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		// Each call consumes one recorded start. Intents skipped here, including implicit ones
		// with no component, are gone for later calls, and the method returns null once the queue
		// is empty.
		while ((next = shadowOf(app).getNextStartedActivity()) != null)
			if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName()))
				return next;
		return null;
	}

	/** The app in the background: none of its screens is showing (the flags outlive earlier tests). */
	private static void inBackground() {
		BasePageViewController.BasePageviewcontrollershowing = false;
		BaseStoreViewController.BaseStoreControllerShowing = false;
		BaseScrapBookViewController.BaseScrapbookViewControllerShowing = false;
	}

	/** Runs the service the app's receiver started, as the host does: Robolectric records a started service and runs none. */
	private static void runStartedService() throws Exception {
		Intent[] started = new Intent[1];
		// A one-element array holds the result, because a lambda can only capture effectively
		// final locals; every poll of the condition also consumes one recorded service.
		AppHost.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		// asSubclass throws if the recorded component is not a Service.
		Class<? extends Service> cls = Class.forName(started[0].getComponent().getClassName()).asSubclass(Service.class);
		// create and then startCommand with flags 0 and startId 1 run the service as the system
		// would for its first start.
		Robolectric.buildService(cls, started[0]).create().startCommand(0, 1);
	}

	/** A GCM message as GCM delivers it: a broadcast to the app. */
	private static void deliverGcm(String text) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The category and setPackage limit the broadcast to the app's own receivers; that
		// receiver starts a service, which runStartedService then runs.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("message", text));
		runStartedService();
	}

	private static Notification postedNotification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until exactly one notification is posted, so the notification read below is the
		// message's own.
		AppHost.waitFor(() -> shadowOf(manager).size() == 1);
		return shadowOf(manager).getAllNotifications().get(0);
	}

	/** The message is shown by the push view its service started; returns what it shows. */
	private static String shownInPushView() {
		Intent[] view = new Intent[1];
		AppHost.waitFor(() -> (view[0] = started(BasePushView.class)) != null);
		// setup takes the activity through create, start and resume, which shows the alert read on
		// the next line.
		Robolectric.buildActivity(BasePushView.class, view[0]).setup();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startRegistersDeviceThenItIsRemoved() throws Exception {
		PublisherServer server = AppHost.server;
		// Registration starts with the app, so the test waits until the server lists the id before
		// reading it.
		AppHost.waitFor(() -> server.devices.contains(BaseGPApplication.device_registration_id));
		String id = BaseGPApplication.device_registration_id;
		assertFalse(id.isEmpty());

		BaseGPApplication.baseGPApplication.deregisterDeviceForPush();
		// Deregistration ends with the server recording a removed device and the local id reset to
		// empty; both are awaited before checking that the last removed id is the one registered.
		AppHost.waitFor(() -> !server.removedDevices.isEmpty() && BaseGPApplication.device_registration_id.isEmpty());
		assertEquals(id, server.removedDevices.get(server.removedDevices.size() - 1));
		assertFalse(server.devices.contains(id));
	}

	@Test
	public void gcmMessageShowsInPushViewWhenAppInFront() throws Exception {
		// The showing flags are cleared first, so only the menu tab started below makes the app
		// count as in front.
		inBackground();
		AppHost.pointAtServer();
		AppHost.startCurrentTab(AppHost.startMainMenu());

		deliverGcm("New edition out");
		assertEquals("New edition out", shownInPushView());
	}

	@Test
	public void gcmMessageInBackgroundIsNotificationOpeningApp() throws Exception {
		inBackground();
		deliverGcm("New edition out");

		Notification shown = postedNotification();
		assertEquals("New edition out", shadowOf(shown).getContentText());
		assertEquals(MainMenu.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void kindleMessageShowsInPushViewWhenAppInFront() throws Exception {
		inBackground();
		AppHost.pointAtServer();
		AppHost.startCurrentTab(AppHost.startMainMenu());

		Robolectric.buildService(KindleADMMessageHandler.class, admMessage("Kindle news")).create().startCommand(0, 1);
		assertEquals("Kindle news", shownInPushView());
	}

	@Test
	public void kindleMessageInBackgroundIsNotificationOpeningApp() throws Exception {
		inBackground();
		Robolectric.buildService(KindleADMMessageHandler.class, admMessage("Kindle news")).create().startCommand(0, 1);

		Notification shown = postedNotification();
		// On this path, the notification's tickerText is compared, where the GCM test compares its
		// content text.
		assertEquals("Kindle news", shown.tickerText.toString());
		assertEquals(MainMenu.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	@Config(application = KindleFire.class)
	public void kindleStartRegistersDeviceWithServer() throws Exception {
		// On the KindleFire host, the app's start leaves a service recorded but not run; running
		// it produces the ADM registration id that must then reach the server.
		runStartedService();
		String id = BaseGPApplication.adm.getRegistrationId();
		AppHost.waitFor(() -> AppHost.server.devices.contains(id));
		assertEquals(id, BaseGPApplication.device_registration_id);
	}
}
