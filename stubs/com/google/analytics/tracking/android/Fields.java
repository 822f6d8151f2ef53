// Stand-in for the Google Analytics for Android SDK v3 (com.google.analytics.tracking.android):
// only the members the app calls. Builds the parameter name of a custom dimension as the SDK does.
package com.google.analytics.tracking.android;

public class Fields {

	public static String customDimension(int index) {
		return "&cd" + index;
	}
}
