/*
 * Keeps the subscription account in one shared preferences file under the KEY_ constants and runs
 * sign-in through one of two paths chosen by Constants.DOVETAIL_ENABLED. One path validates the
 * credentials against a sold issue with DovetailSubscriptionValidationTask; the other uses
 * SelveVioAuthenticateUserTask and then SelveVioAuthoriseIssuesTask. Success and failure go out as
 * events through the event centre, and success goes on to handleLatestIssuesAvailability. That
 * method does nothing unless the login flag is stored, so the account must be saved before it
 * runs. Forgot-password and register open URLs read from string resources.
 */
package com.bririlin.appstudio.util.subscription;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.install.IssueEventKeys;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.util.SharedPreferencesHelper;

import java.security.MessageDigest;
import java.util.Date;
import java.util.List;

/**
 * The third-party (print) subscription account: kept in the "subscriptionAccount" preferences
 * (login flag, e-mail, password, the server's user id), and the login through the subscription
 * server. With Dovetail the credentials are checked per issue over SOAP
 * (DovetailSubscriptionValidationTask); otherwise the SelveVio REST server authenticates the user
 * and authorises the issues.
 */
public class SubscriptionManager implements SubscriptionInterface {

	private static final String TAG = SubscriptionManager.class.getSimpleName();

	/**
	 * removeSubscriptionAccount clears the whole preferences file, so a key added here is also
	 * wiped on logout.
	 */
	public static final String KEY_LOGIN = "login";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_USER_ID = "userId";

	/** Sent when the account is removed. */
	public static final String SUBSCRIPTION_LOGOUT = "SUBSCRIPTION_LOGOUT";
	public static final String EVENT_USER_AUTHENTICATION_SUCCESS = "EVENT_USER_AUTHENTICATION_SUCCESS";
	public static final String EVENT_USER_AUTHENTICATION_FAILURE = "EVENT_USER_AUTHENTICATION_FAILURE";

	/**
	 * Reads the preferences, builds dialogs and starts activities; openLink adds
	 * FLAG_ACTIVITY_NEW_TASK, so a non-activity context works there too.
	 */
	private final Context mContext;

	public SubscriptionManager(Context context) {
		mContext = context;
	}

	private SharedPreferences getPreferences() {
		return SharedPreferencesHelper.getSubscriptionAccountPreferences(mContext);
	}

	public boolean isLogin() {
		return getPreferences().getBoolean(KEY_LOGIN, false);
	}

	public String getSubscriptionEmail() {
		return getPreferences().getString(KEY_EMAIL, null);
	}

	public String getSubscriptionPassword() {
		return getPreferences().getString(KEY_PASSWORD, null);
	}

	/**
	 * Stores the account that the server accepted and marks the user logged in.
	 */
	public void saveSubscriptionAccount(String email, String password, String userId) {
		// One edit writes the flag and all three fields, and commit writes synchronously, so
		// isLogin is not true while the e-mail is still missing.
		getPreferences().edit().putBoolean(KEY_LOGIN, true).putString(KEY_EMAIL, email)
				.putString(KEY_PASSWORD, password).putString(KEY_USER_ID, userId).commit();
	}

	public void saveUserId(String userId) {
		getPreferences().edit().putString(KEY_USER_ID, userId).commit();
	}

	/**
	 * Logs out: forgets the account and tells the screens.
	 */
	public void removeSubscriptionAccount() {
		// clear removes every key in the file, including any stored by other code under other
		// names.
		getPreferences().edit().clear().commit();
		AppStudioCore.getEventCentre().send(SUBSCRIPTION_LOGOUT);
	}

	public void notifyLoginSuccess() {
		AppStudioCore.getEventCentre().send(IssueEventKeys.SUBSCRIPTION_LOGIN_SUCCESS);
	}

