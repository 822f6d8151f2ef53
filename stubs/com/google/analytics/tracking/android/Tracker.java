// Stand-in for the Google Analytics for Android SDK v3 (com.google.analytics.tracking.android):
// only the members the app calls. It sends nothing; it logs each hit.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private static final String TAG = "GAv3-stub";

	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Log.i(TAG, mTrackingId + " send " + params);
	}
}
