/*
 * Reuses the phone login screen with a re-login layout and a failed-login action bar title.
 */
package com.dorrovel.bestpractice.phone.activity;

import com.dorrovel.bestpractice.R;

public class PhoneReLoginActivity extends PhoneLoginActivity {
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.phone_relogin_page;
	}

	@Override
	protected int getActionBarTitleResourceId() {
		return R.string.failed_login;
	}
}
