/*
 * Wraps the download result of an authenticate call together with the credentials that were sent,
 * so a successful result can be copied into the profile.
 */
package com.dorrovel.bestpractice.ics;

import com.bririlin.appstudio.util.DownloadResults;

public class AuthenticateResults extends DelegatingResults {
	
	protected String mUsername;
	protected String mPassword;
	
	public AuthenticateResults(DownloadResults<String> delegate, String username, String password) {
		super(delegate);
		mUsername = username;
		mPassword = password;
	}
	
	/**
	 * Only HTTP status 200 counts as authenticated.
	 */
	public boolean isAuthenticated() {
		return getStatusCode() == 200;
	}
	
	public String getUsername() {
		return mUsername;
	}
	
	public String getPassword() {
		return mPassword;
	}
}
