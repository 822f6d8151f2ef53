/*
 * Runs a combined store and library screen whose action-bar drop-down switches between the two
 * views of the publications held in one application config. The chosen view is kept in a static
 * index, so it is shared by every instance, saved on state changes and read back in onCreate. Each
 * switch rebuilds the list, banner visibility and empty-text message from that index. While the
 * screen is in the foreground it listens for issue-delete events, deletes the issue in a
 * background task and removes its tile from the list.
 */
package com.bririlin.appstudio.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.event.EventCentre;
import com.bririlin.appstudio.event.EventListener;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.PublicationHelper;
import com.bririlin.appstudio.util.issues.DeleteIssueTask;
import com.bririlin.appstudio.view.FeaturedItem;
import com.bririlin.appstudio.view.FeaturedManagerAdapter;
import com.bririlin.appstudio.view.MultiItemRowListAdapter;
import com.bririlin.appstudio.view.sponsorship.AdTopBannerView;
import com.bririlin.appstudio.view.sponsorship.SponsorshipBannerView;

import java.util.List;

public class PublicationManagerActivity extends BaseFeaturedManagerActivity {
    /**
     * Intent extra holding the row id of the config to show; when it is absent the default config
     * record is used.
     */
    public static final String EXTRA_KEY_CONFIG_ID = "EXTRA_KEY_CONFIG_ID";    
    protected ApplicationConfig mConfig;
    public static final int STORE = 0;
    public static final int LIBRARY = 1;
    private static final String INDEX_STATE = "selectedIndex";
    /**
     * Static, so a newly created instance opens on whichever view the last instance had selected
     * unless saved state overrides it.
     */
    private static int mSelectedIndex = STORE;
    private SponsorshipBannerView mAdBanner;
    private AdTopBannerView mAdTopBanner;

    private EventListener mIssueDeleteRequestListener = new EventListener() {
        @Override
        public void handleEvent(Event event) {
          // An event without an ISSUE_ID property is ignored rather than passed on as a null
          // identifier.
          String issueIdentifier = event.getStringProperty("ISSUE_ID");
          if (issueIdentifier != null)
            deleteIssue(issueIdentifier);
        }
    };

    private class StoreSelectionListener implements ActionBar.OnNavigationListener {
        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            // Reselecting the current view returns early, so the list is not rebuilt and the
            // banners and message stay as they are.
            if (itemPosition != mSelectedIndex) {
                mSelectedIndex = itemPosition;
                setupListView();
                setupAdBanner();
                setEmptyTextMessage();
            }
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the chosen view before anything reads it; with no saved state the static value
        // carries over from the last instance.
        if (savedInstanceState != null) {
            mSelectedIndex =  savedInstanceState.getInt(INDEX_STATE, STORE);
        }
        // The config is loaded before super.onCreate because doSetupListView,
        // setupSubscriptionHeader and getAvailableSubscriptions all read mConfig.
        findAppConfig();
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar(); 
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.appstudio_menu, 
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionBar.setListNavigationCallbacks(adapter, new StoreSelectionListener());
        // Puts the drop-down on the current view, for example LIBRARY after a restore; the
        // listener ignores a call whose position matches the index already held.
        actionBar.setSelectedNavigationItem(mSelectedIndex);
        if (Constants.isSponsorshipBannerEnabled()) {
            mAdBanner = (SponsorshipBannerView) findViewById(R.id.sponsor_banner);
            mAdBanner.initializeAdBanner();
        }

        // The sponsorship banner is only made visible on the store view; setupAdBanner sets it
        // again on later switches.
        if (mSelectedIndex == STORE && mAdBanner != null) {
            mAdBanner.setVisibility(View.VISIBLE);
        }
    }


