/*
 * Base activity that adds in-app billing handling on top of the authentication-aware base. A
 * broadcast receiver on the application context forwards purchase-event intents to the shared
 * BillingHelper. The helper is initialised at creation, asked to restore transactions, and cleaned
 * up on destroy. While the activity is in the foreground, an event listener shows a toast when
 * subscription billing is reported as unsupported. Activity results go to the helper first, so
 * billing flows are handled before the normal result handling.
 */
package com.dorrovel.bestpractice.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.event.EventListener;
import com.bririlin.appstudio.activities.BaseFeaturedManagerActivity;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.market.BillingHelper;

/**
 * FragmentActivity which takes care of the billing related work.
 */
public class BillingAwareFragmentActivity extends AuthenticationAwareFragmentActivity {

    private static final String TAG = BillingAwareFragmentActivity.class.getSimpleName();

    protected final BillingHelper mBillingHelper = new BillingHelper();

    /**
     * Registered in onCreate and onRestart and unregistered in onStop, so it forwards purchase
     * events only between start and stop.
     */
    private BroadcastReceiver mBillingServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mBillingHelper.startStore(BillingAwareFragmentActivity.this, intent);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getApplicationContext()
        .registerReceiver(mBillingServiceReceiver,
                new IntentFilter(BaseFeaturedManagerActivity.BILLING_MANAGER_PURCHASE_EVENT));
        mBillingHelper.initializeBillingIfEnabled();
        // Restoring transactions happens only here and not in onRestart, so it runs once per
        // activity instance.
        mBillingHelper.restoreTransactions();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Registration is delayed by 500 ms through the content view's message queue when that
        // view exists; without one it happens at once.
        View view = this.findViewById(android.R.id.content);
        if(view != null){
            view.postDelayed(new Runnable() {

                @Override
                public void run() {
                    registerBillingNotSupportedListener();
                }
            }, 500);
        }else{
            registerBillingNotSupportedListener();
        }
    }

    private void registerBillingNotSupportedListener(){
        BestPractice.getEventCentre().registerEventListener(
                "SUBSCRIPTION_BILLING_NOT_SUPPORTED",
                billingSupportListener);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Pairs with the registration made from onResume, so the unsupported-billing toast is
        // raised only while the activity is resumed.
        BestPractice.getEventCentre().unregisterEventListener(
                "SUBSCRIPTION_BILLING_NOT_SUPPORTED",
                billingSupportListener);
    }

    private EventListener billingSupportListener = new EventListener() {

        @Override
        public void handleEvent(Event event) {
            Toast toast = Toast.makeText(BillingAwareFragmentActivity.this, R.string.purchasing_unavailable,
                    Toast.LENGTH_LONG);
            toast.show();
        }
    };

    @Override
    protected void onStop() {
        // Balances the registration from onCreate or onRestart; purchase events are not forwarded
        // again until onRestart registers the receiver.
        this.getApplicationContext().unregisterReceiver(mBillingServiceReceiver);

        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        this.getApplicationContext()
        .registerReceiver(mBillingServiceReceiver,
                new IntentFilter(BaseFeaturedManagerActivity.BILLING_MANAGER_PURCHASE_EVENT));
        mBillingHelper.initializeBillingIfEnabled();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBillingHelper.billingCleanUp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper returns true when it has consumed the result; only otherwise is the result
        // passed to the normal handling.
        if (!mBillingHelper.handleBillingActivityResult(this, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
