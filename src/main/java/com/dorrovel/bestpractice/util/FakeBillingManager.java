/*
 * Stands in for a real store, turning a subscription purchase request into an immediately recorded
 * one-year purchase. Most of the billing calls do nothing or return fixed values.
 * requestSubscriptionPurchase finds the stored subscription, passes it to fakeSubPurchase to write
 * a PURCHASED market history entry, then sends "BILLED_SUBSCRIPTION_PURCHASE_EVENT" with the
 * subscription id. Failures in either step are logged and not rethrown.
 */
package com.dorrovel.bestpractice.util;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.dorrovel.bestpractice.BestPractice;
import com.bririlin.appstudio.billing.BillingManager;
import com.bririlin.appstudio.billing.MarketHistory;
import com.bririlin.appstudio.billing.PurchaseState;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FakeBillingManager extends BillingManager {

    public static final String TAG = FakeBillingManager.class.getSimpleName();

    @Override
    public void initialize() {
    }

    @Override
    public boolean getSkuDetails(final ArrayList<String> skuList, String billingRequestType) {
        return false;
    }

    @Override
    public void requestPurchase(String productIdentifier) {
    }

    @Override
    public void restoreTransactions() {
    }

    @Override
    public boolean consumeAll() {
        return false;
    }

    /**
     * Only the first row returned by selectAll is used; an empty result records nothing and sends
     * no event.
     */
    @Override
    public void requestSubscriptionPurchase(String productIdentifier) {
        SQLiteDatabase database = BestPractice.getBestPractice().getReadableDatabase();

        Subscription subscription = new Subscription();
        subscription.identifier = productIdentifier;

        try {
            List<Subscription> subs = subscription.selectAll(database);

            if (subs.size() > 0) {
                subscription = subs.get(0);
                // The row is refreshed before use so its fields are filled in when fakeSubPurchase
                // reads the identifier.
                subscription.refreshIfLazy(database);

                fakeSubPurchase(subscription);

                Bundle subBundle = new Bundle();
                subBundle.putString("SUBSCRIPTION_ID", productIdentifier);
                // Sent only after the history entry has been attempted, so listeners see the event
                // even when saving it failed and was only logged.
                BestPractice.getEventCentre().send("BILLED_SUBSCRIPTION_PURCHASE_EVENT",
                        subBundle);

            }
        } catch (Exception exception) {
            Log.e(TAG, "Failed to find a subscription", exception);
        }
    }

    @Override
    public boolean isSubscriptionSupported() {
        // Both kinds are reported as supported, so callers can offer either purchase path.
        return true;
    }

    @Override
    public boolean isInAppItemSupported() {
        return true;
    }

    @Override
    public Class getServiceClass() {
        // No service class is supplied, since no billing service is bound.
        return null;
    }

    private void fakeSubPurchase(Subscription subscription) {
        String orderId = "12345";
        String identifer = subscription.identifier;
        PurchaseState purchaseState = PurchaseState.PURCHASED;
        Date purchaseStartDate = new Date();
        // The L suffix keeps the product in long arithmetic: 365 × 24 × 3600 × 1000 =
        // 31,536,000,000, which would overflow an int.
        long mSecsInYear = 365L * 24 * 3600 * 1000; // approximation ignoring
                                                    // leap years
        long purchaseEndMilliSeconds = purchaseStartDate.getTime() + mSecsInYear;
        Date purchaseEndDate = new Date(purchaseEndMilliSeconds);
        String marketStoreIdentifier = "subs";

        try {
            // The start instant is passed twice, once as epoch milliseconds and once as a Date,
            // and the end is exactly 365 days later.
            MarketHistory
                    .handleSubscriptionEvent(orderId, identifer, purchaseState, purchaseStartDate.getTime(),
                            purchaseStartDate, purchaseEndDate, marketStoreIdentifier);

        } catch (Exception e) {
            Log.e("FAKEBILLING", "Failed to save a billing event");

        }

    }
}
