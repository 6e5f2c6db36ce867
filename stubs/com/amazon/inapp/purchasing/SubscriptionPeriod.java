/*
 * Stand-in for the Amazon In-App Purchasing API v1; PurchasingManager answers the requests.
 */
package com.amazon.inapp.purchasing;

import java.util.Date;

public class SubscriptionPeriod {
	Date startDate;

	public Date getStartDate() {
		return startDate;
	}
}
