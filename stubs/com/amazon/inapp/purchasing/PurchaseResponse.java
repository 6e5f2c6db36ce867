/*
 * Stand-in for the Amazon In-App Purchasing API v1. The app runs unpaid here: requests get an id and
 * no response ever comes back, so nothing is owned.
 */
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

	String requestId;
	String userId;
	Receipt receipt;
	PurchaseRequestStatus status;

	public String getRequestId() {
		return requestId;
	}

	public String getUserId() {
		return userId;
	}

	public Receipt getReceipt() {
		return receipt;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}
}
