/*
 * Lets page script open a URL outside the app through externalURL, which hands the URL to whatever
 * activity handles a view intent for it.
 */
package com.bririlin.appstudio.view.sponsorship;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.util.Log;

public class ExternalUrlRequestHandler extends BridgeRequestHandler
{
    
    private static final String TAG = ExternalUrlRequestHandler.class.getSimpleName();
    protected static final String HANDLER_NAME = "externalURLHandler";
    
    public ExternalUrlRequestHandler(WebView webView)
    {
        super(webView, HANDLER_NAME);
    }
    
    @JavascriptInterface
    public void externalURL(String url)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // The start uses the application context rather than an activity, which needs the
            // new-task flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppStudioCore.getAppContext().startActivity(intent);
        }
        catch (Throwable t)
        {
            // A URL that no app can handle only gets logged here, and the page gets no reply.
            Log.w(TAG, "Failed to start an external activity", t);
        }
    }
    
}
