/*
 * Connects the app's store layer to Google Play in-app billing through an IabHelper. The
 * constructor checks the public key resource and starts asynchronous setup, and a successful setup
 * queries owned items. Owned one-off SKUs go into mOwnedSkus. Subscription SKUs, meaning those
 * listed in subscriptionDetails, become SKUSub date ranges in mOwnedSubs, which are persisted to
 * shared preferences and sent to the server. isItemPurchased answers either by exact SKU match or
 * by overlap between an issue's date span and an owned subscription span. Price queries wait on a
 * Handler until the inventory query has finished, and a background task restores subscriptions
 * from a server listing.
 */
package com.billing.google;

import Helpers.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import com.billing.BasePurchaseModule;
import com.billing.PurchaseItem;
import com.billing.SKUPrice;
import com.billing.SKUSub;
import com.billing.amazon.ObjectSerializer;
import com.billing.google.util.IabHelper;
import com.billing.google.util.IabResult;
import com.billing.google.util.Inventory;
import com.billing.google.util.Purchase;
import com.billing.google.util.SkuDetails;
import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;
import com.sellanix.LiveURLFormatter;
import com.sellanix.R;
import com.sellanix.gp.GPEdition;
import com.sellanix.subscriptions.SubscriptionDetails;
import com.sellanix.viewcontrollers.BaseStoreViewController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePurchaseModule extends BasePurchaseModule 
{
	public static String TAG = "oppInAppBilling";
	
    IabHelper mHelper;
    /**
     * Request code given to both purchase flows; the matching activity result must be routed
     * through handleActivityResult so mHelper can complete the flow.
     */
    static final int RC_REQUEST = 10001;
    String mPayload = "";
    public static final boolean log_purchases_debug = true;
    
    /**
     * Set just before the owned-items query and cleared by mGotInventoryListener on success and on
     * failure; MyRequestPricesRunnable polls it so a price query never runs alongside the
     * inventory query.
     */
    public boolean queryInventoryInProgress = false;
    /**
     * Blocks further requestPrices calls until mGotPricesListener finishes; a blocked request is
     * dropped, not queued.
     */
    public boolean queryPricesInProgress = false;
    /**
     * Becomes true only when setup succeeds; until then purchaseItem and requestPrices do nothing.
     */
    public boolean billingAvailable = false;
    
    /**
     * Configured subscription products; isSubscription, getSubEndDate and displaySubsUI read it
     * and treat null as meaning no subscriptions exist.
     */
    public ArrayList<SubscriptionDetails> subscriptionDetails;
    
    /**
     * Set by displaySubsUI and told about purchase completion and restore progress; null means no
     * panel receives those callbacks.
     */
    public GoogleSubscriberPanel subsPanel = null;
    
	public GooglePurchaseModule(Activity act)
	{
        super(act);
        // Runs before setup starts, so isItemPurchased can answer from persisted subscriptions
        // while billing is still starting.
        loadSubscriptionDetails();

		billingAvailable = false;

        // Handler bound to the constructing thread's looper; the price runnable is posted and
        // reposted on it.
        queryPricesHandler = new Handler();

        // A missing, empty or unreplaced key throws, so construction fails outright instead of
        // starting billing with an unusable key.
        String base64EncodedPublicKey = BaseGPApplication.readTextFromResource(R.raw.publickey);
        // Sanity checks on the public key resource
        if (base64EncodedPublicKey == null || base64EncodedPublicKey.length() == 0) {
            throw new RuntimeException("Please put your app's public key in a raw/publickey resource.");
        }
        if (base64EncodedPublicKey.contains("OVERRIDETHISWITHYOURPUBLICKEY")) {
            throw new RuntimeException("Please override raw/publickey resource in your app target.");
        }

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(act, base64EncodedPublicKey);

        // enable debug logging
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Helper.oppLog(3, TAG, "startSetup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Helper.oppLog(3, TAG, "Setup finished.");

                // On failure billingAvailable stays false and no inventory query runs, so
                // purchases and price requests stay disabled for this module's lifetime.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                billingAvailable = true;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Helper.oppLog(3, TAG, "Setup successful. Querying inventory.");
                // Set before the asynchronous call so any price runnable already posted keeps
                // waiting.
                queryInventoryInProgress = true;
                mHelper.queryInventoryAsync(mGotInventoryListener);
                
            }
        });  
        // Called right after setup is started, not after it has finished.
        startPurchaseModule();
	}	
	
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        // Splits owned SKUs into one-off items and subscriptions, then replaces mOwnedSkus
        // wholesale rather than merging into it.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            Helper.oppLog(3, TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) 
            {
                complain("Failed to query inventory: " + result);
            	queryInventoryInProgress = false;
                return;
            }
            Helper.oppLog(3, TAG, "Query inventory was successful.");
            
            ArrayList<String> inventorySKUs = new ArrayList<String>() ;
            List<String> ownedSkus = inventory.getAllOwnedSkus();
            
            boolean gotSubs = false;
            for (String index : ownedSkus) 
            {
                Helper.oppLog(3, TAG, "Own:" + index);
            	
            	if (!isSubscription(index)) 
            	{
                    inventorySKUs.add(index);
            	}
            	else
            	{
            		// Each owned subscription is reported to the server on every inventory query.
            		// It is added to mOwnedSubs only when no entry has the same SKU and purchase
            		// time, and the list is saved only if something was added.
            		Purchase purchase = inventory.getPurchase(index);
            		if (purchase != null)
            		{
            			storePurchasedSubInGoMobile(purchase);
            			if ( addPurchasedSubToList(purchase) )
            				gotSubs = true;
            		}
            	}
            }
            
            if (gotSubs)
            	saveSubscriptionDetails();
            
            mOwnedSkus = inventorySKUs;
            
			// Sent after the lists are updated, even when nothing changed.
			sendPurchasesRestored();

            // Cleared last; a waiting MyRequestPricesRunnable starts its query on its next 300 ms
            // poll.
            queryInventoryInProgress = false;
        }    
    };
    
    /**
     * One shared instance reposts itself every 300 ms while the inventory query runs. setSKUs
     * overwrites the list, so only the most recent request's SKUs are queried.
     */
    public class MyRequestPricesRunnable implements Runnable 
    {
    	List<String> mSKUS;
    	
    	public void setSKUs(List<String> skus)
    	{
    		mSKUS = skus;
    	}
    	
        @Override
        public void run() 
        {
        	if ( queryInventoryInProgress )
        		queryPricesHandler.postDelayed(this, 300);
        	else
        	{
                Helper.oppLog(3, TAG, "Query prices begins: " + mSKUS.toString());
        		// Passing true asks the helper for item details of the given SKUs, which is where
        		// the prices come from.
        		mHelper.queryInventoryAsync(true, mSKUS, mGotPricesListener);
        	}
        }
    };
    
    Handler queryPricesHandler;
    private MyRequestPricesRunnable mRefreshRunnable = new MyRequestPricesRunnable();
    
    IabHelper.QueryInventoryFinishedListener mGotPricesListener = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) 
        {
            Helper.oppLog(3, TAG, "Query prices finished.");

            // Is it a failure?
            if (result.isFailure()) 
            {
                complain("Failed to query prices: " + result);
            	queryPricesInProgress = false;
                return;
            }

            ArrayList<SKUPrice> newSKUPrices = new ArrayList<SKUPrice>() ;
            
            Helper.oppLog(3, TAG, "Query prices was successful.");

            // Walks every SKU in the returned inventory; SKUs without details are only logged and
            // get no price entry.
            List<String> ownedSkus = inventory.getAllSkus();
            
            for (String index : ownedSkus) 
        	{
        		SkuDetails details = inventory.getSkuDetails(index);
        		if ( details != null )
                {
        			SKUPrice epl = new SKUPrice();
        			epl.mSKU = index;
        			epl.mPrice = details.getPrice();
        			newSKUPrices.add(epl);
        		}
        		
                if ( details != null )
                	Helper.oppLog(3, TAG, "SKU:" + index + " Price:" + details.getPrice());
                else
                	Helper.oppLog(3, TAG, "SKU:" + index + " NoDetails !");
        	}

            // The first successful result becomes the list. Later results update matching entries,
            // compared case-insensitively, and append new ones, while entries missing from the new
            // result keep their old price. Example: [a:1.00, b:2.00] merged with [a:1.50, c:3.00]
            // gives [a:1.50, b:2.00, c:3.00].
            if ( mSKUPrices == null )
            	mSKUPrices = newSKUPrices;
            else    // We have some old costs in our list. Sin they may not be in the new list with 'null' cost
            {		// Lets just ensure that they have a cost
            	for (SKUPrice index: newSKUPrices)
            	{
            		boolean alreadyGot = false;
            		for (SKUPrice already: mSKUPrices )
            		{
            			if (already.mSKU.equalsIgnoreCase(index.mSKU))
            			{
            				already.mPrice = index.mPrice;
            				alreadyGot = true;
            			}
            		}
            		
            		if (! alreadyGot )
            			mSKUPrices.add(index);
            	}
            }
            
    		sendPricesUpdatedMessage();

            // Cleared after listeners are notified; requestPrices accepts a new request only from
            // here on.
            queryPricesInProgress = false;
        }
    };

    protected ArrayList<String>  mOwnedSkus;
    protected ArrayList<SKUSub> mOwnedSubs;
    protected List<SKUPrice> mSKUPrices;
    
	@Override
	public Boolean canMakePurchases() 
	{
		// We know that we can, cos we have a google play appstore on our tablet
		return Constants.YES;
	}

	@Override
	public Boolean canMakeInAppSubscriptions() 
	{
		// We know that we can, cos we have a google play appstore on our tablet
		return Constants.YES;
	}

	@Override
	public Boolean IsBillingSupoported() 
	{
		return false;
	}

	/**
	 * First looks for an exact one-off SKU match, ignoring case, then tests subscription overlap.
	 * An issue [S,E] is covered by a subscription [s,e] unless E < s or S > e, and touching
	 * endpoints count as overlap. Example: an issue from 1 Mar to 1 Apr and a subscription from 15
	 * Mar to 15 Apr passes both tests and returns YES. A subscription whose end is -1
	 * (unconfigured SKU) fails S > e for any later issue.
	 */
	@Override
	public Boolean isItemPurchased(String itemIdentifier, String startDate) {
		String lc_itemIdentifier = itemIdentifier.toLowerCase();
		
	    do
	    {
	    	if ( mOwnedSkus != null )
	        {
	        	for ( String already: mOwnedSkus)
	        	{
	    	       	if ( already.equalsIgnoreCase(lc_itemIdentifier) )
	    	       		return Constants.YES;   
	        	}
	        }
	    	
	        // Leaving here skips parsing startDate entirely, so a one-off match or an empty
	        // subscription list never depends on its format.
	        if ( mOwnedSubs == null || mOwnedSubs.size() <= 0 )
	        	break;  // EXIT LOOP  -- not purchased

            Date issueStartDate = new Date(startDate);
            long issueStart = issueStartDate.getTime();
            long issueEnd = calculateIssueEndDate(issueStartDate);

            Helper.oppLog(3, TAG, "isItemPurchased: IssueID=" + itemIdentifier + ", Starts: " + getDateAsString(issueStart) + ", Ends:" + getDateAsString(issueEnd) );
        	for (SKUSub walkSub: mOwnedSubs )
        	{
	        	if ( issueEnd < walkSub.mStartTime )
	        		continue;	// Purchase made AFTER this item 
	        	if ( issueStart > walkSub.mEndTime )
	        		continue;	// Purchase ends BEFORE this issue

	        	// OK - Overlap -- so this item is covered
                Helper.oppLog(3, TAG, "isItemPurchased: Overlaps="+walkSub.mSKU + ", Starts: " + getDateAsString(walkSub.mStartTime) + ", Ends:" + getDateAsString(walkSub.mEndTime) );
	        	return Constants.YES;
        	}
        	
        }while(false);		// control with 'break' statement to avoid dreaded 'gotos'
	        
    	return Constants.NO;
	}

	/**
	 * Case-insensitive match against configured product identifiers; a null list or null
	 * identifiers never match.
	 */
	Boolean isSubscription(String itemIdentifier)
	{
		if (subscriptionDetails != null)
		{
			for(SubscriptionDetails walkSubs: subscriptionDetails)
			{
				if ( walkSubs.mProductIdentifier != null && walkSubs.mProductIdentifier.equalsIgnoreCase(itemIdentifier) )
					return true;
			}
		}

		return false;
	}
	
	/**
	 * Adds one month (type 0) or one year (type 1) to the purchase time, and any other type leaves
	 * the end equal to the start. Returns -1 when the SKU is not configured. Calendar clamps the
	 * day, so a monthly purchase on 31 Jan ends on 28 or 29 Feb.
	 */
	long getSubEndDate(String itemIdentifier, long startDate)
	{
		if (subscriptionDetails != null)
		{
			for(SubscriptionDetails walkSubs: subscriptionDetails)
			{
				if ( walkSubs.mProductIdentifier != null && walkSubs.mProductIdentifier.equalsIgnoreCase(itemIdentifier) )
				{
					Date start = new Date(startDate);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(start);

					// 0 = monthly, 1 = yearly
					switch(walkSubs.mSubDurationType)
					{
	    			case 0: calendar.add(Calendar.MONTH, 1);
	    			break;
	    			case 1: calendar.add(Calendar.YEAR, 1);
	    			break;
	    			}
					Date end = calendar.getTime();

					return end.getTime();

				}
			}   
		}

		return -1;
	}
	
	/**
	 * Frequencies outside 1 to 9, including the unset 0, add nothing, so the end equals the start
	 * and isItemPurchased treats the issue as a single instant. Example: frequency 3 with a start
	 * of 1 Mar gives an end of 15 Mar.
	 */
	public long calculateIssueEndDate(Date startDate)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		
		if ( publishingFrequency == 0 )
			Helper.oppLog(6, TAG, "publishing frequency not set in Google Purchase Module.");

		// Issue length by publishing frequency: daily, weekly, fortnightly, then 1, 2, 3, 4 and 6 months, then yearly
		switch(publishingFrequency)
		{
		case 1:
			calendar.add(Calendar.DATE, 1);
			break;
		case 2:
			calendar.add(Calendar.DATE, 7);
			break;
		case 3:
			calendar.add(Calendar.DATE, 14);
			break;
		case 4:
			calendar.add(Calendar.MONTH, 1);
			break;
		case 5:
			calendar.add(Calendar.MONTH, 2);
			break;
		case 6:
			calendar.add(Calendar.MONTH, 3);
			break;
		case 7:
			calendar.add(Calendar.MONTH, 4);
			break;
		case 8:
			calendar.add(Calendar.MONTH, 6);
			break;
		case 9:
			calendar.add(Calendar.YEAR, 1);
			break;
		}

		Date end = calendar.getTime();
		return end.getTime();  
	}

	/**
	 * Shows the -1 end produced by getSubEndDate as fixed placeholder text instead of a date near
	 * the epoch; a new formatter is built on each call.
	 */
	public static String getDateAsString(long date)
	{
		String ret;
		if ( date== -1 )
		{
			ret = "xx.xx.xx XX:XX:XX";
		}
		else
		{
			Date convertDate = new Date(date);
			SimpleDateFormat sdf = new SimpleDateFormat("yy.MM.dd HH:mm:ss");
			ret = sdf.format(convertDate);
		}
		
		return ret;
	}
	
	/**
	 * Serializes the whole mOwnedSubs list under one key; a null list writes nothing, so the
	 * previously stored value survives. Also called from the restore task's background thread.
	 */
	void saveSubscriptionDetails()
	{
		if ( mOwnedSubs != null )
		{	
			SharedPreferences settings = BaseGPApplication.getAppContext().getSharedPreferences("google_play_subs_prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
	        editor.putString("google_play_subs", ObjectSerializer.serialize(mOwnedSubs));
	        editor.commit();
		}
	}
	
	
	/**
	 * When deserialization yields null an empty list is used. Any exception is logged and leaves
	 * mOwnedSubs unchanged, which is null when called from the constructor.
	 */
	void loadSubscriptionDetails()
	{
	    SharedPreferences sharedPreferences = BaseGPApplication.getAppContext().getSharedPreferences("google_play_subs_prefs", Context.MODE_PRIVATE);
		try 
	    {
	        Object dataObj = ObjectSerializer.deserialize(sharedPreferences.getString("google_play_subs", null));
			ArrayList<SKUSub> subsPurchases = dataObj == null ? new ArrayList<SKUSub>() : (ArrayList<SKUSub>) dataObj;
		    mOwnedSubs = subsPurchases;
		    if ( mOwnedSubs != null )
		    {
		    	for (SKUSub walkSub: mOwnedSubs )
		    	{
		            Helper.oppLog(3, TAG, "loadSubscriptionDetails: " + walkSub.mSKU + ", Starts: " + getDateAsString(walkSub.mStartTime) + ", Ends:" + getDateAsString(walkSub.mEndTime) );
		    	}
		    }
	    }
	    catch (Exception e) 
	    {
	    		Helper.oppLog(3, TAG, e.getMessage());
	    }
	}

    
	/**
	 * Returns null until a price query has completed, or when the SKU has no recorded price.
	 */
	@Override
	public String getItemPrice(String itemIdentifier) 
	{
		if ( mSKUPrices != null )
	    {
			itemIdentifier = itemIdentifier.toLowerCase();

			for (SKUPrice already: mSKUPrices )
        	{
    	       	if ( already.mSKU.equalsIgnoreCase(itemIdentifier) )
    	       		return already.mPrice;   
        	}
	    }
	    
	    return null;
	}
	
	
	/**
	 * Drops the request while another price query is pending or before billing setup succeeds.
	 * SKUs are lowercased to match how they are stored and purchased.
	 */
	@Override
	public void requestPrices(List<String> skus) 
	{
		if ( ! queryPricesInProgress )
		{
			if (billingAvailable)
			{
				queryPricesInProgress = true;
		
				// Removing a pending runnable before reposting keeps only one scheduled query at a
				// time.
				queryPricesHandler.removeCallbacks(mRefreshRunnable);

				ArrayList<String> lc_skus = new ArrayList<String>();
				for (String index: skus)
					lc_skus.add(index.toLowerCase());
				
				// This fixed entry is appended to every price request list.
				lc_skus.add("dummy_sku");

				mRefreshRunnable.setSKUs(lc_skus);
				queryPricesHandler.postDelayed(mRefreshRunnable, 500);
			}
		}
	}

	/**
	 * The lowercased identifier decides between the subscription flow and the one-off flow;
	 * nothing happens before billing setup succeeds.
	 */
	@Override
	public void purchaseItem(String itemIdentifier) 
	{
		if (billingAvailable)
		{
			itemIdentifier = itemIdentifier.toLowerCase();
			
			if (isSubscription(itemIdentifier))
				mHelper.launchSubscriptionPurchaseFlow(owneractivity, itemIdentifier, RC_REQUEST, mPurchaseFinishedListener, mPayload);	
			else
				mHelper.launchPurchaseFlow(owneractivity, itemIdentifier, RC_REQUEST, mPurchaseFinishedListener, mPayload);		
		}
	}

	@Override
	public void startTransaction(PurchaseItem index, String contentReference) 
	{
	}

	@Override
	public void restorePreviousPurchases() 
	{
		// Each call starts a new task; the network work runs off the UI thread.
		RestorePurchasesTask restoreTask = new RestorePurchasesTask();
		restoreTask.execute();
	}

	@Override
	public void restoreTransactions() 
	{
	}
	
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
	    = new IabHelper.OnIabPurchaseFinishedListener() {
	    // Subscriptions are sent to the server and added to mOwnedSubs. Only a new entry triggers
	    // a save and closes the panel, while the restored message is sent either way. One-off
	    // purchases append the SKU, without checking for duplicates, and send a purchase-made
	    // message.
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	    {
	        Helper.oppLog(3, TAG, "Purchase finished:" + result + ", purchase: " + purchase);

	        if (result.isFailure()) {
	            complain("Error purchasing: " + result);
	            return;
	        }
	        if (!verifyDeveloperPayload(purchase)) {
	            complain("Error purchasing. Authenticity verification failed.");
	            return;
	        }

	        Helper.oppLog(3, TAG, "Purchase successful");

	        if ( mOwnedSkus == null )
	        	mOwnedSkus = new ArrayList<String>();
	        
	        if ( isSubscription(purchase.getSku()) )
	        {
                Helper.oppLog(3, TAG, "Is subscription purchase");
	    		storePurchasedSubInGoMobile(purchase);
	    		if ( addPurchasedSubToList(purchase) )
	    		{
	    			saveSubscriptionDetails();
		        	finishSubsUI(purchase.getSku());
	    		}
				sendPurchasesRestored();
	        }
	        else
	        {
                Helper.oppLog(3, TAG, "Is issue purchase");
		        mOwnedSkus.add(purchase.getSku());
		        sendPurchaseMadeMessage(purchase.getSku());
	        }
	    }
	};
	
    // We're being destroyed. It's important to dispose of the helper here!
@Override
public void destroyPurchaseModule()
{
    // mHelper is nulled after dispose so a second call does not dispose it again.
    if (mHelper != null) {
        mHelper.dispose();
    }
    mHelper = null;
}
	

	@Override
	public void startPurchaseModule() 
	{
		
	}

	/**
	 * Failures are only logged; no message reaches the user from here.
	 */
	void complain(String message) 
	{
        Helper.oppLog(3, TAG, message);
	}
	
    boolean verifyDeveloperPayload(Purchase p) 
    {
        // The developer payload is not checked; every purchase is accepted.
        return true;
    }


    /**
     * Lets an open subscription panel react to a finished subscription purchase; with no panel it
     * does nothing.
     */
    public void finishSubsUI(String skui)
	{
		if ( subsPanel != null )
		{
			subsPanel.purchaseEnds(skui);		
		}    	
	}
	
	/**
	 * When several configured products share a duration type the last one wins, and either
	 * identifier may stay null. The panel is kept in subsPanel so later purchase and restore
	 * callbacks reach it.
	 */
	@Override
	public void displaySubsUI(BaseStoreViewController owner) 
	{
		String monthlyID = null;
		String yearlyID = null;
		
		if (subscriptionDetails != null)
		{
			Iterator<SubscriptionDetails> i = subscriptionDetails.iterator();
			while (i.hasNext())
			{
				SubscriptionDetails walkSubs = i.next();
        		if (walkSubs.mSubDurationType == 0)
        			monthlyID = walkSubs.mProductIdentifier;
        		else if (walkSubs.mSubDurationType == 1)
        			yearlyID = walkSubs.mProductIdentifier;
        	}
		}

		GoogleSubscriberPanel sp = new GoogleSubscriberPanel(owner, monthlyID, yearlyID );
		sp.show();
		subsPanel = sp;
	}

	@Override
	public void displaySubsUI(BaseStoreViewController owner, int pressButton) 
	{
		
	}
	
	@Override
	public boolean isItemPurchased(GPEdition issue) 
	{
		return false;
	}

	/**
	 * Returns whether the helper consumed the result; on false the caller must handle the result
	 * itself.
	 */
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the helper
			return false;
		} else {
			return true;
		}
	}
	

	/**
	 * onPreExecute and onPostExecute notify the panel, while doInBackground fetches and parses the
	 * server listing. numRestored counts every record whose JSON parsed, including subscriptions
	 * already known.
	 */
	private class RestorePurchasesTask extends AsyncTask<Void, Void, Void> 
	{
		private long numRestored = 0;
		
        protected void onPreExecute()
        {
    		numRestored = 0;
			if ( subsPanel != null )
				subsPanel.restoreBegins();
        	super.onPreExecute();
        }
        
		protected Void doInBackground(Void... v) 
		{
		    // With no publisher id or server base the task restores nothing, and onPostExecute
		    // still reports zero.
		    if (BaseGPApplication.pubID == null) 
		    {
		    	Helper.oppLog(3, TAG, "RestorePurchasesTask : pubid not set!");
		        return null;
		    } else if (BaseGPApplication.serverURLBase == null || BaseGPApplication.serverURLBase.length() == 0) 
		    {
		    	Helper.oppLog(3, TAG, "RestorePurchasesTask : published server not set!");
		        return null;            
		    }

		    // The device ID is sent as the username, so the listing covers purchases recorded for
		    // this device.
		    String restoreURL = String.format("%s/plugins/gpTabletReader.aspx?WCI=plugin_listPurchases&username=%s", BaseGPApplication.serverURLBase, BaseGPApplication.getDeviceID());
	        Helper.oppLog(3, TAG, "restorePreviousPurchases URL: " + restoreURL);
	        
	        String response = LiveURLFormatter.executeCall(restoreURL);

			if ( response == null )
			{
				Helper.oppLog(3, TAG, "restorePreviousPurchases URL: " + restoreURL);				
			}
			else
			{
				// '@@' followed by '|'-separated records of '^'-separated fields; the fifth field holds JSON
				if ( response.startsWith("@@") )
				{
					// Example: "@@a^b^c^d^{json}|" loses the marker, splits on '|' into one
					// record, splits that on '^' into five fields, and parses fields[4]. Empty
					// records and records with fewer than five fields are skipped.
					response = response.substring(2);
					String[] records = response.split("\\|");
					
					boolean restoredSomething = true;
					for (int i = 0; i < records.length; i++) 
					{
						if ( records[i].length() > 0 )
						{
							String[] fields = records[i].split("\\^");
                            if (fields.length < 5)
                                continue;

		    				try 
		    				{
		    					JSONObject json = new JSONObject(fields[4]);
		    					if ( restorePurchasedSub(json)) 
		    						restoredSomething = true;
		    					
		    					numRestored++;
		    				} catch (JSONException e) 
		    				{
		    		            Helper.oppLog(3, TAG, "restorePreviousPurchases: JSON ERROR: " + e.getLocalizedMessage());
		    				}
							
						}
					}
					
					if ( restoredSomething )
					{
						saveSubscriptionDetails();
						
						sendPurchasesRestored();
					}
				}
				else
				{
					Helper.oppLog(3, TAG, "RestorePurchasesTask: Invalid Response ( no @@ marker ! ) = " + response);				
				}				
			}
			
			return null; 
		}
		
        protected void onPostExecute(Void result) 
        {
			if ( subsPanel != null )
			{
				subsPanel.restoreEnds(numRestored);
			}
        }	
	}
	
	/**
	 * Builds {sku, start, end} with the end from getSubEndDate, which is -1 for an unconfigured
	 * SKU, and sends it asynchronously. Returns true once the send task is started, not when the
	 * server accepts it.
	 */
	boolean storePurchasedSubInGoMobile(Purchase purchase)
	{
        Helper.oppLog(3, TAG, "storePurchasedSubInGoMobile: purchase = " + purchase.toString());
		long startTime = purchase.getPurchaseTime();
		long endTime = getSubEndDate(purchase.getSku(), purchase.getPurchaseTime());
		
		boolean sent = false;
        JSONObject json = new JSONObject();
		try
		{
			json.put("sku", purchase.getSku());
			json.put("start", startTime);
			json.put("end", endTime);
	        String purchaseJSONString = json.toString();
	        Helper.oppLog(3, TAG, "storePurchasedSubInGoMobile: " + purchaseJSONString);
	        sendSubscriptionToGoMobile(BaseGPApplication.getDeviceID(), purchaseJSONString);
			sent = true;
		} catch (JSONException e) {
        Helper.oppLog(3, TAG, "storePurchasedSubInGoMobile: JSON ERROR: " + e.getLocalizedMessage());
		}

		return sent;
	}
	
	
	/**
	 * Reads the same keys storePurchasedSubInGoMobile writes, so server records round-trip into
	 * SKUSub entries. A duplicate means the same SKU ignoring case and the same start time. A
	 * missing key throws JSONException, which is logged and returns false.
	 */
	boolean restorePurchasedSub(JSONObject json)
	{
        Helper.oppLog(3, TAG, "restorePurchasedSub: json = " + json.toString());

		boolean added = false;
		try
		{
			String subSKU = json.getString("sku");
	        long startTime = json.getLong("start");
	        long endTime = json.getLong("end");
	        
	        if ( mOwnedSubs == null )
	        	mOwnedSubs = new ArrayList<SKUSub>();

	        boolean alreadyGot = false;
	        for (SKUSub walkSub: mOwnedSubs )
	        {
	        	if ( walkSub.mSKU.equalsIgnoreCase(subSKU) )
	        	{
	        		if ( walkSub.mStartTime == startTime )
	        		{
	        			alreadyGot = true;
	        			break;
	        		}
	        	}
	        } 
	        
	        if (! alreadyGot )
	        {
				SKUSub newSub = new SKUSub();
				newSub.mSKU = subSKU;
				newSub.mStartTime = startTime;
				newSub.mEndTime = endTime;
				mOwnedSubs.add(newSub);
				added = true;

				Helper.oppLog(3, TAG, "restorePurchasedSub: "+  newSub.mSKU + ", Starts: " + getDateAsString(newSub.mStartTime) + ", Ends:" + getDateAsString(newSub.mEndTime) );
	        }
			
		} catch (JSONException e) {
        Helper.oppLog(3, TAG, "restorePurchasedSub: JSON ERROR: " + e.getLocalizedMessage());
		}

		return added;
	}
	
    /**
     * Fire-and-forget send; the server call's outcome is not reported back.
     */
    private class SendSubscriptionTask extends AsyncTask<Void, Void, Void> 
    {
    	public String mUserIdentifier;
    	public String mMetadata;
    	
		protected Void doInBackground(Void...params) 
		{
			LiveURLFormatter.notifySubsPurchase(mUserIdentifier, mMetadata);
			return null; 
		}
    }
	
	
	public void sendSubscriptionToGoMobile(String userIdentifier, String metadata)
    {
    	SendSubscriptionTask task = new SendSubscriptionTask();
    	task.mUserIdentifier = userIdentifier;
    	task.mMetadata = metadata;
    	task.execute();
    }
	
	
	/**
	 * Uses the same duplicate rule as restorePurchasedSub. The end date is computed from the
	 * subscription configuration at the moment the entry is added and is not recalculated later.
	 */
	boolean addPurchasedSubToList(Purchase purchase)
	{
		boolean added = false;
        if ( mOwnedSubs == null )
        	mOwnedSubs = new ArrayList<SKUSub>();

        boolean alreadyGot = false;
        for (SKUSub walkSub: mOwnedSubs )
        {
        	if ( walkSub.mSKU.equalsIgnoreCase(purchase.getSku()) )
        	{
        		if ( walkSub.mStartTime == purchase.getPurchaseTime() )
        		{
        			alreadyGot = true;
        			break;
        		}
        	}
        } 
        
        if (! alreadyGot )
        {
			SKUSub newSub = new SKUSub();
			newSub.mSKU = purchase.getSku();
			newSub.mStartTime = purchase.getPurchaseTime();
			newSub.mEndTime = getSubEndDate(purchase.getSku(), purchase.getPurchaseTime());
			mOwnedSubs.add(newSub);
			added = true;

			Helper.oppLog(3, TAG, "Purchased: "+  newSub.mSKU + ", Starts: " + getDateAsString(newSub.mStartTime) + ", Ends:" + getDateAsString(newSub.mEndTime) );
        }
		
	    return added;
	}

	@Override
	public void stopPurchaseModule() 
	{
		
	}

	@Override
	public void resumePurchaseModule() 
	{
		
	}
	
	@Override
	public Boolean isAllContentFree() 
	{
		return Constants.NO;
	}
	
	@Override
	public Boolean supportsExternalSubscriptions() 
	{
		return Constants.NO;
	}
	
	@Override
	public Boolean refreshExternalSubscription() 
	{
		return Constants.NO;
	}
}
