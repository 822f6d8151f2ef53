/*
 * Stand-in for the Amazon in-app purchasing SDK 1.x (com.amazon.inapp.purchasing): the members AmazonBillingManager
 * and AmazonPurchasingObserver use. It answers unpaid (see PurchasingManager).
 */
package com.amazon.inapp.purchasing;

/** The answer to a purchase request: its status and, when bought, the receipt. */
public class PurchaseResponse {

    public enum PurchaseRequestStatus {
        SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
    }

    private final String mRequestId;
    private final Receipt mReceipt;
    private final PurchaseRequestStatus mStatus;

    PurchaseResponse(String requestId, Receipt receipt, PurchaseRequestStatus status) {
        mRequestId = requestId;
        mReceipt = receipt;
        mStatus = status;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public Receipt getReceipt() {
        return mReceipt;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return mStatus;
    }
}
