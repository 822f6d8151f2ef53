/*
 * Extends the login task so that, once authenticated, it redeems an institutional access code
 * using the new session. With the reject flag set, the parent's user-info handling and success
 * notice are held back until the code is accepted; a failed login is still reported at once. On
 * acceptance, the organisation and expiry dates for each product are applied to matching local
 * bundles and a success event is sent. On refusal, a failure event with the HTTP status is sent,
 * followed by the continue-purchase event.
 */
package com.dorrovel.bestpractice.ics;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.dorrovel.bestpractice.BestPractice;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.util.Log;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IcsRedeemAccessCodeTask extends IcsAuthenticateUserTask {

    private static final String TAG = IcsRedeemAccessCodeTask.class
            .getSimpleName();

    private String mAccessCode;

    /**
     * When true, an accepted login is not reported until the access code is redeemed.
     */
    private boolean mRejectUserAuthIfAccessCodeFails = false;

    public IcsRedeemAccessCodeTask(IcsProfile profile, String username,
            String password, String accessCode) {
        super(profile, username, password);
        this.mAccessCode = accessCode;
    }

    public IcsRedeemAccessCodeTask(IcsProfile profile, String username,
            String password, String accessCode,
            boolean rejectUserAuthIfAccessCodeFails) {
        this(profile, username, password, accessCode);
        this.mRejectUserAuthIfAccessCodeFails = rejectUserAuthIfAccessCodeFails;
    }

    /**
     * Suppresses only a successful result while rejection is on: failures always pass through, and
     * successes pass through when the flag is off.
     */
    @Override
    protected void notifyAuthenticationResults(
            AuthenticateResults authenticationResults) {
        if (!authenticationResults.isAuthenticated()
                || !mRejectUserAuthIfAccessCodeFails) {
            super.notifyAuthenticationResults(authenticationResults);
        }
    }

    @Override
    protected void handleAuthenticatedUserInfo(
            AuthenticateResults authenticationResults) {
        if (!mRejectUserAuthIfAccessCodeFails) {
            super.handleAuthenticatedUserInfo(authenticationResults);
        }
    }

    /**
     * If the access code is null nothing is redeemed; with the reject flag set, the held-back
     * success is then never delivered.
     */
    @Override
    protected void doInBackgroundIfAuthenticated(
            AuthenticateResults authenticateResults) {

        if (mAccessCode != null) {

            // A session id that cannot be read comes back as null and is passed to the request
            // unchanged.
            String sessionId = extractIcsSessionId(authenticateResults);

            IcsRedeemAccessCodeRequest request = new IcsRedeemAccessCodeRequest(
                    sessionId, mAccessCode);

            AuthoriseResults results = request.executeRequest();
            if (results.isAuthorised()) {
                // The user info is stored and the success notified before the products are
                // applied, and the institution event is sent after both.
                if (mRejectUserAuthIfAccessCodeFails) {
                    // Only now send the success to the user
                    super.handleAuthenticatedUserInfo(authenticateResults);
                    super.notifyAuthenticationResults(authenticateResults);
                }
                handleRedeemAccessResults(results);

                BestPractice.getEventCentre().send(
                        "ICS_INSTITUTION_CODE_AUTH_SUCCESS");
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("HTTP_STATUS_CODE",
                        results.statusCode);
                bundle.putString("HTTP_STATUS_MESSAGE",
                        results.statusMessage);
                BestPractice.getEventCentre().send(
                        "ICS_INSTITUTION_CODE_AUTH_FAIL", bundle);

                sendNotifyContinuePurchaseBundleEvent();
            }
        }

    }

    /**
     * Stores the institution, then applies each product's expiry date and the prefixed
     * organisation name (empty if absent) to its local bundle. The continue-purchase event is sent
     * unless an applied product is all-topics or matches ATTEMPT_SUBSCRIPTION_ID. Example: with
     * the attempt set to X, products for X and Y mean no event, while a response with only Y sends
     * it.
     */
    public void handleRedeemAccessResults(AuthoriseResults authoriseResults) {
        try {
            JSONObject content = new JSONObject(authoriseResults.getData());

            // set container institution
            saveInstitutionNumber(content);

            String organisation = "";
            if (content.has("organisation")) {
                organisation = content.getString("organisation");
            }
            organisation = IcsHelper.prefixIcsOrgName(organisation);
            boolean bundlePurchase = true;

            if (content.has("products")) {
                JSONArray products = content.getJSONArray("products");
                for (int i = 0; i < products.length(); ++i) {
                    JSONObject product = products.getJSONObject(i);

                    Date expiryDate = null;
                    // A product without an expiry date passes null to the bundle.
                    if (product.has("expiryDate")) {
                        String expiry = product.getString("expiryDate");
                        expiryDate = IcsHelper.parseIcsDate(expiry);
                    }
                    if (product.has("definition")) {
                        String definition = product.getString("definition");
                        com.dorrovel.bestpractice.db.Bundle bundle = bundleForIcsDefinition(definition);
                        // Definitions with no matching local subscription are skipped and do not
                        // affect the purchase decision.
                        if (bundle != null) {
                            bundle.handleBundleAuthorizationData(expiryDate,
                                    organisation);

                            if (definition
                                    .equals("bestpractice:all-topics")) {
                                bundlePurchase = false;
                            } else if (IcsManager.ATTEMPT_SUBSCRIPTION_ID != null
                                    && bundle.subscription.identifier
                                            .equals(IcsManager.ATTEMPT_SUBSCRIPTION_ID)) {
                                bundlePurchase = false;
                            }
                        }
                    }
                }
            }

            if (bundlePurchase) {
                sendNotifyContinuePurchaseBundleEvent();
            }

        } catch (Throwable t) {
            Log.w(TAG, "Failed to process redeem access results.", t);
        }
    }

    /**
     * Matches the ICS definition against Subscription.description and uses the first row found.
     * Returns null when there is no match, when loadBundle finds no bundle, or on any error.
     */
    private com.dorrovel.bestpractice.db.Bundle bundleForIcsDefinition(String definition) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        com.dorrovel.bestpractice.db.Bundle bundle = null;
        try {
            db = BestPractice.getInstance().getReadableDatabase();
            cursor = db.rawQuery(
                    "SELECT * FROM Subscription WHERE description=?",
                    new String[] { definition });
            if (cursor.moveToFirst()) {
                Subscription subscription = new Subscription();
                subscription.populateFromCursor(db, cursor);
                bundle = com.dorrovel.bestpractice.db.Bundle.loadBundle(db, subscription);
            }
        } catch (Throwable t) {
            Log.w(TAG, "Failed to find a bundle for definition: " + definition,
                    t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bundle;
    }

    /**
     * Returns null when the login data has no icsSessionId, cannot be parsed, or is not a JSON
     * object at the top level; in the last case the failed cast is caught.
     */
    protected String extractIcsSessionId(
            AuthenticateResults authenticationResults) {
        String icsSessionId = null;
        try {
            String data = authenticationResults.getData();
            JSONTokener tokener = new JSONTokener(data);
            JSONObject root = (JSONObject) tokener.nextValue();

            if (root.has("icsSessionId")) {
                icsSessionId = root.getString("icsSessionId");
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to process login data", e);
        }
        return icsSessionId;
    }

}
