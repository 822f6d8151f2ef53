/*
 * Links the page's JavaScript to the app's subscriptions. getSubscriptions builds a JSON array of
 * the subscriptions available for the app config id, stores it and fires "subscriptionsCallback".
 * The page then fetches that string once with getSubscriptionsJson. If the config id is not set
 * yet, the request is deferred and setAppConfigId runs it. subscribe starts a billing purchase for
 * one identifier at a time, tracked in mPendingSubscription. Billing events, registered in
 * initialize, resolve that purchase into "subscribeCallback" with a status code; a revocation
 * event rebuilds the list.
 */
package com.bririlin.appstudio.view.sponsorship;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.billing.BillingManager;
import com.bririlin.appstudio.billing.MarketHistory;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.event.EventCentre;
import com.bririlin.appstudio.event.EventListener;
import com.bririlin.appstudio.util.Log;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NOTE: The JSON subscription data is handed to JavaScript as a String
 */
public class SubscriptionRequestHandler extends BridgeRequestHandler {

    protected static final String HANDLER_NAME = "subscriptionsHandler";
    protected static final String SUBSCRIPTIONS_CALLBACK_NAME = "subscriptionsCallback";
    protected static final String CALLBACK_NAME = "subscribeCallback";
    private static final String TAG = SubscriptionRequestHandler.class.getSimpleName();

    /**
     * Status codes sent to the page as the second argument of subscribeCallback: 100 success, 101
     * cancelled, 102 failed.
     */
    protected static final Integer SUBS_PURCHASE_SUCCESS = 100;
    protected static final Integer SUBS_PURCHASE_CANCELLED = 101;
    protected static final Integer SUBS_PURCHASE_FAILED = 102;

    /**
     * Non-null while a purchase result is awaited. It blocks further subscribe calls and names the
     * identifier reported when the billing event arrives.
     */
    protected Subscription mPendingSubscription = null;
    protected String mGetSubscriptionsJsonData = null;
    protected Long mConfigId = null;
    /**
     * Set when getSubscriptions is called before the config id is known, so setAppConfigId can run
     * it.
     */
    protected boolean mWaitingForSubscriptions = false;

    protected EventListener purchaseEventListener = new EventListener() {
        @Override
        public void handleEvent(Event event) {
            // A revocation only refreshes the list; it leaves any pending purchase unresolved.
            if (event.isType("ACTION_SUBSCRIPTION_REVOKED")) {
                getSubscriptions();
            } else if (mPendingSubscription != null) {
                // Starts as failed, so any other registered event type is reported as a failure.
                Integer subStatus = SUBS_PURCHASE_FAILED;
                if (event.isType("BILLED_SUBSCRIPTION_PURCHASE_EVENT")) {
                    subStatus = SUBS_PURCHASE_SUCCESS;
                } else if (event.isType("PURCHASE_REQUEST_FAILED")) {
                    subStatus = SUBS_PURCHASE_FAILED;
                } else if (event.isType("PURCHASE_REQUEST_CANCELLED")) {
                    subStatus = SUBS_PURCHASE_CANCELLED;
                }

                invokeJsCallback(CALLBACK_NAME, mPendingSubscription.identifier, subStatus, NULL);
                // Cleared after reporting, so the next subscribe call can go ahead.
                mPendingSubscription = null;
            }
        }
    };

    public SubscriptionRequestHandler(WebView webView) {
        super(webView, HANDLER_NAME);
    }

    @Override
    public void initialize() {
        super.initialize();

        EventCentre eventCentre = AppStudioCore.getEventCentre();
        eventCentre.registerEventListener(purchaseEventListener,
                "BILLED_SUBSCRIPTION_PURCHASE_EVENT",
                "PURCHASE_REQUEST_FAILED",
                "PURCHASE_REQUEST_CANCELLED",
                "ACTION_SUBSCRIPTION_REVOKED");
    }

    @JavascriptInterface
    public void getSubscriptions() {
        Log.d(TAG, "Get Subscriptions Request");

        // The JavaScript call returns without a callback; the callback comes later, when
        // setAppConfigId runs the request.
        if (mConfigId == null) {
            // will execute get subscriptions when mConfigId is set later
            mWaitingForSubscriptions = true;
            return;
        }

        mWaitingForSubscriptions = false;

        List<Subscription> subscriptions = Subscription.getAvailableSubscriptions(mConfigId, false);

        JSONArray jsonArray = new JSONArray();
        for (Subscription subscription : subscriptions) {
            JSONObject json = buildSubscriptionJson(subscription);

            if (json != null) {
                jsonArray.put(json);
            }
        }

        // Stored until the page reads it; a new call replaces any unread result.
        mGetSubscriptionsJsonData = jsonArray.toString();

        invokeJsCallback(SUBSCRIPTIONS_CALLBACK_NAME);
    }

    @JavascriptInterface
    public String getSubscriptionsJson() {
        String result = mGetSubscriptionsJsonData;
        // Cleared so that each result can be read only once; later reads return null until
        // getSubscriptions runs again.
        mGetSubscriptionsJsonData = null;

        Log.d(TAG, "Subscriptions Json Request: " + result);

        return result;
    }

    /**
     * Price is left out when it is null. Any Throwable, including one from the subscription check,
     * returns null, and the caller skips that subscription.
     */
    private JSONObject buildSubscriptionJson(Subscription subscription) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("title", subscription.title);
            object.put("identifier", subscription.identifier);

            boolean subscribed = MarketHistory.isSubscribed(subscription);
            object.put("subscribed", subscribed);

            if (subscription.price != null) {
                object.put("price", subscription.price);
            }
        } catch (Throwable t) {
            Log.w(TAG, "Failed to make json object for Subscription: " + subscription.title, t);
            object = null;
        }
        return object;
    }

    @JavascriptInterface
    public void subscribe(String identifier) {
        Log.d(TAG, "Subscribe Request: Identifier:" + identifier);

        // Only one purchase can be pending. A second request is logged and dropped with no
        // callback to the page.
        if (mPendingSubscription != null) {
            Log.d(TAG, "Subscribe Request: already awaiting purchase response for " + mPendingSubscription.identifier);
            return;
        }

        Subscription subscription = Subscription.subscriptionForIdentifier(identifier, false);

        if (subscription == null) {
            Log.d(TAG, "Subscribe Request Failed: subscription does not exist");
            invokeJsCallback(CALLBACK_NAME, identifier, SUBS_PURCHASE_FAILED, NULL);
        } else if (MarketHistory.isUnderSubscription(new Date(), mConfigId)) {
            Log.d(TAG, "Subscribe Request Failed: user has a current subscription for the publication");
            invokeJsCallback(CALLBACK_NAME, identifier, SUBS_PURCHASE_FAILED, NULL);
        } else {
            // Recorded before the purchase request, so a billing event raised during the request
            // is matched to it.
            mPendingSubscription = subscription;
            BillingManager bm = AppStudioCore.getInstance().getBillingManager();
            bm.requestSubscriptionPurchase(identifier);
        }
    }

    /**
     * The id is stored first so that the deferred getSubscriptions can pass its null check.
     */
    public void setAppConfigId(Long appConfigId) {
        mConfigId = appConfigId;

        // run a request that arrived before the config id was set
        if (mWaitingForSubscriptions) {
            getSubscriptions();
        }
    }
}
