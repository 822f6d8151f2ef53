/*
 * Holds the ICS account details in memory and mirrors them in a private SharedPreferences file.
 * load builds a profile from the stored values, save writes every persisted field back, and clear
 * resets the fields and wipes the file. The session id is kept in memory only; it is neither saved
 * nor loaded. The constructor is private, so load is the only way to obtain a profile, and it
 * supplies the context that save and clear rely on.
 */
package com.dorrovel.bestpractice.ics;

import android.content.Context;
import android.content.SharedPreferences;

public class IcsProfile {
	private static final String PREFERENCES_ID = IcsProfile.class.getName()
			+ ".PREFERENCES_ID";

	private static final String KEY_USER_ID = "KEY_USER_ID";
	private static final String KEY_EMAIL = "KEY_EMAIL";
	private static final String KEY_PASSWORD = "KEY_PASSWORD";
	private static final String KEY_FORENAME = "KEY_FORENAME";
	private static final String KEY_FAMILY_NAME = "KEY_FAMILY_NAME";
	private static final String KEY_INSTITUTION = "KEY_INSTITUTION";
	private static final String KEY_FAILED_AUTHENTICATION = "FAILED_AUTHENTICATION";
	private static final String KEY_OPT_IN = "OPT_IN";
	private static final String KEY_COUNTRY_CODE = "COUNTRY_CODE";

	private Context mContext;

	public String mIcsSessionId;

	public String mEmail;
	public String mPassword;
	public String mUserId;
	public String mInstitutionNumber;

	public String mForename;
	public String mFamilyName;
	public String mCountryCode;
	/**
	 * Defaults to true, both for a new profile and when the key is missing from storage.
	 */
	public Boolean mOptIn = true;

	/**
	 * While true, IcsManager.isAuthenticated reports false even if a user id is stored.
	 */
	public Boolean mFailedAuthentication = false;

	private IcsProfile() {
	}

	/**
	 * commit writes synchronously. mOptIn and mFailedAuthentication are unboxed by putBoolean, so
	 * they must not be null.
	 */
	public void save() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				PREFERENCES_ID, 0);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(KEY_EMAIL, mEmail);
		editor.putString(KEY_PASSWORD, mPassword);
		editor.putString(KEY_USER_ID, mUserId);
		editor.putString(KEY_INSTITUTION, mInstitutionNumber);

		editor.putString(KEY_FORENAME, mForename);
		editor.putString(KEY_FAMILY_NAME, mFamilyName);
		editor.putString(KEY_COUNTRY_CODE, mCountryCode);
		editor.putBoolean(KEY_OPT_IN, mOptIn);

		editor.putBoolean(KEY_FAILED_AUTHENTICATION, mFailedAuthentication);

		editor.commit();
	}

	/**
	 * Missing keys load as null strings, opt-in true and failed-authentication false, so a fresh
	 * install yields a logged-out profile.
	 */
	public static IcsProfile load(Context context) {
		IcsProfile profile = new IcsProfile();
		profile.mContext = context;

		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_ID, 0);

		profile.mEmail = preferences.getString(KEY_EMAIL, null);
		profile.mPassword = preferences.getString(KEY_PASSWORD, null);
		profile.mUserId = preferences.getString(KEY_USER_ID, null);
		profile.mInstitutionNumber = preferences.getString(KEY_INSTITUTION,
				null);

		profile.mFamilyName = preferences.getString(KEY_FAMILY_NAME, null);
		profile.mForename = preferences.getString(KEY_FORENAME, null);
		profile.mCountryCode = preferences.getString(KEY_COUNTRY_CODE, null);
		profile.mOptIn = preferences.getBoolean(KEY_OPT_IN, true);

		profile.mFailedAuthentication = preferences.getBoolean(
				KEY_FAILED_AUTHENTICATION, false);

		return profile;
	}

	/**
	 * The in-memory fields return to the same defaults load would give for an empty file, and
	 * every key in the file is removed.
	 */
	public void clear() {
		mIcsSessionId = null;
		mEmail = null;
		mPassword = null;
		mUserId = null;
		mInstitutionNumber = null;
		mFamilyName = null;
		mForename = null;
		mCountryCode = null;
		mOptIn = true;
		mFailedAuthentication = false;

		SharedPreferences preferences = mContext.getSharedPreferences(
				PREFERENCES_ID, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
}
