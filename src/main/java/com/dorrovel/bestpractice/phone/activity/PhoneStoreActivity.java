/*
 * Adapts the tablet store screen to phones by swapping in phone layouts and sending login prompts
 * to the fragment at R.id.store_top. Event listeners for login initiation and download permission
 * are added in onResume and removed in onPause, so they are active only while the screen is in the
 * foreground. The inherited doRegisterEventListeners hook is overridden to do nothing. An
 * authentication failure opens PhoneReLoginActivity.
 */
package com.dorrovel.bestpractice.phone.activity;

import android.content.Intent;
import android.view.Menu;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.event.EventCentre;
import com.dorrovel.bestpractice.phone.fragment.PhoneStoreTopFragment;
import com.dorrovel.bestpractice.tablet.activity.TabletStoreActivity;

public class PhoneStoreActivity extends TabletStoreActivity {

	@Override
	public void setUpContentView() {
		setContentView(R.layout.phone_store_page);
		customActionBar();
	}

	@Override
	public void openBMJAccountDialog() {
		PhoneStoreTopFragment storeTopFragment = (PhoneStoreTopFragment) getSupportFragmentManager()
				.findFragmentById(R.id.store_top);
		// If the layout holds no such fragment, no login starts.
		if (storeTopFragment != null) {
			storeTopFragment.startLogin();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false before Honeycomb keeps the options menu from being shown there.
		if(BestPractice.getBestPractice().isHoneycombAndAbove()) {
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void handleAuthenticationFailure() {
		Intent loginIntent = new Intent(this, PhoneReLoginActivity.class);
		startActivity(loginIntent);
	}

	@Override
	public int getHeaderView(){
		return R.layout.phone_store_page_header;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EventCentre ec = BestPractice.getEventCentre();
		ec.registerEventListener("ICS_INITIATE_LOGIN",getInvokeNotLoggedInHandler());
		ec.registerEventListener("CONFIRM_DOWNLOAD_PERMISSION", mDownloadPermit);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This mirrors onResume, so listeners added on resume are removed again when the screen
		// pauses.
		EventCentre ec = BestPractice.getEventCentre();
		ec.unregisterEventListener(getInvokeNotLoggedInHandler());
		ec.unregisterEventListener(mDownloadPermit);
	}
	
	@Override
	public void doRegisterEventListeners() {
		// Do nothing;
	}

	@Override
	public void handleNotLoggedInEvent(String subscriptionId) {
		PhoneStoreTopFragment storeTopFragment = (PhoneStoreTopFragment) getSupportFragmentManager()
				.findFragmentById(R.id.store_top);
		// ROW builds show a not-logged-in dialog for the subscription. Other builds show the BMJ
		// account dialog and ignore subscriptionId.
		if (BestPractice.getBestPractice().isROWApp()){
			if (storeTopFragment != null) {
				storeTopFragment.openNotLoggedInDialog(subscriptionId);
			}
		} else {
			if (storeTopFragment != null) {
				storeTopFragment.openBMJAccountDialog();
			}
		}
	}
}
