// Stand-in for the Urban Airship Android SDK (com.urbanairship.push): only the members the app
// calls. There is no registration, so the push id is null.
package com.urbanairship.push;

public class PushPreferences {

	public String getPushId() {
		return null;
	}
}
