/*
 * Base for objects exposed to web page script under a handler name, and for calling back into that
 * page. initialize registers the object as a JavaScript interface. invokeJsCallback builds a
 * javascript: URL that calls handlerName.callback(args) and loads it through a Handler bound to
 * the thread that created the object.
 */
package com.bririlin.appstudio.view.sponsorship;

import android.os.Handler;
import android.webkit.WebView;

import com.bririlin.appstudio.util.Log;

public abstract class BridgeRequestHandler
{
    
    private static final String TAG = BridgeRequestHandler.class.getSimpleName();
    /**
     * Appended without quotes as null, so a callback can pass a JavaScript null where a string
     * would be quoted.
     */
    protected static final Object NULL = new Object() {
        public String toString() {return "null";}
    };
    
    protected String mHandlerName;
    protected WebView mWebView;
    
    /**
     * new Handler() binds to the looper of the constructing thread, so callbacks built on bridge
     * threads load on that thread.
     */
    protected Handler uiThreadHandler = new Handler();
    
    public BridgeRequestHandler(WebView webView, String handlerName)
    {
        mWebView = webView;
        mHandlerName = handlerName;
    }
    
    public void initialize()
    {
        mWebView.addJavascriptInterface(this, mHandlerName);
    }
    
    /**
     * Strings are single-quoted and escaped, and any other argument is appended through its
     * toString. Example: on accessIssuesHandler, callback accessIssueCallback with "view", NULL,
     * NULL gives javascript:accessIssuesHandler.accessIssueCallback('view', null, null).
     */
    protected void invokeJsCallback(String callback, Object... args)
    {
        final StringBuilder jsUrlString = new StringBuilder();
        jsUrlString.append("javascript:");
        jsUrlString.append(mHandlerName).append(".");
        jsUrlString.append(callback).append("(");
        
        if (args == null || args.length == 0)
        {
            jsUrlString.append(")");
        }
        else
        {
            for (int i = 0; i < args.length; i++)
            {
                Object arg = args[i];
                if (arg instanceof String)
                {
                    jsUrlString.append("'").append(escapeJsString((String)arg)).append("'");
                }
                else
                {
                    jsUrlString.append(arg);
                }
                if (i == args.length - 1)
                {
                    jsUrlString.append(")");
                }
                else
                {
                    jsUrlString.append(", ");
                }
            }
        }
        
        uiThreadHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String url = jsUrlString.toString();
                Log.d(TAG, "JS Bridge Url: " + url);
                mWebView.loadUrl(url);
            }
        });
    }
    
    private static String escapeJsString(String value)
    {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Backslash, both quotes, percent, angle brackets, control characters and the two line
            // separators become a backslash, the letter u and four hex digits, padded with leading
            // zeros; a single quote, 0x27, becomes u0027 after the backslash.
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == '\u2028' || c == '\u2029')
            {
                String hex = Integer.toHexString(c);
                sb.append("\\u").append("0000".substring(hex.length())).append(hex);
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
}
