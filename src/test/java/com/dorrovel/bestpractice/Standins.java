package com.dorrovel.bestpractice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.bririlin.appstudio.market.v3.V3BillingService;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.net.BindException;

import standin.ContentServer;
import standin.IcsStandInServer;

/**
 * The device's part of joining the app to the stand-ins on this machine: the content server and the
 * account service (started here unless they already run, as under start.sh), the account service's
 * address, and the billing services bound for their intents as a device's Play Store would be.
 */
final class Standins {
    static final int CONTENT_PORT = 8089;
    static final int ICS_PORT = 8090;

    static PlayStoreBillingStandIn playStore;

    private Standins() {
    }

    static synchronized void pointAppAtStandins(Application app) throws IOException {
        // tried on every start: a server that another run served may have gone with that run
        try {
            new ContentServer(new File("stubs/content"), CONTENT_PORT).start();
        } catch (BindException alreadyRunning) {
            // start.sh (or another run) serves it already
        }
        try {
            new IcsStandInServer().start(ICS_PORT);
        } catch (BindException alreadyRunning) {
            // start.sh (or another run) serves it already
        }
        System.setProperty("bp.ics.base_url", "http://127.0.0.1:" + ICS_PORT + "/");
        V3BillingService v3 = Robolectric.buildService(V3BillingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, V3BillingService.class),
                new ComponentName(app, V3BillingService.class), v3.onBind(null));
        playStore = new PlayStoreBillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PlayStoreBillingStandIn.bindIntent(),
                PlayStoreBillingStandIn.COMPONENT, playStore);
    }
}
