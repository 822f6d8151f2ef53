/*
 * Authenticates a subscriber against a JSON web service and turns the reply into success or
 * failure callbacks for a subclass. doInBackground posts the username and password through
 * postDataForAuthenticate. onPostExecute hands the raw reply to parseResponse. parseResponse
 * either saves the account and notifies success, or shows an error dialog and calls
 * onAuthenticationFailure. The credentials are kept in fields during doInBackground so
 * saveCredentials can store them later on the main thread.
 */
package com.bririlin.appstudio.util.subscription;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.util.Constants;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public abstract class SelveVioAuthenticateUserTask extends AsyncTask<String, Void, String> {
    public static final int SUCCESS_CODE = 200;

    private static final String TAG = SelveVioAuthenticateUserTask.class.getSimpleName();

    private String mUserName;
    private String mPassword;
    private Context mContext;
    private SelveVioSubsHelper mHelper;

    public SelveVioAuthenticateUserTask(Context context) {
        mContext = context;
        mHelper = new SelveVioSubsHelper();
    }

    @Override
    protected String doInBackground(String... params) {
        // params must hold the username at index 0 and the password at index 1.
        mUserName = params[0];
        mPassword = params[1];
        return postDataForAuthenticate(mUserName, mPassword);
    }

    @Override
    protected final void onPostExecute(String result) {
        parseResponse(result);
    }

    /**
     * Returns null when there is no response or when anything is thrown while building, sending or
     * reading the request. parseResponse treats null as a failure.
     */
    public String postDataForAuthenticate(String userName, String password) {
        String responseJsonString = null;
        HttpClient httpclient = new DefaultHttpClient();

        String command = "authenticate/";
        String url = mHelper.getHttpRequestUrl(Constants.MAGAZINE_CODE) + command;

        HttpPost httpPost = new HttpPost(url);
        try {
            mHelper.setHttpRequestHeader(httpPost, userName, password);
            JSONObject jsonObject = mHelper.getCommonRequestJsonBody();

            httpPost.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
            HttpResponse response = httpclient.execute(httpPost);

            if (response != null) {
                HttpEntity entity = response.getEntity();
                responseJsonString = EntityUtils.toString(entity);
            }
        } catch (Throwable t) {
            Log.w(TAG, "Error attempting to authenticate user.", t);
        }

        return responseJsonString;
    }

    /**
     * Example: {"status":200,"user":"u1"} saves the account with user id u1 and reports success,
     * and {"status":401,"message":"m"} shows m. A reply with no status, a non-200 reply lacking
     * message, or unparsable text falls back to the generic dovetail_unknown_error text.
     */
    public void parseResponse(String responseString) {
        if (responseString == null) {
            handleAuthenticationFailure();
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(responseString);

            if (jsonObj.has("status")) {
                if (SUCCESS_CODE == jsonObj.getInt("status")) {
                    String userId = null;
                    if (jsonObj.has("user")) {
                        // A missing user field leaves userId null, and the account is still saved
                        // with it.
                        userId = jsonObj.getString("user");
                    }
                    saveCredentials(userId);
                    notifyLoginSuccess();
                } else {
                    handleAuthenticationFailure(jsonObj.getString("message"));
                }
            } else {
                handleAuthenticationFailure();
            }
        } catch (Throwable t) {
            Log.w(TAG, "Failed to parse user authentication response" + t);
            handleAuthenticationFailure();
        }
    }

    private void handleAuthenticationFailure() {
        handleAuthenticationFailure(mContext.getString(R.string.dovetail_unknown_error));
    }

    private void handleAuthenticationFailure(final String message) {
        // The dialog is shown before the subclass callback runs.
        mHelper.showErrorDialog(mContext, message);
        onAuthenticationFailure();
    }

    /**
     * Relies on the fields filled in doInBackground, so it has no credentials until the task has
     * run.
     */
    public void saveCredentials(String userId) {
        SubscriptionManager subscriptionManager = AppStudioCore.getInstance()
                .getSubscriptionManager();
        subscriptionManager.saveSubscriptionAccount(mUserName, mPassword, userId);
    }

    public void notifyLoginSuccess() {
        AppStudioCore.getInstance().getSubscriptionManager().notifyLoginSuccess();
        AppStudioCore.getInstance().getGATracker().trackThirdPartyLogin();
        onAuthenticationSuccess();
    }

    // Callbacks invoked once authentication has failed or succeeded.
    protected abstract void onAuthenticationFailure();

    protected abstract void onAuthenticationSuccess();
};
