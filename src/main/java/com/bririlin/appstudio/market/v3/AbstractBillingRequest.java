/*
 * Base for one-shot billing operations: subclasses put their remote calls in run, and runRequest
 * either runs them now on a connected service or asks the service to bind and queues the request.
 */
package com.bririlin.appstudio.market.v3;

import android.os.RemoteException;

import com.bririlin.appstudio.util.Log;

public abstract class AbstractBillingRequest {
    private static final String TAG = AbstractBillingRequest.class.getSimpleName();
    public static final int API_VERSION = 3;
    protected V3BillingService mService;

    public AbstractBillingRequest(V3BillingService mService) {
        this.mService = mService;
    }

    /**
     * Returns false only when the service is not connected and binding could not be started; true
     * means the request ran or was queued. If run throws RemoteException the service is
     * disconnected, so control falls through to binding and this same request is queued again.
     */
    public boolean runRequest() {
        if (!runIfConnected()) {
            // Otherwise, did not send a request, try to connect to Market.
            if (mService.bindToMarketBillingService()) {
                // Bind request has been sent. Queue up this request.
                mService.addToPendingRequests(this);
            } else {
                return false;
            }
        }

        return true;
    }

    public boolean runIfConnected() {
        Log.d(TAG, "runIfConnected()");
        if (mService.isServiceConnected()) {
            try {
                run();
            } catch (RemoteException e) {
                onRemoteException(e);
                return false;
            }
            return true;
        }
        return false;
    }

    protected void onRemoteException(RemoteException e) {
        Log.e(TAG, "remote billing service crashed:" + e.getMessage());
        mService.disconnectService();
    }

    /**
     * Only RemoteException is handled by the callers above; any other exception reaches whoever
     * called runRequest.
     */
    protected abstract void run() throws RemoteException;

    public String getPackageName() {
        return mService.getPackageName();
    }
}
