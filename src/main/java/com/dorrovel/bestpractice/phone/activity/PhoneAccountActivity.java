package com.dorrovel.bestpractice.phone.activity;

import android.app.ActionBar;
import android.os.Bundle;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.view.BaseLoginView;
import com.bririlin.appstudio.activities.AppStudioActivity;

/**
 * Base of the phone account screens (login, re-login, create account, profile): each shows one
 * login view of view/ and closes when that view finishes.
 */
public abstract class PhoneAccountActivity extends AppStudioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the action bar and the login view are looked up.
        setContentView(getLayoutResourceId());

        ActionBar actionBar = getActionBar();
        // There may be no action bar, depending on the theme; styling is then skipped.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
            actionBar.setTitle(getActionBarTitleResourceId());
        }

        // The view with this id must be a BaseLoginView, or the cast fails.
        BaseLoginView loginView = (BaseLoginView) findViewById(getBaseLoginViewResourceId());
        loginView.setOnLoginViewFinishedCallback(new BaseLoginView.OnLoginViewFinishedCallback() {
            @Override
            public void viewFinished(BaseLoginView view, boolean isLoggedIn) {
                // Done, cancelled or logged in: the screen closes either way.
                finish();
            }
        });

        // Tracked in every onCreate, so a recreated screen is tracked again.
        BestPractice.getBestPractice().getBestPracticeGATracker().trackNonArticlePage(getScreenName());
    }

    protected abstract int getLayoutResourceId();

    protected abstract int getActionBarTitleResourceId();

    protected abstract int getBaseLoginViewResourceId();

    /**
     * The screen name used for tracking.
     */
    protected abstract String getScreenName();
}
