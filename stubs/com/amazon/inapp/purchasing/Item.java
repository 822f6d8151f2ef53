/*
 * Stand-in for the Amazon in-app purchasing SDK 1.x (com.amazon.inapp.purchasing): the members AmazonBillingManager
 * and AmazonPurchasingObserver use. It answers unpaid (see PurchasingManager).
 */
package com.amazon.inapp.purchasing;

/** A purchasable item with its price. The stand-in never makes one. */
public class Item {

    public enum ItemType {
        CONSUMABLE, ENTITLED, SUBSCRIPTION
    }

    private String mSku;
    private ItemType mItemType;
    private String mPrice;
    private String mTitle;
    private String mDescription;

    public String getSku() {
        return mSku;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
