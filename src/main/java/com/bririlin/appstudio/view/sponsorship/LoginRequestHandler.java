/*
 * Links the page's JavaScript to the app's subscription login. login() marks that a result is
 * awaited and shows the login dialog on the UI thread. The authentication success and failure
 * events, registered in initialize, refresh the stored status JSON. They then call "loginCallback"
 * only if a result was awaited, and call "loginStateChangedCallback" every time. A cancelled
 * dialog only clears the awaited flag; logout shows a confirm dialog, and confirming it refreshes
 * the status and notifies the page. The listeners exist only after initialize has run.
 */
package com.bririlin.appstudio.view.sponsorship;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.event.EventCentre;
import com.bririlin.appstudio.event.EventListener;
import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.util.subscription.SubscriptionManager;
import com.bririlin.appstudio.view.SubscriptionLoginView;

import org.json.JSONObject;

/**
 * NOTE: The JSON login data is handed to JavaScript as a String
 */
public class LoginRequestHandler extends BridgeRequestHandler {

    protected static final String HANDLER_NAME = "loginHandler";
    private static final String TAG = LoginRequestHandler.class.getSimpleName();

    protected Activity mActivity;

    /**
     * The latest status string, either {"userName": email} or "{}". It is null until the first
     * auth event or loginStateChanged call.
     */
    protected String mLoginJsonData = null;
    /**
     * Set by login and cleared by the first result or a cancel, so loginCallback fires at most
     * once per login request.
     */
    protected boolean awaitingLoginResult = false;
    protected EventListener loginListener = new EventListener() {
        @Override
        public void handleEvent(Event event) {
            mLoginJsonData = getLoginStatusString();

            if (awaitingLoginResult) {
                awaitingLoginResult = false;
                invokeJsCallback("loginCallback");
            }

            // Sent for every auth success or failure event, including ones this page did not
            // start.
            invokeJsCallback("loginStateChangedCallback");
        }
    };

    protected EventListener loginCancelledListener = new EventListener() {
        @Override
        public void handleEvent(Event event) {
            awaitingLoginResult = false;
        }
    };

    public LoginRequestHandler(WebView webView, Activity activity) {
        super(webView, HANDLER_NAME);
        mActivity = activity;
    }

    @Override
    public void initialize() {
        super.initialize();

        EventCentre eventCentre = AppStudioCore.getEventCentre();
        // Both success and failure go to the same listener; it does not tell them apart and just
        // rereads the current status.
        eventCentre.registerEventListener(loginListener,
                "EVENT_USER_AUTHENTICATION_SUCCESS",
                "EVENT_USER_AUTHENTICATION_FAILURE");
        eventCentre.registerEventListener(loginCancelledListener,
                "EVENT_LOGIN_DIALOG_CANCELLED");
    }

    @JavascriptInterface
    public void login() {
        Log.d(TAG, "Login Request");

        // Set before the dialog is shown, so an event raised while the dialog is open is matched
        // to this request.
        awaitingLoginResult = true;
        // JavascriptInterface methods run off the UI thread, so the dialog is shown through
        // runOnUiThread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SubscriptionLoginView.showLoginDialog(mActivity);
            }
        });
    }

    @JavascriptInterface
    public String getLoginJson() {
        // Unlike the issue and subscription handlers, this value is not cleared, so repeated reads
        // return the same status.
        String result = mLoginJsonData;

        Log.d(TAG, "Login Json Request: " + result);

        return result;
    }

    @JavascriptInterface
    public void logout() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SubscriptionLoginView.showLogoutConfirmDialog(mActivity, new SubscriptionLoginView.LogoutConfirmedCallback() {
                    @Override
                    public void run() {
                        // Runs only when the user confirms the logout, and republishes the status
                        // to the page.
                        loginStateChanged();
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void loginStateChanged() {
        mLoginJsonData = getLoginStatusString();
        invokeJsCallback("loginStateChangedCallback");
    }

    /**
     * Returns "{}" when there is no subscription manager, the user is not logged in, the email is
     * null, or an exception is thrown. Otherwise it returns an object with "userName" set to the
     * subscription email.
     */
    protected String getLoginStatusString() {
        JSONObject resultObject = new JSONObject();

        try {
            SubscriptionManager subscriptionManager = AppStudioCore.getInstance().getSubscriptionManager();
            if (subscriptionManager != null && subscriptionManager.isLogin()) {
                String email = subscriptionManager.getSubscriptionEmail();
                if (email != null) {
                    resultObject.put("userName", email);
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "Failed to get subscription username", t);
        }

        return resultObject.toString();
    }
}
