/*
 * Turns the authenticate request into a "createIdentity" call. It sends the same credential
 * parameters plus country, opt-in flag, platform and app variant. Because handleResults is
 * inherited, the response still becomes AuthenticateResults carrying the new credentials.
 */
package com.dorrovel.bestpractice.ics;

import com.dorrovel.bestpractice.BestPractice;

public class IcsCreateIdentityRequest extends IcsAuthenticateUserRequest {

	protected String mCountry;
	protected boolean mOptIn;
	
	public IcsCreateIdentityRequest(String username, String password, String country, boolean optIn) {
		super(username, password);
		mCountry = country;
		mOptIn = optIn;
	}
	
	private String appVariant() {
		String result;
		// The checks run in order and the first match wins; any app that is not ROW, US or PT gets
		// the last code.
		if (BestPractice.getBestPractice().isROWApp()) result = "BPROW";
		else if (BestPractice.getBestPractice().isUSApp()) result = "BPUS";
		else if (BestPractice.getBestPractice().isPTApp()) result = "BPBR";
		else result = "BPCN";
		return result;
	}
	
	@Override
	void buildUrl() {
		super.buildUrl();
		
		appendStringParameter("country", mCountry);
		// The opt-in flag is always sent, as a literal true or false.
		if (mOptIn) appendToUrl("&bmjOptin=true");
		else appendToUrl("&bmjOptin=false");
		appendStringParameter("platform", "Android");
		appendStringParameter("appName", appVariant());
	}


	@Override
	String getMethodName() {
		return "createIdentity";
	}
}
