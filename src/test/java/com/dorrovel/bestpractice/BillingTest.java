package com.dorrovel.bestpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.bririlin.appstudio.billing.BillingManager;
import com.bririlin.appstudio.billing.MarketHistory;
import com.bririlin.appstudio.billing.PurchaseState;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.market.BillingHelper;
import com.bririlin.appstudio.market.Security;
import com.bririlin.appstudio.market.v3.V3BillingService;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.phone.activity.PhoneStoreActivity;
import com.dorrovel.bestpractice.util.BPConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Google Play billing as the app joins it: BestPractice's billing manager binds V3BillingService, which binds
 * the Play Store (its stand-in, bound by Standins as a device would). Purchases exist only where a test puts
 * them on the stand-in; Security checks them against the (empty) market key and the framework's BillingHelper
 * records those it accepts in MarketHistory.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
public class BillingTest {
    private static final String ALL_TOPICS = BPConstants.ALL_TOPICS_SUBSCRIPTION_ID;
    private static final String TEST_SKU = "android.test.purchased";
    /**
     * 86,400,000 ms.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Device device = new Device();
    /**
     * Each entry reads "type:SUBSCRIPTION_ID".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Standins.pointAppAtStandins(RuntimeEnvironment.getApplication());
        EventListener record = new EventListener() {
            @Override
            public void handleEvent(Event event) {
                // An event without the property reads as "type:null", which is the form the
                // asserts expect.
                events.add(event.getType() + ":" + event.getStringProperty("SUBSCRIPTION_ID"));
            }
        };
        // Only these four types reach the list, so any other billing event leaves it unchanged.
        for (String type : new String[] { "PURCHASE_REQUEST_CANCELLED", "PURCHASE_REQUEST_FAILED",
                "ACTION_SUBSCRIPTION_REVOKED", "BILLED_SUBSCRIPTION_PURCHASE_EVENT" }) {
            BestPractice.getEventCentre().registerEventListener(type, record);
        }
    }

    /** The store's subscribe, once the user is logged in, asks the Play Store; its buy screen ends unpurchased. */
    @Test
    public void buyFromTheStoreEndsUnpurchasedWithItsEvent() {
        PhoneStoreActivity store = (PhoneStoreActivity) device.start(PhoneStoreActivity.class);
        device.settle(1000);

        // what IcsManager does for the store's subscribe once the account service has authenticated the user
        IcsManager.ATTEMPT_SUBSCRIPTION_ID = ALL_TOPICS;
        BestPractice.getBestPractice().getBillingManager().requestSubscriptionPurchase(ALL_TOPICS);
        // The request is asynchronous: wait for the first recorded event.
        waitUntil(() -> !events.isEmpty());

        assertEquals("[PURCHASE_REQUEST_CANCELLED:null]", events.toString());
        assertSame(store, device.top());
        assertEquals(0, marketHistoryRows(ALL_TOPICS));
    }

    /**
     * The billing manager is Google's, bound to V3BillingService and through it to the Play Store: the supported
     * check runs there and triggers the restore, which ends the Google subscription that the store no longer
     * lists; a subscription granted by the account service is left alone.
     */
    @Test
    public void supportedCheckRestoresThroughThePlayStore() throws Exception {
        MarketHistory.handleSubscriptionEvent("GPA.1", ALL_TOPICS, PurchaseState.PURCHASED,
                System.currentTimeMillis() - DAY, new Date(System.currentTimeMillis() - DAY), null, "subs42");
        // An account-service grant that is current for another day. It must keep
        // ALREADY_PURCHASED.
        MarketHistory.handleSubscriptionEvent("ICS_CONSTANT_ORDER_ID", "com.dorrovel.bestpractice.respiratory",
                PurchaseState.ALREADY_PURCHASED, System.currentTimeMillis() - DAY,
                new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + DAY), "Hospital");

        BillingManager manager = BestPractice.getBestPractice().getBillingManager();
        device.settle(200);
        assertSame(V3BillingService.class, manager.getServiceClass());
        new BillingHelper().initializeBillingIfEnabled();
        waitUntil(() -> !events.isEmpty());

