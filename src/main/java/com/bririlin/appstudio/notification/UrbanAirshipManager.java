package com.bririlin.appstudio.notification;

import com.bririlin.appstudio.AppStudioCoreApplication;
import com.bririlin.appstudio.util.Constants;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

/**
 * Sets up Urban Airship push notifications for the application, with the keys from
 * {@link Constants}. Apps override {@link #onCreate(AppStudioCoreApplication)} for their own
 * options.
 */
public class UrbanAirshipManager {

	/**
	 * Configures Urban Airship, enables push and registers {@link UAIntentReceiver} for the
	 * notifications.
	 */
	public void onCreate(AppStudioCoreApplication application) {
		AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(application);
		options.inProduction = Constants.UAPM;
		options.developmentAppKey = Constants.DK;
		options.developmentAppSecret = Constants.DS;
		options.productionAppKey = Constants.PK;
		options.productionAppSecret = Constants.PS;
		options.transport = "gcm";
		options.gcmSender = Constants.UA_C2DM_SENDER;

		UAirship.takeOff(application, options);
		PushManager.enablePush();
		PushManager.shared().setIntentReceiver(UAIntentReceiver.class);
	}
}
