/*
 * Stand-in for the Amazon In-App Purchasing API v1. The app runs unpaid here: requests get an id and
 * no response ever comes back, so nothing is owned.
 */
package com.amazon.inapp.purchasing;

import java.util.Set;
import java.util.UUID;

public class PurchasingManager {
	public static PurchasingObserver observer;

	public static void registerObserver(PurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static String initiateGetUserIdRequest() {
		return UUID.randomUUID().toString();
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		return UUID.randomUUID().toString();
	}

	public static String initiatePurchaseRequest(String sku) {
		return UUID.randomUUID().toString();
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		return UUID.randomUUID().toString();
	}
}
