/*
 * Defines the ICS "authenticate" call by giving the base request its method name and the username
 * and password URL parameters, and by wrapping the response in AuthenticateResults.
 */
package com.dorrovel.bestpractice.ics;

import com.bririlin.appstudio.util.DownloadResults;

public class IcsAuthenticateUserRequest extends IcsRequest<AuthenticateResults> {

	protected String mUsername;
	protected String mPassword;
	
	public IcsAuthenticateUserRequest(String username, String password) {
		mUsername = username;
		mPassword = password;
	}
	
	@Override
	String getMethodName() {
		return "authenticate";
	}

	@Override
	void buildUrl() {
		appendStringParameter("username", mUsername);
		appendStringParameter("password", mPassword);
	}

	@Override
	AuthenticateResults handleResults(DownloadResults<String> results) {
		// The credentials travel with the result so that the task stores them in the profile only
		// after a successful call.
		return new AuthenticateResults(results, mUsername, mPassword);
	}
}
