package com.dorrovel.bestpractice.Notification;

import com.bririlin.appstudio.AppStudioCoreApplication;
import com.bririlin.appstudio.notification.UAIntentReceiver;
import com.bririlin.appstudio.notification.UrbanAirshipManager;
import com.bririlin.appstudio.util.Constants;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

/**
 * Represent UAirship manager for BP app
 *
 */
public class BPUrbanAirshipManager extends UrbanAirshipManager {

    /**
     * Configures UAirship with the app's keys and enables push notifications.
     */
    public void onCreate(AppStudioCoreApplication bestPracticeApplication) {

        // Defaults are loaded first and then overridden field by field, so only the values set
        // below replace the defaults.
        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(bestPracticeApplication);
        // Constants.UAPM chooses which key pair below Airship uses.
        options.inProduction = Constants.UAPM;
        options.developmentAppKey = Constants.DK;
        options.developmentAppSecret = Constants.DS;
        options.productionAppKey = Constants.PK;
        options.productionAppSecret = Constants.PS;
        // The transport has to match the gcmSender value for registration to go through.
        options.transport = "gcm";
        options.gcmSender = Constants.UA_C2DM_SENDER;



        // Create airship.
        UAirship.takeOff(bestPracticeApplication, options);
        // Create push manager
        PushManager.enablePush();
        // Register the receiver for receiving push notifications
        PushManager.shared().setIntentReceiver(UAIntentReceiver.class);

    }

}
