package com.sellanix.gp;

public class GPProduct
{
	public static String TAG = "com.sellanix.gp.GPProduct";
}
