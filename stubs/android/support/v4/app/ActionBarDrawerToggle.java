/*
 * Stand-in for android.support.v4.app.ActionBarDrawerToggle (the old support-v4 one, which
 * support-v4 r7 lacks): a small working replacement. It ties the action bar's home button to a
 * DrawerLayout: the home button shows the given drawer image and opens the left drawer, or closes
 * it when open; as the DrawerListener it sets the open/close text as the home button's
 * description. Subclasses override onDrawerOpened/onDrawerClosed and call super.
 */
package android.support.v4.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity mActivity;
    private final DrawerLayout mDrawerLayout;
    private final int mDrawerImageResource;
    private final int mOpenDrawerContentDescRes;
    private final int mCloseDrawerContentDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mDrawerImageResource = drawerImageRes;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
    }

    /**
     * Shows the drawer image on the home button, with the description for the drawer's state.
     */
    public void syncState() {
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(mDrawerImageResource);
            actionBar.setHomeActionContentDescription(mDrawerLayout.isDrawerOpen(Gravity.LEFT)
                    ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
        }
    }

    /**
     * Handles the home button: opens the left drawer, or closes it when it is open.
     *
     * @return true when the item was the home button
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            // Always left here; the support library toggles START, which follows layout direction.
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
            return true;
        }
        return false;
    }

    /**
     * The image ignores the offset here; the support library's moves with it.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
