/*
 * Configures PhoneAccountActivity as the BMJ account login screen, supplying the login layout, the
 * login_view id, the login title string and the screen name "BMJ Account Login".
 */
package com.dorrovel.bestpractice.phone.activity;

import com.dorrovel.bestpractice.R;

public class PhoneLoginActivity extends PhoneAccountActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.phone_login_page;
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.login;
    }

    @Override
    protected int getBaseLoginViewResourceId() {
        return R.id.login_view;
    }

    @Override
    protected String getScreenName() {
        return "BMJ Account Login";
    }
}
