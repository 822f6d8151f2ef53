/*
 * Stand-in for the Play Store's purchase screen that PlayStoreBillingStandIn's buy intent opens: it buys nothing
 * and ends at once with RESULT_CANCELED and RESPONSE_CODE 1 (BILLING_RESPONSE_RESULT_USER_CANCELED), as when the
 * user backs out of the store. It logs the SKU it was asked for.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PlayStoreBuyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("PlayStoreBuyActivity", "buy " + getIntent().getStringExtra("type") + " "
                + getIntent().getStringExtra("sku") + ": ends unpurchased");
        Intent result = new Intent();
        result.putExtra("RESPONSE_CODE", PlayStoreBillingStandIn.BILLING_RESPONSE_RESULT_USER_CANCELED);
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
