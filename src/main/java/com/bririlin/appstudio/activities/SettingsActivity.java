package com.bririlin.appstudio.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.bririlin.appstudio.core.R;

/**
 * Base of the preference screens. The title (a string resource) and the preferences (an XML
 * resource) come from the intent's extras; without them the screen shows the app settings
 * (R.xml.preferences_v4) under the settings title. -1 means none.
 */
public abstract class SettingsActivity extends PreferenceActivity {

	public static final String EXTRA_TITLE_ID = "com.bririlin.appstudio.activities.SettingsActivity.TITLE_ID";
	public static final String EXTRA_RESOURCE_ID = "com.bririlin.appstudio.activities.SettingsActivity.RESOURCE_ID";

	protected int mTitleId = -1;
	protected int mResourceId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both ids are read before createPreferences so subclasses can use them there. A missing
		// extra falls back to the app settings, so a field stays -1 only if the caller passes -1.
		mTitleId = getIntent().getIntExtra(EXTRA_TITLE_ID, R.string.appstudio_settings);
		mResourceId = getIntent().getIntExtra(EXTRA_RESOURCE_ID, R.xml.preferences_v4);
		// The theme and title are set before the window is created.
		createPreferences();
		super.onCreate(savedInstanceState);
		// Runs only after super.onCreate, so subclasses fill the screen once the activity is set
		// up.
		addPreferences();
	}

	/**
	 * Sets the screen's title or theme; runs before the window exists.
	 */
	protected abstract void createPreferences();

	/**
	 * Fills the preference screen.
	 */
	protected abstract void addPreferences();
}
