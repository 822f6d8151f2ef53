/*
 * Adapts the app's BillingManager interface onto a locally bound billing service: the constructor
 * starts the bind, and the connection callback stores the service and registers this manager with
 * it. Until then every request is dropped and queries return false or null. Support answers come
 * back through handleBillingSupported, which records each product type's result and starts a
 * single restore once both answers are in and at least one type is supported.
 */
package com.bririlin.appstudio.market;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bririlin.appstudio.billing.BillingManager;

import java.util.ArrayList;

public class GoogleBillingManager extends BillingManager {

    /**
     * Null until the service connects; the reference is kept after a disconnect, so calls still go
     * to it.
     */
    private AbstractBillingService mBillingService;
    /**
     * Set by the connection callbacks; guards the unbindService call in cleanup.
     */
    private boolean mIsBillingServiceBound;
    private Context mContext;
    protected boolean mRestoreTransactionsCalled = false;
    /**
     * -1 means no answer yet, 0 unsupported, 1 supported; the in-app field below uses the same
     * values.
     */
    protected int mSubscriptionCheckHandled = -1;
    protected int mInappCheckHandled = -1;

    @Override
    public void initialize() {

    }

    @Override
    public void cleanup() {
        // Asks the service to unbind first, then drops this manager's connection only while it is
        // marked bound, so a second cleanup does not unbind twice.
        unbind();

        if (mIsBillingServiceBound) {
            mContext.unbindService(mBillingServiceConnection);
            mIsBillingServiceBound = false;
        }
    }

    /**
     * Binding starts here and finishes later, so calls made right after construction find no
     * service and do nothing.
     */
    public GoogleBillingManager(Context context, Intent i) {
        mContext = context;
        mContext.bindService(i, mBillingServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void requestPurchase(String productId) {
        if (mBillingService != null) {
            mBillingService.requestPurchase(productId, "inapp",
                    "inapp");
        }
    }

    @Override
    public void requestSubscriptionPurchase(String productId) {
        if (mBillingService != null) {
            mBillingService.requestPurchase(productId, "subs",
                    "subs");
        }
    }

    @Override
    public void restoreTransactions() {
        if (mBillingService != null) {
            mBillingService.restoreTransactions();
        }
    }

    public void unbind() {
        if (mBillingService != null) {
            mBillingService.unbind();
        }
    }

    @Override
    public boolean getSkuDetails(ArrayList<String> ids, String type) {
        if (mBillingService != null) {
            return mBillingService.getSkuDetails(ids, type);
        }

        return false;
    }

    @Override
    public boolean consumeAll() {
        if (mBillingService != null) {
            return mBillingService.consumeAll();
        }

        return false;
    }

    @Override
    public boolean isSubscriptionSupported() {
        if (mBillingService != null) {
            // Reports whether the check request was run or queued, not whether subscriptions are
            // supported; the real answer arrives later through handleBillingSupported.
            return mBillingService.checkBillingSupported("subs");
        }

        return false;
    }

    @Override
    public boolean isInAppItemSupported() {
        if (mBillingService != null) {
            return mBillingService.checkBillingSupported("inapp");
        }

        return false;
    }

    @Override
    public Class getServiceClass() {
        if (mBillingService != null) {
            return mBillingService.getClass();
        }
        return null;
    }

    public void handleBillingSupported(boolean supported, String type) {
        if (supported && type.equals("subs")) {
            mSubscriptionCheckHandled = 1;
        } else if (!supported && type.equals("subs")) {
            mSubscriptionCheckHandled = 0;
        } else if (supported && type.equals("inapp")) {
            mInappCheckHandled = 1;
        } else if (!supported && type.equals("inapp")) {
            mInappCheckHandled = 0;
        }

        // The sum is positive only once both types have answered and at least one is supported:
        // in-app 1 with subscriptions still -1 gives 0 and waits, 1 and 0 gives 1 and triggers, 0
        // and 0 gives 0. The flag limits the restore to once per manager.
        if (mInappCheckHandled + mSubscriptionCheckHandled > 0 && !mRestoreTransactionsCalled) {
            mRestoreTransactionsCalled = true;
            restoreTransactions();
        }
    }

    private ServiceConnection mBillingServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(
                ComponentName paramComponentName, IBinder paramIBinder) {

            // The cast only works for a binder from the service's own BillingBinder, that is, a
            // service running in this process.
            AbstractBillingService.BillingBinder binder = (AbstractBillingService.BillingBinder)paramIBinder;

            mBillingService = binder.getService();

            mBillingService.register(GoogleBillingManager.this);

            mIsBillingServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName paramComponentName) {
            mIsBillingServiceBound = false;
        }
    };
}
