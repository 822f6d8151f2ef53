/*
 * Shows a ProfileView through the PhoneAccountActivity base, with the profile layout, title and
 * view id. While the screen is resumed, it listens for ICS_LOGIN_STATE_CHANGED on the EventCentre.
 * If the IcsManager then reports that the user is not authenticated, it opens
 * PhoneReLoginActivity. The listener is added in onResume and removed in onPause, so state changes
 * that arrive while the screen is paused are not handled here.
 */
package com.dorrovel.bestpractice.phone.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.event.EventCentre;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.view.ProfileView;
import com.bririlin.appstudio.event.Event;

public class PhoneProfileActivity extends PhoneAccountActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileView view = (ProfileView) findViewById(R.id.profile_view);
        // The view is looked up after super.onCreate, and initializeView is called once per
        // creation.
        view.initializeView();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.phone_profile_page;
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.profile;
    }

    @Override
    protected int getBaseLoginViewResourceId() {
        return R.id.profile_view;
    }

    @Override
    protected String getScreenName() {
        return "Profile";
    }

    /**
     * While the Profile page is shown, listen for login state changes.
     * If the user is no longer authenticated, send them to the re-login screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventCentre ec = BestPractice.getEventCentre();
        ec.registerEventListener("ICS_LOGIN_STATE_CHANGED", mLoginStateListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventCentre ec = BestPractice.getEventCentre();
        // Mirrors the registration in onResume, so each resume adds the listener once and each
        // pause removes it.
        ec.unregisterEventListener(mLoginStateListener);
    }

    /**
     * Protected so subclasses can react differently. This screen is not finished, so it stays
     * under the re-login screen.
     */
    protected void handleAuthenticationFailure()
    {
        Intent intent = new Intent(this, PhoneReLoginActivity.class);
        startActivity(intent);
    }

    private EventListener mLoginStateListener = new EventListener() {
        @Override
        public void handleEvent(Event event) {
            BestPractice bp = BestPractice.getBestPractice();
            IcsManager manager = bp.getIcsManager();
            // Each state-change event rechecks authentication; an event that leaves the user
            // authenticated does nothing.
            if(!manager.isAuthenticated())
            {
                handleAuthenticationFailure();
            }
        }
    };
}
