/*
 * Stand-in for Amazon Device Messaging's ADM entry point. This device has no ADM service, so it
 * reports itself unsupported and never registers.
 */
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {
	public ADM(Context context) {
	}

	public boolean isSupported() {
		return false;
	}

	public String getRegistrationId() {
		return null;
	}

	public void startRegister() {
	}

	public void startUnregister() {
	}
}
