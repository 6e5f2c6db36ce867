/*
 * Stand-in for the sharing SDK's AddThis entry point: a share opens the system share chooser
 * (ACTION_SEND) with the title, description and url, and the image, when one is given, saved as a
 * PNG in the app's external cache and attached as EXTRA_STREAM.
 */
package com.garrovio.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.garrovio.error.ATDatabaseException;
import com.garrovio.error.ATSharerException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AddThis {
	public static void shareItem(Context context, String service, String url, Bitmap image, String title, String description) throws ATDatabaseException, ATSharerException {
		File file = new File(context.getExternalCacheDir(), "share.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new ATSharerException(e.getMessage());
		}
		share(context, service, url, title, description, Uri.fromFile(file));
	}

	public static void shareItem(Context context, String service, String url, String title, String description) throws ATDatabaseException, ATSharerException {
		share(context, service, url, title, description, null);
	}

	private static void share(Context context, String service, String url, String title, String description, Uri image) throws ATSharerException {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType(image == null ? "text/plain" : "image/png");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, description == null ? url : description + "\n" + url);
		if (image != null)
			send.putExtra(Intent.EXTRA_STREAM, image);
		try {
			context.startActivity(Intent.createChooser(send, service).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			throw new ATSharerException(e.getMessage());
		}
	}
}
