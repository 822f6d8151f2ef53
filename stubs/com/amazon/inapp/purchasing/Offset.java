/*
 * Stand-in for the Amazon in-app purchasing SDK 1.x (com.amazon.inapp.purchasing): the members AmazonBillingManager
 * and AmazonPurchasingObserver use. It answers unpaid (see PurchasingManager).
 */
package com.amazon.inapp.purchasing;

/** A position in the purchase-updates history. */
public final class Offset {
    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String mName;

    private Offset(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
