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
	 * The application ends with its process, but a host that runs several applications in one
	 * process (Robolectric, one a test) keeps the classes' static state: the core closes its
	 * databases and the event centre and push set-up are released, so that the next application
	 * starts as in a new process.
	 */
	@Override
	public void onTerminate() {
		AppStudioCore.getInstance().onTerminate();
		sUrbanAirshipManager = null;
		super.onTerminate();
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
