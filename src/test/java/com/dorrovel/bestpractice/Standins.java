package com.dorrovel.bestpractice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.bririlin.appstudio.market.v3.V3BillingService;

import org.robolectric.Robolectric;

/**
 * The device's part of joining the app to the stand-ins on this machine: the account service's
 * address, and the billing services bound for their intents as a device's Play Store would be.
 */
final class Standins {
    static final int CONTENT_PORT = 8089;
    static final int ICS_PORT = 8090;

    static PlayStoreBillingStandIn playStore;

    private Standins() {
    }

    static void pointAppAtStandins(Application app) {
        System.setProperty("bp.ics.base_url", "http://127.0.0.1:" + ICS_PORT + "/");
        V3BillingService v3 = Robolectric.buildService(V3BillingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, V3BillingService.class),
                new ComponentName(app, V3BillingService.class), v3.onBind(null));
        playStore = new PlayStoreBillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PlayStoreBillingStandIn.bindIntent(),
                PlayStoreBillingStandIn.COMPONENT, playStore);
    }
}
