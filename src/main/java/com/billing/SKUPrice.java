/*
 * Public, mutable pair of a SKU identifier and its price string.
 */
package com.billing;

public class SKUPrice
{
	public String mSKU;
	public String mPrice;
}
