/*
 * Consumes every owned in-app purchase, reading the purchase list page by page until the service
 * returns no continuation token.
 */
package com.bririlin.appstudio.market.v3;

import android.os.Bundle;
import android.os.RemoteException;

import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConsumeAllRequest extends AbstractBillingRequest {
    private static final String TAG = ConsumeAllRequest.class.getSimpleName();

    public ConsumeAllRequest(V3BillingService mService){
        super(mService);
    }

    @Override
    protected void run() throws RemoteException {
        String productType = "inapp";

        String continuationToken = null;
        do {
            // The first call passes a null token to get the first page; a RemoteException here
            // ends the whole request and goes to onRemoteException.
            Bundle bundle = mService.getPurchases(API_VERSION, getPackageName(), productType, continuationToken);
            continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN");
            final ArrayList<String> purchaseList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            if (purchaseList != null) {
                for(String str : purchaseList) {
                    try {
                        JSONObject object = new JSONObject(str);
                        mService.consumePurchase(API_VERSION, getPackageName(), object.getString("purchaseToken"));
                    } catch (Throwable e) {
                        Log.w(TAG, "Failed to consume purchase : " + e.getMessage());
                    }
                }
            }
        } while(continuationToken != null);
    }
}
