// Stand-in for the Urban Airship Android SDK (com.urbanairship): only the members the app calls.
// Holds the options the app sets; nothing is read from an airshipconfig.properties file.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

	public boolean inProduction;
	public String developmentAppKey;
	public String developmentAppSecret;
	public String productionAppKey;
	public String productionAppSecret;
	public String transport;
	public String gcmSender;

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}

	@Override
	public String toString() {
		return "inProduction=" + inProduction + " appKey=" + (inProduction ? productionAppKey : developmentAppKey) + " transport=" + transport
				+ " gcmSender=" + gcmSender;
	}
}
