/*
 * Creates a new ICS identity instead of signing in, then follows the same success steps as the
 * authentication task, including the inherited success hook.
 */
package com.dorrovel.bestpractice.ics;

public class IcsCreateIdentityTask extends IcsRedeemAccessCodeTask {

	private String mCountry;
	private boolean mOptIn;

	public IcsCreateIdentityTask(IcsProfile profile, String email, String password, String accessCode, String country, boolean optIn) {
		super(profile, email, password, accessCode);
		mCountry = country;
		mOptIn = optIn;
	}
	
	@Override
	protected AuthenticateResults doInBackground(Void... voids) {
		AuthenticateResults results = (new IcsCreateIdentityRequest(mUsername, mPassword, mCountry, mOptIn)).executeRequest();
		// Unlike the plain authentication task, a failure here neither marks the profile as failed
		// nor saves it.
		if (results.getStatusCode() == 200) {
			handleAuthenticatedUserInfo(results);
			notifyAuthenticationResults(results);
			doInBackgroundIfAuthenticated(results);
		}
		else {
			notifyAuthenticationResults(results);
			doInBackgroundIfNotAuthenticated();
		}
		return results;
	}
	
}
