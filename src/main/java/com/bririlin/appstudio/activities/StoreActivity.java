/*
 * Shows only the store view of one application config's publications as a grid of tiles, with
 * optional sponsorship and top ad banners. The config is loaded from the intent extra before base
 * setup, and the list, the subscription header and the subscription lookup all read it. Later list
 * setups swap the items in the existing adapter instead of building a new one.
 */
package com.bririlin.appstudio.activities;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.theme.ThemeManager;
import com.bririlin.appstudio.util.ActivityConstants;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.PublicationHelper;
import com.bririlin.appstudio.view.FeaturedItem;
import com.bririlin.appstudio.view.FeaturedManagerAdapter;
import com.bririlin.appstudio.view.MultiItemRowListAdapter;
import com.bririlin.appstudio.view.sponsorship.AdTopBannerView;
import com.bririlin.appstudio.view.sponsorship.SponsorshipBannerView;

import com.selvevio.android.db.DatabaseException;

import java.util.List;

public class StoreActivity extends BaseFeaturedManagerActivity {
    
    protected ApplicationConfig mConfig;
    private AdTopBannerView mAdTopBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loaded before super.onCreate so mConfig is set when the base setup calls doSetupListView
        // and setupSubscriptionHeader.
        mConfig = findAppConfig();
        super.onCreate(savedInstanceState);

        if (Constants.isSponsorshipBannerEnabled()) {
            SponsorshipBannerView adBanner = (SponsorshipBannerView) findViewById(R.id.sponsor_banner);
            adBanner.initializeAdBanner();
            // When enabled, the sponsorship banner is always shown, as this screen has no library
            // view to hide it for.
            adBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The config for the EXTRA_KEY_CONFIG_ID extra, or the default one when none is given.
     */
    private ApplicationConfig findAppConfig() {
        try {
            SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
            long configId = getIntent().getLongExtra("EXTRA_KEY_CONFIG_ID", -1L);
            return configId == -1L ? ApplicationConfig.getRecord(this, db) : ApplicationConfig.configForId(db, configId);
        } catch (DatabaseException e) {
            // Any database failure stops the screen from being created, since it cannot show
            // anything without a config.
            throw new RuntimeException("Failed to get app config for store page", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.publication_menu, menu);
        // The search item follows the tablet search flag; every other item in the menu keeps the
        // visibility set in the resource.
        menu.findItem(R.id.menu_search).setVisible(Constants.ENABLE_TABLET_SEARCH);
        ThemeManager.themeActionBarIcons(menu);
        return true;
    }

    @Override
    protected void doSetupListView() {
        // The flag is always false here, so only the store list is built.
        List<FeaturedItem> featuredItemsList = PublicationHelper.getPublicationItems(mConfig, false);
        boolean changeBannerItems = true;
        // First call builds the adapter and wraps it into rows of mNumFeaturedCols; later calls
        // only replace its items.
        if (mFeaturedAdapter == null) {
            mFeaturedAdapter = new FeaturedManagerAdapter(this, featuredItemsList, false, false);
            MultiItemRowListAdapter wrappedAdapter = new MultiItemRowListAdapter(this, mFeaturedAdapter,
                    mNumFeaturedCols, getMargin());
            mListView.setAdapter(wrappedAdapter);
        } else {
            changeBannerItems = mFeaturedAdapter.changeFeaturedItemList(featuredItemsList, false);
        }
        
        // The top banner gets the list on first setup, or later only when the adapter reports that
        // the list changed.
        if (mAdTopBanner != null && changeBannerItems) {
            mAdTopBanner.setFeaturedItemList(featuredItemsList);
        }
    }        
    
   
    @Override
    public void insertSubscriptionLogin(LinearLayout parent) {
        // The login area is left out of the header when multi-publication is enabled.
        if (!Constants.ENABLE_MULTI_PUB) {
            super.insertSubscriptionLogin(parent);
        }
    }
    
    @Override
    protected boolean shouldPopulateHeaderContent() {
        return !Constants.isMultiFunctionTopBanner();
    }
    
    @Override
    protected void setEmptyTextMessage() {
        mEmptyTextView.setText(R.string.store_empty);
    }

    protected int getContentView() {
        return R.layout.issues_page;
    }
    
    @Override
    protected void setupSubscriptionHeader() {
        super.setupSubscriptionHeader();
        
        // The null check means the top banner is found and set up at most once, however often the
        // header is rebuilt.
        if (Constants.isTopAdBannerEnabled() && mAdTopBanner == null) {
            mAdTopBanner = (AdTopBannerView) findViewById(R.id.ad_banner);
            mAdTopBanner.setVisibility(View.VISIBLE);
            mAdTopBanner.initializeAdBanner();
            mAdTopBanner.setAppConfig(mConfig);
        }
    }
    
    @Override
    protected List<Subscription> getAvailableSubscriptions() {
        return Subscription.getAvailableSubscriptions(mConfig._id, true);
    }
    
    protected int getPageIndexCode() {
        return ActivityConstants.STORE_INDEX;
    }
    

    protected String getPageTitle() {
        return getString(R.string.store);
    }
}
