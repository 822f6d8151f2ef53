/*
 * Passes the app's billing requests to the Amazon in-app purchasing SDK through
 * PurchasingManager's static methods. Each call returns at once, and results arrive later at the
 * AmazonPurchasingObserver built in the constructor. initialize must run before the other
 * requests, because it registers that observer, asks for the user id and starts a full
 * purchase-history restore.
 */
package com.bririlin.appstudio.billing.amazon;

import android.content.Context;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.bririlin.appstudio.billing.BillingManager;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AmazonBillingManager extends BillingManager {

    private static final String TAG = AmazonBillingManager.class.getSimpleName(); 


    private static final int BUNDLE_SIZE = 100;

    private AmazonPurchasingObserver observer;

    public AmazonBillingManager(Context context) {
        observer = new AmazonPurchasingObserver(context);
    }

    @Override
    public void initialize() {
        // Registration comes before the initiate calls so their responses have an observer to
        // reach.
        PurchasingManager.registerObserver(observer);
        PurchasingManager.initiateGetUserIdRequest();
        restoreTransactions();
    }

    @Override
    public void restoreTransactions() {
        // Starting from BEGINNING asks for the whole purchase history; the observer requests later
        // pages itself while a response reports more.
        Offset offset = Offset.BEGINNING;
        PurchasingManager.initiatePurchaseUpdatesRequest(offset);
    }

    @Override
    public void requestPurchase(String productId) {
        PurchasingManager.initiatePurchaseRequest(productId);
    }

    @Override
    public void requestSubscriptionPurchase(String productId) {
        // Subscriptions use the same purchase request as in-app items; the observer tells them
        // apart by whether the receipt carries a subscription period.
        PurchasingManager.initiatePurchaseRequest(productId);
    }

    @Override
    public boolean getSkuDetails(ArrayList<String> itemIds, String itemType) {

        // Sends ids in chunks of at most BUNDLE_SIZE, for example 250 ids as requests of 100, 100
        // and 50. The caller's list is empty when this returns, and details arrive later in
        // onItemDataResponse.
        while (itemIds.size() > 0) {
            int currentBundleSize = itemIds.size();
            if (currentBundleSize > BUNDLE_SIZE) currentBundleSize = BUNDLE_SIZE;

            // sublist view of the requested chunk; clearing it removes the chunk from itemIds
            final List<String> chunkIds = itemIds.subList(0, currentBundleSize);

            PurchasingManager.initiateItemDataRequest(new HashSet<String>(chunkIds));


            chunkIds.clear();
        }

        return false;
    }

    @Override
    public boolean consumeAll() {
        Log.e(TAG, "consumeAll() is not implemented in " + TAG);
        return false;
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
