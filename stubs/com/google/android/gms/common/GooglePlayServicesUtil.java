/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the services are taken as present, so
 * push registration runs through the GoogleCloudMessaging stand-in.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
