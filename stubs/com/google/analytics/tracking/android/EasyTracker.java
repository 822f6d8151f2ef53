// Stand-in for the Google Analytics for Android SDK v3 (com.google.analytics.tracking.android):
// only the members the app calls. It logs the activity starts and stops it is told of.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

	private static EasyTracker sInstance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public void activityStart(Activity activity) {
		Log.i("GAv3-stub", "activity start " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i("GAv3-stub", "activity stop " + activity.getClass().getName());
	}
}
