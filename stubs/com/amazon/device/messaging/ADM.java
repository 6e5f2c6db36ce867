/*
 * Stand-in for Amazon Device Messaging's ADM entry point. ADM is there on Amazon's devices. A
 * registration issues the app an id and hands it over as ADM does: a REGISTRATION broadcast to the
 * app's own receiver, which passes it on to its message handler's onRegistered. Unregistering
 * drops the id.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

public class ADM {
	static final String REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";

	private final Context context;
	private String registrationId;

	public ADM(Context context) {
		this.context = context;
	}

	public boolean isSupported() {
		return "Amazon".equals(Build.MANUFACTURER);
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void startRegister() {
		registrationId = UUID.randomUUID().toString();
		context.sendBroadcast(new Intent(REGISTRATION).addCategory(context.getPackageName())
				.setPackage(context.getPackageName()).putExtra("registration_id", registrationId));
	}

	public void startUnregister() {
		registrationId = null;
	}
}
