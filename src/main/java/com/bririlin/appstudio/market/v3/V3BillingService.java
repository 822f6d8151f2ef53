/*
 * Billing service on the Google Play in-app billing interface, version 3. Each boolean operation
 * wraps one request object and returns whether it ran or was queued; the methods taking an API
 * version forward straight to the bound interface in mService and are what those request objects
 * call.
 */
package com.bririlin.appstudio.market.v3;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.bririlin.appstudio.market.AbstractBillingService;
import com.bririlin.appstudio.market.Security;

import java.util.ArrayList;

public class V3BillingService extends AbstractBillingService<IInAppBillingService> {
    private static final String V3_MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    @Override
    protected IInAppBillingService getServiceBinding(IBinder service) {
        // Turns the raw binder into the typed interface used by the forwarding methods.
        return IInAppBillingService.Stub.asInterface(service);
    }

    @Override
    public Intent getBinderIntent() {
        Intent intent = new Intent(V3_MARKET_BILLING_SERVICE_ACTION);
        // Binding to a service needs an explicit intent on Android 5.0 and later; the package pins
        // it to the store app.
        intent.setPackage("com.android.vending");
        return intent;
    }

    @Override
    public boolean checkBillingSupported(String productType) {
        // The boolean says the check was sent or queued; the supported answer goes to the manager.
        return (new CheckBillingSupportedRequest(this, productType)).runRequest();
    }

    @Override
    public boolean requestPurchase(String productId, String productType, String developerPayload) {
        // A fresh nonce is appended, so the "inapp" or "subs" payload from GoogleBillingManager
        // becomes that string plus the nonce.
        return ( new PurchaseRequest(this, productId, productType, developerPayload + Security.generateNonce())).runRequest();
    }

    @Override
    public boolean restoreTransactions() {
        return ( new RestoreTransactionsRequest(this)).runRequest();
    }


    @Override
    public boolean getSkuDetails(ArrayList<String> ids, String productType) {
        // The request empties the given list while it runs.
        return ( new GetProductDetailsRequest(this, ids, productType)).runRequest();
    }

    @Override
    public boolean consumeAll() {
        return ( new ConsumeAllRequest(this)).runRequest();
    }

    /**
     * A service failure surfaces as RemoteException, which runIfConnected turns into a disconnect.
     */
    public int consumePurchase(int apiVersion, String packageName, String token) throws RemoteException {
        return this.mService.consumePurchase(apiVersion, packageName, token);
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
        return this.mService.isBillingSupported(apiVersion, packageName, type);
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
        return this.mService.getSkuDetails(apiVersion, packageName, type, skusBundle);
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
        return this.mService.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
        return this.mService.getPurchases(apiVersion, packageName, type, continuationToken);
    }
}
