/*
 * Stand-in for the Amazon In-App Purchasing API v1; PurchasingManager answers the requests.
 */
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

/**
 * Fixed item-data answer; its getters return the set and map it was built with, not copies.
 */
public class ItemDataResponse {
	public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

	final String requestId;
	final ItemDataRequestStatus status;
	final Set<String> unavailableSkus;
	final Map<String, Item> itemData;

	ItemDataResponse(String requestId, ItemDataRequestStatus status, Set<String> unavailableSkus, Map<String, Item> itemData) {
		this.requestId = requestId;
		this.status = status;
		this.unavailableSkus = unavailableSkus;
		this.itemData = itemData;
	}

	public String getRequestId() {
		return requestId;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return status;
	}

	public Set<String> getUnavailableSkus() {
		return unavailableSkus;
	}

	public Map<String, Item> getItemData() {
		return itemData;
	}
}
