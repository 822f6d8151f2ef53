package com.dorrovel.bestpractice.tablet.activity;

import android.app.ActionBar;
import android.os.Bundle;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.activity.BillingAwareFragmentActivity;
import com.dorrovel.bestpractice.event.EventCentre;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.tablet.fragment.SubscriptionBundleListFragment;
import com.dorrovel.bestpractice.tablet.fragment.TabletStoreTopFragment;
import com.dorrovel.bestpractice.tablet.view.DialogManager;
import com.dorrovel.bestpractice.view.TopicSearchView;
import com.bririlin.appstudio.event.Event;

/**
 * Store screen: the store header, the list of subscription bundles and a search box that filters
 * the bundles. It opens with the search text and the login prompt the calling screen asks for.
 * PhoneStoreActivity extends it.
 */
public class TabletStoreActivity extends BillingAwareFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpContentView();
		doRegisterEventListeners();
	}

	public void setUpContentView() {
		setContentView(R.layout.tablet_store_page);
		customActionBar();
	}

	public void customActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(getHeaderView());
		}
	}

	public int getHeaderView() {
		return R.layout.tablet_store_page_header;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The bundle list's header exists only after its onActivityCreated, so the search box is
		// wired (and filled from the extras) here rather than in onCreate.
		TopicSearchView searchView = (TopicSearchView) findViewById(R.id.bundle_search);
		if (searchView != null) {
			searchView.setOnSearchTextChangedListener(new TopicSearchView.OnSearchTextChangedListener() {
				@Override
				public void notifySearchTextChanged(String searchText) {
					SubscriptionBundleListFragment listFragment = (SubscriptionBundleListFragment) getSupportFragmentManager()
							.findFragmentById(R.id.subscription_list);
					if (listFragment != null) {
						listFragment.filterSubscriptionList(searchText);
					}
				}
			});
		}

		// The calling screen's search text and login prompt apply to a new store only.
		if (savedInstanceState == null) {
			String searchText = getIntent().getStringExtra("EXTRA_KEY_SEARCH_TEXT");
			if (searchView != null && searchText != null) {
				searchView.setSearchText(searchText);
			}
			if (getIntent().getBooleanExtra("EXTRA_KEY_SHOW_LOGIN", false)) {
				openBMJAccountDialog();
			}
		}
	}

	/**
	 * The tablet listens for the whole life of the screen; PhoneStoreActivity does nothing here and
	 * registers while resumed instead.
	 */
	public void doRegisterEventListeners() {
		EventCentre ec = BestPractice.getEventCentre();
		ec.registerEventListener("ICS_INITIATE_LOGIN", getInvokeNotLoggedInHandler());
		ec.registerEventListener("CONFIRM_DOWNLOAD_PERMISSION", mDownloadPermit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a listener that is not registered (the phone's case after onPause) is
		// harmless.
		EventCentre ec = BestPractice.getEventCentre();
		ec.unregisterEventListener(getInvokeNotLoggedInHandler());
		ec.unregisterEventListener(mDownloadPermit);
	}

	private EventListener mInvokeNotLoggedInListener = new EventListener() {
		@Override
		public void handleEvent(Event event) {
			handleNotLoggedInEvent(event.getStringProperty("SUBSCRIPTION_ID"));
		}
	};

	/**
	 * Always the same listener, so that it can be unregistered.
	 */
	protected EventListener getInvokeNotLoggedInHandler() {
		return mInvokeNotLoggedInListener;
	}

	public void handleNotLoggedInEvent(String subscriptionId) {
		TabletStoreTopFragment storeTopFragment = (TabletStoreTopFragment) getSupportFragmentManager()
				.findFragmentById(R.id.store_top);
		if (storeTopFragment != null) {
			// ROW builds sell the subscription after a login or account; others offer the account
			// dialog.
			if (BestPractice.getBestPractice().isROWApp()) {
				storeTopFragment.openNotLoggedInDialog(subscriptionId);
			} else {
				storeTopFragment.openBMJAccountDialog();
			}
		}
	}

	public void openBMJAccountDialog() {
		TabletStoreTopFragment storeTopFragment = (TabletStoreTopFragment) getSupportFragmentManager()
				.findFragmentById(R.id.store_top);
		if (storeTopFragment != null) {
			storeTopFragment.openBMJAccountDialog();
		}
	}

	@Override
	protected void handleAuthenticationFailure() {
		DialogManager.openTabletReLoginDialog(this);
	}
}
