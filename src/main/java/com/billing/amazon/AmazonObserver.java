/*
 * Receives Amazon in-app purchasing callbacks and hands each response to an AsyncTask that records
 * ownership in SharedPreferences named after the current user, then notifies the
 * AmazonPurchaseModule. The chain starts at onSdkAvailable, which asks for the user ID; once that
 * succeeds the user is stored on the module and a purchase-updates request is issued from the
 * saved offset. Purchase and update responses write PROD_<sku> booleans for entitlements and a
 * serialized list of start dates under SUBS_<sku> for subscriptions. requestIds links the request
 * ID of each purchase request to the SKU asked for, so an ALREADY_ENTITLED response can be mapped
 * back to a SKU.
 */
package com.billing.amazon;

import Helpers.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.billing.SKUPrice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AmazonObserver extends BasePurchasingObserver
{
	private static final String TAG = "Amazon-IAP";
	private final Activity baseActivity;
	private final AmazonPurchaseModule basePurchaseModule;
	/**
	 * Request ID to SKU, filled by AmazonPurchaseModule.purchaseItem and read when a purchase
	 * response needs its SKU.
	 */
	public Map <String, String> requestIds;
	/**
	 * Preference key holding the last purchase-updates offset per user; readers default to
	 * Offset.BEGINNING, so a user with no saved offset gets the full purchase history.
	 */
	private static final String OFFSET = "offset";

	
	//Constructor
	public AmazonObserver(Activity callingActivity, AmazonPurchaseModule module) 
	{
		super(callingActivity);
		Helper.oppLog(Log.DEBUG, "oppAmazon", "Constructing Amazon Observer");
		requestIds = new HashMap<String, String>();
		baseActivity = callingActivity;
		basePurchaseModule = module;

	}

	/**
	 * The request ID is the map key and the second argument the value, so getIDFromRequest must be
	 * passed a request ID.
	 */
	public void storeRequestId(String requestId, String key) {
		requestIds.put(requestId, key);
	}
	
	/**
	 * Returns the SKU stored for a request ID, or an empty string when the ID was never stored.
	 */
	public String getIDFromRequest(String key) {
		if (requestIds.containsKey(key)) {
			return requestIds.get(key);
		}
		
		return "";
	}
	
	//Handlers
	@Override
	public void onSdkAvailable(final boolean isSandboxMode) {
		Helper.oppLog(Log.DEBUG, "oppAmazon", "onSdkAvailable recieved: Response -" + isSandboxMode);
		// The user ID is requested first because every preference read and write below uses a file
		// named after that user.
		PurchasingManager.initiateGetUserIdRequest();
	}
	
	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
		Helper.oppLog(Log.DEBUG, "oppAmazon", "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
		Helper.oppLog(Log.DEBUG, "oppAmazon", "RequestId:" + getUserIdResponse.getRequestId());
		Helper.oppLog(Log.DEBUG, "oppAmazon", "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
		// Each response is processed in an AsyncTask so preference reads and writes run off the
		// main thread; onPostExecute then runs back on the main thread.
		new GetUserIdAsyncTask().execute(getUserIdResponse);
	}
	
	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
		Helper.oppLog(Log.DEBUG, "oppAmazon", "onItemDataResponse recieved");
		Helper.oppLog(Log.DEBUG, "oppAmazon","ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		Helper.oppLog(Log.DEBUG, "oppAmazon", "ItemDataRequestId" + itemDataResponse.getRequestId());
		new ItemDataAsyncTask().execute(itemDataResponse);
	}
	
	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		Helper.oppLog(Log.DEBUG, "oppAmazon", "onPurchaseResponse recieved");
		Helper.oppLog(Log.DEBUG, "oppAmazon", "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
		new PurchaseAsyncTask().execute(purchaseResponse);
	}
	
	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
		Helper.oppLog(Log.DEBUG, "oppAmazon", "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
		Helper.oppLog(Log.DEBUG, "oppAmazon", "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
		Helper.oppLog(Log.DEBUG, "oppAmazon", "RequestID:" + purchaseUpdatesResponse.getRequestId());
		new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);	
	}
	
	
	//Utility Functions
	private void printReceipt(final Receipt receipt) {
		Log.v(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
				receipt.getItemType(),
				receipt.getSku(),
				receipt.getSubscriptionPeriod()));
	}
	
	/**
	 * The preferences file name is the current user ID, so each user keeps separate PROD_, SUBS_
	 * and offset entries.
	 */
	private SharedPreferences getSharedPreferencesForCurrentUser(){
		SharedPreferences settings = baseActivity.getSharedPreferences(basePurchaseModule.getCurrentUser(), Context.MODE_PRIVATE);
		return settings;
	}

	private SharedPreferences.Editor getSharedPreferencesEditor() {
		// Each call returns a new editor, so edits must be committed through the same editor that
		// made them.
		return getSharedPreferencesForCurrentUser().edit();
	}
	
	/**
	 * Adds the receipt's subscription start date to the list under SUBS_<sku>, writing only when
	 * that date is new. Example: stored list holds start date A; a receipt with A leaves it
	 * untouched, a receipt with B commits the list [A, B].
	 */
	private void storeSubscription(final Receipt receipt){
		final SharedPreferences settings = getSharedPreferencesForCurrentUser();
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		boolean changedSomething = false;
		
		String subsIdentifier= String.format("SUBS_%s", receipt.getSku());
		final SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
		final Date startDate = subscriptionPeriod.getStartDate();

		// A missing key passes null to deserialize; a null result starts a new one-element list in
		// the else branch.
		final Object convertedObject = ObjectSerializer.deserialize(settings.getString(subsIdentifier, null));

		ArrayList<Date> subsDates;
		if(convertedObject != null)
		{
			boolean foundDate =false;
			subsDates = (ArrayList<Date>)convertedObject;
			// Date.equals compares millisecond times, so a date counts as a duplicate only on an
			// exact match.
			for (Date walkDate : subsDates){
				if(walkDate.equals(startDate)){
					foundDate = true;
					break;
				}
			}

			if(!foundDate){
				subsDates.add(startDate);
				changedSomething = true;
			}
		}
		else
		{
			subsDates = new ArrayList<Date>();
			subsDates.add(startDate);
			changedSomething = true;
		}

		if(changedSomething){
			editor.putString(subsIdentifier,ObjectSerializer.serialize(subsDates));
			editor.commit();
		}
		
	}

	
	//Use to process user ID fetch.
	@SuppressWarnings("unchecked")
	private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void,Boolean >
	{
		@Override
		protected Boolean  doInBackground(GetUserIdResponse... params) {			
			
			final GetUserIdResponse getUserIdResponse = params[0];
			Boolean result = false;
			
			// The user ID is stored on the module before returning, so the offset lookup in
			// onPostExecute reads this user's preferences; on failure false is returned and no
			// updates request is made.
			if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
                final String userId = getUserIdResponse.getUserId();
                basePurchaseModule.setCurrentUser(userId);
                result = true;
			}
			else
			{//Couldn't get user ID.
				Helper.oppLog(Log.DEBUG, "oppAmazon", "onGetUserIdResponse: Unable to get user ID.");
			}
			return result;
						
		}
		
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if(result)
			{
				// Resumes purchase updates from this user's saved offset, or from the beginning
				// when none is stored.
				PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(baseActivity.getApplicationContext().getSharedPreferences(basePurchaseModule.getCurrentUser(), Context.MODE_PRIVATE).getString(OFFSET, Offset.BEGINNING.toString())));
			}
		}
	}
	
	//Use to process item data fetch
	@SuppressWarnings("unchecked")
	private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void,Void >
	{	
		@Override
		protected Void  doInBackground(ItemDataResponse... params)
		{
			final ItemDataResponse itemDataResponse = params[0];
			
			switch (itemDataResponse.getItemDataRequestStatus())
			{
				// No break here: after logging the unavailable SKUs this case falls through to
				// SUCCESSFUL so the available items still get prices.
				case SUCCESSFUL_WITH_UNAVAILABLE_SKUS: 
														for(String s : itemDataResponse.getUnavailableSkus())
														{
															Helper.oppLog(Log.DEBUG, "oppAmazon", "Unavailable SKU:" +s);
														}
				case SUCCESSFUL:	
									// A fresh list is built per response and setSKUPrices replaces
									// the module's list, so SKUs absent from this response lose
									// their price.
									ArrayList<SKUPrice> newSKUPrices = new ArrayList<SKUPrice>();
									final Map<String,Item> items = itemDataResponse.getItemData();
												
									for (String key : items.keySet()) {
										final Item i = items.get(key);
										Helper.oppLog(Log.DEBUG, "oppAmazon", String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", i
					                            .getTitle(), i.getItemType(), i.getSku(), i.getPrice(), i
					                            .getDescription()));
										SKUPrice price = new SKUPrice();
					                    price.mSKU = i.getSku();
					                    price.mPrice = i.getPrice();
					                    newSKUPrices.add(price);							
									}
									// Called from doInBackground, so the prices-updated message is
									// sent from the worker thread.
									basePurchaseModule.setSKUPrices(newSKUPrices);							
								break;			
				// Any other status leaves the module's existing prices untouched.
				default:			
								break;			
			}
			
			return null;		
		}
		
	}
	
	//Use to process a purchase response.
	@SuppressWarnings("unchecked")
	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> 
	{
		/**
		 * Carry the outcome from doInBackground to onPostExecute: purchasedSKU for entitlements,
		 * purchasedSubs for subscriptions; onPreExecute resets both.
		 */
		private String purchasedSKU = null;
		private boolean purchasedSubs = false;
		
		
		protected void onPreExecute() {
			purchasedSKU = null;
			purchasedSubs = false;
			super.onPreExecute();
		}

		@Override
		protected Boolean  doInBackground(PurchaseResponse... params) {
			
			final PurchaseResponse purchaseResponse = params[0];
			Boolean result = false;		
			
			final String userId = basePurchaseModule.getCurrentUser();
			String transactionIdentifier;
			
			// When the response belongs to another user, the module switches to that user first;
			// the editor is taken afterwards, so the receipt below is written into the new user's
			// preferences.
			if(!purchaseResponse.getUserId().equals(userId)){
			basePurchaseModule.setCurrentUser(purchaseResponse.getUserId());
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(baseActivity.getSharedPreferences(basePurchaseModule.getCurrentUser(), Context.MODE_PRIVATE).getString(OFFSET, Offset.BEGINNING.toString())));
			}
			
			SharedPreferences.Editor editor = getSharedPreferencesEditor();
	
			switch (purchaseResponse.getPurchaseRequestStatus()) {
	
				case SUCCESSFUL:
					
					final Receipt receipt = purchaseResponse.getReceipt();
					switch(receipt.getItemType()){
						case SUBSCRIPTION:
							storeSubscription(receipt);
							purchasedSubs = true;
						break;
						case ENTITLED:
							// Marks the entitlement as owned under the PROD_ key that
							// isItemPurchased reads.
							transactionIdentifier = String.format("PROD_%s", receipt.getSku());
							editor.putBoolean(transactionIdentifier, true);
							editor.commit();
							purchasedSKU = String.format("%s", receipt.getSku());
						break;
					}			
					
					printReceipt(purchaseResponse.getReceipt());
					result = true;
					
					break;
	
				case FAILED:
					// Result stays false, so onPostExecute sends nothing.
					Helper.oppLog(Log.DEBUG, "oppAmazon", "Failed purchase for request" + requestIds.get(purchaseResponse.getRequestId()));
					break;
	
				case INVALID_SKU:
					Helper.oppLog(Log.DEBUG, "oppAmazon", "Invalid Sku for request " + requestIds.get(purchaseResponse.getRequestId()));
					break;
	
				// The SKU comes from requestIds by request ID rather than from a receipt, and is
				// marked owned with result true so a purchase message follows.
				case ALREADY_ENTITLED:
					String rid = purchaseResponse.getRequestId();
					String itemid = getIDFromRequest(rid);					
					
					transactionIdentifier = String.format("PROD_%s", itemid);
					editor.putBoolean(transactionIdentifier, true);
					editor.commit();
					purchasedSKU = String.format("%s",  itemid);
					result = true;
					break;
			}
			
			return result;
			
		}
		
		//on:PostExecute:
		protected void onPostExecute(Boolean result)
		{		
			super.onPostExecute(result);	
			if(result)
			{
				// Subscriptions send the restored message; entitlements send purchase-made only
				// with a non-empty SKU, so an ALREADY_ENTITLED response whose request ID was never
				// stored sends nothing.
				if(purchasedSubs){
					basePurchaseModule.sendPurchasesRestored();
				}
				else{
					if(purchasedSKU != null && purchasedSKU.length() > 0)
						basePurchaseModule.sendPurchaseMadeMessage(purchasedSKU);	
				}
			}
			
		}
		
	}
	
	//Use to process a purchase update.
	@SuppressWarnings("unchecked")
	private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void,Boolean >
	{
		@Override
		protected Boolean  doInBackground(PurchaseUpdatesResponse... params) 
		{
			final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
			Boolean result = false;			
			
			final String userId = basePurchaseModule.getCurrentUser();
			// Updates for a user other than the current one are ignored and report false.
			if (!purchaseUpdatesResponse.getUserId().equals(userId))
			{
				result = false;
			}
			else
			{				
				SharedPreferences.Editor editor = getSharedPreferencesEditor();				
				String transactionIdentifier;
				boolean changedSomething = false;
				// Revoked SKUs are staged as false before the status switch; each status branch
				// below commits them if anything changed.
				for (final String sku : purchaseUpdatesResponse.getRevokedSkus())
				{
					Helper.oppLog(Log.DEBUG, "oppAmazon", "PurchaseUpdatesAsyncTask : Calling remove revoked id = " + sku);
					transactionIdentifier = String.format("PROD_%s", sku);
					
					editor.putBoolean(transactionIdentifier, false);
					changedSomething = true;
				}
	
				switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) 
				{
					case SUCCESSFUL:
	
						final List<com.amazon.inapp.purchasing.Receipt> receipts = new LinkedList<com.amazon.inapp.purchasing.Receipt>();
														
						for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) 
						{
							final String sku = receipt.getSku();
							switch (receipt.getItemType()) {
    							case ENTITLED:
    								transactionIdentifier = String.format("PROD_%s", sku);
    								editor.putBoolean(transactionIdentifier, true);
    								changedSomething = true;
    								break;
    							case SUBSCRIPTION:
    								// storeSubscription commits through its own editor, so this
    								// branch does not set changedSomething.
    								storeSubscription(receipt);
    								break;
							}
							printReceipt(receipt);
						}
						
						// The offset is committed together with the staged entitlement flags, so
						// the next request resumes after the receipts just handled.
						final Offset newOffset = purchaseUpdatesResponse.getOffset();
						editor.putString(OFFSET, newOffset.toString());
						editor.commit();
	
						// The next page arrives through onPurchaseUpdatesResponse again and is
						// handled by a new task.
						if (purchaseUpdatesResponse.isMore())
							PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
	
						if(changedSomething)
							editor.commit();
						
						result = true;
						
						break;
					case FAILED:
                        if(changedSomething){
						    editor.commit();
                        }
						result = false;
						break;
					default:
						if(changedSomething)
							editor.commit();
						
						result = false;
						break;
				}
			}
			
			return result;
			
		}
		
		//on:PostExecute:
		protected void onPostExecute(Boolean result)
		{		
			super.onPostExecute(result);	
            if(result)
            {
                // Sent once per successful page, so a multi-page history sends it several times.
                basePurchaseModule.sendPurchasesRestored();
            }
		}
		
	
	
	}
	
}
