/*
 * Stand-in for Google Analytics v3's Tracker, which no package registry serves: each hit is
 * logged with its tracking id instead of being sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {

	static final String TAG = "GoogleAnalytics";

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Log.i(TAG, "hit " + trackingId + " " + params);
	}
}
