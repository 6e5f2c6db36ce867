/*
 * Abstract base for in-app purchase modules. The constructor stores the owning Activity, publishes
 * the instance through the static handle, and creates a Handler. The default query methods report
 * that billing isn't available and that all content is free. The send methods queue a runnable 300
 * ms later on that Handler, and it broadcasts an Intent with action
 * BaseStoreViewController.MSG_TYPE, an int msg_type (6 to 10, depending on the method) and, for
 * made or revoked purchases, a msg_sku.
 */
package com.billing;

import Helpers.Helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;
import com.sellanix.gp.GPEdition;
import com.sellanix.subscriptions.IBaseInAppPurchaseModule;
import com.sellanix.viewcontrollers.BaseStoreViewController;

import java.util.List;

public abstract class BasePurchaseModule implements IBaseInAppPurchaseModule
{
	public abstract Boolean IsBillingSupoported();
	public static final String DB_INITIALIZED = "db_initialized";
	private Handler purchaseNotificationHandler;

	public Activity owneractivity;
	public Boolean billingSupported = false;
	/**
	 * Static; each construction overwrites it, so it refers to the most recently created module.
	 */
	public static BasePurchaseModule handle;
	public BasePurchaseModule(Activity activity)
	{
		this.owneractivity = activity;
		BasePurchaseModule.handle = this;

		// new Handler() binds to the constructing thread's Looper, so the module must be built on
		// a thread that has one, and the queued broadcasts run on that thread.
		this.purchaseNotificationHandler = new Handler();
	}

	public abstract void startPurchaseModule();
	public abstract void resumePurchaseModule();
	public abstract void stopPurchaseModule();
	public abstract void destroyPurchaseModule();

	public int publishingFrequency = 4;

	public String getItemPrice(String SKUName)
	{
		return null;
	}

	public Boolean isAllContentFree()
	{
		// The default says everything is free; billing subclasses override this and the other
		// NO-returning queries below.
		return Constants.YES;
	}

	public Boolean canMakePurchases()
	{
		return Constants.NO;
	}
	
	public Boolean canMakeInAppSubscriptions()
	{
		return Constants.NO;
	}

	public Boolean supportsExternalSubscriptions()
	{
		return Constants.NO;
	}
	
	public Boolean refreshExternalSubscription()
	{
		return Constants.NO;
	}

	public Boolean isItemPurchased(String itemName, String EditionId)
	{
		return Constants.NO;
	}
	
	public boolean isItemPurchased(GPEdition ed)
	{
		return Constants.NO;
	}

	public abstract void startTransaction(PurchaseItem Item, String Editionid);
	public abstract void restoreTransactions();

	public void restorePreviousPurchases()
	{
		
	}
	
	public void purchaseItem(String ItemName)
	{
		
	}

	public void requestPrices(List<String> skus)
	{
		
	}

	public void displaySubsUI(BaseStoreViewController viewController)
	{
		
	}
	
	public void displaySubsUI(BaseStoreViewController viewController, int type)
	{
		
	}

	public void sendPurchaseUpdateMessage()
	{
		MyDelayedBroadcastRunnable prun = new MyDelayedBroadcastRunnable();
		prun.setMessageID(6);
		// Each call queues its own runnable, so repeated calls within 300 ms produce repeated
		// broadcasts rather than one.
		this.purchaseNotificationHandler.postDelayed(prun, 300);
	}
	
	public void sendPurchasesRestored()
	{
		MyDelayedBroadcastRunnable prun = new MyDelayedBroadcastRunnable();
		prun.setMessageID(9);
		this.purchaseNotificationHandler.postDelayed(prun, 300);		
	}	

	public void sendPurchaseMadeMessage(String SKU)
	{
		Helper.oppLog(Log.INFO, "oppInAppNotify", "sendPurchaseMadeMessage: sku = " + SKU);
		// The SKU is copied into the runnable at call time, so later calls with other SKUs don't
		// change this message.
		MySendPurchaseUpdateRunnable prun = new MySendPurchaseUpdateRunnable();
		prun.setSKU(SKU);
		prun.setMessageID(7);
		this.purchaseNotificationHandler.postDelayed(prun, 300);		
	}
	
	public void sendPurchaseRevokedMessage(String SKU)
	{
		MySendPurchaseUpdateRunnable prun = new MySendPurchaseUpdateRunnable();
		prun.setSKU(SKU);
		prun.setMessageID(8);
		this.purchaseNotificationHandler.postDelayed(prun, 300);
	}

	public void sendPricesUpdatedMessage()
	{
		MyDelayedBroadcastRunnable prun = new MyDelayedBroadcastRunnable();
		prun.setMessageID(10);
		this.purchaseNotificationHandler.postDelayed(prun, 300);	
	}
	
	/**
	 * The default returns false for every request code; subclasses override this when they start
	 * activities for results.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		return false;
	}
	
	/**
	 * Carries a message ID and a SKU so that receivers of the broadcast can tell which item was
	 * bought or revoked.
	 */
	public class MySendPurchaseUpdateRunnable implements Runnable
	{
		private int mMessageID;
		private String mSKU;

		public void setSKU(String sku)
		{
			this.mSKU = sku;
		}
	
		public void setMessageID(int messageid)
		{
			this.mMessageID = messageid;
		}
	
		public void run()
		{					
			Helper.oppLog(Log.INFO, "oppInAppNotify", "MySendPurchaseMadeRunnable: sku = " + this.mSKU);
			
			Intent Notify = new Intent(BaseStoreViewController.MSG_TYPE);
			Notify.putExtra("msg_type", this.mMessageID);
			Notify.putExtra("msg_sku", this.mSKU);
			// Sent through the application context from BaseGPApplication rather than
			// owneractivity.
			BaseGPApplication.getAppContext().sendBroadcast(Notify);
		}
	}

	/**
	 * Broadcasts only msg_type, so receivers of IDs 6, 9 and 10 find no msg_sku extra.
	 */
	public class MyDelayedBroadcastRunnable implements Runnable
	{
		private int mMessageID;
	
		public void setMessageID(int messageid)
		{
			this.mMessageID = messageid;
		}
	
		public void run()
		{
			Helper.oppLog(Log.INFO, "oppInAppNotify", "MyDelayedBroadcastRunnable: ID = " + this.mMessageID);
			
			Intent Notify = new Intent(BaseStoreViewController.MSG_TYPE);
			Notify.putExtra("msg_type", this.mMessageID);
			BaseGPApplication.getAppContext().sendBroadcast(Notify);
		}
	}
}
