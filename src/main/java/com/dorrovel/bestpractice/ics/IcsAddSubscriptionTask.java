/*
 * Authenticates with the profile's stored credentials and then, only on success, sends a subscribe
 * request that uses the session id the authentication step has just saved into the profile.
 */
package com.dorrovel.bestpractice.ics;

import java.util.Date;

public class IcsAddSubscriptionTask extends IcsAuthenticateUserTask {

	private String mSubscriptionId;
	private Date mExpiryDate;
	
	public IcsAddSubscriptionTask(IcsProfile profile, String subscriptionId, Date expiryDate) {
		super(profile);
		
		mSubscriptionId = subscriptionId;
		mExpiryDate = expiryDate;
	}
	
	@Override
	protected void doInBackgroundIfAuthenticated(AuthenticateResults authenticateResults) {
		(new IcsSubscribeRequest(mProfile.mIcsSessionId, mSubscriptionId, mExpiryDate)).executeRequest();
	}	
}
