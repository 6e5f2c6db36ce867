package com.sellanix.gp;

public class Tokens {
	public static String TAG = "com.sellanix.gp.Tokens";
	public static String pubStartToken = "<pub>";
	public static String issueStartToken = "<issue>";
	public static String pubEndToken = "</pub>";
	public static String issueEndToken = "</issue>";
	public static String docStartToken = "<document>";
	public static String docEndToken = "</document>";
}
