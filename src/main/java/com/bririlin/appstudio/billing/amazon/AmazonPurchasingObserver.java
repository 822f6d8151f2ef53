/*
 * Receives Amazon purchasing callbacks and turns them into local records and app notifications.
 * Purchase responses and purchase-update responses are each processed on a new thread. Each
 * receipt passes through handleReceipt, which takes the subscription path if it carries a
 * subscription period and the in-app path if not; both paths write MarketHistory before updating
 * issues or notifying AppStudioCore. Item data responses are handled on the calling thread and
 * store prices and product details. In the threaded handlers a DatabaseException stops the rest of
 * that response and is only logged.
 */
package com.bririlin.appstudio.billing.amazon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.billing.BillingManager;
import com.bririlin.appstudio.billing.MarketHistory;
import com.bririlin.appstudio.billing.ProductDetail;
import com.bririlin.appstudio.billing.PurchaseState;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.util.Log;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class AmazonPurchasingObserver extends BasePurchasingObserver {
    
    private final static String TAG = AmazonPurchasingObserver.class.getSimpleName();

    public AmazonPurchasingObserver(Context context) {
        super(context);
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        super.onPurchaseResponse(purchaseResponse);

        // super runs first on the callback thread; the database work then runs on a separate
        // thread that reads only the final response.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PurchaseState purchaseState = null;
                    final Receipt receipt = purchaseResponse.getReceipt();

                    if (null != receipt) {
                        purchaseState = getPurchaseState(purchaseResponse.getPurchaseRequestStatus());
                        // The request id becomes the order id of the in-app history entry; the
                        // subscription path does not use it.
                        String orderId = purchaseResponse.getRequestId();
                        handleReceipt(receipt, purchaseState, orderId);
                    }
                    // A missing receipt, or a FAILED or INVALID_PRODUCT_ID state, reports failure;
                    // ALREADY_PURCHASED is handled like a success and is not reported.
                    if (null == receipt || purchaseState == PurchaseState.FAILED || purchaseState == PurchaseState.INVALID_PRODUCT_ID) {
                        BillingManager.notifyPurchaseFailure();
                    }
                } catch (DatabaseException e) {
                    Log.e(TAG, "Failed to handle a purchase response", e);
                }
            }
        }).start();
    }

    @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {

        final Map<String,Item> skus = itemDataResponse.getItemData();
        // An empty map skips both the saves and the handleSkuDetailsReceived notification.
        if (skus.size()>0) {
            //Put the prices into the appropriate table
            for (Map.Entry<String, Item> sku : skus.entrySet()) {
                ProductDetail productDetail = new ProductDetail();
                productDetail.identifier = sku.getValue().getSku();
                productDetail.description = sku.getValue().getDescription();
                productDetail.price = sku.getValue().getPrice();
                productDetail.title = sku.getValue().getTitle();
                // Only SUBSCRIPTION items go to the subscription price table with type "subs";
                // consumable, entitled and any other type are stored as "inapp" issue prices.
                switch(sku.getValue().getItemType()) {
                    case SUBSCRIPTION:
                        productDetail.type="subs";
                        Subscription.savePrice(sku.getValue().getSku(), sku.getValue().getPrice());
                        break;
                    case CONSUMABLE:
                    case ENTITLED:
                    default:
                        productDetail.type = "inapp";
                        Issue.savePrice(sku.getValue().getSku(), sku.getValue().getPrice());
                        break;
                }
                SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
                try {
                    productDetail.save(db);
                } catch (DatabaseException e) {
                    // A failed save is only logged and the loop moves on, so one bad item does not
                    // block the others or the final notification.
                    Log.d("Amazon item data response","Cannot save product detail");
                }
            }
            
            // Called once after all items are stored, not once per item.
            AppStudioCore.getInstance().handleSkuDetailsReceived();
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        super.onPurchaseUpdatesResponse(purchaseUpdatesResponse);

       new Thread( new Runnable() {
            @Override public void run() {
                try {
                    Set<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
                    if (receipts != null) {
                        for (Receipt receipt : receipts) {
                            // Update receipts carry no request status, so each is recorded as
                            // PURCHASED with no order id.
                            handleReceipt(receipt, PurchaseState.PURCHASED, null);
                        }
                    }

                    Set<String> revokes = purchaseUpdatesResponse.getRevokedSkus();
                    if (revokes != null) {
                        for (String productId : revokes) {
                            // The revocation is recorded in the history before the core is
                            // notified.
                            MarketHistory.revokeProduct(productId);
                            AppStudioCore.getInstance().handleSubscriptionRevoked(productId);
                        }
                    }
                } catch (DatabaseException e) {
                    Log.e(TAG, "Failed to handle a purchase response", e);
                }
            }
        }).start();
        // request the next page of purchase updates
        if (purchaseUpdatesResponse.isMore()) {
            Offset offset = purchaseUpdatesResponse.getOffset();
            // The next page is requested right away on this thread, without waiting for the
            // background thread above, so the processing of consecutive pages can overlap.
            PurchasingManager.initiatePurchaseUpdatesRequest(offset);
        }
    }

    private void handleReceipt(Receipt receipt, PurchaseState purchaseState, String orderId) throws DatabaseException {

        String productId = receipt.getSku();
        // The time of handling is recorded as the purchase time, not a time taken from the
        // receipt.
        long purchaseTime = System.currentTimeMillis();
        SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();

        if (null != subscriptionPeriod) {
            handleSubscriptionPurchase(purchaseState, productId, subscriptionPeriod, purchaseTime);
        } else { // in-app item
            handleIssuePurchase(purchaseState, orderId, productId, purchaseTime);
        }
    }

    private void handleSubscriptionPurchase(PurchaseState purchaseState, String productId, SubscriptionPeriod subscriptionPeriod, long purchaseTime) throws DatabaseException {
        boolean active = true;
        // Load the subscription
        Subscription subscription = Subscription.subscriptionForIdentifier(productId, true);
        // When the subscription is known locally, its market-history identifier replaces the sku
        // for the history entry and for both notifications.
        if (subscription != null) productId = subscription.identifierForMarketHistory();
        // determine when the subscription ends...
        Date startDate = subscriptionPeriod.getStartDate();
        Date endDate   = subscriptionPeriod.getEndDate();
        MarketHistory.handleSubscriptionEvent(null, productId, purchaseState, purchaseTime, startDate, endDate, null);

        // determine whether we are actively subscribed...
        if (endDate != null &&endDate.getTime() <= System.currentTimeMillis()) active = false;

        // determine whether we should notify issues
        // TODO: We should only notify if the state of the subscription has changed
        AppStudioCore core = AppStudioCore.getInstance();
        // An end date at or before now makes the subscription inactive, so even a PURCHASED
        // receipt leads to handleSubscriptionRevoked; an end date one second in the past, for
        // example, revokes. A null end date keeps it active.
        if (active && (purchaseState == PurchaseState.PURCHASED || purchaseState == PurchaseState.ALREADY_PURCHASED)) {
            // Issues are marked from the start of the subscription period, not from the time of
            // handling.
            Issue.setMostRecentBeforeDateAsPurchased(startDate, subscription);
            core.handleSubscriptionPurchased(productId);
        } else {
            core.handleSubscriptionRevoked(productId);
        }
    }

    private void handleIssuePurchase(PurchaseState purchaseState, String orderId, String productId, long purchaseTime) throws DatabaseException {

        // The event is recorded for every state, failures included, before any issue is touched.
        MarketHistory.handlePurchaseEvent(orderId, productId, purchaseState, purchaseTime, null);

        if (purchaseState == PurchaseState.PURCHASED || purchaseState == PurchaseState.ALREADY_PURCHASED) {
            Issue issue = Issue.issueForPurchaseId(productId);
            // Only an issue without a purchase date is marked, so a repeated receipt keeps the
            // first purchase date.
            if (issue != null && issue.getPurchaseDate() == null) {
                SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
                Date purchaseDate = new Date(purchaseTime);
                issue.markAsPurchased(db, purchaseDate);
            }
        }
    }
    
    private PurchaseState getPurchaseState(PurchaseResponse.PurchaseRequestStatus amazonStatus) {
        PurchaseState state;
        switch (amazonStatus) {
            case SUCCESSFUL:
                state = PurchaseState.PURCHASED;
                break;
            case FAILED:
                state = PurchaseState.FAILED;
                break;
            case ALREADY_ENTITLED:
                state = PurchaseState.ALREADY_PURCHASED;
                break;
            case INVALID_SKU:
                state = PurchaseState.INVALID_PRODUCT_ID;
                break;
            // Unknown statuses map to FAILED, which onPurchaseResponse then reports as a purchase
            // failure.
            default:
                state = PurchaseState.FAILED;
        }
        return state;
    }
}
