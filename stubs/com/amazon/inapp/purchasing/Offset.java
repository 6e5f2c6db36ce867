/*
 * Stand-in for the Amazon In-App Purchasing API v1. The app runs unpaid here: requests get an id and
 * no response ever comes back, so nothing is owned.
 */
package com.amazon.inapp.purchasing;

public class Offset {
	public static final Offset BEGINNING = new Offset("BEGINNING");

	private final String value;

	private Offset(String value) {
		this.value = value;
	}

	public static Offset fromString(String value) {
		return new Offset(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
