package com.bririlin.appstudio.billing;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.install.IssueEventKeys;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;

/**
 * Base of the store-specific billing managers (Google Play, Amazon, test). AppStudioCore builds the
 * one Constants.BILLING_MANAGER names (Google Play or Amazon) and the activities reach the store
 * only through it.
 */
public abstract class BillingManager {

    private static final String TAG = BillingManager.class.getSimpleName();

    public abstract void initialize();

    public abstract void restoreTransactions();

    public abstract void requestPurchase(String productId);

    public abstract void requestSubscriptionPurchase(String productId);

    /**
     * Asks the store for the details (prices) of the given ids; the answer arrives later through
     * AppStudioCore.handleSkuDetailsReceived.
     */
    public abstract boolean getSkuDetails(ArrayList<String> itemIds, String itemType);

    public abstract boolean consumeAll();

    public abstract boolean isSubscriptionSupported();

    public abstract boolean isInAppItemSupported();

    /**
     * A raw Class in the signature; the annotation silences the warning this declaration would
     * raise.
     */
    @SuppressWarnings("rawtypes")
    public abstract Class getServiceClass();

    /**
     * Releases the store connection; only managers holding one override it.
     */
    public void cleanup() {
    }

    /**
     * Tells the listeners that the store could not carry out a purchase request.
     */
    public static void notifyPurchaseFailure() {
        Log.w(TAG, "purchase request failed");
        // Listeners get only the event key, not which product failed.
        AppStudioCore.getEventCentre().send(IssueEventKeys.PURCHASE_REQUEST_FAILED);
    }

    /**
     * Tells the listeners that the user cancelled the purchase of productId (null when the store
     * did not say which).
     */
    public static void notifyPurchaseCancelled(String productId) {
        Log.i(TAG, "purchase request cancelled: " + productId);
        // The tracker gets productId even when it is null.
        AppStudioCore.getInstance().getGATracker().trackPurchaseCancelledEvent(productId);
        AppStudioCore.getEventCentre().send(IssueEventKeys.PURCHASE_REQUEST_CANCELLED);
    }
}
