/*
 * Stand-in for the Amazon In-App Purchasing API v1. The app runs unpaid here: requests get an id and
 * no response ever comes back, so nothing is owned.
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
