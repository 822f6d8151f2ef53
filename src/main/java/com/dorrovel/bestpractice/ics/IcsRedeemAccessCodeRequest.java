/*
 * Builds the redeemAccessCode call for an ICS session. It adds the URL-encoded access code and
 * checkOnly=false after the parent's session parameters, then wraps the response with the code.
 */
package com.dorrovel.bestpractice.ics;

import com.bririlin.appstudio.util.DownloadResults;

public class IcsRedeemAccessCodeRequest extends IcsSessionRequest<AuthoriseResults> {

    private String mAccessCode;

    public IcsRedeemAccessCodeRequest(String sessionId, String accessCode) {
        super(sessionId);
        this.mAccessCode = accessCode;
    }

    @Override
    String getMethodName() {
        return "redeemAccessCode";
    }

    @Override
    void buildUrl() {
        super.buildUrl();
        appendStringParameter("accessCode", mAccessCode, true /* encode */);
        // Appended with a literal "&" because the access code has already used the "?" join.
        appendToUrl("&checkOnly=false");
    }

    @Override
    public AuthoriseResults handleResults(DownloadResults<String> results) {
        return new AuthoriseResults(results, mAccessCode);
    }
}
