/*
 * Stand-in for the Amazon in-app purchasing SDK 1.x (com.amazon.inapp.purchasing): the members AmazonBillingManager
 * and AmazonPurchasingObserver use. It answers unpaid (see PurchasingManager).
 */
package com.amazon.inapp.purchasing;

import android.content.Context;
import android.util.Log;

/** The SDK's observer base: its callbacks only log unless overridden. */
public abstract class BasePurchasingObserver {
    private static final String TAG = "BasePurchasingObserver";

    public BasePurchasingObserver(Context context) {
    }

    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        Log.i(TAG, "onPurchaseResponse " + purchaseResponse.getRequestId() + " " + purchaseResponse.getPurchaseRequestStatus());
    }

    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
        Log.i(TAG, "onItemDataResponse " + itemDataResponse.getItemData().keySet());
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Log.i(TAG, "onPurchaseUpdatesResponse receipts " + purchaseUpdatesResponse.getReceipts().size()
                + ", revoked " + purchaseUpdatesResponse.getRevokedSkus().size());
    }
}
