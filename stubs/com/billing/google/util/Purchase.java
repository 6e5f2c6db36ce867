/*
 * Stand-in for a Google Play in-app billing purchase (IAB v3 helper). Only built by IabHelper when a
 * test sets IabHelper.paid.
 */
package com.billing.google.util;

public class Purchase {
	private final String mSku;
	private final long mPurchaseTime;

	Purchase(String sku, long purchaseTime) {
		mSku = sku;
		mPurchaseTime = purchaseTime;
	}

	public String getSku() {
		return mSku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	@Override
	public String toString() {
		return "Purchase: sku " + mSku + " time " + mPurchaseTime;
	}
}
