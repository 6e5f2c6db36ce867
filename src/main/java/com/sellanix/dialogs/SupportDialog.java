/*
 * Builds an untitled dialog from the supportdialog layout and fills its text views with the app
 * name, package version, device id, model and reader library version. The support email section is
 * shown or hidden by BaseGPApplication.SHOW_EMAIL_IN_SETTINGS. The support button opens a chooser
 * for an email whose subject is the app name followed by "support" and whose body repeats those
 * details along with the Android release.
 */
package com.sellanix.dialogs;

import Helpers.Helper;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.ReaderLibraryVersion;

/**
 * About box: app name and version, device id and model, reader version, and a button that emails
 * support with those details.
 */
public class SupportDialog extends Dialog {

	public static String TAG = "com.sellanix.dialogs.SupportDialog";

	public SupportDialog(Context context) {
		super(context);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.supportdialog);
		init();
	}

	private void init() {
		final Context context = getContext();
		// Stays empty if the package lookup fails, so the dialog then shows just "Version ".
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Helper.oppLog(Log.ERROR, TAG, "No package info: " + e.getMessage());
		}

		final String appName = context.getString(R.string.app_name);
		((TextView) findViewById(R.id.appname)).setText(appName);
		((TextView) findViewById(R.id.appversion)).setText("Version " + version);
		((TextView) findViewById(R.id.uidnumber)).setText("Device ID " + BaseGPApplication.getDeviceID());
		((TextView) findViewById(R.id.device)).setText("Device " + Build.MODEL);
		((TextView) findViewById(R.id.readerversion)).setText("Reader " + ReaderLibraryVersion.kReaderLibVersion);

		// GONE hides the section and also frees its space in the layout.
		findViewById(R.id.supportemailsection).setVisibility(BaseGPApplication.SHOW_EMAIL_IN_SETTINGS ? View.VISIBLE : View.GONE);

		// Built once here and captured by the click listener, so the email carries the values read
		// when the dialog was constructed.
		final String details = appName + " " + version + "\nDevice ID: " + BaseGPApplication.getDeviceID()
				+ "\nDevice: " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")\nReader: " + ReaderLibraryVersion.kReaderLibVersion + "\n\n";
		Button supportbutton = (Button) findViewById(R.id.supportbutton);
		supportbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent email = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type asks for apps that handle email messages.
				email.setType("message/rfc822");
				email.putExtra(Intent.EXTRA_SUBJECT, appName + " support");
				email.putExtra(Intent.EXTRA_TEXT, details);
				// The chooser lets the user pick an email app each time the button is pressed.
				context.startActivity(Intent.createChooser(email, "Email support"));
			}
		});
	}

}
