/*
 * Stand-in for the Amazon In-App Purchasing API v1; PurchasingManager answers the requests.
 */
package com.amazon.inapp.purchasing;

import java.util.Collections;
import java.util.Set;

/** The updates since an offset: here none (nothing bought before, nothing revoked), so the offset stays. */
public class PurchaseUpdatesResponse {
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

	final String requestId;
	final String userId;
	final Offset offset;

	PurchaseUpdatesResponse(String requestId, String userId, Offset offset) {
		this.requestId = requestId;
		this.userId = userId;
		this.offset = offset;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getUserId() {
		return userId;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return PurchaseUpdatesRequestStatus.SUCCESSFUL;
	}

	public Set<Receipt> getReceipts() {
		return Collections.emptySet();
	}

	public Set<String> getRevokedSkus() {
		return Collections.emptySet();
	}

	public Offset getOffset() {
		return offset;
	}

	public boolean isMore() {
		return false;
	}
}
