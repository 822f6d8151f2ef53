/*
 * Plugs this app's settings object and its BestPractice core into the base application class, then
 * initialises the core and all bundles and registers activity lifecycle callbacks during onCreate.
 * The push manager is built lazily, and only once.
 */
package com.dorrovel.bestpractice;

import com.dorrovel.bestpractice.Notification.BPUrbanAirshipManager;
import com.dorrovel.bestpractice.util.BPLifeCycleCallBack;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.AppStudioCoreApplication;
import com.bririlin.appstudio.util.VariableConstants;

public class BestPracticeApplication extends AppStudioCoreApplication {

    @Override
    public VariableConstants getVariableConstants() {
        return new BestPracticeVariableConstants();
    }

    @Override
    protected AppStudioCore createAppStudioCoreInstance() {
        return new BestPractice();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These calls come after super.onCreate, so BestPractice.getBestPractice runs once the
        // base class has finished its own start-up.
        BestPractice bp = BestPractice.getBestPractice();
        bp.initializeApplication();
        bp.initializeAllBundles(true);
        registerActivityLifecycleCallbacks(new BPLifeCycleCallBack());
    }

    @Override
    protected void configureUrbanAirship() {
        // The guard keeps repeated calls from creating and starting a second manager.
        // sUrbanAirshipManager and sInstance are not declared here, so they come from the base
        // class.
        if(sUrbanAirshipManager == null) {
            sUrbanAirshipManager = new BPUrbanAirshipManager();
            sUrbanAirshipManager.onCreate(sInstance);
        }
    }
}