    private void findAppConfig() {
        try {
            SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
            Long configid = getIntent().getLongExtra(EXTRA_KEY_CONFIG_ID, -1);
            // A value of -1 means the extra was not supplied, so the default record is loaded
            // instead of one picked by id.
            if (configid == -1) {
                mConfig = ApplicationConfig.getRecord(this, db);
            } else {
                mConfig = ApplicationConfig.configForId(db, configid);
            }

            // Either lookup may return a partly loaded config, and this fills it in from the same
            // database before use.
            mConfig.refreshIfLazy(db);
        } catch (DatabaseException e) {
            // A database failure ends creation of the screen, because nothing here can run without
            // a config.
            throw new RuntimeException("Failed to get app config for store page", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventCentre eventCentre = AppStudioCore.getEventCentre();
        // Unregistered in onPause to pair with the registration in onResume, so deletions are only
        // handled while this screen is in the foreground.
        eventCentre.unregisterEventListener("ISSUE_DELETE_REQUEST",
                                            mIssueDeleteRequestListener);
    }

    @Override
    protected void onResume() {
        super.onResume();        
        EventCentre eventCentre = AppStudioCore.getEventCentre();
        eventCentre.registerEventListener(mIssueDeleteRequestListener,  
              "ISSUE_DELETE_REQUEST");
    }

 
   @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before the super call so the index is in the bundle that onCreate reads back.
        outState.putInt(INDEX_STATE, mSelectedIndex);
        super.onSaveInstanceState(outState);
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_bookmark_manager) {
            openBookmarkManagerPage();
        } else if (itemId == R.id.menu_note_manager) {
            openNoteManagerPage();
        } else if (itemId == R.id.menu_issues_preview_setting) {
            openSettingPage();
        } else if (itemId == R.id.menu_privacy) {
            openWebPage(getString(R.string.privacy_link));
        } else if (itemId == R.id.menu_help) {
            openWebPage(getString(R.string.help_link));
            // Track Help page access
            AppStudioCore.getInstance().getGATracker().trackHelpPage();
        } 
       // Every item, handled here or not, is still passed to the base class, and its result is
       // what is returned.
       return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.publication_menu, menu);
        AppStudioCore core = AppStudioCore.getInstance();
        
        boolean isPhone = core.isSmartPhone();

        // On phones both manager items stay hidden; on tablets the bookmark item is overridden
        // just below.
        menu.findItem(R.id.menu_bookmark_manager).setVisible(!isPhone);
        menu.findItem(R.id.menu_note_manager).setVisible(!isPhone);

        // Privacy policy link only when enabled in the build config
        menu.findItem(R.id.menu_privacy).setVisible(Constants.IS_PRIVACY_LINK_ENABLED);
        
