package com.sellanix.kindlepush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.sellanix.BaseGPApplication;
import com.sellanix.LiveURLFormatter;
import com.sellanix.R;
import com.sellanix.viewcontrollers.BasePushView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Handles ADM callbacks: incoming messages, registration results and unregistration.
 */
public class KindleADMMessageHandler extends ADMMessageHandlerBase {
    private static final String TAG = "ADMSampleMessenger";

    public KindleADMMessageHandler() {
        super(KindleADMMessageHandler.class.getName());
    }

    /**
     * The name is handed to the base class as the handler's service name.
     */
    public KindleADMMessageHandler(final String className) {
        super(className);
    }

    /**
     * This handles the message received. It shows the message in a
     * {@link BasePushView} when an activity is in the foreground, otherwise
     * it posts a notification containing the message data
     * 
     * @param messageIntent
     *            - A {@link Intent} object containing the message
     */
    @Override
    protected void onMessage(final Intent messageIntent) {
        Log.i(TAG, "KindleADMMessageHandler:onMessage");

        final String msgKey = getString(R.string.json_data_msg_key);
        final String timeKey = getString(R.string.json_data_time_key);
        
      
        
        // A message has been received, unpack the message. A message is
        // composed of key/value pairs. The keys are defined in the JSON of the
        // sender
        final Bundle extras = messageIntent.getExtras();
        String msgKeyValue, timeKeyValue;

        // A checksum mismatch is only logged. The message is still shown either way.
        verifyMD5Checksum(extras);

        msgKeyValue = extras.getString(msgKey);
        timeKeyValue = extras.getString(timeKey);
        // Missing values are only logged, and a null message still goes on to the view or the
        // notification.
        if (msgKeyValue == null || timeKeyValue == null) {
            Log.w(TAG,
                    "KindleADMMessageHandler:onMessage Unable to extract message data."
                            + "Make sure that msgKey and timeKey values match data "
                            + "elements of your JSON message");
        }

        //display the push        
        Context foregroundactivity = BaseGPApplication.getForegroundActivityContext();        
        // A foreground activity means the user is in the app, so the message opens in
        // BasePushView. Otherwise it becomes a status bar notification.
        if (foregroundactivity != null) {
        	
			Intent myIntent = new Intent(foregroundactivity, BasePushView.class);
			
			myIntent.putExtra("message", msgKeyValue);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			foregroundactivity.startActivity(myIntent);
		} else {
	        // The application context is used because no activity is available in this branch.
	        generateNotification(BaseGPApplication.context, msgKeyValue);
	}
                		

    }

    /**
     * Recomputes the MD5 over the message pairs and compares it with the one ADM sent. It only
     * logs the result and changes nothing.
     */
    private void verifyMD5Checksum(final Bundle extras) {
        final String consolidationKey = getString(R.string.json_data_consolidation_key);
                
        final Set<String> extrasKeySet = extras.keySet();
        final Map<String, String> extrasHashMap = new HashMap<String, String>();

        // Build a map with all the key/value pairs in the message 
        // excluding the md5 and consolidation key values
        for (final String key : extrasKeySet) {
            // The MD5 and consolidation entries are left out because the checksum is compared over
            // the remaining pairs.
            if ((!key.equals("adm_message_md5")) && (!key.equals(consolidationKey))) {
                extrasHashMap.put(key, extras.getString(key));
            }
        }

        // Calculate the string that has all the key/value pairs and calculate
        // its md5 checksum
        final MD5ChecksumCalculator checksumCalculator = new MD5ChecksumCalculator();
        final String s = checksumCalculator.calculateChecksum(extrasHashMap);
        Log.i(TAG, "KindleADMMessageHandler:onMessage App md5: " + s);

        // Extract ADM generated md5 checksum
        final String admGeneratedMd5 = extras.getString("adm_message_md5");
        Log.i(TAG, "KindleADMMessageHandler:onMessage ADM md5: " + admGeneratedMd5);
        // The values are trimmed so that surrounding whitespace alone does not count as a
        // mismatch.
        if (!admGeneratedMd5.trim().equals(s.trim())) {
            Log.w(TAG, "KindleADMMessageHandler:onMessage MD5 checksum verification failure. "
                    + "Message received with errors");
        }

    }

    /**
     * This handles any registration errors that might occur. Registration
     * errors indicate that registration to receive ADM messages has failed.
     * 
     * @param error
     *            - the registration error that occurred.
     */
    @Override
    protected void onRegistrationError(final String error) {
        Log.e(TAG, "KindleADMMessageHandler:onRegistrationError " + error);
    }

    /**
     * Called after successful registration by the ADM service. Stores the
     * registration id used for ADM and reports the device for push.
     * 
     * @param newRegistrationId
     *            - the registration id used for ADM messages for this
     *            application
     */
    @Override
    protected void onRegistered(final String newRegistrationId) {
        // The id is kept in the shared application field, where KindlePush also stores it.
        BaseGPApplication.device_registration_id = newRegistrationId;
        Log.i(TAG, "KindleADMMessageHandler:onRegistered");
        Log.i(TAG, newRegistrationId);   
        final boolean isKindle = BaseGPApplication.isKindleFire();
		// The last two flags are always opposite, and isKindleFire() decides which one is set.
		LiveURLFormatter.notifyPushDevice(BaseGPApplication.pubID,
				0, BaseGPApplication.device_registration_id,
				!isKindle, isKindle);
    }

    /**
     * Called after unregistration from receiving messages from ADM is complete.
     * 
     * @param oldRegistrationId
     *            - the registration id used previously.
     */
    @Override
    protected void onUnregistered(final String oldRegistrationId) {
        Log.i(TAG, "KindleADMMessageHandler:onUnregistered");
        // Removing the device from push is left to the application's deregisterDeviceForPush.
        BaseGPApplication.baseGPApplication.deregisterDeviceForPush();
    }

    /**
     * This will construct and display a {@link Notification} for the message.
     * 
     * @param context
     *            - Context to use to display the {@link Notification}
     * @param message
     *            - Message to show in the {@link Notification}
     */
    private static void generateNotification(final Context context, final String message) {
        final int icon = R.drawable.ic_launcher;
        final long when = System.currentTimeMillis();
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = new Notification(icon, message, when);
        final String title = context.getString(R.string.app_name);

        final Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // set intent so it does not start a new instance of the activity
        // if it is in the stack
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 and no flags means every notification shares one PendingIntent for the
        // same target.
        final PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        notification.setLatestEventInfo(context, title, message, intent);
        // clear the notification when it is selected
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0, notification);
    }

    /* *
     * A class that will receive and handle messages from ADM
     * It will leverage the handler class already implemented to process ADM messages.
     */
    public static class MessageAlertReceiver extends ADMMessageReceiver {
        /**
         * Routes ADM broadcasts to KindleADMMessageHandler.
         */
        public MessageAlertReceiver() {
            super(KindleADMMessageHandler.class);
        }
    }
}
