/*
 * Stand-in for Google Analytics v2's Tracker: it records the views and events it is sent, for tests
 * to read, and sends nothing.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
	public final String trackingId;
	public final List<String> views = new ArrayList<String>();
	public final List<String> events = new ArrayList<String>();
	public boolean closed = false;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendView(String appScreen) {
		views.add(appScreen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		events.add(category + "," + action + "," + label + "," + value);
	}

	public void close() {
		closed = true;
	}
}
