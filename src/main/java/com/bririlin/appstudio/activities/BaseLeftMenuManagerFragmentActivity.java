/*
 * Gives every drawer-menu page its shared behavior: onCreate initializes the core application,
 * sets the subclass layout, titles the action bar, wires up the drawer and records the page index.
 * While the drawer is open the action bar shows the app name, and the page title returns shortly
 * after it closes. Login, logout and dismiss-reading events are listened for only between onResume
 * and onPause, and each one refreshes the left menu. Subclasses supply the layout, title and page
 * index, and can resolve their ApplicationConfig through findAppConfig from an intent extra.
 */
package com.bririlin.appstudio.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.event.EventCentre;
import com.bririlin.appstudio.event.EventListener;
import com.bririlin.appstudio.util.ActivityConstants;
import com.bririlin.appstudio.util.OnCloseLeftMenuListener;
import com.bririlin.appstudio.view.AppStudioLeftMenuView;

/**
 * Provides common functionality for all page activities, ie. those that can be
 * accessed from the drawer menu.
 * 
 */
public abstract class BaseLeftMenuManagerFragmentActivity extends AppStudioActivity {

    /**
     * Intent extra holding a config id as a long; findAppConfig treats its absence as a request
     * for the default config.
     */
    public static final String EXTRA_KEY_CONFIG_ID = "EXTRA_KEY_CONFIG_ID";
    
    /**
     * Set only when the layout contains the drawer; otherwise it stays null, which is why
     * onPostCreate and onOptionsItemSelected check it.
     */
    protected ActionBarDrawerToggle mDrawerToggle;
    protected AppStudioLeftMenuView mLeftMenu;
    protected DrawerLayout mMainMenuLayout;
    
    /**
     * Returns reference to the layout to use for the activiy
     */
    protected abstract int getContentView();

