/*
 * Stand-in for the Amazon in-app purchasing SDK 1.x's PurchasingManager (the calls AmazonBillingManager makes). It
 * answers unpaid, on the main thread, to the registered observer: a purchase fails with no receipt, purchase
 * updates hold no receipt and no revoked SKU, item data holds no item (every SKU unavailable); the user id request
 * is only logged. It logs what it gets.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class PurchasingManager {
    private static final String TAG = "PurchasingManager";

    private static BasePurchasingObserver sObserver;
    private static int sRequestCount;

    private PurchasingManager() {
    }

    public static void registerObserver(BasePurchasingObserver observer) {
        Log.i(TAG, "registerObserver " + observer);
        sObserver = observer;
    }

    /**
     * No response reaches the observer here, while the SDK answers through onGetUserIdResponse.
     */
    public static String initiateGetUserIdRequest() {
        String requestId = nextRequestId();
        Log.i(TAG, "initiateGetUserIdRequest " + requestId);
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(final Offset offset) {
        final String requestId = nextRequestId();
        Log.i(TAG, "initiatePurchaseUpdatesRequest " + offset + " " + requestId);
        deliver(new Runnable() {
            public void run() {
                sObserver.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                        new HashSet<Receipt>(), new HashSet<String>(), offset, false));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = nextRequestId();
        Log.i(TAG, "initiatePurchaseRequest " + sku + " " + requestId + ": ends unpurchased");
        deliver(new Runnable() {
            public void run() {
                sObserver.onPurchaseResponse(new PurchaseResponse(requestId, null,
                        PurchaseResponse.PurchaseRequestStatus.FAILED));
            }
        });
        return requestId;
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        final String requestId = nextRequestId();
        Log.i(TAG, "initiateItemDataRequest " + skus + " " + requestId);
        deliver(new Runnable() {
            public void run() {
                sObserver.onItemDataResponse(new ItemDataResponse(Collections.<String, Item>emptyMap()));
            }
        });
        return requestId;
    }

    private static synchronized String nextRequestId() {
        return "standin-request-" + (++sRequestCount);
    }

    private static void deliver(Runnable response) {
        if (sObserver == null) {
            Log.w(TAG, "no observer registered: response dropped");
            return;
        }
        new Handler(Looper.getMainLooper()).post(response);
    }
}
