/*
 * Stand-in for the Amazon In-App Purchasing API v1. Each request gets an id, and its answer comes
 * back afterwards on the main thread through the registered observer: the SDK is available, the
 * user is one id kept for this install, no item has data (every asked sku is unavailable), no
 * purchase was made before and a purchase fails, so the app runs unpaid. Test code may set
 * PurchasingManager.paid to true; a purchase then succeeds with a receipt for the asked sku.
 * Nothing in the app sets it.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PurchasingManager {
	public static boolean paid = false;
	public static PurchasingObserver observer;
	static Context context;

	public static void registerObserver(PurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		answer(() -> observer.onSdkAvailable(true));
	}

	public static String initiateGetUserIdRequest() {
		GetUserIdResponse response = new GetUserIdResponse(UUID.randomUUID().toString(), userId(), GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL);
		answer(() -> observer.onGetUserIdResponse(response));
		return response.requestId;
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		ItemDataResponse response = new ItemDataResponse(UUID.randomUUID().toString(), skus.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, new HashSet<String>(skus), Collections.<String, Item>emptyMap());
		answer(() -> observer.onItemDataResponse(response));
		return response.requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		PurchaseResponse response = new PurchaseResponse(UUID.randomUUID().toString(), userId(), paid ? new Receipt(sku, Item.ItemType.ENTITLED) : null,
				paid ? PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL : PurchaseResponse.PurchaseRequestStatus.FAILED);
		answer(() -> observer.onPurchaseResponse(response));
		return response.requestId;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(UUID.randomUUID().toString(), userId(), offset);
		answer(() -> observer.onPurchaseUpdatesResponse(response));
		return response.requestId;
	}

	/** The answer comes after the request returns its id, which the caller stores first. */
	private static void answer(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}

	/** One user id for this install, made at the first request. */
	private static String userId() {
		SharedPreferences prefs = context.getSharedPreferences("com.amazon.inapp.purchasing", Context.MODE_PRIVATE);
		if (!prefs.contains("user"))
			prefs.edit().putString("user", UUID.randomUUID().toString()).commit();
		return prefs.getString("user", null);
	}
}
