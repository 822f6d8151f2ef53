/*
 * Asks the billing service for a buy intent for one product, reports cancel, failure or
 * already-owned outcomes, and broadcasts any returned pending intent so an activity can start the
 * purchase flow, logging a start event by product type.
 */
package com.bririlin.appstudio.market.v3;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.activities.BaseFeaturedManagerActivity;
import com.bririlin.appstudio.billing.BillingManager;
import com.bririlin.appstudio.market.BillingHelper;

public class PurchaseRequest extends AbstractBillingRequest {
    public final String mProductId;
    public final String mDeveloperPayload;
    public final String mProductType;

    public PurchaseRequest(V3BillingService mService, final String productId, final String productType, String mDeveloperPayload) {
        super(mService);

        this.mProductId = productId;
        this.mDeveloperPayload = mDeveloperPayload;
        this.mProductType = productType;
    }

    @Override
    protected void run() throws RemoteException {
        Bundle bundle = mService.getBuyIntent(API_VERSION, getPackageName(), mProductId, mProductType, mDeveloperPayload);
        // Read before the code check, so an intent that comes back with a cancel code is still
        // broadcast.
        PendingIntent intent = (PendingIntent) bundle.getParcelable("BUY_INTENT");
        long responseCode = getResponseCode(bundle);

        // 0: OK, 1: user cancelled, 7: item already owned
        if (responseCode == 1L) {
            BillingManager.notifyPurchaseCancelled(mProductId);
        } else if (responseCode != 0L && responseCode != 7L) {
            BillingManager.notifyPurchaseFailure();
        }

        // Already owned skips the broadcast even if an intent was returned.
        if (7L == responseCode) {
            BillingHelper.handleAlreadyOwnedItem(mProductId);
        } else if (intent != null) {
            Intent i = new Intent(BaseFeaturedManagerActivity.BILLING_MANAGER_PURCHASE_EVENT);
            i.putExtra(BaseFeaturedManagerActivity.BM_PENDING_INTENT_EXTRA, intent);
            mService.sendBroadcast(i);

            if (mProductType.equals("inapp")) {
                AppStudioCore.getInstance().getGATracker().trackProductPurchaseStartedEvent(mProductId);
            } else {
                AppStudioCore.getInstance().getGATracker().trackSubscriptionPurchaseStartedEvent(mProductId);
            }
        }
    }

    /**
     * The code may arrive boxed as Integer or Long; both widen to long, and anything else,
     * including no entry, gives -1.
     */
    protected long getResponseCode(Bundle bundle) {
        Object o = bundle.get("RESPONSE_CODE");
        if (o instanceof Integer) {
            return ((Integer) o).intValue();
        } else if (o instanceof Long) {
            return ((Long) o).longValue();
        } else {
            return -1;
        }
    }
}
