/*
 * Answers the page's offline query by calling "offlineCallback" with true when the app reports no
 * connection and false otherwise.
 */
package com.bririlin.appstudio.view.sponsorship;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.util.Log;

public class OfflineRequestHandler extends BridgeRequestHandler {

    protected static final String HANDLER_NAME = "offlineHandler";
    private static final String TAG = OfflineRequestHandler.class.getSimpleName();

    public OfflineRequestHandler(WebView webView) {
        super(webView, HANDLER_NAME);
    }

    @JavascriptInterface
    public void offline() {
        boolean isConnected = AppStudioCore.getInstance().isConnected();
        Log.d(TAG, "Running offline request: isConnected=" + isConnected);
        // The value is inverted: isConnected false is sent to the page as true, meaning offline.
        invokeJsCallback("offlineCallback", !isConnected);
    }
}
