/*
 * Stand-in for the Google Play in-app billing inventory (IAB v3 helper): always empty, nothing owned
 * and no sku details.
 */
package com.billing.google.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>();
	}

	public List<String> getAllSkus() {
		return new ArrayList<String>();
	}

	public Purchase getPurchase(String sku) {
		return null;
	}

	public SkuDetails getSkuDetails(String sku) {
		return null;
	}
}
