/*
 * Re-reads the owned purchases for in-app items and then subscriptions, page by page, and hands
 * each purchase with its signature to BillingHelper.
 */
package com.bririlin.appstudio.market.v3;

import android.os.Bundle;
import android.os.RemoteException;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.billing.MarketHistory;
import com.bririlin.appstudio.market.BillingHelper;

import java.util.ArrayList;

public class RestoreTransactionsRequest extends AbstractBillingRequest {

    public RestoreTransactionsRequest(V3BillingService mService){
        super(mService);
    }

    @Override
    protected void run() throws RemoteException {
        // Check all product types.
        restoreItems("inapp");
        restoreItems("subs");
    }

    private void restoreItems(String productType) throws RemoteException {
        String continuationToken = null;

        do {
            Bundle bundle = mService.getPurchases(API_VERSION, getPackageName(), productType, continuationToken);
            // The token is read before the page is handled; the loop repeats while the service
            // returns one.
            continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN");

            // Bundle.getInt gives 0 when the key is absent, so a missing code is tracked as
            // success, unlike PurchaseRequest, which maps it to -1.
            int responseCode = bundle.getInt("RESPONSE_CODE");
            AppStudioCore.getInstance().getGATracker().trackGoogleRestoreTransactionsEvent(productType, responseCode == 0);

            ArrayList<String> purchases = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

            if (purchases != null && purchases.size() > 0) {
                ArrayList<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Purchases and signatures are paired by index.
                for (int i = 0; i < purchases.size(); ++i) {
                    String purchaseData = purchases.get(i);
                    String signature = signatures.get(i);
                    BillingHelper.purchaseStateChanged(purchaseData, signature, true);
                }
            } else if ("subs".equals(productType) && MarketHistory.isSubscriptionHistoryUpdated()) {
                AppStudioCore.getInstance().handleSubscriptionRevoked(null);
            }
        } while (continuationToken != null);
    }
}
