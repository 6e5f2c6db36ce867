package com.push.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import Helpers.Helper;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.viewcontrollers.BasePushView;

/**
 * Handles a GCM push message (String extra "message"): shows it in BasePushView when an activity
 * is in the foreground, otherwise posts a notification that opens the app.
 */
public class GCMIntentServiceProxy extends IntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentServiceProxy() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String message = intent.getStringExtra("message");
		Helper.oppLog(Log.INFO, TAG, "onHandleIntent: " + message);

		Context foregroundactivity = BaseGPApplication.getForegroundActivityContext();
		if (foregroundactivity != null) {
			Intent myIntent = new Intent(foregroundactivity, BasePushView.class);
			myIntent.putExtra("message", message);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			foregroundactivity.startActivity(myIntent);
		} else {
			generateNotification(this, message);
		}
	}

	private static void generateNotification(Context context, String message) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setTicker(message)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(intent)
				.setAutoCancel(true)
				.build();

		// The fixed id 0 makes each new message replace the previous notification.
		notificationManager.notify(0, notification);
	}

}