	/**
	 * The server's user id as a SHA-1 hex digest (for analytics), or null when not known.
	 */
	public String getObfuscatedUserId() {
		// No stored id, for example after a sign-in through the validation path, which saves null,
		// gives null without hashing.
		String userId = getPreferences().getString(KEY_USER_ID, null);
		if (userId == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(userId.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// "%02x" keeps leading zeros, so a byte 0x0a gives "0a" and SHA-1's 20 bytes give
				// 40 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			Log.w(TAG, "Failed to hash the user id", e);
			return null;
		}
	}

	@Override
	public void handleSignInAction(final String email, final String password) {
		if (Constants.DOVETAIL_ENABLED) {
			signInWithDovetail(email, password);
			return;
		}
		new SelveVioAuthenticateUserTask(mContext) {
			@Override
			protected void onAuthenticationSuccess() {
				AppStudioCore.getEventCentre().send(EVENT_USER_AUTHENTICATION_SUCCESS);
				// Authorises issues only if the login flag is already stored, since
				// handleLatestIssuesAvailability returns early otherwise.
				handleLatestIssuesAvailability();
			}

			@Override
			protected void onAuthenticationFailure() {
				AppStudioCore.getEventCentre().send(EVENT_USER_AUTHENTICATION_FAILURE);
			}
		}.execute(email, password);
	}

	/**
	 * Dovetail has no login call: the credentials count as accepted when the server validates
	 * them for the newest issue that is sold.
	 */
	private void signInWithDovetail(final String email, final String password) {
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		// With no purchasable issue there is nothing to validate the credentials against, so
		// sign-in fails at once.
		List<Issue> issues = Issue.allPurchasableIssues(db);
		if (issues.isEmpty()) {
			new SelveVioSubsHelper().showErrorDialog(mContext, mContext.getString(R.string.dovetail_unknown_error));
			AppStudioCore.getEventCentre().send(EVENT_USER_AUTHENTICATION_FAILURE);
			return;
		}
		// The first issue of allPurchasableIssues is the one the credentials are checked on.
		new DovetailSubscriptionValidationTask(mContext, issues.get(0)) {
			@Override
			protected void onPostExecute(Integer status) {
				super.onPostExecute(status);
				// Only status 200 counts as accepted; any other status gives the incorrect-login
				// dialog.
				if (status == 200) {
					// Saved before handleLatestIssuesAvailability, which needs the login flag set;
					// the server's user id is stored as null.
					saveSubscriptionAccount(email, password, null);
					notifyLoginSuccess();
					AppStudioCore.getEventCentre().send(EVENT_USER_AUTHENTICATION_SUCCESS);
					handleLatestIssuesAvailability();
				} else {
					new SelveVioSubsHelper().showErrorDialog(mContext,
							mContext.getString(R.string.dovetail_incorrect_login));
					AppStudioCore.getEventCentre().send(EVENT_USER_AUTHENTICATION_FAILURE);
				}
			}
		}.execute(email, password);
	}

	@Override
	public void handleLatestIssuesAvailability() {
		if (!isLogin()) {
			return;
		}
		if (Constants.DOVETAIL_ENABLED) {
			SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
			for (Issue issue : Issue.allPurchasableIssues(db)) {
				// Validates only issues not yet purchased whose published date is set and not
				// later than now; an issue with no published date is skipped.
				if (issue.getPurchaseDate() == null && issue.getPublishedDate() != null
						&& !issue.getPublishedDate().after(new Date())) {
					// One task per matching issue, each using the stored credentials.
					new DovetailSubscriptionValidationTask(mContext, issue).execute(getSubscriptionEmail(),
							getSubscriptionPassword());
				}
			}
			return;
		}
		new SelveVioAuthoriseIssuesTask(mContext) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Sent after the task's own handling, whatever the result, so listeners learn that
				// authorisation ended.
				AppStudioCore.getEventCentre().send(IssueEventKeys.AUTHORISE_ISSUES_END);
			}
		}.execute();
	}

	@Override
	public void handleForgotPasswordAction() {
		openLink(mContext.getString(R.string.subscription_forgot_password_url));
	}

	@Override
	public void handleRegisterAction() {
		openLink(mContext.getString(R.string.subscription_register_url));
	}

	private void openLink(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needed to start an activity from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
