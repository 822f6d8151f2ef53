package com.dorrovel.bestpractice.ics;

/**
 * Request made within an ICS session: the session id that authenticate returned
 * (its "icsSessionId" key) is sent as the first parameter.
 */
public abstract class IcsSessionRequest<T> extends IcsRequest<T> {

	protected String mSessionId;

	public IcsSessionRequest(String sessionId) {
		mSessionId = sessionId;
	}

	@Override
	void buildUrl() {
		// Subclasses call super.buildUrl() first, so the session id leads the parameters.
		appendStringParameter("icsSessionId", mSessionId);
	}
}
