package com.bririlin.appstudio;

import android.app.Application;

import com.bririlin.appstudio.notification.UrbanAirshipManager;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.VariableConstants;
import com.crashlytics.android.Crashlytics;

/**
 * The framework's Application. It publishes itself in {@link #sInstance} first (Constants reads
 * the app's {@link VariableConstants} through it), starts Crashlytics when enabled, builds the
 * app's {@link AppStudioCore} over itself and runs the core's onCreate, then sets up push
 * notifications when enabled.
 */
public abstract class AppStudioCoreApplication extends Application {

	public static AppStudioCoreApplication sInstance;

	protected static UrbanAirshipManager sUrbanAirshipManager;

	/**
	 * Returns the app's switches and keys; {@link Constants} reads them once.
	 */
	public abstract VariableConstants getVariableConstants();

	/**
	 * Builds the app's core; it is attached to this Application before its onCreate runs.
	 */
	protected abstract AppStudioCore createAppStudioCoreInstance();

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;

		if (Constants.ENABLE_CRASHLYTICS) {
			Crashlytics.start(this);
		}

		AppStudioCore core = createAppStudioCoreInstance();
		core.attach(this);
		core.onCreate();

		if (Constants.ENABLE_URBAN_AIRSHIP) {
			configureUrbanAirship();
		}
	}

	/**
	 * Sets up push notifications with the framework's manager; apps override it for their own.
	 */
	protected void configureUrbanAirship() {
		if (sUrbanAirshipManager == null) {
			sUrbanAirshipManager = new UrbanAirshipManager();
			sUrbanAirshipManager.onCreate(this);
		}
	}
}
