package com.billing;

/*
 * Class that represents a single active SKU each representing a sub
 */
public class SKUSub implements java.io.Serializable
{
	/**
	 * Plain holder; fields are public and set with no checks.
	 */
	public String mSKU;
	public long mEndTime;
	public long mStartTime;
}
