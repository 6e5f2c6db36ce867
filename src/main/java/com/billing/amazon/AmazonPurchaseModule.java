/*
 * Amazon implementation of BasePurchaseModule: the constructor creates an AmazonObserver and
 * registers it, requests go out through PurchasingManager, and results come back through the
 * observer, which calls setCurrentUser, setSKUPrices and the send methods here. Ownership checks
 * read PROD_ flags from preferences named after the current user the observer sets.
 */
package com.billing.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.billing.BasePurchaseModule;
import com.billing.PurchaseItem;
import com.billing.SKUPrice;
import com.sellanix.Constants;
import com.sellanix.gp.GPEdition;
import com.sellanix.subscriptions.SubscriptionDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AmazonPurchaseModule extends BasePurchaseModule
{

	/**
	 * Static, so each new module replaces the observer shared by every instance.
	 */
	public static AmazonObserver observer;
	public Activity ownerActivity;
	List <SKUPrice> mSKUPrices;
	public int publishingFrequency = 0;
	public String currentUser;
	public ArrayList<SubscriptionDetails> subscriptionDetails;
    
	public AmazonPurchaseModule(Activity act)
	{
		super(act);
		ownerActivity = act;
		observer = new AmazonObserver(act, this);
		// Registration comes after the observer is assigned, so this instance's observer is the
		// one registered.
		startPurchaseModule();
	}

	@Override
	public Boolean isAllContentFree()
	{ 
		return Constants.NO;
		 
	}

	@Override
	public Boolean canMakePurchases()
	{
		return Constants.YES;
	}

	@Override
	public void restoreTransactions()
	{
		
	}
	
	@Override
	public void purchaseItem(String itemIdentifier)
	{
		String requestId = PurchasingManager.initiatePurchaseRequest(itemIdentifier);
		// Saving the returned request ID with the SKU lets the observer resolve ALREADY_ENTITLED
		// responses.
		observer.storeRequestId(requestId, itemIdentifier);
	}
	
	@Override
	public void startTransaction(PurchaseItem item, String payloadData)
	{
		
	}
	
	@Override
	public void startPurchaseModule()
	{
		PurchasingManager.registerObserver(observer);			
	}
	
	@Override
	public void resumePurchaseModule()
	{
		// Asking for the user ID again makes the observer rerun the purchase-updates sync for that
		// user.
		PurchasingManager.initiateGetUserIdRequest();
	}
	
	@Override
	public void stopPurchaseModule()
	{
		
	}
	
	@Override
	 public void destroyPurchaseModule()
	{
		
	}

	@Override
	public Boolean IsBillingSupoported()
	{
		return true;
	}
	
	
	@Override
	public Boolean isItemPurchased(String id, String date)
	{
		Boolean ret = Constants.NO;

		// Identifiers listed as subscriptions return NO without a lookup; others read PROD_<id>,
		// which is false when the key is missing.
		if(! isSubscription(id))
		{
			final SharedPreferences settings = ownerActivity.getSharedPreferences(getCurrentUser(), Context.MODE_PRIVATE);
			final String transactionIdentifier = String.format("PROD_%s", id);
			ret = settings.getBoolean(transactionIdentifier, false)? Constants.YES: Constants.NO;
		}

		return ret;
	}
	
	@Override
	public boolean isItemPurchased(GPEdition issue) {
		return Constants.NO;
	}

	@Override
	public void requestPrices(List<String> skus){
		// The set drops duplicate SKUs before the item data request.
		Set <String> requestSKUs = new HashSet<String>();

		for(String sku : skus){
			requestSKUs.add(sku);
		}

		PurchasingManager.initiateItemDataRequest(requestSKUs);		

	}
	
	public void setSKUPrices(ArrayList<SKUPrice> skuprices){
		mSKUPrices = skuprices;
		sendPricesUpdatedMessage();
	}

	@Override
	public String getItemPrice(String name){
		// Matches ignoring case; returns null when prices are not loaded yet or the SKU is absent.
		if(mSKUPrices != null){
			for(SKUPrice pr : mSKUPrices){	
				if(pr.mSKU.equalsIgnoreCase(name)){	
					return pr.mPrice;	
				}	
			}
		}
		return null;
	}

	Boolean isSubscription(String identifier){
		if(subscriptionDetails != null)
			for(SubscriptionDetails walkSubs : subscriptionDetails){	
				// Entries with a null identifier are skipped; a null subscriptionDetails list
				// means nothing is a subscription.
				if(walkSubs.mProductIdentifier != null && walkSubs.mProductIdentifier.equalsIgnoreCase(identifier)){
					return true;	
				}
			}
		
		return false;
	}
	
	String getCurrentUser(){
		return currentUser;
	}
	
	void setCurrentUser(String currentUser){
		this.currentUser = currentUser;
	}
}
