package com.sellanix.twitter;

import Helpers.Helper;
import android.util.Log;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Holds the Twitter connection of the OAuth flow: the request token that the browser
 * authenticates, then the access token swapped for the callback's verifier.
 */
public class TwitterUtil
{
	public static String TAG = "com.sellanix.twitter.TwitterUtil";

	private static TwitterUtil instance = new TwitterUtil();

	private Twitter twitter;
	private RequestToken requestToken;

	public static TwitterUtil getInstance()
	{
		return instance;
	}

	public void reset()
	{
		instance = new TwitterUtil();
	}

	private TwitterFactory getTwitterFactory()
	{
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(ConstantValues.TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(ConstantValues.TWITTER_CONSUMER_SECRET);
		return new TwitterFactory(builder.build());
	}

	/**
	 * Starts a login with the current consumer keys; null if the request fails.
	 */
	public RequestToken getRequestToken()
	{
		try
		{
			twitter = getTwitterFactory().getInstance();
			requestToken = twitter.getOAuthRequestToken(ConstantValues.TWITTER_CALLBACK_URL);
		}
		catch (TwitterException e)
		{
			Helper.oppLog(Log.ERROR, TAG, "getRequestToken: " + e.getMessage());
			requestToken = null;
		}
		return requestToken;
	}

	/**
	 * Completes the login started by getRequestToken with the verifier from the callback.
	 */
	public AccessToken getAccessToken(String verifier) throws TwitterException
	{
		return twitter.getOAuthAccessToken(requestToken, verifier);
	}

	/**
	 * A connection that acts for a logged-in user.
	 */
	public Twitter getTwitter(String token, String tokenSecret)
	{
		return getTwitterFactory().getInstance(new AccessToken(token, tokenSecret));
	}
}
