/*
 * Asks a JSON web service which issues the saved subscriber may read and marks those issues as
 * third-party purchases. doInBackground posts the stored account email and password together with
 * a list of purchasable issues to the authorise/ endpoint. onPostExecute passes the reply to
 * parseResponse, or shows the generic error dialog when there is no reply. mConfig, when present,
 * supplies both the publication code and the issue list; otherwise the magazine code and every
 * purchasable issue in the database are used.
 */
package com.bririlin.appstudio.util.subscription;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.constants.PurchaseMethods;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.PublicationHelper;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelveVioAuthoriseIssuesTask extends AsyncTask<String, Void, String> {

    private static final String TAG = SelveVioAuthoriseIssuesTask.class.getSimpleName();

    private Context mContext;
    private SelveVioSubsHelper mHelper;

    private ApplicationConfig mConfig;

    public SelveVioAuthoriseIssuesTask(Context context) {
        mContext = context;
        mHelper = new SelveVioSubsHelper();
    }

    public SelveVioAuthoriseIssuesTask(Context context, ApplicationConfig mConfig) {
        mContext = context;
        mHelper = new SelveVioSubsHelper();
        this.mConfig = mConfig;
    }

    @Override
    protected String doInBackground(String... params) {
        // Credentials come from the saved subscription account; execute params are ignored.
        String responseJsonString = null;

        SubscriptionManager subscriptionManager = AppStudioCore.getInstance()
                .getSubscriptionManager();
        responseJsonString = postDataForAuthorise(subscriptionManager.getSubscriptionEmail(), subscriptionManager
                .getSubscriptionPassword());
        return responseJsonString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null result means the request produced no reply, so no issue is changed.
        if (result != null) {
            parseResponse(result);
        } else {
            mHelper.showErrorDialog(mContext, mContext.getString(R.string.dovetail_unknown_error));
        }
    }

    /**
     * The body is the helper's common JSON fields plus an issues array. Network and JSON errors
     * are logged and make the method return null.
     */
    public String postDataForAuthorise(String userName, String password) {
        String responseJsonString = null;
        HttpClient httpclient = new DefaultHttpClient();

        String command = "authorise/";
        String url = mHelper.getHttpRequestUrl(getPublicationCode()) + command;
        HttpPost httpPost = new HttpPost(url);
        try {
            mHelper.setHttpRequestHeader(httpPost, userName, password);

            JSONObject jsonObject = mHelper.getCommonRequestJsonBody();
            jsonObject.put("issues", getIssuesBody());

            httpPost.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
            HttpResponse response = httpclient.execute(httpPost);
            if (response != null) {
                HttpEntity entity = response.getEntity();
                responseJsonString = EntityUtils.toString(entity);
            }
        } catch (ClientProtocolException e) {
            Log.w(TAG, "ClientProtocolException " + e);
        } catch (IOException e) {
            Log.w(TAG, "IOException " + e);
        } catch (JSONException e) {
            Log.w(TAG, "JSONException " + e);
        }

        return responseJsonString;
    }

    /**
     * Falls back to Constants.MAGAZINE_CODE when there is no config or the config's code is null.
     */
    public String getPublicationCode() {
        String code = null;

        if (mConfig != null) {
            code = mConfig.publicationCode;
        }

        if (code == null) {
            code = Constants.MAGAZINE_CODE;
        }

        return code;
    }

    /**
     * Each entry holds issueId and publishedDate. A JSONException ends the loop, so the returned
     * array keeps only the issues added before it.
     */
    public JSONArray getIssuesBody() {
        JSONArray issueArray = new JSONArray();
        SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();

        List<Issue> issues;

        if (mConfig == null) {
            issues = Issue.allPurchasableIssues(db);
        } else {
            issues = PublicationHelper.getPurchasableItemsFromPublication(mConfig);
        }

        JSONObject jsonObject;

        try {
            for (Issue issue : issues) {
                jsonObject = new JSONObject();

                jsonObject.put("issueId", issue.getIdentifier());
                jsonObject.put("publishedDate", issue.getPublishedDate());

                issueArray.put(jsonObject);
            }
        } catch (JSONException e) {
            Log.w(TAG, "getIssuesBody : JSONException" + e);
        }

        return issueArray;
    }

    /**
     * A reply starting with "[" is a bare array of issue results and saves no user id. Anything
     * else is parsed as an object whose optional issues array is handled the same way. After that
     * the user field is saved, or null when it is absent. A parse error is logged and ends
     * processing.
     */
    public void parseResponse(String responseString) {

        try {
            if (responseString.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(responseString);
                parseIssuesResponse(jsonArray);
            } else {
                JSONObject jsonObj = new JSONObject(responseString);

                if (jsonObj.has("issues")) {
                    parseIssuesResponse(jsonObj.getJSONArray("issues"));
                }

                String userId = null;
                if (jsonObj.has("user")) {
                    userId = jsonObj.getString("user");
                }
                SubscriptionManager subscriptionManager = AppStudioCore.getInstance().getSubscriptionManager();
                subscriptionManager.saveUserId(userId);
            }
        } catch (JSONException e) {
            Log.w(TAG, "parseResponse : JSONException" + e);
        }
    }

    /**
     * Entries are handled one by one, and a malformed entry is logged and skipped. Example:
     * [{"status":200,"issue":"A"},{"status":403,"issue":"B"}] marks A as a third-party purchase
     * and leaves B untouched.
     */
    public void parseIssuesResponse(JSONArray jsonArray) {

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                if (jsonObj.has("status")) {
                    if (200 == jsonObj.getInt("status")) {
                        Issue issue = Issue.issueForIdentifier(
                                AppStudioCore.getInstance().getReadableDatabase(),
                                jsonObj.getString("issue"), false);
                        // A lookup that returns null is skipped without error.
                        if (issue != null) {
                            // Issues that already have a purchase date keep their existing
                            // purchase method.
                            if (issue.purchaseDate == null) {
                                issue.setPurchaseMethod(PurchaseMethods.THIRD_PARTY);
                                issue.markAsPurchased();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.w(TAG, "parseIssuesResponse : JSONException" + e);
            }
        }
    }
}
