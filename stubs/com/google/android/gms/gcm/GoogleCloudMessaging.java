/*
 * Stand-in for Google Play services' GoogleCloudMessaging. Registration answers an id derived from
 * the sender ids and an id this device keeps until it unregisters.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;

	private String deviceId = UUID.randomUUID().toString();

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		return UUID.nameUUIDFromBytes((TextUtils.join(",", senderIds) + "/" + deviceId).getBytes("UTF-8")).toString();
	}

	public void unregister() throws IOException {
		deviceId = UUID.randomUUID().toString();
	}
}
