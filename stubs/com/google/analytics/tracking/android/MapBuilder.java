// Stand-in for the Google Analytics for Android SDK v3 (com.google.analytics.tracking.android):
// only the members the app calls. Collects hit parameters into a map, as the SDK does.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> mMap = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
				.set("&el", label).set("&ev", value == null ? null : String.valueOf(value));
	}

	public MapBuilder set(String paramName, String paramValue) {
		if (paramValue != null) {
			mMap.put(paramName, paramValue);
		} else {
			mMap.remove(paramName);
		}
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mMap);
	}
}
