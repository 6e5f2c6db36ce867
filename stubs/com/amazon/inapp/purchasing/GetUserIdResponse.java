/*
 * Stand-in for the Amazon In-App Purchasing API v1; PurchasingManager answers the requests.
 */
package com.amazon.inapp.purchasing;

/**
 * Fixed user-id answer that only classes in this package can construct.
 */
public class GetUserIdResponse {
	public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

	final String requestId;
	final String userId;
	final GetUserIdRequestStatus status;

	GetUserIdResponse(String requestId, String userId, GetUserIdRequestStatus status) {
		this.requestId = requestId;
		this.userId = userId;
		this.status = status;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getUserId() {
		return userId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus() {
		return status;
	}
}
