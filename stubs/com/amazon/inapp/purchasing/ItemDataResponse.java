/*
 * Stand-in for the Amazon in-app purchasing SDK 1.x (com.amazon.inapp.purchasing): the members AmazonBillingManager
 * and AmazonPurchasingObserver use. It answers unpaid (see PurchasingManager).
 */
package com.amazon.inapp.purchasing;

import java.util.Map;

/** The answer to an item data request: the known items by SKU (the stand-in knows none, so every SKU is unavailable). */
public class ItemDataResponse {
    private final Map<String, Item> mItemData;

    ItemDataResponse(Map<String, Item> itemData) {
        mItemData = itemData;
    }

    public Map<String, Item> getItemData() {
        return mItemData;
    }
}
