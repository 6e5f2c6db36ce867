/*
 * Stand-in for the Amazon In-App Purchasing API v1; PurchasingManager answers the requests.
 */
package com.amazon.inapp.purchasing;

/**
 * Fixed purchase answer that only classes in this package can construct.
 */
public class PurchaseResponse {
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

	final String requestId;
	final String userId;
	final Receipt receipt;
	final PurchaseRequestStatus status;

	PurchaseResponse(String requestId, String userId, Receipt receipt, PurchaseRequestStatus status) {
		this.requestId = requestId;
		this.userId = userId;
		this.receipt = receipt;
		this.status = status;
	}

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
