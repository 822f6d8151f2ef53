/*
 * Links the app's in-app purchase flow to its database. It asks the billing manager for price
 * details of items and subscriptions that lack them, launches the store's purchase intent, reads
 * the activity result, verifies signed purchase data and records each verified purchase. Verified
 * data passes from purchaseStateChanged to getVerifiedPurchases and then to purchaseResponse.
 * purchaseResponse does its database work on a single-thread executor, so responses are handled
 * one at a time in submission order, and it posts subscription callbacks to mHandler's thread.
 * invokeSkuDetailRequest and restoreTransactions do nothing while Constants.ENABLE_IN_APP_PURCHASE
 * is false.
 */
package com.bririlin.appstudio.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.activities.BaseFeaturedManagerActivity;
import com.bririlin.appstudio.billing.BillingManager;
import com.bririlin.appstudio.billing.MarketHistory;
import com.bririlin.appstudio.billing.PurchaseState;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {
    private static final String TAG = BillingHelper.class.getSimpleName();
    /**
     * Request code given to startIntentSenderForResult; the purchase result comes back to the
     * activity with this code.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Created when the class is initialized, so it is bound to the looper of the thread that first
     * loads BillingHelper; the subscription callbacks below run on that thread.
     */
    private static Handler mHandler = new Handler();

    /**
     * A single thread, so queued purchase updates run strictly one after another.
     */
    public static Executor sTaskExecutor = Executors.newSingleThreadExecutor();

    public void invokeSkuDetailRequest() {

        if (!Constants.ENABLE_IN_APP_PURCHASE) {
            return;
        }

        SQLiteDatabase db = getReadableDatabase();
        // Populate skuId Info for Billing Manager
        Cursor itemCursor = db
                .rawQuery(
                        "SELECT purchaseId FROM Issue WHERE purchaseId IS NOT NULL AND  displayPrice IS NULL",
                        null);
        Cursor subscriptionCursor = db
                .rawQuery(
                        "SELECT identifier FROM Subscription WHERE identifier IS NOT NULL AND price IS NULL",
                        null);

        BillingManager bm = getBillingManager();
        try {

            ArrayList<String> itemIds = buildSkuIds(itemCursor);
            ArrayList<String> subsIds = buildSkuIds(subscriptionCursor);

            // Subscription SKUs are requested with type "subs" and single items with "inapp"; an
            // empty list sends no request.
            if (!subsIds.isEmpty()) {
                bm.getSkuDetails(subsIds, "subs");
            }
            if (!itemIds.isEmpty()) {
                bm.getSkuDetails(itemIds, "inapp");
            }

        } catch (Exception e) {
            Log.e(TAG, "failed to fetch SKUs " + e);

        } catch (Throwable e) {
            Log.e(TAG, "failed to fetch SKUs ");
        } finally {
            itemCursor.close();
            subscriptionCursor.close();
        }
    }

    public void consumeAll() {
        getBillingManager().consumeAll();
        // Consumes every owned item first, then asks the manager to restore transactions.
        getBillingManager().restoreTransactions();
    }

    public void initializeBillingIfEnabled() {
        if (Constants.ENABLE_IN_APP_PURCHASE) {
            Log.i(TAG, "in-app items support:" + getBillingManager().isInAppItemSupported());
            Log.i(TAG, "subscriptions support:" + getBillingManager().isSubscriptionSupported());
        } else {
            Log.i(TAG, "billing is disabled");
        }
    }

    public void billingCleanUp() {
        AppStudioCore.getInstance().unBindBillingService();
    }

    public void restoreTransactions() {

        if (Constants.ENABLE_IN_APP_PURCHASE) {
            getBillingManager().restoreTransactions();
        }
    }

    // ========================================================
    // helper methods that get access to the contex objects
    // ========================================================
    protected SQLiteDatabase getReadableDatabase() {
        return AppStudioCore.getInstance().getReadableDatabase();
    }

    protected BillingManager getBillingManager() {
        return AppStudioCore.getInstance().getBillingManager();
    }

    /**
     * The first column must not be NULL, because isEmpty is called on each value; both queries
     * above guarantee this with IS NOT NULL. Empty strings are skipped.
     */
    protected ArrayList<String> buildSkuIds(Cursor itemsIdsCursor) throws Throwable {
        ArrayList<String> result = new ArrayList<String>();
        while (itemsIdsCursor.moveToNext()) {
            String id = itemsIdsCursor.getString(0);
            if (!id.isEmpty()) {
                result.add(id);
            }
        }
        return result;
    }

    // ========================================================
    // handle intent actions
    // ========================================================
    public void startStore(Activity activity, Intent initialIntent) {
        final String action = initialIntent.getAction();

        // Any other intent action is ignored.
        if (BaseFeaturedManagerActivity.BILLING_MANAGER_PURCHASE_EVENT.equals(action)) {

            PendingIntent pendingIntent = initialIntent
                    .getParcelableExtra(BaseFeaturedManagerActivity.BM_PENDING_INTENT_EXTRA);
            // A purchase event without the pending-intent extra is a caller error and throws
            // IllegalArgumentException.
            if (pendingIntent == null) {
                throw new IllegalArgumentException("pending intent is null");
            }
            try {
                // Starts the store UI with an empty fill-in intent and no flags; a
                // SendIntentException is only logged.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), RC_REQUEST,
                        new Intent(), 0, 0, 0);

            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    public boolean handleBillingActivityResult(Activity activity, Intent data) {
        boolean result = false;
        // A null result intent returns false and does nothing.
        if (data != null) {
            // The -1 default marks a missing response code, which matches none of the branches
            // below.
            int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (responseCode == 0 && purchaseData != null) { // result ok
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                purchaseStateChanged(purchaseData, dataSignature, false);
                result = true;
            } else if (responseCode == 7) { // item already owned
                showClearDataDialog(activity);
            } else if (responseCode == 1) { // user cancelled
                // purchaseData may be null on a cancel; productId is then null and that null is
                // passed to notifyPurchaseCancelled.
                String productId = getProductIdFromResponse(purchaseData);
                BillingManager.notifyPurchaseCancelled(productId);
            }
        }
        return result;
    }

    // Can find a package url but already owns it, so try:
    public static void handleAlreadyOwnedItem(String productId) {
        // Does nothing when no issue has this purchase id.
        Issue purchasedIssue = Issue.issueForPurchaseId(productId);
        if (purchasedIssue != null) {
            purchasedIssue.markAsPurchased();
        }
    }

    public String getProductIdFromResponse(String purchaseData) {
        String result = null;
        try {
            if (purchaseData != null) {
                JSONObject jObject = new JSONObject(purchaseData);
                // optString gives an empty string, not null, when productId is absent; any parse
                // failure is logged and returns null.
                result = jObject.optString("productId");
            }
        } catch (Throwable t) {
            Log.w(TAG, "fail to get product id " + t);
        }
        return result;

    }

    public void showClearDataDialog(final Activity activity) {
        // Skipped while the activity is finishing, so no dialog is opened on an activity that is
        // closing.
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity).setMessage(R.string.clear_google_play_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The positive button opens the system application settings; the
                            // negative button only dismisses the dialog.
                            activity.startActivity(new Intent(
                                    android.provider.Settings.ACTION_APPLICATION_SETTINGS));
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }
    }
    
    
    /**
     * Verifies the purchase data and dispatches the verified purchases.
     * 
     * @param signedData
     * @param signature
     */
    public static void purchaseStateChanged(String signedData, String signature,
            boolean skipNonceCheck) {
        ArrayList<Security.VerifiedPurchase> purchases;
        purchases = getVerifiedPurchases(signedData, signature, skipNonceCheck);
        // Null means the JSON could not be parsed, the signature failed, or the payload nonce was
        // not confirmed; nothing is dispatched in those cases.
        if (purchases == null) {
            return;
        }
        dispatchPurchaseResponse(purchases);
    }

    public static void dispatchPurchaseResponse(ArrayList<Security.VerifiedPurchase> purchases) {
        for (Security.VerifiedPurchase vp : purchases) {
            purchaseResponse(vp.purchaseState, vp.productId, vp.orderId, vp.purchaseTime,
                    vp.developerPayload);
        }

    }
    
    /**
     * Note: It saves the orderId in the history part of the database and is
     * used to list the history in the "purchase history activity".
     * 
     * @param purchaseState
     * @param productId
     * @param orderId
     * @param purchaseTime
     * @param developerPayload
     */
    public static void purchaseResponse(final PurchaseState purchaseState,
            final String productId, final String orderId, final long purchaseTime,
            final String developerPayload) {
        Log.d(TAG, "PURCHASE MADE");
        Log.d(TAG, "STATE --> " + purchaseState);
        Log.d(TAG, "PRODUCT ID --> " + productId);
        Log.d(TAG, "ORDER ID --> " + orderId);
        Log.d(TAG, "PURCHASE TIME --> " + purchaseTime);

        @SuppressWarnings("rawtypes")
        AsyncTask updateDbTask = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // A null payload, or one containing "inapp", is handled as a single-item
                    // purchase. Any other payload is a subscription only if it contains "subs";
                    // otherwise the event is dropped.
                    if (developerPayload == null || developerPayload.contains("inapp")) {
                        Log.v(TAG, "INAPP EVENT");
                        MarketHistory.handlePurchaseEvent(orderId, productId, purchaseState,
                                purchaseTime, developerPayload);
                        Issue issue = Issue.issueForPurchaseId(productId);
                        // The purchase date is set only when none is stored yet, so repeated or
                        // restored responses keep the first recorded date.
                        if (issue != null && issue.getPurchaseDate() == null) {
                            SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
                            issue.markAsPurchased(db, new Date(purchaseTime));
                        }

                    } else if (developerPayload.contains("subs")) {
                        Log.v(TAG, "SUBSCRIPTION EVENT");
                        // A subscription starts at the purchase time. Its end date is now only
                        // when the state is SUBSCRIPTION_EXPIRED and null otherwise.
                        Date startDate = new Date(purchaseTime);
                        Date endDate = null;
                        if (purchaseState == PurchaseState.SUBSCRIPTION_EXPIRED) {
                            Log.v(TAG, "SUBSCRIPTION EXPIRED");
                            endDate = new Date();
                        }

                        Log.v(TAG, "START DATE --> " + startDate);
                        Log.v(TAG, "END DATE   --> " + endDate);

                        MarketHistory.handleSubscriptionEvent(orderId, productId, purchaseState,
                                purchaseTime, startDate, endDate, developerPayload);

                        // Purchased and already-purchased states mark issues through
                        // setMostRecentBeforeDateAsPurchased with the start date and then notify
                        // the core on the handler's thread; every other subscription state is
                        // reported to the core as revoked.
                        if (purchaseState == PurchaseState.PURCHASED
                                || purchaseState == PurchaseState.ALREADY_PURCHASED) {
                            Issue.setMostRecentBeforeDateAsPurchased(startDate, productId);
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    AppStudioCore.getInstance().handleSubscriptionPurchased(
                                            productId);
                                }
                            });

                        } else {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    AppStudioCore.getInstance().handleSubscriptionRevoked(productId);
                                }
                            });
                        }
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "Failed to handle a purchase response", t);
                }
                return null;
            }
        };
        
        // Running on the single-thread executor keeps responses in the order they were submitted.
        updateDbTask.executeOnExecutor(sTaskExecutor);
    }


    /**
     * Verifies the signed data received when an item was purchased, using
     * {@link Security#verifyPurchaseV3(String, String)} and the known nonces.
     * 
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     * @param skipNonceCheck if true the nonce check will be skipped. This is
     *            used when restoring transactions.
     * @return an ArrayList of VerifiedPurchase objects containing the product
     *         ID, purchase state, order ID, purchase time and developer
     *         payload, or null if the purchase could not be verified
     */
    public static ArrayList<Security.VerifiedPurchase> getVerifiedPurchases(String signedData,
            String signature, boolean skipNonceCheck) {
        ArrayList<Security.VerifiedPurchase> purchases = null;

        try {
            // Missing fields take the opt defaults: an empty string for the text fields and 0 for
            // purchaseTime and the purchase state code.
            JSONObject jObject = new JSONObject(signedData);
            String orderId = jObject.optString("orderId");
            String productId = jObject.optString("productId");
            long purchaseTime = jObject.optLong("purchaseTime");
            int purchaseInt = jObject.optInt("purchaseState");
            PurchaseState purchaseState = PurchaseState.getStateForGooglePlayStateCode(purchaseInt);
            String developerPayload = jObject.optString("developerPayload");

            // The fixed test product id skips signature verification.
            boolean testMode = productId.equals("android.test.purchased");
            boolean verified = testMode || Security.verifyPurchaseV3(signedData, signature);
            if (verified) {
                // Restores pass skipNonceCheck as true; otherwise the payload must carry a known
                // nonce. A single verified purchase comes back as a one-element list, and every
                // failing path returns null.
                if (skipNonceCheck || isDeveloperPayloadOk(developerPayload)) {
                    purchases = new ArrayList<Security.VerifiedPurchase>();
                    purchases.add(new Security.VerifiedPurchase(purchaseState, null, productId,
                            orderId, purchaseTime, developerPayload));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return purchases;
    }

    private static boolean isDeveloperPayloadOk(String developerPayload) {
        // The inapp prefix is tried first, then subs; either match is enough.
        return isNonceConfirmed(developerPayload, "inapp") || isNonceConfirmed(developerPayload, "subs");
    }

    private static boolean isNonceConfirmed(String developerPayload, String type) {
        boolean success = false;
        long nonce = -1L;
        // Expects the payload to start with the type followed by the nonce digits. For "inapp1234"
        // with type "inapp", substring(5) gives "1234", which is parsed as 1234 and looked up.
        if (developerPayload.contains(type)) {
            String nonceString = developerPayload.substring(type.length());
            nonce = new Long(nonceString);

            success = Security.isNonceKnown(nonce);
        }
        // A confirmed nonce is removed right away, so this check consumes it.
        if (success) {
            Security.removeNonce(nonce);
        }
        return success;
    }
}
