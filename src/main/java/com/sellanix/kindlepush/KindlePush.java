/*
 * Starts or stops Amazon Device Messaging registration through the shared adm object on the
 * application class, and does nothing when that object is absent or unsupported. An existing
 * registration id is reported to the server at once; a new id is reported later by the message
 * handler's registration callback.
 */
package com.sellanix.kindlepush;

import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.LiveURLFormatter;

public class KindlePush {
	/**
	 * Register the device for kindle push notifications
	 */
	public static void register() {

		if (BaseGPApplication.adm == null) {
			Log.d("KindlePush:register", "adm is null");
			return;
		}

		if (BaseGPApplication.adm.isSupported()) {
			if (BaseGPApplication.adm.getRegistrationId() == null) {
				BaseGPApplication.adm.startRegister();
				Log.d("register", "Start to register");
			} else {
				BaseGPApplication.device_registration_id = BaseGPApplication.adm.getRegistrationId();
				Log.d("register", "Kindle push already registered");
				Log.d("kindle registrationid",
						BaseGPApplication.adm.getRegistrationId());
				
				final boolean isKindle = BaseGPApplication.isKindleFire();
				// The two trailing flags are always opposites, set from whether the device is a
				// Kindle Fire.
				LiveURLFormatter.notifyPushDevice(BaseGPApplication.pubID,
						0, BaseGPApplication.device_registration_id,
						!isKindle, isKindle);
				
			}
		}
	}

	/**
	 * Unregister the device for kindle push notifications
	 */
	public static void unregister() {

		if (BaseGPApplication.adm == null) {
			Log.d("KindlePush:unregister", "adm is null");
			return;
		}

		if (BaseGPApplication.adm.isSupported()) {
			// Unregistration starts only when an id exists; the handler's unregister callback then
			// deregisters the device for push.
			if (BaseGPApplication.adm.getRegistrationId() != null) {
				BaseGPApplication.adm.startUnregister();
			}
		}
	}
}
