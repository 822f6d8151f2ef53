package com.dorrovel.bestpractice.ics;

import com.bririlin.appstudio.util.DownloadResults;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Tells ICS that a subscription was bought through the store: the subscription's ICS
 * definition and the date it runs to (in the ICS date format IcsHelper parses). ICS answers nothing the app reads.
 */
public class IcsSubscribeRequest extends IcsSessionRequest<DelegatingResults> {

	private String mDefinition;
	private Date mExpiryDate;

	public IcsSubscribeRequest(String sessionId, String definition, Date expiryDate) {
		super(sessionId);

		mDefinition = definition;
		mExpiryDate = expiryDate;
	}

	@Override
	void buildUrl() {
		super.buildUrl();

		appendStringParameter("definition", mDefinition);
		// No zone or offset is written: the date is formatted in the device's default time zone,
		// with 24-hour hours.
		appendStringParameter("expiryDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(mExpiryDate));
	}

	@Override
	DelegatingResults handleResults(DownloadResults<String> results) {
		// Wrapped as is, since the reply carries nothing the app reads.
		return new DelegatingResults(results);
	}

	@Override
	String getMethodName() {
		return "subscribe";
	}
}
