/*
 * Plain data holder pairing a product identifier and name with a recurring-duration code, monthly
 * by default.
 */
package com.sellanix.subscriptions;

public class SubscriptionDetails {

	// statics
	public static final int eMonthlyRecurring = 0;
	public static final int eYearlyRecurring = 1;

	// variables
	public String mProductIdentifier = "";
	public String mProductName = "";
	public int mSubDurationType = eMonthlyRecurring;

}
