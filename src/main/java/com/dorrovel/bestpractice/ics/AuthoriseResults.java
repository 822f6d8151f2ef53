/*
 * Wraps the download result of an authorise call with the requested resource id, and treats status
 * 200 alone as authorised.
 */
package com.dorrovel.bestpractice.ics;

import com.bririlin.appstudio.util.DownloadResults;

public class AuthoriseResults extends DelegatingResults {
	
	protected String mResourceId;
	
	public AuthoriseResults(DownloadResults<String> delegate, String resourceId) {
		super(delegate);
		mResourceId = resourceId;
	}
	
	public boolean isAuthorised() {
		return getStatusCode() == 200;
	}	
}
