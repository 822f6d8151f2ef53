/*
 * Runs an ICS authentication on a background thread and branches on the result. On status 200 it
 * copies the credentials and user details into the profile, broadcasts the outcome and then calls
 * the success hook. On any other status it marks the profile as failed, saves it, broadcasts and
 * calls the failure hook. Subclasses use the success hook for further session requests and rely on
 * the session id saved here first. The two public helpers send a continue-purchase event and store
 * an organisation id, for use by subclasses.
 */
package com.dorrovel.bestpractice.ics;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dorrovel.bestpractice.BestPractice;
import com.bririlin.appstudio.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IcsAuthenticateUserTask extends AsyncTask<Void, Void, AuthenticateResults> {

	private static final String TAG = IcsAuthenticateUserTask.class.getSimpleName();
	
	protected IcsProfile mProfile;
	protected String mUsername;
	protected String mPassword;
	
	public IcsAuthenticateUserTask(IcsProfile profile) {
		// With no explicit credentials, the task uses the ones already stored on the profile.
		this(profile, profile.mEmail, profile.mPassword);
	}
	
	public IcsAuthenticateUserTask(IcsProfile profile, String username, String password) {
		mProfile = profile;
		mUsername = username;
		mPassword = password;
	}
	
	@Override
	protected AuthenticateResults doInBackground(Void... params) {
		AuthenticateResults results = (new IcsAuthenticateUserRequest(mUsername, mPassword)).executeRequest();
		if (results.getStatusCode() == 200) {
			// The profile is updated before the event is sent and before the hook runs, so
			// listeners and subclasses see the new session id.
			handleAuthenticatedUserInfo(results);
            notifyAuthenticationResults(results);
			doInBackgroundIfAuthenticated(results);
		}
		else {
			mProfile.mFailedAuthentication = Boolean.TRUE;
			mProfile.save();
            notifyAuthenticationResults(results);
			doInBackgroundIfNotAuthenticated();
		}
		return results;
	}
	
	protected void doInBackgroundIfAuthenticated(AuthenticateResults authenticateResults) {
		// optional override
	}
	
	protected void doInBackgroundIfNotAuthenticated() {
		// optional override
	}

	protected void notifyAuthenticationResults(AuthenticateResults results) {
		Bundle params = new Bundle();
		params.putSerializable("ICS_LOGIN_AUTH_RESULTS", results);
		BestPractice.getEventCentre().send("ICS_LOGIN_STATE_CHANGED", params);
	}
	
	protected void handleAuthenticatedUserInfo(AuthenticateResults authenticationResults) {
		try {
			mProfile.mEmail = authenticationResults.getUsername();
			mProfile.mPassword = authenticationResults.getPassword();
			
            // If the body is not a JSON object, the cast throws and the catch only logs it. The
            // failure flag is then not cleared and nothing is saved, but the email and password
            // are already set on the profile in memory.
            JSONTokener tokener = new JSONTokener(authenticationResults.getData());
            JSONObject configRoot = (JSONObject) tokener.nextValue();

            if (configRoot.has("id")) {
            	mProfile.mUserId = configRoot.getString("id");
            }
            
            if (configRoot.has("forename")) {
            	mProfile.mForename = configRoot.getString("forename");
            }

            if (configRoot.has("familyName")) {
            	mProfile.mFamilyName = configRoot.getString("familyName");
            }

            if (configRoot.has("icsSessionId")) {
            	// Later session requests, such as subscribe and authorise, read this id from the
            	// profile.
            	mProfile.mIcsSessionId = configRoot.getString("icsSessionId"); 
            }
            
            mProfile.mFailedAuthentication = Boolean.FALSE;
            mProfile.save();
            
		} catch (Exception e) {
			Log.w(TAG, "Failed to process login data", e);
		}
	}
	
	public void sendNotifyContinuePurchaseBundleEvent() {
		// Nothing is sent when no purchase attempt is recorded.
		if( IcsManager.ATTEMPT_SUBSCRIPTION_ID != null ) {
			Bundle params = new Bundle();
			params.putString("SUBSCRIPTION_ID", IcsManager.ATTEMPT_SUBSCRIPTION_ID);
			BestPractice.getEventCentre().send("CONTINUE_PURCHASE_EVENT", params);
		}
	}
	
	public void saveInstitutionNumber(JSONObject configRoot) throws JSONException {
		// The profile is saved only when the organisation id is present.
		if( configRoot.has("organisationId")){
			mProfile.mInstitutionNumber = configRoot.getString("organisationId");
			mProfile.save();
		}
	}
}
