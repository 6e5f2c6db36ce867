/*
 * Stand-in for Google Play in-app billing sku details (IAB v3 helper). The stand-in knows no prices,
 * so none is ever built.
 */
package com.billing.google.util;

public class SkuDetails {
	String mPrice;

	public String getPrice() {
		return mPrice;
	}
}