        // On tablets the bookmark item follows the tablet bookmark setting
        if (!isPhone) {
            // This runs after the general rule, so on a tablet the bookmark setting has the final
            // say over its visibility.
            menu.findItem(R.id.menu_bookmark_manager).setVisible(Constants.ENABLE_TABLET_BOOKMARK);
        }
        // The preview setting only appears in a single-publication app for which isAppStudioApp is
        // true.
        boolean showIssuePreviewSetting = !Constants.ENABLE_MULTI_PUB && core.isAppStudioApp();
        menu.findItem(R.id.menu_issues_preview_setting).setVisible(showIssuePreviewSetting);
        return true;
    }

    
    public void openBookmarkManagerPage() {
        Intent intent = new Intent(this, TabletBookmarkActivity.class);
        // Request codes 0 and 1 tell the bookmark and note managers apart in any result that comes
        // back.
        startActivityForResult(intent, 0);
    }

    public void openNoteManagerPage() {
        Intent intent = new Intent(this, TabletNoteActivity.class);
        startActivityForResult(intent, 1);
    }

    public void openSettingPage() {
        Intent intent = AppStudioCore.getInstance().getPhoneSettingIntent(this);
        startActivity(intent);
    }

    public void openWebPage(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        startActivity(intent);
    }

    public void deleteIssue(String identifier) {
        // The issue is looked up before the task starts, so the anonymous task can remove that
        // same object from the adapter.
        final Issue issue = Issue.issueForIdentifier(
                AppStudioCore.getInstance().getReadableDatabase(), identifier, false);

        DeleteIssueTask task = new DeleteIssueTask(false) {
            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                // The tile is removed when the task reports progress, not when the task is
                // created, so a task that never reports leaves it in the list.
                mFeaturedAdapter.removeFeaturedItem(issue);
            }
        };
        task.execute(issue);
    }
    
    @Override
    protected void doSetupListView() {
        // The same helper serves both views; the flag is true only for LIBRARY and selects owned
        // publications.
        List<FeaturedItem> featuredItemsList = PublicationHelper.getPublicationItems(mConfig, mSelectedIndex == LIBRARY);
        boolean changeBannerItems = true;
        // The adapter is built and wrapped into rows of mNumFeaturedCols only on the first call;
        // later calls swap its item list in place.
        if (mFeaturedAdapter == null) {
            mFeaturedAdapter = new FeaturedManagerAdapter(this, featuredItemsList, false, mSelectedIndex == LIBRARY);
            MultiItemRowListAdapter wrappedAdapter = new MultiItemRowListAdapter(this, mFeaturedAdapter,
                    mNumFeaturedCols, getMargin());
            mListView.setAdapter(wrappedAdapter);
        } else {
            changeBannerItems = mFeaturedAdapter.changeFeaturedItemList(featuredItemsList, mSelectedIndex == LIBRARY);
        }
        
        // The top banner is only given the new list when the adapter reports a change, or on first
        // setup.
        if (mAdTopBanner != null && changeBannerItems) {
            mAdTopBanner.setFeaturedItemList(featuredItemsList);
        }
        // Track library page access
        if (mSelectedIndex == LIBRARY) {
            // Counted on every library rebuild, including each switch to the library view.
            AppStudioCore.getInstance().getGATracker().trackIssuesLibraryPage();
        }
    }

    @Override
    protected boolean shouldPopulateHeaderContent() {
        // Header content is filled only on the store view and only when the top banner is not
        // multi-function.
        return mSelectedIndex == STORE && !Constants.isMultiFunctionTopBanner();
    }

    public void setupAdBanner() {
        // Both banners are hidden on the library view and shown on the store view; a banner that
        // was never created is skipped.
        int visiblity = (mSelectedIndex == LIBRARY) ? View.GONE : View.VISIBLE;
        if (Constants.isSponsorshipBannerEnabled() && mAdBanner != null) {
            mAdBanner.setVisibility(visiblity);
        }

        if (Constants.isTopAdBannerEnabled() && mAdTopBanner != null) {
            mAdTopBanner.setVisibility(visiblity);
        }
    }

    @Override
    protected void setupSubscriptionHeader() {
        super.setupSubscriptionHeader();
        
        // The null check makes the banner set up at most once; if the header is built while on the
        // library view, no banner is created then.
        if (shouldShowTopBanner() && mAdTopBanner == null) {
            mAdTopBanner = (AdTopBannerView) findViewById(R.id.ad_banner);
            mAdTopBanner.setVisibility(View.VISIBLE);
            mAdTopBanner.initializeAdBanner();
            mAdTopBanner.setAppConfig(mConfig);
        }
    }

    protected boolean shouldShowTopBanner() {      
        return Constants.isTopAdBannerEnabled() && mSelectedIndex == STORE;
    }

    @Override
    protected List<Subscription> getAvailableSubscriptions() {
        return Subscription.getAvailableSubscriptions(mConfig._id, true);
    }
    
    @Override
    public void insertSubscriptionLogin(LinearLayout parent) {
        // With multi-publication enabled the subscription login is left out of the header.
        if (!AppStudioCore.getInstance().enabledMultiPub()) {
            super.insertSubscriptionLogin(parent);
        }
    }

    @Override
    protected void setEmptyTextMessage() {
        // The message matches the current view, so it is reset after each switch.
        int id = (mSelectedIndex == STORE) ? R.string.store_empty : R.string.library_empty; 
        mEmptyTextView.setText(id);
    }
}
