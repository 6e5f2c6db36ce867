/*
 * Stand-in for the Amazon In-App Purchasing API v1; PurchasingManager answers the requests.
 */
package com.amazon.inapp.purchasing;

public class Receipt {
	final String sku;
	final Item.ItemType itemType;

	Receipt(String sku, Item.ItemType itemType) {
		this.sku = sku;
		this.itemType = itemType;
	}

	public String getSku() {
		return sku;
	}

	public Item.ItemType getItemType() {
		return itemType;
	}

	/** Only a subscription's receipt has a period; the stand-in's receipts are for entitlements. */
	public SubscriptionPeriod getSubscriptionPeriod() {
		return null;
	}
}
