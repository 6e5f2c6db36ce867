/*
 * Stand-in for the Amazon In-App Purchasing API v1. The app runs unpaid here: requests get an id and
 * no response ever comes back, so nothing is owned.
 */
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {
	public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

	String requestId;
	String userId;
	GetUserIdRequestStatus status;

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
