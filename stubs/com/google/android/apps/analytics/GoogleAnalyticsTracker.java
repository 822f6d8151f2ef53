// Stand-in for the Google Analytics for Android SDK v1 (com.google.android.apps.analytics): only the
// members the app calls. It sends nothing; it logs what it is given.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GAv1-stub";

	private static GoogleAnalyticsTracker sInstance;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleAnalyticsTracker();
		}
		return sInstance;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
		Log.i(TAG, "start " + accountId + " dispatch every " + dispatchPeriod + "s");
	}

	public void trackPageView(String pageUrl) {
		Log.i(TAG, "page view " + pageUrl);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
	}

	public void stop() {
		Log.i(TAG, "stop");
	}
}
