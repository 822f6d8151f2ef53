/*
 * Stands in for a store-backed billing manager, and only requestSubscriptionPurchase does real
 * work. It records a simulated subscription that starts now and expires ten minutes later, then
 * marks issues and notifies the core as a real purchase would. Every other method is a no-op or
 * returns a fixed value, so callers see subscriptions and in-app items as supported, consumeAll as
 * succeeding and no SKU details.
 */
package com.bririlin.appstudio.billing;

import android.os.AsyncTask;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.Issue;

import java.util.ArrayList;
import java.util.Date;

public class TestBillingManager extends BillingManager {

    @Override
    public void initialize() {
    }

    @Override
    public void restoreTransactions() {
    }

    @Override
    public void requestPurchase(String productId) {
    }

    @Override
    public void requestSubscriptionPurchase(final String productId) {
        AsyncTask launch = new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {
                long purchaseTime = System.currentTimeMillis();
                // 10 * 60 * 1000 ms = 600,000 ms, so the simulated subscription expires ten
                // minutes after purchaseTime.
                long expiryTime = purchaseTime + 10 * 60 * 1000;
                Date purchaseDate = new Date(purchaseTime);
                Date expiryDate = new Date(expiryTime);
                try {
                    MarketHistory.handleSubscriptionEvent(null, productId, PurchaseState.PURCHASED, purchaseTime, purchaseDate, expiryDate, null);
                    // Runs only after the history entry is stored; if handleSubscriptionEvent
                    // throws DatabaseException, neither this marking nor the core notification
                    // happens.
                    Issue.setMostRecentBeforeDateAsPurchased(purchaseDate, productId);
                    AppStudioCore.getInstance().handleSubscriptionPurchased(productId);
                } catch (DatabaseException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        // The steps above run off the calling thread, so requestSubscriptionPurchase returns
        // before anything is recorded.
        launch.execute();
    }

    @Override
    public boolean getSkuDetails(ArrayList<String> itemIds, String itemType) {
        return false;
    }

    @Override
    public boolean consumeAll() {
        return true;
    }

    @Override
    public boolean isSubscriptionSupported() {
        return true;
    }

    @Override
    public boolean isInAppItemSupported() {
        return true;
    }

    @Override
    public Class getServiceClass() {
        return null;
    }
}
