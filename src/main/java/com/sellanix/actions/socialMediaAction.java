/*
 * Holds one social-media share action, which is Facebook, Twitter or Pinterest, parsed from a
 * tilde-separated string, and runs it. shareSocialMediaAction picks a start method by
 * typeSocialMedia. The Facebook and Twitter paths first read API keys from a plist in the
 * attachments folder, which socialMediaKeyPath locates, and push them into the AddThis Config
 * singleton or the static ConstantValues fields. Twitter hands the post over through the static
 * twitter_* fields and then either runs an AsyncTask to get an OAuth request token or opens
 * TwitterActivity directly. The *External variants do the same work against a caller-supplied
 * Context and image instead of the current page.
 */
package com.sellanix.actions;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;
import Helpers.Helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garrovio.core.AddThis;
import com.garrovio.core.Config;
import com.garrovio.error.ATDatabaseException;
import com.garrovio.error.ATSharerException;
import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;
import com.sellanix.actionviews.PintrestPanel;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.twitter.ConstantValues;
import com.sellanix.twitter.TwitterActivity;
import com.sellanix.twitter.TwitterUtil;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.xmlwise.Plist;
import com.xmlwise.XmlParseException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import twitter4j.auth.RequestToken;

public class 											socialMediaAction
				extends 								GPTabletAction
{
	//region Static Constants
	public static String 								TAG = "com.sellanix.actions.socialmediaAction";
	
	public static final long serialVersionUID = 1L;
	public static final int kFacebookAction = 0;
	public static final int kTwitterAction = 1;
	public static final int kPinterest = 2;
	//endregion
	
	//region Static Members
	public static boolean 								twitter_shareImage;
	/**
	 * Static rather than per-instance, so they outlive this object and each Twitter start
	 * overwrites them with its own post before any Twitter screen is launched.
	 */
	public static String 								twitter_postTitle;
	public static String 								twitter_postDescription;
	public static String 								twitter_postURL;
	public static String 								twitter_shareImagePath;
	//endregion
	
	//region Protected/Private Instance Members
	public int 											parentID;
	public int 											typeSocialMedia;				// 0 => facebook, 1 => Twitter, 2 => Pinterest
	public boolean 										shareImage;
	public String 										postURL;
	public String 										postTitle;
	public String 										postDescription;
	/**
	 * Filled from the keys plist on each Facebook start and kept on the instance afterwards, so a
	 * parse failure on a later call leaves the previous values in place.
	 */
	public String 										publisherId;
	public String 										facebookAppApiIdKey;
	//endregion
	
	public socialMediaAction() {}
	
	/**
	 * Expects "parentID~type~title~url~description~shareImage", for example "12~1~Sale~u~Desc~1",
	 * which gives parentID 12, Twitter, and shareImage true.
	 */
	public socialMediaAction(String theData)
	{
		parentID = -1;
		typeSocialMedia = -1;
		shareImage = Constants.NO;
		postURL = "";
		postTitle = "";
		postDescription = "";

		// If a field is empty, split still keeps its slot, but trailing empty fields are dropped
		// and can push the count below six.
		String[] chunks = theData.split("~");

		// With six or more chunks every index from 0 to 5 exists, so the inner length checks never
		// block a read. With fewer chunks, all fields keep the defaults set above.
		if (chunks.length >= 6)
		{
			// A non-numeric id or type makes parseInt throw NumberFormatException out of the
			// constructor.
			if (chunks.length > 0) { parentID = Integer.parseInt(chunks[0]); }
			if (chunks.length >= 1) { typeSocialMedia = Integer.parseInt(chunks[1]); }
			if (chunks.length >= 2) { postTitle = chunks[2]; }
			if (chunks.length >= 3) { postURL = chunks[3]; }
			if (chunks.length >= 4) { postDescription = chunks[4]; }
			if (chunks.length >= 5) { shareImage = chunks[5].equals("1"); }
		}
		else
		{
			Helper.oppLog(Log.ERROR, "socialMediaAction", "Error parsing social media data string");
		}
	}
	
	/**
	 * Returns null when the library is not loaded or the plist is missing or empty. Both Facebook
	 * start methods and both Twitter start methods treat null as failure and share nothing.
	 */
	public String socialMediaKeyPath()
	{
		String path = null;
		
		if (BaseGPApplication.library != null )
		{
			path = BaseGPApplication.AttachmentsFolderPath + "/socialMediaAccessKeys.plist";
            if (!FileUtilities.fileExistsAndIsNotZeroBytes(path, Constants.YES))
            {
                path = null;
            }
		}
		
		return path;
	}
	
	/**
	 * Any type other than 0, 1 or 2, including the default -1 left by a failed parse, is only
	 * logged and returns NO.
	 */
	public boolean shareSocialMediaAction()
	{
		boolean success = Constants.NO;
		if (typeSocialMedia == kFacebookAction)
		{
			// show facebook sharing dialog
			success = this.startFacebookAction();
		}
		else if (typeSocialMedia == kTwitterAction)
		{
			success = this.startTwitterAction();
		}
		else if (typeSocialMedia == kPinterest)
		{
			success = this.startPinterestAction();
		}
		else
		{
			Helper.oppLog(Log.DEBUG, "shareSocialMediaAction", "Unhandled social media action");
		}
		
		return success;
	}
	
	private boolean startPinterestAction()
	{
		boolean success = Constants.NO;
		
		// postURL is used here as the image to pin, so an empty value stops the panel from opening
		// at all.
		if (postURL == null || postURL.length() == 0)
		{
			Helper.oppLog(Log.INFO, "startPinterestAction", "ERROR: Unable to find a ImageURL for pinterest action");
		}
		else
		{
			// The panel is built on the shared page controller context. It is made non-cancelable
			// and loaded before show().
			PintrestPanel pintrestPanel = new PintrestPanel(BasePageViewController.basePageViewControllerContext);
            pintrestPanel.setCancelable(false);
            pintrestPanel.initWithPinterest(postURL, postDescription);
            pintrestPanel.pinItWithWebView();
            pintrestPanel.show();
			
			Helper.oppLog(Log.INFO, "socialmediaaction", "Opened Pinterest view.");
            success = Constants.YES;
		}
		
		return success;
	}
	
	private boolean startFacebookAction()
	{
		boolean success = Constants.NO;
		String path = socialMediaKeyPath();
		HashMap<?, ?> dic;
		String xmlFile;
		
		if (path == null)
		{
			success = Constants.NO;															// file does not exists
		}
		else
		{
			xmlFile = FileUtilities.getXMLFile(path);
			
			try
			{
				// A parse failure is logged below and execution continues, so Config is still
				// configured with whatever publisherId and facebookAppApiIdKey already held.
				dic = (HashMap) Plist.objectFromXml(xmlFile);							// parse the keys plist

                publisherId = (String)dic.get("AddThisPublisher");
                // the plist value is replaced by a fixed publisher id
                publisherId = "YOUR_ADDTHIS_PUBLISHER_ID";

                // A plist without a "facebook" dictionary makes this lookup null and the next line
                // throws a NullPointerException, which the catch does not handle.
                dic = (HashMap<?, ?>)dic.get("facebook");																			// parse xml file for facebook keys
                facebookAppApiIdKey = (String)dic.get("fbAppKey");
			}
			catch (XmlParseException e)
			{
				Helper.oppLog(Log.ERROR, "startFacebookAction:0", e.getMessage());
			}
            // These Config settings are applied on every call. The publisher id and the app id are
            // only overwritten when they are non-empty.
            Config.configObject().setShouldUseFacebookConnect(true);
            Config.configObject().setAutoUpdate(true);                                                // add this setting
            if (publisherId != null && publisherId.length() > 0)
            {
                 Config.configObject().setAddThisPubId(publisherId);
            }
            if (facebookAppApiIdKey != null && facebookAppApiIdKey.length() > 0)
            {
                 Config.configObject().setFacebookAppId(facebookAppApiIdKey);
            }

			if (postURL == null || postURL.length() == 0)
			{
				// The default URL is written back into the instance field, so it persists for
				// later shares from this object.
				postURL = BaseGPApplication.SOCIALMEDIA_DEFAULT_URL;							// if URL is missing use the default URL
			}

			
			if (shareImage)														// share with image
			{
				// A null bitmap, meaning the page file is missing or its size could not be read,
				// returns NO without sharing.
				Bitmap attachMent = screenshot();
				if (attachMent == null)
				{
					Helper.oppLog(Log.ERROR, "startFacebookAction", "Error: No Image to attach to the Sharing service");
					success = Constants.NO;
				}
				else
				{
                    try
					{
                        AddThis.shareItem(BasePageViewController.basePageViewControllerContext, "facebook", postURL, attachMent, postTitle, postDescription);
                    }
					catch (ATDatabaseException e)
					{
						Helper.oppLog(Log.ERROR, "startFacebookAction:1", e.getMessage());
					}
					catch (ATSharerException e)
					{
						Helper.oppLog(Log.ERROR, "startFacebookAction:2", e.getMessage());
					}
					
					// AddThis exceptions are only logged, so the method reports YES once a share
					// was attempted.
					success = Constants.YES;
				}
			}
			else
			{			// share without image
				
				try
				{
					AddThis.shareItem(BasePageViewController.basePageViewControllerContext, "facebook", postURL, postTitle, postDescription);
				}
				catch (ATDatabaseException e)
				{
					Helper.oppLog(Log.ERROR, "startFacebookAction:3", e.getMessage());
				}
				catch (ATSharerException e)
				{
					Helper.oppLog(Log.ERROR, "startFacebookAction:4", e.getMessage());
				}
				

                success = Constants.YES;
			}
		}
		
		return success;
	}
	
	private boolean startTwitterAction()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BaseGPApplication.getAppContext());
		boolean success = Constants.NO;
		String path = socialMediaKeyPath();				// parse xml file for twitter keys
		String xmlFile;
		HashMap<?, ?> dic;
		
		if (path == null)
		{
			success = Constants.NO ;
		}
		else
		{
			xmlFile = FileUtilities.getXMLFile(path);
			
			try
			{
				// Unlike startFacebookAction, a missing "twitter" dictionary here returns false
				// early instead of failing on the get.
				dic = (HashMap<?, ?>) Plist.objectFromXml(xmlFile);
				
				dic = (HashMap<?, ?>) dic.get("twitter");										// get twitter all keys
				
				if (dic == null)
				{
					return false;
				}
				
				ConstantValues.TWITTER_CONSUMER_KEY = (String) dic.get("twitterConsumerKey");
				ConstantValues.TWITTER_CONSUMER_SECRET = (String) dic.get("twitterConsumerSecret");
				
				ConstantValues.TWITTER_CALLBACK_URL = "oauth://" + BasePageViewController.basePageViewControllerContext.getPackageName();
				// The test keys replace the plist keys only when both are non-empty. If only one
				// is set, both plist values stay.
				if (BaseGPApplication.TWITTER_TEST_CONSUMER_KEY.length() > 0
						&& BaseGPApplication.TWITTER_TEST_CONSUMER_SECRET_KEY.length() > 0)										// test keys override the plist keys
				{
					ConstantValues.TWITTER_CONSUMER_KEY = BaseGPApplication.TWITTER_TEST_CONSUMER_KEY;
					ConstantValues.TWITTER_CONSUMER_SECRET = BaseGPApplication.TWITTER_TEST_CONSUMER_SECRET_KEY;
				}
				
			}
			catch (XmlParseException e)
			{
				Helper.oppLog(Log.ERROR, "startTwitterAction:0", e.getMessage());
			}
			
			twitter_postTitle = postTitle;													// static variables set
			twitter_postDescription = postDescription;
			twitter_postURL = postURL;
			twitter_shareImage = shareImage;
			if (shareImage)																		// if user want to share image then
			{
				// With image sharing on, the current page file path is passed along rather than a
				// decoded bitmap.
				twitter_shareImagePath = BasePageViewController.basePageViewControllerContext.getCurrentPagePath();								// image path, variable set
			}

			// Not logged in yet: the request-token fetch runs off the UI thread, and its result
			// opens the auth page. Logged in: the Twitter screen opens straight away.
			if (!pref.getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false))
			{
				new TwitterAuthenticateTask().execute();
			}
			else
			{
				Intent i = new Intent(BasePageViewController.basePageViewControllerContext, TwitterActivity.class);					// show twitter view
				BasePageViewController.basePageViewControllerContext.startActivity(i);
			}
	
			success = Constants.YES;
		}
		return success;
	}
	
	/**
	 * Decodes the current page image downsampled toward a width of 100 and returns null if the
	 * file or its size cannot be read.
	 */
	public static Bitmap screenshot()
	{
		Bitmap finalImage = null;
		
		if (FileUtilities.fileExists(BasePageViewController.basePageViewControllerContext.getCurrentPagePath()))							// check page is there or not
		{
			Helper.oppLog(Log.INFO, "screenshot", "loading file : exists : " + BasePageViewController.basePageViewControllerContext.getCurrentPagePath());

			double maxwidthOfImage = 100;																// here resizing image
			double maxheightOfImage = 100;

			SimpleImageInfo sii = getImageSize(BasePageViewController.basePageViewControllerContext.getCurrentPagePath());		// get current image info
			double kscale = 1;

			
			if (sii != null)
			{
				// The height is scaled to keep the aspect ratio. For example, a 2000x1500 page
				// gives kscale 0.05 and a target height of 75.
				kscale = maxwidthOfImage / sii.getWidth();														// getscale factor
				maxheightOfImage = kscale * sii.getHeight();													// set image height size
	
				BitmapFactory.Options options = new BitmapFactory.Options();										// resize and get image to bitmap
				options.inPreferQualityOverSpeed = true;
				// inSampleSize comes from GraphicsHelper using the original and target sizes, so
				// the decoded bitmap may still be larger than 100 wide.
				options.inSampleSize = GraphicsHelper.calculateInSampleSize((int)sii.getWidth(), (int)sii.getHeight(), (int)maxwidthOfImage, (int)maxheightOfImage);		
				finalImage = BitmapFactory.decodeFile(BasePageViewController.basePageViewControllerContext.getCurrentPagePath(), options);
			}
		}
		else
		{
			Helper.oppLog(Log.INFO, "screenshot", "loading file : does not exist : " + BasePageViewController.basePageViewControllerContext.getCurrentPagePath());
		}
		
		return finalImage;
	}
	
	/**
	 * Reads only the image dimensions through SimpleImageInfo and returns null for a null path or
	 * an IOException, which is printed and not rethrown.
	 */
	public static SimpleImageInfo getImageSize(String imagePath)
	{
		SimpleImageInfo ret = null;
		if (imagePath != null)
		{
			File imageFile = new File(imagePath);
			try
			{
				ret = new SimpleImageInfo(imageFile);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if (ret != null)
			{
				Helper.oppLog(Log.DEBUG, TAG, ret.toString());
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Same flow as startTwitterAction, but it uses the given Context for the callback scheme and
	 * launches, and a non-null path switches image sharing on.
	 */
	public boolean startTwitterActionExternal(Context p_context, String p_imagetosharepath)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BaseGPApplication.getAppContext());
		boolean success = Constants.NO;
		String path = socialMediaKeyPath();				// parse xml file for twitter keys
		String xmlFile;
		HashMap<?, ?> dic;
		
		if (path == null)
		{
			success = Constants.NO;
		}
		else
		{
			xmlFile = FileUtilities.getXMLFile(path);
			
			try
			{
				dic = (HashMap) Plist.objectFromXml(xmlFile);
				// There is no null check on the "twitter" dictionary here, so a plist without it
				// throws a NullPointerException on the next line.
				dic = (HashMap<?, ?>) dic.get("twitter");										// get twitter all keys
				
				ConstantValues.TWITTER_CONSUMER_KEY = (String) dic.get("twitterConsumerKey");
				ConstantValues.TWITTER_CONSUMER_SECRET = (String) dic.get("twitterConsumerSecret");
				
				ConstantValues.TWITTER_CALLBACK_URL = "oauth://" + p_context.getPackageName();
				if (BaseGPApplication.TWITTER_TEST_CONSUMER_KEY.length() > 0
						&& BaseGPApplication.TWITTER_TEST_CONSUMER_SECRET_KEY.length() > 0)										// test keys override the plist keys
				{
					ConstantValues.TWITTER_CONSUMER_KEY = BaseGPApplication.TWITTER_TEST_CONSUMER_KEY;
					ConstantValues.TWITTER_CONSUMER_SECRET = BaseGPApplication.TWITTER_TEST_CONSUMER_SECRET_KEY;
				}
				
			}
			catch (XmlParseException e)
			{
				Helper.oppLog(Log.ERROR, "startTwitterActionExternal:0", e.getMessage());
			}
			
			boolean shallshareimage = Constants.NO;
			
			if (p_imagetosharepath != null)
			{
				shallshareimage = Constants.YES;
			}
			
			twitter_postTitle = postTitle;													// static variables set
			twitter_postDescription = postDescription;
			twitter_postURL = postURL;
			twitter_shareImage = shallshareimage;
			// With a null path, twitter_shareImagePath keeps whatever an earlier share stored.
			// Only the twitter_shareImage flag turns off.
			if (shallshareimage)																		// if user want to share image then
			{
				twitter_shareImagePath = p_imagetosharepath;								
			}

			if (!pref.getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false))
			{
				new socialMediaAction.TwitterAuthenticateTaskExternal(p_context).execute();
			}
			else
			{
				Intent i = new Intent(p_context, TwitterActivity.class);					// show twitter view
				p_context.startActivity(i);
			}
			
			success = Constants.YES;
		}
		return success;
	}
	
	/*
	 This helper method opens the facebook sharing activity passed. It readys the
	 data that is required from the social media accounts plist file.
	 */
	public boolean startFacebookActionExternal(Context p_context, Bitmap p_imagetoshare)
	{
		boolean success = Constants.NO;

		String path = socialMediaKeyPath();
		
		HashMap<?, ?> dic;
		String xmlFile;
		
		if (path == null)
		{
			success = Constants.NO;
		}
		else
		{
			xmlFile = FileUtilities.getXMLFile(path);
			
			try
			{
				dic = (HashMap<?, ?>) Plist.objectFromXml(xmlFile);							// parse the keys plist

				publisherId = (String)dic.get("AddThisPublisher");
				// the plist value is replaced by a fixed publisher id
				publisherId = "YOUR_ADDTHIS_PUBLISHER_ID";

				dic = (HashMap<?, ?>)dic.get("facebook");																			// parse xml file for facebook keys
				facebookAppApiIdKey = (String)dic.get("fbAppKey");
			}
			catch (XmlParseException e)
			{
				Helper.oppLog(Log.ERROR,"startFacebookAction:0" , e.getMessage());
			}
			
			Config.configObject().setShouldUseFacebookConnect(true);
			Config.configObject().setAutoUpdate(true);
			if (publisherId != null && publisherId.length() > 0)
			{
				Config.configObject().setAddThisPubId(publisherId);
			}
			
			if (facebookAppApiIdKey != null && facebookAppApiIdKey.length() > 0)
			{
				Config.configObject().setFacebookAppId(facebookAppApiIdKey);
			}

			if (postURL == null || postURL.length() == 0)
			{
				postURL = BaseGPApplication.SOCIALMEDIA_DEFAULT_URL;							// if URL is missing use the default URL
			}


			if (p_imagetoshare != null)														// share with image
			{
				try
				{
					AddThis.shareItem(p_context, "facebook", postURL, p_imagetoshare, postTitle, postDescription);
				}
				catch (ATDatabaseException e)
				{
					Helper.oppLog(Log.ERROR, "startFacebookAction:1", e.getMessage());
				}
				catch (ATSharerException e)
				{
					Helper.oppLog(Log.ERROR, "startFacebookActionExternal:2", e.getMessage());
				}

				success = Constants.YES;
			}
			else
			{			// share without image

				try
				{
					AddThis.shareItem(p_context, "facebook", postURL, postTitle, postDescription);
				}
				catch (ATDatabaseException e)
				{
					Helper.oppLog(Log.ERROR, "startFacebookActionExternal:3", e.getMessage());
				}
				catch (ATSharerException e)
				{
					Helper.oppLog(Log.ERROR, "startFacebookAction:4", e.getMessage());
				}


				success = Constants.YES;
			}
		}
		
		return success;
	}
	
	/**
	 * Its context is held so the auth page can be opened from the caller's context instead of the
	 * page controller.
	 */
	class TwitterAuthenticateTaskExternal
					extends AsyncTask<String, String, RequestToken>
	{
		public Context callingContext = null;
		
		public TwitterAuthenticateTaskExternal(Context p_context)
		{
			callingContext = p_context;
		}
		
		@Override
		protected void onPostExecute(RequestToken requestToken)
		{
			// A null token, for example when the request fails, opens nothing and gives no further
			// signal.
			if (requestToken != null)
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL()));
				callingContext.startActivity(i);
			}
		}
		
		@Override
		protected RequestToken doInBackground(String... params)
		{
			// Runs on a background thread because fetching a request token needs network access.
			// onPostExecute then runs on the UI thread.
			return TwitterUtil.getInstance().getRequestToken();
		}
	}
	
	/**
	 * Same as the external task, but it launches the auth page from the shared page controller
	 * context.
	 */
	class TwitterAuthenticateTask
					extends AsyncTask<String, String, RequestToken>
	{
		@Override
		protected void onPostExecute(RequestToken requestToken)
		{
			if (requestToken != null)
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL()));
				BasePageViewController.basePageViewControllerContext.startActivity(i);
			}
		}
		
		@Override
		protected RequestToken doInBackground(String... params)
		{
			return TwitterUtil.getInstance().getRequestToken();
		}
	}
}
