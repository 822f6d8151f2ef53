/*
 * Runs the settings screen: doInitialise wires each settings row to its handler, shows the
 * installed version name and builds the sort-order chooser and the font-size setting. The sort
 * chooser is a text switcher on phones and a spinner on tablets, and both are driven by
 * mSpinnerOptions, which maps visible labels to Issue field names. A new choice is written to the
 * user settings preferences under SORTING_ORDER, and then a CONFIGS_READY event is sent.
 * getContentView picks the phone or tablet layout, and the views looked up later must exist in
 * that layout.
 */
package com.bririlin.appstudio.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Font;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.util.ActivityConstants;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.SharedPreferencesHelper;
import com.bririlin.appstudio.view.FontSettingView;
import com.bririlin.appstudio.view.SelveVioTextSwitcherView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AppStudioSettingsActivity extends BaseLeftMenuManagerFragmentActivity
{

    /**
     * Preference key for the stored sort field. When nothing is stored, the published-date field
     * is used.
     */
    public static final String SORTING_ORDER = "sorting_order";
    public static final String DEFAULT_SORTING_ORDER =
	    Issue.getPublishedDateField();

    SelveVioTextSwitcherView mTextSwitcher;
    /**
     * Maps each localized label to an Issue field name. LinkedHashMap keeps insertion order, so
     * the index counted over values() in prepareSortOrder matches the position of the same label
     * in keySet(), which feeds the chooser.
     */
    public LinkedHashMap<String, String> mSpinnerOptions =
	    new LinkedHashMap<String, String>();
    private FontSettingView mFontSettingView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	doInitialise();
    }

    private void doInitialise()
    {
	findViewById(R.id.settings_tags).setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		handleTags();
	    }
	});
	findViewById(R.id.settings_sort_order).setOnClickListener(
		new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v)
		    {
			handleSortOrder();
		    }
		});
	findViewById(R.id.settings_restore_purchases).setOnClickListener(
		new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v)
		    {
			handleRestorePurchases();
		    }
		});
	findViewById(R.id.settings_help).setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		handleHelp();
	    }
	});
	findViewById(R.id.settings_privacy).setOnClickListener(
		new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v)
		    {
			handlePrivacy();
		    }
		});

	findViewById(R.id.settings_version).setOnClickListener(
		new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v)
		    {
			handleVersion();
		    }
		});
	// The user settings section is only shown when in-app purchases are
	// enabled.
	View viewLoginSection = findViewById(R.id.user_settings_section);
	if (!Constants.ENABLE_IN_APP_PURCHASE)
	{
	    viewLoginSection.setVisibility(View.GONE);
	}
	else
	{
	    viewLoginSection.setVisibility(View.VISIBLE);
	}
	// Stays as the "not available" text if the package lookup throws, since the catch block leaves
	// it unchanged.
	String version = getString(R.string.na_text);
	try
	{
	    PackageInfo mPackageInfo =
		    getPackageManager().getPackageInfo(getPackageName(), 0);
	    version = mPackageInfo.versionName;
	}
	catch (Exception e)
	{

	}
	((TextView) findViewById(R.id.settings_about_version_sub_header))
		.setText(version);
	prepareSortOrder();
	configFontSettings();
    }

    public void configFontSettings()
    {
	View fontSettingView = findViewById(R.id.font_setting);
	SQLiteDatabase db =
		AppStudioCore.getInstance().getReadableDatabase();
	List<Integer> sizeList = Font.getSizeList(db);
	// The font-size view is shown only on non-phone devices and only when the database lists more
	// than one size; with zero or one size it is hidden.
	boolean isMulti = sizeList.size() > 1;
	if ((isMulti && !AppStudioCore.getInstance().isSmartPhone()))
	{
	    fontSettingView.setVisibility(View.VISIBLE);
	    mFontSettingView =
		    (FontSettingView) findViewById(R.id.font_setting_view);
	    mFontSettingView.setSizeList(sizeList);
	}
	else
	{
	    fontSettingView.setVisibility(View.GONE);
	}
    }

    private void prepareSortOrder()
    {
	SharedPreferences settingsPrefs =
		SharedPreferencesHelper.getUsersSettingsPreferences(this);
	String selectedSortOrder =
		settingsPrefs.getString(SORTING_ORDER, DEFAULT_SORTING_ORDER);

	mSpinnerOptions.put(
		getString(R.string.settings_app_settings_sorting_order_published_date_text),
		Issue.getPublishedDateField());
	mSpinnerOptions.put(
		getString(R.string.settings_app_settings_sorting_order_downloaded_date_text),
		Issue.getDownloadedDateField());

	// selectedId becomes the position of the stored field among the map values. For example, if
	// the downloaded-date field is stored, the loop stops at 1. If no value matches, the loop runs
	// to the end and leaves selectedId at 2, and the modulo below wraps it to 0, the
	// published-date option.
	int selectedId = 0;

	for (String sortOrder : mSpinnerOptions.values())
	{
	    if (sortOrder.contentEquals(selectedSortOrder))
	    {
		break;
	    }
	    selectedId++;
	}
	// just in case nothing found
	selectedId = selectedId % mSpinnerOptions.size();
	boolean isSmartPhone =
		AppStudioCore.getInstance().isSmartPhone();
	if (isSmartPhone)
	{
	    // The same view id names a text switcher in the phone layout and a Spinner in the tablet
	    // layout, so each cast depends on getContentView having chosen the matching layout.
	    mTextSwitcher = (SelveVioTextSwitcherView) findViewById(
		    R.id.settings_app_settings_sorting_order_spinner);
	    mTextSwitcher.setTextView(R.layout.settings_text_switcher_text_view);
	    mTextSwitcher.setOptions(
		    new ArrayList<String>(mSpinnerOptions.keySet()));
	    SelveVioTextSwitcherView.ClickListener clickListener =
		    new SelveVioTextSwitcherView.ClickListener()
		    {
			@Override
			public void onClickListener(int index, String content)
			{
			    // The switcher hands back the label text, and the map turns it back into the field
			    // name that gets stored.
			    String selectedSortOrder = mSpinnerOptions.get(content);
			    updateSortOrderPrefs(selectedSortOrder);
			}
		    };
	    mTextSwitcher.setOnClickListener(clickListener);
	    mTextSwitcher.setSelection(selectedId);
	}
	else
	{
	    final Spinner sortOrderSpinner = (Spinner) findViewById(
		    R.id.settings_app_settings_sorting_order_spinner);
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
		    android.R.layout.simple_spinner_item,
		    new ArrayList<String>(mSpinnerOptions.keySet()));
	    dataAdapter.setDropDownViewResource(
		    android.R.layout.simple_spinner_dropdown_item);
	    sortOrderSpinner.setAdapter(dataAdapter);
	    sortOrderSpinner.setOnItemSelectedListener(
		    new AdapterView.OnItemSelectedListener()
		    {
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id)
			{
			    // getSelectedItem returns the label string from the adapter, which the map
			    // converts to the field name. A Spinner also reports its initial selection, so
			    // opening this screen can write the stored value back and send CONFIGS_READY
			    // again.
			    String selectedSortOrder = mSpinnerOptions
				    .get(sortOrderSpinner.getSelectedItem());
			    updateSortOrderPrefs(selectedSortOrder);
			}

			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		    });

	    sortOrderSpinner.setSelection(selectedId);
	}
    }

    private void updateSortOrderPrefs(String selectedSortOrder)
    {
	SharedPreferences settingsPrefs =
		SharedPreferencesHelper.getUsersSettingsPreferences(getApplicationContext());
	// commit writes synchronously, so the new value is saved before the event below goes out and
	// listeners read it.
	settingsPrefs.edit().putString(SORTING_ORDER, selectedSortOrder).commit();
	// In BaseFeaturedManagerActivity, this event rebuilds the list, restores transactions and
	// checks for latest issues. Its listener there is registered only while that activity is
	// resumed.
	AppStudioCore.getEventCentre()
		.send("CONFIGS_READY", null);
    }

    private void handleVersion()
    {
	// Reuses the header text, so the toast shows the "not available" text when the version lookup
	// failed.
	Toast.makeText(this,
		((TextView) findViewById(R.id.settings_about_version_sub_header))
			.getText(),
		Toast.LENGTH_SHORT).show();
    }

    private void handlePrivacy()
    {
	String url = getString(R.string.privacy_link);

	showLink(url);
    }

    private void handleHelp()
    {
	String url = getString(R.string.help_link);
	showLink(url);
    }

    private void showLink(String url)
    {
	// With no connection, a toast is shown instead of launching the browser intent.
	if (!AppStudioCore.getInstance().isConnected())
	{
	    Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT)
		    .show();
	}
	else
	{
	    Intent browserIntent =
		    new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
	    startActivity(browserIntent);
	}
    }

    private void handleRestorePurchases()
    {
	AppStudioCore.getInstance().getBillingManager()
		.restoreTransactions();
	// Shown as soon as restoreTransactions returns; the code does not check its outcome.
	Toast.makeText(this, getString(R.string.settings_purchases_restored_text),
		Toast.LENGTH_SHORT).show();
    }

    private void handleSortOrder()
    {
	// mTextSwitcher is assigned only on phones in prepareSortOrder, so on tablets tapping this row
	// does nothing and the spinner handles its own taps.
	if (mTextSwitcher != null)
	{
	    mTextSwitcher.click();
	}
    }

    private void handleTags()
    {
	final Intent intent =
		new Intent(AppStudioSettingsActivity.this, AppStudioSettingsTagsActivity.class);
	startActivity(intent);
    }

    @Override
    protected int getContentView()
    {
	return AppStudioCore.getInstance().isSmartPhone()
		? R.layout.settings : R.layout.settings_tablet;
    }

    @Override
    protected int getPageIndexCode()
    {
	return ActivityConstants.SETTINGS_INDEX;
    }

    @Override
    protected String getPageTitle()
    {
	return getString(R.string.settings);
    }

}
