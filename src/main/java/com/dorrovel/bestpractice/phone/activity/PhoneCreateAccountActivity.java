/*
 * Configures the PhoneAccountActivity flow for account creation by supplying the create-account
 * layout, the create_account_view id, the create_account title string and the screen name "Create
 * Account".
 */
package com.dorrovel.bestpractice.phone.activity;

import com.dorrovel.bestpractice.R;

public class PhoneCreateAccountActivity extends PhoneAccountActivity {

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.create_account;
    }

    @Override
    protected int getBaseLoginViewResourceId() {
        return R.id.create_account_view;
    }

    @Override
    protected String getScreenName() {
        return "Create Account";
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.phone_create_account_page;
    }
}