        assertEquals("[ACTION_SUBSCRIPTION_REVOKED:null]", events.toString());
        // MarketHistory stores the state as the enum's ordinal.
        assertEquals(PurchaseState.SUBSCRIPTION_EXPIRED.ordinal(), (int) lastState(ALL_TOPICS));
        assertEquals(PurchaseState.ALREADY_PURCHASED.ordinal(), (int) lastState("com.dorrovel.bestpractice.respiratory"));
    }

    /**
     * Purchases the Play Store reports pass Security first. A purchase signed with any key is refused while the
     * app's market key is empty; Google's test SKU android.test.purchased is taken without a signature (the
     * framework's own rule) and recorded, with its subscription event.
     */
    @Test
    public void restoredPurchasesAreRecordedOnlyWhenSecurityAcceptsThem() throws Exception {
        long bought = System.currentTimeMillis() - DAY;
        // Signed with this test's own key, which the app cannot check against its empty market
        // key.
        String signed = purchase(ALL_TOPICS, "GPA.2", bought, "subs7");
        Standins.playStore.addOwnedPurchase("subs", signed, sign(signed));
        // The test SKU goes in with an empty signature.
        Standins.playStore.addOwnedPurchase("subs", purchase(TEST_SKU, "GPA.3", bought, "subs8"), "");

        // Called only to create and bind the manager; the returned value is not used.
        BestPractice.getBestPractice().getBillingManager();
        device.settle(200);
        new BillingHelper().initializeBillingIfEnabled();
        waitUntil(() -> !events.isEmpty());

        // Only the test SKU's purchase raises an event. The signed one is refused without a row or
        // an event.
        assertEquals("[BILLED_SUBSCRIPTION_PURCHASE_EVENT:" + TEST_SKU + "]", events.toString());
        assertEquals(0, marketHistoryRows(ALL_TOPICS));
        // Looked up by product and purchase date.
        MarketHistory test = MarketHistory.marketHistoryForSubscription(TEST_SKU, new Date(bought));
        assertNotNull(test);
        assertEquals("GPA.3", test.orderId);
        assertEquals(PurchaseState.PURCHASED.ordinal(), (int) test.state);
        // A restored purchase of the test SKU carries no end date.
        assertNull(test.subscriptionEndDate);
    }

    /** A purchase coming back from a buy must carry the nonce of a request this app sent, and only once. */
    @Test
    public void boughtPurchaseNeedsTheNonceOfItsRequestOnce() throws Exception {
        // A payload of the form "inapp" + nonce, made the way a purchase request of this app makes
        // it.
        String payload = "inapp" + Security.generateNonce();
        String bought = purchase(TEST_SKU, "GPA.4", System.currentTimeMillis(), payload);

        // The first use of the nonce is accepted and the second is refused. A nonce the app never
        // generated is refused as well.
        assertNotNull(BillingHelper.getVerifiedPurchases(bought, "", false));
        assertNull(BillingHelper.getVerifiedPurchases(bought, "", false));
        assertNull(BillingHelper.getVerifiedPurchases(purchase(TEST_SKU, "GPA.5", 0, "inapp12345"), "", false));
    }

    /**
     * Settles the main looper in 100 ms steps until done holds or 10 s pass. It then settles 300
     * ms more, so that work after the awaited event also finishes. A timeout does not fail here;
     * the asserts that follow do.
     */
    private void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            device.settle(100);
        }
        device.settle(300);
    }

    /**
     * A purchase in the Play Store's JSON shape, where purchaseState 0 means purchased. The token
     * comes from the order id, for example token-GPA.2.
     */
    private static String purchase(String sku, String orderId, long time, String payload) throws Exception {
        return new JSONObject().put("orderId", orderId).put("packageName", "com.dorrovel.bestpractice")
                .put("productId", sku).put("purchaseTime", time).put("purchaseState", 0)
                .put("developerPayload", payload).put("purchaseToken", "token-" + orderId).toString();
    }

    /** Signs as a store would, with a key of this test's own (the app holds no key to check it against). */
    private static String sign(String data) throws Exception {
        // A fresh 2048-bit RSA key pair is made on each call. The signature is SHA1withRSA over
        // the UTF-8 bytes and is encoded in Base64.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(generator.generateKeyPair().getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static int marketHistoryRows(String productId) {
        try (Cursor cursor = BestPractice.getBestPractice().getReadableMarketDatabase().rawQuery(
                "SELECT _id FROM MarketHistory WHERE productId=?", new String[] { productId })) {
            // Gives 0 when the product has no rows.
            return cursor.getCount();
        }
    }

    /**
     * Gives the state of the newest row, the one with the highest _id, or null when the product
     * has none.
     */
    private static Integer lastState(String productId) {
        try (Cursor cursor = BestPractice.getBestPractice().getReadableMarketDatabase().rawQuery(
                "SELECT state FROM MarketHistory WHERE productId=? ORDER BY _id DESC LIMIT 1", new String[] { productId })) {
            return cursor.moveToFirst() ? cursor.getInt(0) : null;
        }
    }
}
