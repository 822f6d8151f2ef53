/*
 * After a successful authentication, authorises each bundle with ICS, one request per product
 * identifier, and passes the returned expiry date and organisation to the bundle. Identifiers come
 * from the ICS product table for the bundle's subscription, with the subscription description
 * split on commas as the fallback. When authorisation is refused for the subscription currently
 * being purchased, the task sends the continue-purchase event instead.
 */
package com.dorrovel.bestpractice.ics;

import android.database.sqlite.SQLiteDatabase;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.db.SubscriptionIcsProducts;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class IcsAuthoriseBundlesTask extends IcsAuthenticateUserTask {

	private static final String TAG = IcsAuthoriseBundlesTask.class.getSimpleName();
	
	private List<Bundle> mBundles;
	
	public IcsAuthoriseBundlesTask(IcsProfile profile, List<com.dorrovel.bestpractice.db.Bundle> bundles) {
		super(profile);
		mBundles = bundles;
	}
	
	/**
	 * Copies the varargs into a new list, whereas the other constructor keeps the caller's list as
	 * it is given.
	 */
	public IcsAuthoriseBundlesTask(IcsProfile profile, com.dorrovel.bestpractice.db.Bundle ...bundles) {
		super(profile);
		
		mBundles = new ArrayList<com.dorrovel.bestpractice.db.Bundle>();
		Collections.addAll(mBundles, bundles);
	}
	
	@Override
	protected void doInBackgroundIfAuthenticated(AuthenticateResults authenticateResults) {
		// Bundles are authorised one after another on the background thread, in list order.
		for (final com.dorrovel.bestpractice.db.Bundle bundle : mBundles) {
			executeAuthorizeBundle(bundle);
		}
	}
	
	private void executeAuthorizeBundle(final com.dorrovel.bestpractice.db.Bundle bundle ) {
		final Subscription subscription = bundle.subscription;
		SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
		String[] authIdentifiers = SubscriptionIcsProducts.getIcsProductNames(db, subscription);
		String authIdentifierField = subscription.description;
		
		// Table entries take priority over the description. For example, with no table rows, a
		// description of "a, b" yields two requests, for "a" and " b", because the split keeps the
		// space. With no rows and a null description, no request is made.
		if(authIdentifiers != null && authIdentifiers.length > 0) {
			executeAuthorizeBundleForIdentifiers(bundle, authIdentifiers);
		}
		else if (authIdentifierField != null) {
			if(!authIdentifierField.contains(",")) {
				// A description without a comma is sent as a single identifier.
				executeAuthorizeBundleForIdentifiers(bundle, authIdentifierField);
			}
			else {
				if(authIdentifierField.contains(",")) {
					authIdentifiers = authIdentifierField.split(",");
				}
				
				executeAuthorizeBundleForIdentifiers(bundle, authIdentifiers);
			}
		}
	}
	
	protected void executeAuthorizeBundleForIdentifiers(final com.dorrovel.bestpractice.db.Bundle bundle, String... authIdentifiers) {
		if (authIdentifiers != null) {
			for (String identifier : authIdentifiers) {
				// Each identifier gets its own authoriseFull request with the session id stored by
				// the authentication step, and each result is handled as soon as it arrives.
				AuthoriseResults authResults = (new IcsAuthoriseRequest(mProfile.mIcsSessionId, identifier)).executeRequest();
				handleAuthoriseResults(bundle, authResults);
			}
		}
	}
	
    public void handleAuthoriseResults(final com.dorrovel.bestpractice.db.Bundle bundle, AuthoriseResults authResults) {
    	if (authResults.isAuthorised()) {
    		handleAuthorizeBundle(bundle, authResults.getData());
    	}
    	else {
			// Only the subscription currently being purchased (ATTEMPT_SUBSCRIPTION_ID) triggers the continue-purchase event.
			if( IcsManager.ATTEMPT_SUBSCRIPTION_ID != null && bundle.subscription.identifier.equals(IcsManager.ATTEMPT_SUBSCRIPTION_ID)) {
				sendNotifyContinuePurchaseBundleEvent();
			}
    	}
    }
	
	protected void handleAuthorizeBundle(final com.dorrovel.bestpractice.db.Bundle bundle, String authJson) {
		try {
            JSONTokener tokener = new JSONTokener(authJson);
            JSONObject configRoot = (JSONObject) tokener.nextValue();
			
            // The expiry stays null when the key is absent. A malformed date throws
            // ParseException, which the catch below handles, so the bundle is then not updated.
            Date expireDate = null;
            if (configRoot.has("expiryDate")) {
            	String expiryDateStr = configRoot.getString("expiryDate");
            	expireDate = IcsHelper.parseIcsDate(expiryDateStr);
            }
            String icsOrg = "";
            if (configRoot.has("organisationName")) {
            	icsOrg = configRoot.getString("organisationName"); 
            }
            // A missing organisation name still produces the bare prefix, which marks the value as
            // coming from ICS.
            icsOrg = IcsHelper.prefixIcsOrgName(icsOrg);

			// This runs before the bundle update, so the profile can already be saved even if the
			// update then throws.
			saveInstitutionNumber(configRoot);
			
			bundle.handleBundleAuthorizationData(expireDate, icsOrg);
			
		} catch (Throwable e) {
			// Only the raw JSON is logged; the exception itself is dropped.
			Log.w(TAG, "Failed to process ICS auth data: " + authJson);
		}
	}
}
