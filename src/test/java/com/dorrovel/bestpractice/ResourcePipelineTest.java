/*
 * Checks that app resources resolve under a plain Application. The app's and the core library's
 * app_name ids must give the same text, and inflating the phone splash layout must yield the
 * portrait splash view, so both R classes resolve against one loaded resource table.
 */
package com.dorrovel.bestpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource apk that aapt packs is the one Robolectric loads, with R.java's ids and core R's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {
    @Test
    public void layoutsAndStringsResolveThroughBothRClasses() {
        Application app = RuntimeEnvironment.getApplication();
        // Two different R classes reach the same string here, so a mismatch shows one of them
        // pointing outside the loaded table.
        assertEquals(app.getString(R.string.app_name), app.getString(com.bririlin.appstudio.core.R.string.app_name));
        View splash = LayoutInflater.from(app).inflate(R.layout.start_phone_splash, null);
        assertNotNull(splash.findViewById(R.id.start_splash_portrait));
    }
}