    @Override
    public void onCreate(Bundle iSavedInstanceState) {
        super.onCreate(iSavedInstanceState);
        AppStudioCore tiCore = AppStudioCore.getInstance();
        // Core initialization runs before the layout is set and before the subclass hooks
        // getPageTitle and getPageIndexCode are called.
        tiCore.initializeApplication();
        setContentView(getContentView());
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(getPageTitle());
        }
        // Must follow setContentView because configureDrawerLayout looks up its views with
        // findViewById.
        configureDrawerLayout();
        // Stored in a static field on the core, so the most recently created page activity
        // overwrites the value.
        AppStudioCore.mCurrentTopLevelActivityIndex = getPageIndexCode();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        EventCentre tiEventCentre = AppStudioCore.getEventCentre();
        tiEventCentre.registerEventListener(mSubscriptionLoginSuccess, "ACTION_LOGIN_SUCCESS");
        tiEventCentre.registerEventListener(mSubscriptionLogout, "SUBSCRIPTION_LOGOUT");
        tiEventCentre.registerEventListener(mDismissCurrentReading, "DISMISS_CURRENT_READING_VIEW");
        // The menu is rebuilt on each resume for the current orientation.
        if (mLeftMenu != null) {
            mLeftMenu.refreshMenuView(getOrientation());
        }
        // The title is reapplied to match the drawer state, because the drawer can still be open
        // when the activity returns.
        if (mMainMenuLayout != null) {
            if (mMainMenuLayout.isDrawerOpen(Gravity.LEFT)) {
                handleDrawerOpened();
            } else {
                handleDrawerClosed();
            }
        }
    }
    
    @Override
    protected void onPostCreate(Bundle iSavedInstanceState) {
        super.onPostCreate(iSavedInstanceState);
        // Syncing after the state has been restored lets the drawer indicator match whether the
        // drawer is open or closed.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    public void configureDrawerLayout() {
        // If the layout has no view with this id, the toggle, the scrim and the left menu are all
        // left unset.
        mMainMenuLayout = (DrawerLayout) findViewById(R.id.main_menu_drawer_layout);
        if (mMainMenuLayout != null) {
            mMainMenuLayout.setScrimColor(getResources().getColor(R.color.transparent_background));
            mDrawerToggle = new ActionBarDrawerToggle(this, mMainMenuLayout, R.drawable.ic_drawer, R.string.drawer_open,
                    R.string.drawer_close) {

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    handleDrawerOpened();
                }
                
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    handleDrawerClosed();
                }
            };
            // Registering the toggle as the listener is what routes open and close notifications
            // to the overrides above.
            mMainMenuLayout.setDrawerListener(mDrawerToggle);
            mLeftMenu = (AppStudioLeftMenuView) findViewById(R.id.left_menu);
            // The menu view asks for the drawer to close through this callback rather than holding
            // the layout itself.
            mLeftMenu.setOnCloseLeftMenuListener(new OnCloseLeftMenuListener() {

                @Override
                public void notifyCloseLeftMenu() {
                    mMainMenuLayout.closeDrawer(Gravity.LEFT);
                }
            });
            mLeftMenu.highlightActiveItem(getPageIndexCode());
        }
    }

    public void handleDrawerOpened() {
        // Change the page title to the app name.
        changePageTitle(getString(R.string.app_name));
    }
    
    public void handleDrawerClosed() {        
        // Change the page title back to the page title when the drawer is fully close.
        mLeftMenu.postDelayed(new Runnable() {

            @Override
            public void run() {
                changePageTitle(getPageTitle());
            }
        }, 500L);
    }

    public void changePageTitle(String iTitle) {
        if (getActionBar() != null) {
            getActionBar().setTitle(iTitle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When a toggle exists, its result is returned as is, so items it does not consume never
        // reach super.
        if (mDrawerToggle != null) {
            return mDrawerToggle.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    protected void onActivityResult(int iRequestCode, int iResultCode, Intent iData) {
        super.onActivityResult(iRequestCode, iResultCode, iData);
        // When a page view started with REQUEST_CODE_PAGE_VIEW returns RESULT_OK, this page
        // finishes as well.
        if (iRequestCode == ActivityConstants.REQUEST_CODE_PAGE_VIEW) {
            if (iResultCode == RESULT_OK) {
                finish();
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is followed by a fade transition in place of the default animation.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    
    /**
     * Event handlers for when the subscription is successful. Refresh the
     * information on the menu.
     */
    private EventListener mSubscriptionLoginSuccess = new EventListener() {

        @Override
        public void handleEvent(Event iEvent) {
            handleSubsLoginEvent();
        }
    };

    public void handleSubsLoginEvent() {
        // The null check covers layouts without a drawer, where no menu is found.
        if (mLeftMenu != null) {
            mLeftMenu.initializeAccount();
        }
    }

    /**
     * Event Handler for when the subscription is logged out. Refresh the
     * information on the menu.
     */
    private EventListener mSubscriptionLogout = new EventListener() {

        @Override
        public void handleEvent(Event iEvent) {
            handleLogout();
        }
    };

    public void handleLogout() {
        if (mLeftMenu != null) {
            mLeftMenu.initializeAccount();
        }
    }
    
    /**
     * Event handler to dismiss the currently loaded reading view.
     */
    private EventListener mDismissCurrentReading = new EventListener() {
        
        @Override
        public void handleEvent(Event iEvent) {
            if (mLeftMenu != null) {
                mLeftMenu.dismissCurrentReadingSection();
            }
        }
    };
    
    /**
     * Returns the page title of the activity.
     */
    protected abstract String getPageTitle();
    
    /**
     * Returns the page index code of the activity.
     */
    protected abstract int getPageIndexCode();

    @Override
    protected void onPause() {
        super.onPause();
        // These removals mirror the three registrations in onResume, so the listeners are only
        // active while the activity is in the foreground.
        EventCentre tiEventCentre = AppStudioCore.getEventCentre();
        tiEventCentre.unregisterEventListener("ACTION_LOGIN_SUCCESS", mSubscriptionLoginSuccess);
        tiEventCentre.unregisterEventListener("SUBSCRIPTION_LOGOUT", mSubscriptionLogout);
        tiEventCentre.unregisterEventListener("DISMISS_CURRENT_READING_VIEW", mDismissCurrentReading);
    }
    
    /**
     * Helper method to find the ApplicationConfig for the config id passed in
     * the intent, or the default one if none is given.
     */
    protected ApplicationConfig findAppConfig() {
        ApplicationConfig appConfig = null;
        try {
            SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
            // -1 is the sentinel for no id. With no extra, getRecord loads the default config;
            // with an id such as 7, configForId(db, 7) is used instead.
            Long configId = getIntent().getLongExtra(EXTRA_KEY_CONFIG_ID, -1L);
            if (configId.longValue() == -1L) {
                appConfig = ApplicationConfig.getRecord(this, db);
            } else {
                appConfig =  ApplicationConfig.configForId(db, configId);
            }
        } catch (DatabaseException exc) {
            // DatabaseException is wrapped in an unchecked exception, so callers such as onCreate
            // do not have to handle it.
            throw new RuntimeException("Failed to get app config for store page", exc);
        }
        return appConfig;
    }
}
