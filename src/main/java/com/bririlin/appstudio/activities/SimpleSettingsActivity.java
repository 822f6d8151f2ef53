/*
 * Builds a settings screen from a preference resource and adjusts its about category to the build
 * flags. A privacy-policy link and two in-app billing test actions can be added to that category.
 * If neither is added, the category is removed so no empty section is shown.
 */
package com.bririlin.appstudio.activities;

import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.market.BillingHelper;
import com.bririlin.appstudio.util.BroadcastPreference;
import com.bririlin.appstudio.util.Constants;

public class SimpleSettingsActivity extends SettingsActivity {
  protected static final String ABOUT_CATEGORY = "about_category";
  protected static final String HELP = "setting_help";

  @Override
  protected void createPreferences() {
    // A title id of -1 means no title, and the screen then uses the settings theme without an
    // action bar.
    if (mTitleId != -1) { 
      setTitle(mTitleId);
    } else {
      setTheme(R.style.Theme_Settings_NoActionBar);
    }
  }
  
  @Override
  protected void addPreferences() {
    // With no resource id nothing is loaded, and the about category is neither filled nor removed.
    if (mResourceId != -1) {
      addPreferencesFromResource(mResourceId);    
      // Starts true and is cleared by each addition, so the category survives only if at least one
      // item went into it.
      boolean removeAboutCategory = true; 
      if (Constants.IS_PRIVACY_LINK_ENABLED) {
        addPrivacyLink();
        removeAboutCategory = false;
      }

      if (Constants.ENABLE_IN_APP_PURCHASE && Constants.IS_INAPP_TEST_ENABLED) {
        addInAppTestUI();
        removeAboutCategory = false;
      }

      if (removeAboutCategory) {
        removeAboutCategory();
      }
    }
  }

  private void removeAboutCategory() {
    // Does nothing if the loaded resource has no about category.
    PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference(ABOUT_CATEGORY);
    if (category != null) {
      getPreferenceScreen().removePreference(category);
    }    
  }

  private void addPrivacyLink() {
    PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference(ABOUT_CATEGORY);
    // Each helper looks the category up again and adds nothing if the resource lacks it.
    if (category != null) {
      // Tapping this entry passes the privacy link string to BroadcastPreference.
      BroadcastPreference pref = new BroadcastPreference(this, getString(R.string.privacy_link));
      pref.setTitle(R.string.setting_privacy_policy);
      category.addPreference(pref);
    }
  }

  private void addInAppTestUI() {
    PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference(ABOUT_CATEGORY);
    if (category != null) {
      Preference consumeItems = new Preference(this);
      consumeItems.setTitle(R.string.inapp_consume_items);
      consumeItems.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {          
          @Override
          public boolean onPreferenceClick(Preference preference) {
              new BillingHelper().consumeAll();
              // Returning false reports the click as not handled, so the default preference click
              // handling still runs.
              return false;
          }
      });
      
      Preference getSkuDetails = new Preference(this);
      getSkuDetails.setTitle(R.string.inapp_get_sku_details);
      getSkuDetails.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {          
          @Override
          public boolean onPreferenceClick(Preference preference) {
              // A new helper is made on each tap and asked for the SKU details of the in-app
              // items.
              new BillingHelper().invokeSkuDetailRequest();
              return false;
          }
      });
      category.addPreference(consumeItems);
      category.addPreference(getSkuDetails);
    }
  }
}
