/*
 * Stand-in for the Amazon In-App Purchasing API v1; PurchasingManager answers the requests.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver implements PurchasingObserver {
	public BasePurchasingObserver(Context context) {
		PurchasingManager.context = context.getApplicationContext();
	}
}
