/*
 * Stand-in for the Play Store's in-app billing v3 service (what a device's Play Store answers when an app binds
 * "com.android.vending.billing.InAppBillingService.BIND"). It answers unpaid: billing is supported, nothing is
 * owned, getSkuDetails gives each asked SKU a price and invents no purchase, and a buy ends unpurchased (its buy
 * intent opens PlayStoreBuyActivity, whose result is RESULT_CANCELED with BILLING_RESPONSE_RESULT_USER_CANCELED).
 * Only a test's own call to addOwnedPurchase makes a purchase owned, with the signed data and signature the test
 * gives (the app still checks the signature against its market key). It logs what it gets.
 *
 * The launcher binds it for the billing intent as a device would (Robolectric):
 *   shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PlayStoreBillingStandIn.bindIntent(),
 *       PlayStoreBillingStandIn.COMPONENT, new PlayStoreBillingStandIn(app));
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {
    private static final String TAG = "PlayStoreBillingStandIn";

    public static final ComponentName COMPONENT =
            new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

    /** The price every SKU is given. */
    public static final String PRICE = "£4.99";

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private final Context mContext;

    /** Purchases a test made owned: type ("inapp"/"subs"), signed data and signature. */
    private final ArrayList<String[]> mOwned = new ArrayList<String[]>();

    public PlayStoreBillingStandIn(Context context) {
        mContext = context;
    }

    /** The intent the app binds with (V3BillingService.getBinderIntent). */
    public static Intent bindIntent() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        return intent;
    }

    /**
     * For a test only: makes a purchase owned, as the signed purchase JSON (with productId and purchaseToken)
     * and its base64 signature that the test gives.
     */
    public synchronized void addOwnedPurchase(String type, String signedData, String signature) {
        mOwned.add(new String[] { type, signedData, signature });
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.i(TAG, "isBillingSupported(" + apiVersion + ", " + packageName + ", " + type + ")");
        boolean supported = apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type));
        return supported ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        Log.i(TAG, "getSkuDetails(" + packageName + ", " + type + ", " + skus + ")");
        ArrayList<String> details = new ArrayList<String>();
        if (skus != null) {
            for (String sku : skus) {
                try {
                    JSONObject detail = new JSONObject();
                    detail.put("productId", sku);
                    detail.put("type", type);
                    detail.put("price", PRICE);
                    detail.put("title", sku);
                    detail.put("description", sku);
                    details.add(detail.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Log.i(TAG, "getBuyIntent(" + packageName + ", " + sku + ", " + type + ", " + developerPayload + ")");
        Bundle response = new Bundle();
        for (String[] owned : mOwned) {
            if (owned[0].equals(type) && sku.equals(field(owned[1], "productId"))) {
                response.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
                return response;
            }
        }
        Intent buy = new Intent(mContext, PlayStoreBuyActivity.class);
        buy.putExtra("sku", sku);
        buy.putExtra("type", type);
        response.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        response.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return response;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Log.i(TAG, "getPurchases(" + packageName + ", " + type + ", " + continuationToken + ")");
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] owned : mOwned) {
            if (owned[0].equals(type)) {
                items.add(field(owned[1], "productId"));
                data.add(owned[1]);
                signatures.add(owned[2]);
            }
        }
        // continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is ever set, so every owned
        // purchase comes back in one answer; the Play Store can split a long list across several
        // calls.
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return response;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.i(TAG, "consumePurchase(" + packageName + ", " + purchaseToken + ")");
        for (Iterator<String[]> it = mOwned.iterator(); it.hasNext();) {
            String[] owned = it.next();
            if ("inapp".equals(owned[0]) && purchaseToken != null
                    && purchaseToken.equals(field(owned[1], "purchaseToken"))) {
                it.remove();
                return BILLING_RESPONSE_RESULT_OK;
            }
        }
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    private static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (JSONException e) {
            return "";
        }
    }
}
