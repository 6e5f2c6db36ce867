/*
 * Stand-in for Amazon Device Messaging's message handler service base. A registration intent hands
 * its id to onRegistered, every other intent the service is started with goes to onMessage.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {
	public ADMMessageHandlerBase(String className) {
		super(className);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ADM.REGISTRATION.equals(intent.getAction()))
			onRegistered(intent.getStringExtra("registration_id"));
		else
			onMessage(intent);
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistrationError(String error);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);
}
