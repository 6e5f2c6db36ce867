/*
 * Stand-in for the sharing SDK's AddThis entry point: a share opens the system share chooser
 * (ACTION_SEND) with the title, description and url.
 */
package com.garrovio.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.garrovio.error.ATDatabaseException;
import com.garrovio.error.ATSharerException;

public class AddThis {
	public static void shareItem(Context context, String service, String url, Bitmap image, String title, String description) throws ATDatabaseException, ATSharerException {
		shareItem(context, service, url, title, description);
	}

	public static void shareItem(Context context, String service, String url, String title, String description) throws ATDatabaseException, ATSharerException {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, description == null ? url : description + "\n" + url);
		try {
			context.startActivity(Intent.createChooser(send, service).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			throw new ATSharerException(e.getMessage());
		}
	}
}
