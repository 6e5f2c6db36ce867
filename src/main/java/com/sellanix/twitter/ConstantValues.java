package com.sellanix.twitter;

/**
 * Twitter consumer keys and callback (set from the publication's socialMediaAccessKeys.plist before
 * each share) and the preference keys of the stored login.
 */
public class ConstantValues
{
	public static String TWITTER_CONSUMER_KEY = "";
	public static String TWITTER_CONSUMER_SECRET = "";
	public static String TWITTER_CALLBACK_URL = "";

	public static final String PREFERENCE_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
	public static final String PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";
	public static final String PREFERENCE_TWITTER_IS_LOGGED_IN = "TWITTER_IS_LOGGED_IN";
}
