// Stand-in for the Google Analytics for Android SDK v3 (com.google.analytics.tracking.android):
// only the members the app calls. There is no dispatch; the period is logged.
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {

	private static final GAServiceManager sInstance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return sInstance;
	}

	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
		Log.i("GAv3-stub", "local dispatch period " + dispatchPeriodInSeconds + "s");
	}
}
