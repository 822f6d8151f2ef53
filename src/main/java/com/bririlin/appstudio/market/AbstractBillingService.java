/*
 * An Android Service base that binds to a billing service through an intent supplied by a subclass
 * and queues billing requests until that binding is live. bindToMarketBillingService starts the
 * bind; onServiceConnected turns the binder into the typed handle mService through
 * getServiceBinding and then drains the queue in order. The request queue and the registered
 * GoogleBillingManager are static, so every instance of every subclass shares them.
 */
package com.bririlin.appstudio.market;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.bririlin.appstudio.market.v3.AbstractBillingRequest;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class AbstractBillingService<T> extends Service implements ServiceConnection {
    private static final String TAG = "AbstractBillingService";
    
    /**
     * A local binder returned from onBind, so a client in the same process can reach this service
     * instance through getService.
     */
    public class BillingBinder extends Binder {
        AbstractBillingService<T> getService() {
            return AbstractBillingService.this;
        }
    }

    protected static GoogleBillingManager sBillingManager;

    private final IBinder mBinder = new BillingBinder();

    protected static LinkedList<AbstractBillingRequest> mPendingRequests = new LinkedList<AbstractBillingRequest>();

    public void addToPendingRequests(AbstractBillingRequest request) {
        mPendingRequests.add(request);
    }

    protected T mService;

    public boolean isServiceConnected() {
        // Null until onServiceConnected and again after disconnectService or
        // onServiceDisconnected.
        return mService != null;
    }

    public void disconnectService() {
        mService = null;
    }

    public void setContext(Context context) {
        // Attaches the given context as this Service's base, so context methods such as
        // bindService have a context to act on.
        attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed.
        return Service.START_STICKY;
    }

    /**
     * Binds to the Market billing service. Pending requests are run once the
     * service is connected.
     * @return Returns false if the service cannot be bound, true otherwise.
     */
    public boolean bindToMarketBillingService() {
        try {
            Log.i(TAG, getPackageName() + " is binding to Market billing service");

            // BIND_AUTO_CREATE creates the remote service if needed. A false result or a
            // SecurityException both return false, and queued requests only run later, from
            // onServiceConnected.
            boolean bindResult = bindService(getBinderIntent(), // billingServiceAction
                    this, Context.BIND_AUTO_CREATE);

            if (bindResult) {
                return true;
            } else {
                Log.e(TAG, "Could not bind to service.");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Security exception: " + e);
        }
        return false;
    }

    /**
     * Runs the pending requests in order. If a request cannot run, the
     * service is bound again and the remaining requests stay queued.
     */
    private void runPendingRequests() {
        for (;;) {
            // peek rather than poll: the head is removed only after it has run, so a request that
            // cannot run yet keeps its place at the front.
            AbstractBillingRequest request = mPendingRequests.peek();
            if (request == null) {
                return;
            }
            if (request.runIfConnected()) {
                mPendingRequests.remove();
            } else {
                // The return ends this pass; the next onServiceConnected starts again from the
                // same head request.
                bindToMarketBillingService();
                return;
            }
        }
    }

    protected abstract T getServiceBinding(IBinder binder);

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "Billing service connected");
        mService = getServiceBinding(service);
        runPendingRequests();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w(TAG, "Billing service disconnected");
        disconnectService();
    }

    public synchronized void register(GoogleBillingManager observer) {
        // Replaces the single static manager shared by every instance; unbind sets it back to
        // null.
        sBillingManager = observer;
    }

    public void unbind() {
        try {
            // The manager is cleared before unbinding, so it is null even when unbindService
            // throws IllegalArgumentException because nothing was bound.
            sBillingManager = null;
            unbindService(this);
        } catch (IllegalArgumentException e) { // service was not bound
        }
    }

    public GoogleBillingManager getBillingManager() {
        return sBillingManager;
    }

    public abstract Intent getBinderIntent();

    public abstract boolean restoreTransactions();

    public abstract boolean consumeAll();

    public abstract boolean requestPurchase(String itemId, String itemType, String developerPayload);

    public abstract boolean getSkuDetails(ArrayList<String> products, String itemType);

    public abstract boolean checkBillingSupported(String itemType);
}
