/*
 * Stand-in for the Amazon in-app purchasing SDK 1.x (com.amazon.inapp.purchasing): the members AmazonBillingManager
 * and AmazonPurchasingObserver use. It answers unpaid (see PurchasingManager).
 */
package com.amazon.inapp.purchasing;

/** Proof of a purchase of one SKU; a subscription's has its period. The stand-in never makes one. */
public class Receipt {
    private String mSku;
    private SubscriptionPeriod mSubscriptionPeriod;

    public String getSku() {
        return mSku;
    }

    public SubscriptionPeriod getSubscriptionPeriod() {
        return mSubscriptionPeriod;
    }
}
