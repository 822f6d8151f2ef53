/*
 * Builds the ICS "authoriseFull" call for one asset. The parent's URL build adds the session
 * parameters, then the asset id is appended as "definition", and the response is wrapped together
 * with that id.
 */
package com.dorrovel.bestpractice.ics;

import com.bririlin.appstudio.util.DownloadResults;

public class IcsAuthoriseRequest extends IcsSessionRequest<AuthoriseResults> {

	private String mAssetId;
	
	public IcsAuthoriseRequest(String sessionId, String assetId)
	{
		super(sessionId);
		
		mAssetId = assetId;
	}
	
	@Override
	void buildUrl() {
		super.buildUrl();
		
		appendStringParameter("definition", mAssetId);
	}

	@Override
	AuthoriseResults handleResults(DownloadResults<String> results) {
		return new AuthoriseResults(results, mAssetId);
	}

	@Override
	String getMethodName() {
		return "authoriseFull";
	}
}
