/*
 * Forwards each activity's start and stop to BestPracticeGATracker; the other five lifecycle
 * callbacks do nothing.
 */
package com.dorrovel.bestpractice.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorrovel.bestpractice.tracking.BestPracticeGATracker;

/**
 * Tells Google Analytics of every activity start and stop, so screen sessions are tracked for the
 * whole app.
 */
public class BPLifeCycleCallBack implements Application.ActivityLifecycleCallbacks {

	@Override
	public void onActivityStarted(Activity activity) {
		BestPracticeGATracker.trackActivityStart(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		BestPracticeGATracker.trackActivityStop(activity);
	}

	/**
	 * Creation, resume, pause, state saving and destruction are left empty because the interface
	 * requires them, but tracking uses only start and stop.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
