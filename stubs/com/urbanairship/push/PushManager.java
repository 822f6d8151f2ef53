// Stand-in for the Urban Airship Android SDK (com.urbanairship.push): only the members the app
// calls. Push is never delivered (there is no push server); enabling push and setting the intent
// receiver are logged.
package com.urbanairship.push;

import android.util.Log;

public class PushManager {

	private static final String TAG = "UrbanAirship-stub";

	/** Broadcast actions and extras that the SDK sends to the intent receiver. */
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
	public static final String EXTRA_APID = "com.urbanairship.push.APID";

	private static final PushManager sShared = new PushManager();

	private final PushPreferences mPreferences = new PushPreferences();

	public static void enablePush() {
		Log.i(TAG, "enablePush");
	}

	public static PushManager shared() {
		return sShared;
	}

	public void setIntentReceiver(Class<?> receiver) {
		Log.i(TAG, "intent receiver " + receiver.getName());
	}

	public PushPreferences getPreferences() {
		return mPreferences;
	}
}
