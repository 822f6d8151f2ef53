/*
 * Manages the signed-in ICS account. It loads the saved profile, runs the login, access-code,
 * account-creation and bundle-authorisation tasks, and reacts to billing events. Two listeners
 * connect billing to ICS. A completed subscription purchase leads to a lookup of the current
 * market-history row, which is posted to ICS and then followed by authorising that subscription's
 * bundle. A login-state change while unauthenticated triggers a one-off transaction restore.
 * Purchase requests need a logged-in profile and a network connection; otherwise a login event
 * carrying the product id is sent. The shared state is the profile, a handler for delayed retries,
 * the last login time and the static ATTEMPT_SUBSCRIPTION_ID.
 */
package com.dorrovel.bestpractice.ics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.event.EventCentre;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.util.BPConstants;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.billing.BillingManager;
import com.bririlin.appstudio.billing.MarketHistory;
import com.bririlin.appstudio.billing.PurchaseState;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IcsManager {

    public static final String LOGIN_DIALOG_DISMISSED = "LOGIN_DIALOG_DISMISSED";
    public static final String LOGIN_DIALOG_SHOWN = "LOGIN_DIALOG_SHOWN";

    private static final String TAG = IcsManager.class.getSimpleName();

    /**
     * Set just before a subscription purchase is requested in doExecutePurchaseRequest, and read
     * by IcsRedeemAccessCodeTask to decide whether a redeemed product already covers that
     * purchase; nothing here clears it.
     */
    public static String ATTEMPT_SUBSCRIPTION_ID;

    /**
     * 1000 * 60 * 15 = 900,000 ms, the minimum gap reauthenticate leaves between automatic logins.
     */
    private static final long sFifteenMinutes = 1000l * 60 * 15;

    /**
     * Zero means no login has been recorded by this instance, so the first eligible reauthenticate
     * call always logs in.
     */
    private long mLastAuthenticatedTime = 0;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the manager must
     * be built on a thread that has one; retries posted from background threads run there.
     */
    protected Handler mHandler;

    protected IcsProfile mProfile;

    /**
     * The purchase listener is always registered, while the restore listener is registered only
     * when the loaded profile is not already authenticated.
     */
    public IcsManager(final Context context) {

        mHandler = new Handler();

        BestPractice.getEventCentre().registerEventListener(
                "BILLED_SUBSCRIPTION_PURCHASE_EVENT", purchaseEventListener);

        mProfile = IcsProfile.load(context);

        if (!isAuthenticated()) {
            BestPractice.getEventCentre()
                    .registerEventListener("ICS_LOGIN_STATE_CHANGED",
                            restorePurchaseListener);
        }
    }

    public boolean isLoggedIn() {
        return mProfile.mUserId != null;
    }

    public boolean isAuthenticated() {
        boolean isAuthenticated = (!mProfile.mFailedAuthentication)
                && isLoggedIn();
        return isAuthenticated;
    }

    public String getIcsSessionId() {
        return mProfile.mIcsSessionId;
    }

    public IcsProfile getProfile() {
        return mProfile;
    }

    /**
     * Needs a stored user id and a connection. Example: after a login recorded at 1,000,000 ms, a
     * call at 1,800,000 ms (gap 800,000) does nothing, but a call at 2,000,000 ms (gap 1,000,000 >
     * 900,000) logs in again with the stored email and password.
     */
    public void reauthenticate() {
        long now = System.currentTimeMillis();
        if (!isLoggedIn() || !BestPractice.getBestPractice().isConnected())
            return;

        if (mLastAuthenticatedTime == 0
                || now - mLastAuthenticatedTime > sFifteenMinutes) {
            executeLoginTask(mProfile.mEmail, mProfile.mPassword, true);
            // The time is recorded when the task starts, not when it succeeds, so a failed attempt
            // still blocks the next one for fifteen minutes; a successful login records it again
            // through updateAuthenticateTime.
            this.mLastAuthenticatedTime = now;
        }
    }

    public void updateAuthenticateTime() {
        this.mLastAuthenticatedTime = System.currentTimeMillis();
    }

    /**
     * Logs in with the stored email and the new password and authorises subscriptions on success;
     * it does nothing without a stored user id or a connection.
     */
    public void tryNewPassword(String password) {
        if (mProfile.mUserId == null
                || BestPractice.getInstance().isConnected() == false)
            return;
        executeLoginTask(mProfile.mEmail, password, true);

    }

    protected EventListener purchaseEventListener = new EventListener() {

        @Override
        public void handleEvent(Event event) {
            String productId = event
                    .getStringProperty("SUBSCRIPTION_ID");
            // The first call plus retries with 4, 3, 2, 1 and 0 remaining gives at most six
            // lookups, three seconds apart.
            int attempts = 5; // up to 15 secs of retries
            executePostSubscription(productId, attempts);
        }
    };

    /**
     * Fires on login-state changes. Once the profile is authenticated it unregisters itself before
     * restoring transactions, so the restore happens at most once per manager.
     */
    protected EventListener restorePurchaseListener = new EventListener() {

        @Override
        public void handleEvent(Event event) {
            if (isAuthenticated()) {
                BillingManager billingManager = BestPractice.getBestPractice()
                        .getBillingManager();
                BestPractice.getEventCentre().unregisterEventListener(this);
                billingManager.restoreTransactions();
            }
        }
    };

    /**
     * The authentication check is repeated on every retry, so logging out between retries stops
     * them. When no current market history exists yet, the method retries itself through mHandler
     * until remainingAttempts reaches zero, after which it gives up silently.
     */
    private void executePostSubscription(final String productId,
            final int remainingAttempts) {
        if (!isAuthenticated()) {
            Log.i(TAG, "Not adding market data to ICS because we are not currently authenticated");
            return;
        }

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... nothing) {
                MarketHistory history = lastExpiringMarketHistoryForProduct(productId);
                if (history == null) {
                    if (remainingAttempts > 0) {
                        final int remainingNow = remainingAttempts - 1;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                executePostSubscription(productId,
                                        remainingNow);
                            }
                        }, 3000);
                    }
                } else {
                    String payload = history.developerPayload;
                    // Rows whose developer payload IcsHelper recognises as an ICS organisation
                    // name are not posted.
                    if (payload == null || !IcsHelper.isIcsOrgName(payload)) {
                        Date endDate = history.subscriptionEndDate;
                        Calendar calendar = Calendar.getInstance();
                        // The end date sent is one day past the subscription end. A row with end
                        // day D sends D+1. A row with no end date that started on day S sends S
                        // plus one year plus one day. The market query only returns rows that have
                        // a start date.
                        if (endDate == null) {
                            Date startDate = history.subscriptionStartDate;
                            calendar.setTime(startDate);
                            calendar.add(Calendar.YEAR, 1);
                        } else {
                            calendar.setTime(endDate);
                        }
                        calendar.add(Calendar.DATE, 1);
                        endDate = calendar.getTime();

                        // send the details over to ICS
                        try {
                            Subscription query = new Subscription();
                            query.identifier = productId;

                            SQLiteDatabase db = BestPractice.getBestPractice()
                                    .getReadableDatabase();
                            // Any exception from this lookup or from creating the task is logged
                            // below, and the purchase is not retried.
                            final Subscription subscription = (Subscription) query.selectOne(db);
                            subscription.refreshIfLazy(db);

                            IcsAddSubscriptionTask task = new IcsAddSubscriptionTask(
                                    mProfile, subscription.description, endDate) {

                                @Override
                                protected void onPostExecute(
                                        AuthenticateResults results) {
                                    super.onPostExecute(results);
                                    // Only the bundle for this one subscription is authorised, and
                                    // only after ICS accepted the added subscription.
                                    if (results.isAuthenticated()) {
                                        executeAuthorizeSubscription(subscription);
                                    }
                                }
                            };
                            task.execute();
                        } catch (Throwable t) {
                            Log.w(TAG, "Failed to send a subscription purchase to ICS", t);
                        }
                    }
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * The plain login does not authorise bundles, record a login time or track the login.
     */
    public void executeLoginTask(String email, String password) {
        executeLoginTask(email, password, false);
    }

    /**
     * A null access code means a normal login with bundle authorisation. Otherwise the code is
     * redeemed with rejection enabled, so the login only counts as successful if the code is
     * accepted.
     */
    public void executeLoginTask(String email, String password,
            final String accessCode) {
        if (accessCode == null) {
            executeLoginTask(email, password, true);
        } else {
            executeRedeemAccessCode(email, password, accessCode, true);
        }
    }

    /**
     * On success with authorizeSubscriptions set, this authorises every local bundle, records the
     * login time and tracks the login; without the flag the result is left to the task's own
     * handling.
     */
    public void executeLoginTask(String email, String password,
            final boolean authorizeSubscriptions) {

        IcsAuthenticateUserTask task = new IcsAuthenticateUserTask(mProfile,
                email, password) {

            @Override
            protected void onPostExecute(AuthenticateResults results) {
                super.onPostExecute(results);
                if (authorizeSubscriptions && results.isAuthenticated()) {
                    executeAuthorizeSubscriptions();
                    updateAuthenticateTime();

                    // Track login
                    BestPractice.getBestPractice().getBestPracticeGATracker()
                            .trackBMJAccountLogin();
                }
            }
        };
        task.execute();
    }

    /**
     * Bundles are not authorised here; the redeem task itself applies the products returned for
     * the access code.
     */
    public void executeRedeemAccessCode(String email, String password,
            String accessCode, boolean rejectUserIfInstitutionFails) {

        IcsRedeemAccessCodeTask task = new IcsRedeemAccessCodeTask(mProfile,
                email, password, accessCode, rejectUserIfInstitutionFails) {

            @Override
            protected void onPostExecute(AuthenticateResults results) {
                super.onPostExecute(results);
                if (results.isAuthenticated()) {
                    updateAuthenticateTime();

                    // Track login
                    BestPractice.getBestPractice().getBestPracticeGATracker()
                            .trackBMJAccountLogin();
                }
            }
        };
        task.execute();
    }

    /**
     * After creation, all bundles are authorised when no access code was given and the profile now
     * has a user id; the check reads the profile, not the results. Account creation is tracked
     * only for an HTTP 200 status.
     */
    public void executeCreateIdentity(String email, String password,
            String countryCode, boolean optIn, final String accessCode) {

        IcsCreateIdentityTask task = new IcsCreateIdentityTask(mProfile, email,
                password, accessCode, countryCode, optIn) {
            @Override
            protected void onPostExecute(AuthenticateResults results) {
                super.onPostExecute(results);
                if (accessCode == null && isLoggedIn()) {
                    // login after creation if no institution
                    executeAuthorizeSubscriptions();
                }

                if (results.getStatusCode() == 200) {
                    // Track account creation
                    BestPractice.getBestPractice().getBestPracticeGATracker()
                            .trackBMJAccountCreation();
                }
            }
        };
        task.execute();
    }

    public void executeAuthorizeSubscriptions() {
        List<Bundle> bundles = BestPractice.getBestPractice()
                .getAllBundles();
        IcsAuthoriseBundlesTask task = new IcsAuthoriseBundlesTask(mProfile,
                bundles);
        task.execute();
    }

    public void executeAuthorizeSubscription(Subscription subscription) {
        SQLiteDatabase db = BestPractice.getBestPractice().getReadableDatabase();
        // A subscription with no local bundle leads to no request.
        Bundle bundle = Bundle.loadBundle(db, subscription);
        if (bundle != null) {
            IcsAuthoriseBundlesTask task = new IcsAuthoriseBundlesTask(
                    mProfile, bundle);
            task.execute();
        }
    }

    /**
     * There are three outcomes: start the purchase, show a network-unavailable toast when offline,
     * or send ICS_INITIATE_LOGIN with the product id when no user is stored.
     */
    public void executeRequestPurchase(final String productId) {

        if (isLoggedIn()) {
            if (BestPractice.getInstance().isConnected()) {
                doExecutePurchaseRequest(productId);
            } else {
                Toast.makeText(AppStudioCore.getAppContext(),
                        R.string.network_unavailable, Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            // show login dialog
            EventCentre ec = BestPractice.getEventCentre();
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("SUBSCRIPTION_ID", productId);
            ec.send("ICS_INITIATE_LOGIN", bundle);
        }

    }

    /**
     * Re-authenticates with the stored profile first. The purchase is requested from the
     * background callback only when authentication succeeds, and the attempted product id is
     * recorded before the request.
     */
    private void doExecutePurchaseRequest(final String productId) {
        IcsAuthenticateUserTask task = new IcsAuthenticateUserTask(mProfile) {

            @Override
            protected void doInBackgroundIfAuthenticated(
                    AuthenticateResults authenticateResults) {
                super.doInBackgroundIfAuthenticated(authenticateResults);

                BillingManager billingManager = BestPractice.getInstance()
                        .getBillingManager();
                billingManager.isSubscriptionSupported();
                IcsManager.ATTEMPT_SUBSCRIPTION_ID = productId;
                billingManager.requestSubscriptionPurchase(productId);
            }
        };
        task.execute();
    }

    /**
     * Institutional access is read from the market history of the all-topics subscription id.
     */
    public MarketHistory getInstitutionalMarketHistory() {
        String id = BPConstants.ALL_TOPICS_SUBSCRIPTION_ID;
        return lastExpiringMarketHistoryForProduct(id);
    }

    /**
     * Returns the purchased or already-purchased row that is active now, or null if there is none.
     * Rows are filtered to those started by now and ending now or later (or with no end date),
     * then ordered by end date descending. In SQLite, NULL end dates sort last in descending
     * order. Example: purchased rows ending in 10 days, ending in 30 days, and undated give the
     * 30-day row. If only the undated row exists, that row is returned.
     */
    public MarketHistory lastExpiringMarketHistoryForProduct(String id) {
        MarketHistory lastAdded = null;
        MarketHistory lastAddedCancelled = null;

        // The current time in milliseconds is bound as a string for both date comparisons.
        String nows = System.currentTimeMillis() + "";

        Cursor cursor = null;
        try {

            SQLiteDatabase db = AppStudioCore.getInstance()
                    .getReadableMarketDatabase();

            String query = "SELECT * FROM MarketHistory WHERE productId = ? AND subscriptionStartDate IS NOT NULL AND subscriptionStartDate <= ? AND (subscriptionEndDate IS NULL OR subscriptionEndDate >= ?) ORDER BY subscriptionEndDate DESC, subscriptionStartDate DESC";

            cursor = db.rawQuery(query, new String[] { id, nows, nows });
            // The loop stops at the first dated purchase; each undated purchase seen before then
            // replaces the previous fallback.
            while (cursor.moveToNext() && lastAdded == null) {

                MarketHistory history = new MarketHistory();
                history.populateFromCursor(db, cursor);
                PurchaseState state = PurchaseState
                        .values()[history.state];
                if (state == PurchaseState.PURCHASED
                        || state == PurchaseState.ALREADY_PURCHASED) {
                    // a purchase without an end date is only used if no dated one is found
                    if (history.subscriptionEndDate == null) {
                        lastAddedCancelled = history;
                        continue;
                    }
                    lastAdded = history;
                }
            }

            if (lastAdded == null) {
                lastAdded = lastAddedCancelled;
            }

        } catch (Exception e) {
            Log.e(TAG, "Failed to check subscriptions", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return lastAdded;
    }
}
