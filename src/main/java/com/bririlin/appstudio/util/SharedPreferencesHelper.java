/*
 * Hands out private SharedPreferences files under fixed names and remembers each name requested,
 * so clearUsedPreferences can later empty every file touched through this class in the current
 * process. Every public getter goes through one private method that records the name before
 * opening the file.
 */
package com.bririlin.appstudio.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesHelper {

	/**
	 * File names passed to Context.getSharedPreferences; renaming one makes the app open a new,
	 * empty file while data in the old file is no longer read.
	 */
	private static final String APP_CONFIG_MANAGER = "ApplicationConfigManager";
	private static final String CONFIG_HASH = "config_hash";
	private static final String DEVICE_TYPE = "device_type";
	private static final String SUBSCRIPTION_ACCOUNT = "subscriptionAccount";
	private static final String VIDEO_CACHE = "VIDEO_CACHE";
	private static final String NEW_BADGE = "NewBadge";
	private static final String BANNER_PREFERENCES = "BANNER_PREFERENCES";
	private static final String CONFIG_PREFERENCES = "com.bririlin.appstudio.AppStudio.CONFIG_PREFERENCES";
	private static final String LAUNCH_SETTING = "launch_setting";
	private static final String AUTO_SETTINGS = "auto_setting";
	private static final String USERS_SETTINGS = "users_setting";

	/**
	 * Lives only in memory, so after a process restart it is empty until getters are called again;
	 * the HashSet keeps one entry per name however often that name is requested.
	 */
	private static Set<String> sUsedPreferenceFiles = new HashSet<String>();

	private static SharedPreferences getSharedPreferences(Context context, String preferenceName) {
		// Recorded before the file is opened, so even a file that is only read is included in a
		// later clear.
		sUsedPreferenceFiles.add(preferenceName);
		return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
	}

	/**
	 * Clears all sharedPreferences that were used up till now.
	 *
	 */
	public static void clearUsedPreferences(Context context) {
		// Files used in an earlier process, or opened without these getters, are not in the set
		// and stay untouched.
		for (String preferenceName : sUsedPreferenceFiles) {
			// commit writes synchronously; each file is emptied, not deleted, and the set itself
			// is not reset.
			context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit().clear().commit();
		}
	}

	public static SharedPreferences getAppConfigManagerPreferences(Context context) {
		return getSharedPreferences(context, APP_CONFIG_MANAGER);
	}

	public static SharedPreferences getConfigHashPreferences(Context context) {
		return getSharedPreferences(context, CONFIG_HASH);
	}

	public static SharedPreferences getDeviceTypePreferences(Context context) {
		return getSharedPreferences(context, DEVICE_TYPE);
	}

	public static SharedPreferences getSubscriptionAccountPreferences(Context context) {
		return getSharedPreferences(context, SUBSCRIPTION_ACCOUNT);
	}

	public static SharedPreferences getVideoCachePreferences(Context context) {
		return getSharedPreferences(context, VIDEO_CACHE);
	}

	public static SharedPreferences getNewBadgePreferences(Context context) {
		return getSharedPreferences(context, NEW_BADGE);
	}

	public static SharedPreferences getBannerPreferences(Context context) {
		return getSharedPreferences(context, BANNER_PREFERENCES);
	}

	public static SharedPreferences getConfigPreferences(Context context) {
		return getSharedPreferences(context,  CONFIG_PREFERENCES);
	}

	public static SharedPreferences getLaunchPreferences(Context context) {
		return getSharedPreferences(context,  LAUNCH_SETTING);
	}

	public static SharedPreferences getAutoDownloadPreferences(Context context) {
		return getSharedPreferences(context,  AUTO_SETTINGS);
	}

	public static SharedPreferences getUsersSettingsPreferences(Context context) {
		return getSharedPreferences(context,  USERS_SETTINGS);
	}
}
