/*
 * Stand-in for the Amazon In-App Purchasing API v1; PurchasingManager answers the requests.
 */
package com.amazon.inapp.purchasing;

public class Item {
	public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

	String title;
	String sku;
	String price;
	String description;
	ItemType itemType;

	public String getTitle() {
		return title;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}

	public ItemType getItemType() {
		return itemType;
	}
}
