package com.bririlin.appstudio.util.subscription;

import android.content.Context;

import com.bririlin.appstudio.util.SharedPreferencesHelper;
import com.bririlin.appstudio.view.SubscriptionLoginView;

/**
 * The subscription account's login state and dialogs, for screens that have no
 * SubscriptionLoginView (the left menu's account entry).
 */
public class SubscriptionAccountHelper {

	public static boolean isLoggedIn(Context context) {
		// Reads the same preferences and key as SubscriptionManager.isLogin, so both agree without
		// a manager instance.
		return SharedPreferencesHelper.getSubscriptionAccountPreferences(context).getBoolean(
				SubscriptionManager.KEY_LOGIN, false);
	}

	public static void showLoginDialog(Context context) {
		SubscriptionLoginView.showLoginDialog(context);
	}

	/**
	 * @param callback run after the user confirmed and the account was removed; may be null
	 */
	public static void showLogoutConfirmDialog(Context context, SubscriptionLoginView.LogoutConfirmedCallback callback) {
		// Kept as a pass-through so the left menu needs no login view.
		SubscriptionLoginView.showLogoutConfirmDialog(context, callback);
	}
}
