/*
 * Stand-in for the Amazon in-app purchasing SDK 1.x (com.amazon.inapp.purchasing): the members AmazonBillingManager
 * and AmazonPurchasingObserver use. It answers unpaid (see PurchasingManager).
 */
package com.amazon.inapp.purchasing;

import java.util.Set;

/** One page of the user's purchase history: receipts, revoked SKUs, and whether more pages follow. */
public class PurchaseUpdatesResponse {
    private final Set<Receipt> mReceipts;
    private final Set<String> mRevokedSkus;
    private final Offset mOffset;
    private final boolean mIsMore;

    PurchaseUpdatesResponse(Set<Receipt> receipts, Set<String> revokedSkus, Offset offset,
            boolean isMore) {
        mReceipts = receipts;
        mRevokedSkus = revokedSkus;
        mOffset = offset;
        mIsMore = isMore;
    }

    public Set<Receipt> getReceipts() {
        return mReceipts;
    }

    public Set<String> getRevokedSkus() {
        return mRevokedSkus;
    }

    public boolean isMore() {
        return mIsMore;
    }

    public Offset getOffset() {
        return mOffset;
    }
}
