/*
 * Shows the subscription bundles in a list with a header, a progress bar and an empty-state text,
 * and keeps the list current as events arrive. The list is built when the activity is created and
 * again when connectivity returns. It is rebuilt straight away through a background task or, if
 * the fragment is not resumed, on the next onResume. updateUI wraps each bundle in a view model,
 * installs a new adapter and then checks every bundle against per-subscription expiry flags in
 * shared preferences. A flagged bundle that is no longer purchased gets an expiry dialog.
 */
package com.dorrovel.bestpractice.tablet.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.tablet.view.BundleViewModelManager;
import com.dorrovel.bestpractice.tablet.view.DialogManager;
import com.dorrovel.bestpractice.tablet.view.TabletSubscriptionBundlesAdapter;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.market.BillingHelper;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionBundleListFragment extends ListFragment {
	private ProgressBar mProgressBar;
	/**
	 * Last list given to updateUI; the listeners search it by subscription identifier and skip the
	 * search while it is null.
	 */
	protected List<Bundle> mAllBundles;
	private TextView mEmptyView;
	private TextView mHeaderText;
	/**
	 * Null until the first updateUI; several methods use this to tell whether the list has been
	 * built.
	 */
	private TabletSubscriptionBundlesAdapter mBundlesAdapter;
	/**
	 * Set when connectivity returns while the fragment is not resumed, so onResume reloads once
	 * and then clears it.
	 */
	private boolean mInitializeListOnResume = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {

		BestPractice.getEventCentre().registerEventListener("SUBSCRIPTION_EXPIRY_EVENT", expiryListener);
		BestPractice.getEventCentre().registerEventListener("SUBSCRIPTION_PURCHASE_EVENT", billingEventListener);
		BestPractice.getEventCentre().registerEventListener("BUNDLE_INSTALL_STARTED", bundleEventListener);
		BestPractice.getEventCentre().registerEventListener("BUNDLE_INSTALL_COMPLETE", bundleEventListener);
		BestPractice.getEventCentre().registerEventListener("BUNDLE_INSTALL_ENDED", bundleEventListener);
		BestPractice.getEventCentre().registerEventListener("BUNDLE_UNINSTALL_STARTED", bundleEventListener);
		BestPractice.getEventCentre().registerEventListener("BUNDLE_UNINSTALL_COMPLETE", bundleEventListener);
		// The login listener is registered only outside the ROW app; onDestroyView checks the same
		// condition before removing it.
		if (!BestPractice.getBestPractice().isROWApp()) {
			BestPractice.getEventCentre().registerEventListener("ICS_LOGIN_STATE_CHANGED", loginStateChangedListener);
		}

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.subscription_bundle_list, container, false);
		mEmptyView = (TextView) view.findViewById(R.id.empty_sub_list_text);
		mProgressBar = (ProgressBar) view.findViewById(R.id.loading_indicator);

		BestPractice.getEventCentre().registerEventListener("CONNECTIVITY_RESUMED",
				mConnectivityResumedListener);
		return view;
	}

	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The header goes in before initializeSubscriptionList sets the adapter, because older
		// ListView versions reject addHeaderView after setAdapter.
		addSubscriptionBundleHeader();
		initializeSubscriptionList();

		// A retained instance keeps fields such as mBundlesAdapter across a configuration change,
		// so the rebuilt list skips the progress bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// call setRetainInstance for HoneyComb build above.
			setRetainInstance(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mInitializeListOnResume) {
			mInitializeListOnResume = false;
			initializeSubscriptionList();
		}
	}

	/** connectivity has been resumed */
	private EventListener mConnectivityResumedListener = new EventListener() {
		@Override
		public void handleEvent(Event event) {
			// Reloads only while resumed; otherwise the work waits for onResume through
			// mInitializeListOnResume.
			if (isResumed()) {
				new LoadSubsBundleListTask() {

					@Override
					protected void onPostExecute(List<Bundle> result) {
						// This override only delegates to the task's own onPostExecute, so the
						// result still reaches updateUI.
						super.onPostExecute(result);
					}

				}.execute();
			} else {
				mInitializeListOnResume = true;
			}

		}

	};

	/**
	 * Initialise or update the subscription list
	 */
	public void initializeSubscriptionList() {
		// if we have already built our adapter, no reason to display progress bar
		if (mBundlesAdapter == null) {
			getListView().setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
		// Loads on the calling thread, unlike the connectivity path, which uses
		// LoadSubsBundleListTask.
		List<Bundle> result = loadSubscriptionList();
		updateUI(result);
	}

	/**
	 * Search subscription list
	 * 
	 * @param searchFilter
	 *            String
	 */
	public void filterSubscriptionList(String searchFilter) {
		// The header shows the all-bundles title with no filter and the search title otherwise; it
		// is blanked when a search finds nothing.
		String newHeaderText = getString(R.string.all_subscription_bundle);
		if (searchFilter != null && searchFilter.length() > 0) {
			newHeaderText = getString(R.string.subscription_list_header_search);
		}
		mHeaderText.setText(newHeaderText);

		if (mBundlesAdapter != null) {
			mBundlesAdapter.filterSubscriptions(searchFilter);
			if (mBundlesAdapter.getCount() == 0) {
				mEmptyView.setVisibility(View.VISIBLE);
				int stringId = getEmptyMessage(searchFilter);
				mEmptyView.setText(stringId);
				if (!(searchFilter == null || searchFilter.length() <= 0)) {
					mHeaderText.setText("");
				}

			} else {
				mEmptyView.setVisibility(View.GONE);
			}
		} else { 
			// filtering before we have adapter
			initializeSubscriptionList();
		}

	}

	/**
	 * Get empty message id when search empty
	 * 
	 * @param searchFilter
	 *            String
	 * @return int
	 */
	public int getEmptyMessage(String searchFilter) {
		// Example: offline with an empty filter gives empty_subscription_list; the same while
		// online, or any non-empty filter, gives empty_subscription_result_list.
		if ((!(searchFilter == null || searchFilter.length() == 0)) || (BestPractice.getInstance().isConnected())) {
			return R.string.empty_subscription_result_list;
		}
		// offline with no search filter
		return R.string.empty_subscription_list;
	}

	/**
	 * Update subscription list UI
	 * 
	 * @param result
	 *            List<Bundle>
	 */
	public void updateUI(List<Bundle> result) {
		// Skips the update when the fragment is detached, which a late background task can reach.
		if (getActivity() != null) {
			mAllBundles = result;

			List<BundleViewModelManager> bundles = new ArrayList<BundleViewModelManager>();
			for (Bundle bundle : mAllBundles) {
				BundleViewModelManager model = new BundleViewModelManager(bundle);
				bundles.add(model);
			}
			// A new adapter replaces the previous one on every call.
			mBundlesAdapter = new TabletSubscriptionBundlesAdapter(getActivity(), getRowLayoutId(), bundles);
			getListView().setAdapter(mBundlesAdapter);
			if (mAllBundles.size() == 0) {
				mEmptyView.setVisibility(View.VISIBLE);
				getListView().setVisibility(View.GONE);
			} else {
				mEmptyView.setVisibility(View.GONE);
				getListView().setVisibility(View.VISIBLE);
			}
			mProgressBar.setVisibility(View.GONE);
			// Runs after the list is shown, so any expiry dialog appears over the loaded list.
			verifyAllBundlesState(mAllBundles);
		}
	}

	private void ensureBundlesUpToDate(List<Bundle> allBundles) {
		if (BestPractice.getBestPractice().isConnected() && allBundles != null && allBundles.size() > 0) {
			for (Bundle bundle : allBundles) {
				bundle.ensureUpToDateIfPurchased();
			}
		}
	}

	/**
	 * Verify subscription status
	 * 
	 * @param allBundles
	 *            List<Bundle>
	 */
	public void verifyAllBundlesState(List<Bundle> allBundles) {
		for (Bundle bundle : allBundles) {
			verifyBundleState(bundle);
		}
	}

	/**
	 * Verify if a subscription is expire
	 * 
	 * @param bundle
	 *            Bundle
	 */
	public void verifyBundleState(Bundle bundle) {
		String subsId = bundle.subscription.identifier;
		// The subs_expire preferences hold one boolean per subscription identifier, and true marks
		// that subscription for checking.
		SharedPreferences prefs = getActivity().getSharedPreferences("subs_expire", Context.MODE_PRIVATE);
		// The included-topics subscription is never checked.
		if (prefs.getBoolean(subsId, false) && !"com.dorrovel.bestpractice.includedtopics".equals(subsId)) {
			if (!bundle.isPurchased()) {
				// get the db
				SQLiteDatabase db = BestPractice.getBestPractice().getReadableDatabase();
				// The bundle is reloaded from the database before deciding, and the dialog shows
				// only if it is still not purchased after the reload.
				bundle.reloadBundle(db);
				if (!bundle.isPurchased()) {
					showSubscriptionExpireDialog(bundle.subscription.title);
				}
			}
			// Example: a flagged bundle still purchased in its own right keeps its flag for the
			// next check; otherwise the flag is cleared, dialog or not, so one flag yields at most
			// one dialog.
			if (!bundle.isPurchasedInOwnRight()) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(subsId, false);
				editor.commit();
			}
		}
	}

	/**
	 * Open expire dialog
	 * 
	 * @param title
	 *            String
	 */
	public void showSubscriptionExpireDialog(String title) {
		DialogManager.showSubsExpireDialog(getActivity(), title);
	}

	public void addSubscriptionBundleHeader() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View headerContainer = inflater.inflate(R.layout.subscription_bundle_header, null, false);
		mHeaderText = (TextView) headerContainer.findViewById(R.id.section_title);
		getListView().addHeaderView(headerContainer);
	}

	@Override
	public void onDestroyView() {
		BestPractice.getEventCentre().unregisterEventListener(mConnectivityResumedListener);
		BestPractice.getEventCentre().unregisterEventListener(expiryListener);
		BestPractice.getEventCentre().unregisterEventListener(billingEventListener);
		BestPractice.getEventCentre().unregisterEventListener(bundleEventListener);
		if (!BestPractice.getBestPractice().isROWApp()) {
			BestPractice.getEventCentre().unregisterEventListener(loginStateChangedListener);
		}
		super.onDestroyView();
	}

	private EventListener expiryListener = new EventListener() {

		@Override
		public void handleEvent(Event event) {
			// Only the first bundle with a matching identifier is checked; events that arrive
			// before the first list load are ignored.
			String subsId = event.getStringProperty("SUBSCRIPTION_ID");
			if (mAllBundles != null) {
				for (Bundle bundle : mAllBundles) {
					if (bundle.subscription.identifier.equals(subsId)) {
						verifyBundleState(bundle);
						break;
					}
				}
			}
		}
	};

	private EventListener loginStateChangedListener = new EventListener() {

		@Override
		public void handleEvent(Event event) {
			// Only redraws the rows, since the list contents do not depend on login here.
			if (mBundlesAdapter != null)
				mBundlesAdapter.notifyDataSetChanged();
		}
	};

	private EventListener billingEventListener = new EventListener() {

		@Override
		public void handleEvent(Event event) {
			// Unlike expiryListener, this reloads every bundle with the matching identifier, not
			// just the first.
			String subsId = event.getStringProperty("SUBSCRIPTION_ID");
			if (mAllBundles != null) {
				for (Bundle bundle : mAllBundles) {
					if (bundle.subscription.identifier.equals(subsId)) {
						SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
						bundle.reloadBundle(db);
					}
				}
			}
		}
	};

	private EventListener bundleEventListener = new EventListener() {

		@Override
		public void handleEvent(Event event) {
			if (mBundlesAdapter != null) {
				String type = event.getType();
				// Completion events refresh the adapter's bundle data before the redraw; start
				// events only redraw.
				if ("BUNDLE_INSTALL_COMPLETE".equals(type) || "BUNDLE_INSTALL_ENDED".equals(type)
						|| "BUNDLE_UNINSTALL_COMPLETE".equals(type)) {
					mBundlesAdapter.updateSubscriptionBundles();
				}
				mBundlesAdapter.notifyDataSetChanged();
			}
		}
	};

	public int getRowLayoutId() {
		// Phones and tablets use different row layouts for the same adapter.
		return BestPractice.getInstance().isSmartPhone() ? R.layout.phone_subscription_bundle_row : R.layout.tablet_subscription_bundle_row;
	}

	public List<Bundle> loadSubscriptionList() {
		// A SQLiteException from the SKU request is logged and ignored, so the bundle list is
		// still returned; other exceptions propagate.
		try {
			new BillingHelper().invokeSkuDetailRequest();
		} catch (SQLiteException e) {
			Log.w("SubscriptionBundleListFragment", "fail to get sku detail");
		}
		return BestPractice.getBestPractice().getAllBundles();
	}

	/**
	 * Runs loadSubscriptionList off the UI thread and passes the result to updateUI on the UI
	 * thread.
	 */
	private class LoadSubsBundleListTask extends AsyncTask<Void, Void, List<Bundle>> {
		@Override
		protected List<Bundle> doInBackground(Void... params) {
			return loadSubscriptionList();
		}

		@Override
		protected void onPostExecute(List<Bundle> result) {
			super.onPostExecute(result);
			updateUI(result);
		}
	}
}
