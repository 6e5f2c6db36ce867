/*
 * Stand-in for Amazon Device Messaging's broadcast receiver: it starts the handler service it was
 * built with, passing on the received intent.
 */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
	private final Class<? extends ADMMessageHandlerBase> handler;

	public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, handler));
	}
}
