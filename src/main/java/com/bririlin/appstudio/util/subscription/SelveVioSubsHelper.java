package com.bririlin.appstudio.util.subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Base64;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.Installation;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SelveVio subscription server's requests share: the base URL, the credentials header,
 * the common JSON body, and the error dialog.
 */
public class SelveVioSubsHelper {

	/**
	 * System property that replaces Constants.SUBSCRIPTION_API_URL as the server's base URL (e.g. a
	 * local stand-in); unset, the build's URL is used.
	 */
	public static final String API_URL_PROPERTY = "appstudio.subscription.api_url";

	/**
	 * The base URL of a publication's requests, ending in "/": the server's URL followed by the
	 * publication code.
	 */
	public String getHttpRequestUrl(String publicationCode) {
		// Constants.SUBSCRIPTION_API_URL must not be null unless the property is set, since
		// endsWith is called on the result.
		String url = System.getProperty(API_URL_PROPERTY, Constants.SUBSCRIPTION_API_URL);
		// The slash is added only when missing, so a base of "api" or "api/" with code "abc" both
		// give "api/abc/".
		if (!url.endsWith("/")) {
			url += "/";
		}
		return url + publicationCode + "/";
	}

	/**
	 * JSON content, and the user's credentials as HTTP basic authentication.
	 */
	public void setHttpRequestHeader(HttpPost httpPost, String userName, String password) {
		// A null name or password is sent as empty; the colon is always there, as basic
		// authentication needs it.
		String credentials = (userName == null ? "" : userName) + ":" + (password == null ? "" : password);
		httpPost.setHeader("Authorization",
				"Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
		httpPost.setHeader("Content-Type", "application/json");
		httpPost.setHeader("Accept", "application/json");
	}

	/**
	 * The fields every request carries: the installation's device id, the platform and the app's
	 * version.
	 */
	public JSONObject getCommonRequestJsonBody() throws JSONException {
		JSONObject body = new JSONObject();
		body.put("deviceId", Installation.id(AppStudioCore.getAppContext()));
		body.put("platform", "android");
		body.put("appVersion", AppStudioCore.getInstance().getAppVersion());
		return body;
	}

	/**
	 * Shows the message in a dialog, unless the context is an activity that is finishing.
	 */
	public void showErrorDialog(Context context, String message) {
		// A dialog cannot be shown over a finishing activity, so the message is dropped there.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context).setTitle(R.string.subscription_login).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}
}
