/*
 * Builds a tweet screen from the post fields that socialMediaAction holds statically, optionally
 * with a preview of the image to be shared, and posts the edited text on a background task. When
 * the activity is opened with a callback uri, its oauth_verifier is kept and exchanged for an
 * access token on the first post. That token is stored in the default preferences before posting,
 * since the post always reads its credentials from there.
 */
package com.sellanix.twitter;

import Helpers.GraphicsHelper;
import Helpers.Helper;
import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sellanix.R;
import com.sellanix.actions.socialMediaAction;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.auth.AccessToken;

/**
 * Tweet screen for a social action: the post's title, description and url in an editable status,
 * and the page image when the action shares it. Started directly when logged in, or by the
 * browser's oauth://<package> callback, whose verifier completes the login before posting.
 */
public class TwitterActivity extends Activity
{
	public static String TAG = "com.sellanix.twitter.TwitterActivity";

	/**
	 * Set only from the launch uri; cleared after a successful token exchange, so a retry after a
	 * failed post does not exchange it again.
	 */
	private String verifier;
	private EditText status;
	private Button update;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter);

		Uri uri = getIntent().getData();
		if (uri != null)
		{
			verifier = uri.getQueryParameter("oauth_verifier");
		}

		String text = "";
		// Null or empty parts are skipped and the rest joined by single spaces, e.g. title "A", no
		// description, url "u" gives "A u".
		for (String part : new String[] { socialMediaAction.twitter_postTitle, socialMediaAction.twitter_postDescription, socialMediaAction.twitter_postURL })
		{
			if (part != null && part.length() > 0)
			{
				text = text.length() > 0 ? text + " " + part : part;
			}
		}
		status = (EditText) findViewById(R.id.editTextStatus);
		status.setText(text);

		ImageView image = (ImageView) findViewById(R.id.sharedimage);
		// Same condition PostTask uses to attach the media, so the preview matches what is posted.
		if (socialMediaAction.twitter_shareImage && socialMediaAction.twitter_shareImagePath != null)
		{
			image.setImageBitmap(GraphicsHelper.decodeSampledBitmap(socialMediaAction.twitter_shareImagePath, 200, 200));
		}
		else
		{
			image.setVisibility(View.GONE);
		}

		update = (Button) findViewById(R.id.buttonUpdateStatus);
		update.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Blocks duplicate posts while the task runs; onPostExecute re-enables it only on
				// failure.
				update.setEnabled(false);
				new PostTask().execute(status.getText().toString());
			}
		});
	}

	/**
	 * Finishes a pending login, then posts the status; returns an error message or null.
	 */
	class PostTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TwitterActivity.this);
			try
			{
				// Needs TwitterUtil's singleton to still hold the request token from this login;
				// the token must be saved before the read below.
				if (verifier != null)
				{
					AccessToken accessToken = TwitterUtil.getInstance().getAccessToken(verifier);
					pref.edit().putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, accessToken.getToken())
							.putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, accessToken.getTokenSecret())
							.putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true).commit();
					verifier = null;
				}

				StatusUpdate statusUpdate = new StatusUpdate(params[0]);
				if (socialMediaAction.twitter_shareImage && socialMediaAction.twitter_shareImagePath != null)
				{
					statusUpdate.setMedia(new File(socialMediaAction.twitter_shareImagePath));
				}
				// With nothing stored, both credentials default to the empty string.
				TwitterUtil.getInstance().getTwitter(pref.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, ""),
						pref.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "")).updateStatus(statusUpdate);
				return null;
			}
			catch (Exception e)
			{
				Helper.oppLog(Log.ERROR, TAG, "post failed: " + e.getMessage());
				// Falls back to toString so a failure never returns null, which onPostExecute
				// reads as success.
				return e.getMessage() != null ? e.getMessage() : e.toString();
			}
		}

		@Override
		protected void onPostExecute(String error)
		{
			if (error == null)
			{
				Toast.makeText(TwitterActivity.this, "Successfully posted", Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				Toast.makeText(TwitterActivity.this, error, Toast.LENGTH_LONG).show();
				update.setEnabled(true);
			}
		}
	}
}
