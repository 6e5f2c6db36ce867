/*
 * Stand-in for the Amazon In-App Purchasing API v1. The app runs unpaid here: requests get an id and
 * no response ever comes back, so nothing is owned.
 */
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public class ItemDataResponse {
	public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

	String requestId;
	ItemDataRequestStatus status;
	Set<String> unavailableSkus;
	Map<String, Item> itemData;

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
