/*
 * Asks the billing service whether one product type is supported and passes the yes/no answer to
 * the registered GoogleBillingManager instead of returning it.
 */
package com.bririlin.appstudio.market.v3;

import android.os.RemoteException;

import com.bririlin.appstudio.market.BillingConstants;
import com.bririlin.appstudio.market.GoogleBillingManager;
import com.bririlin.appstudio.util.Log;

public class CheckBillingSupportedRequest extends AbstractBillingRequest {
    private static final String TAG = CheckBillingSupportedRequest.class.getSimpleName();
    private String mProductType;

    public CheckBillingSupportedRequest(V3BillingService service, String productType){
        super(service);
        mProductType = productType;
    }

    @Override
    protected void run() throws RemoteException {
        // The literal 3 matches API_VERSION.
        long response = mService.isBillingSupported(3, getPackageName(), mProductType);
        Log.i(TAG, "CheckBillingSupported response code: " + response);

        // Supported only when the code equals the ordinal of RESULT_OK in
        // BillingConstants.ResponseCode; every other code counts as unsupported.
        boolean value = response == BillingConstants.ResponseCode.RESULT_OK.ordinal();

        GoogleBillingManager manager = mService.getBillingManager();
        // With no registered manager the answer is dropped.
        if (manager != null) {
            manager.handleBillingSupported(value, mProductType);
        }
    }
}
