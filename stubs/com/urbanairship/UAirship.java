// Stand-in for the Urban Airship Android SDK (com.urbanairship): only the members the app calls.
// takeOff reaches no server; it logs the options it is given.
package com.urbanairship;

import android.app.Application;
import android.util.Log;

public class UAirship {

	public static void takeOff(Application application, AirshipConfigOptions options) {
		Log.i("UrbanAirship-stub", "takeOff " + options);
	}
}
