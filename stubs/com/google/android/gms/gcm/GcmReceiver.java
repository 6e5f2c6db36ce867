/*
 * Stand-in for Google Play services' GcmReceiver, the receiver of GCM's message broadcast
 * (com.google.android.c2dm.intent.RECEIVE): it hands the message on to the app's service that
 * handles that action.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GcmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent message = new Intent(intent.getAction()).setPackage(context.getPackageName()).putExtras(intent);
		ResolveInfo service = context.getPackageManager().resolveService(message, 0);
		context.startService(message.setClassName(context, service.serviceInfo.name));
	}
}
