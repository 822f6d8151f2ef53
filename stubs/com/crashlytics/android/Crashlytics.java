// Stand-in for the Crashlytics SDK (com.crashlytics.android): only the members the app calls.
// Nothing is reported; each call is logged.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	private static final String TAG = "Crashlytics-stub";

	public static void start(Context context) {
		Log.i(TAG, "start");
	}

	public static void log(String msg) {
		Log.i(TAG, "log " + msg);
	}

	public static void setString(String key, String value) {
		Log.i(TAG, key + " = " + value);
	}

	public static void setBool(String key, boolean value) {
		Log.i(TAG, key + " = " + value);
	}

	public static void setDouble(String key, double value) {
		Log.i(TAG, key + " = " + value);
	}

	public static void setFloat(String key, float value) {
		Log.i(TAG, key + " = " + value);
	}

	public static void setInt(String key, int value) {
		Log.i(TAG, key + " = " + value);
	}
}
