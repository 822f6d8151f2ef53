/*
 * Provides the base for featured-page activities. onCreate sets the column count from device type
 * and orientation, sets up pull-to-refresh and the list, registers the billing broadcast receiver
 * and subscribes to subscription purchase and revoke events. Six event listeners are registered in
 * onResume and removed in onPause. The billing receiver and the subscription listener are removed
 * in onStop and registered again in onRestart. setupListView rebuilds the subscription header and
 * then calls the subclass hook doSetupListView, which is triggered by config-ready, subscription
 * and authorisation events. Subclasses supply the list contents and the empty message.
 */
package com.bririlin.appstudio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.billing.BillingManager;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.PageProperties;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.event.EventCentre;
import com.bririlin.appstudio.event.EventListener;
import com.bririlin.appstudio.market.BillingHelper;
import com.bririlin.appstudio.util.ApplicationConfigManager;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.subscription.SubscriptionInterface;
import com.bririlin.appstudio.view.FeaturedItem;
import com.bririlin.appstudio.view.FeaturedManagerAdapter;
import com.bririlin.appstudio.view.SubscriptionBanner;
import com.bririlin.appstudio.view.SubscriptionLoginView;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public abstract class BaseFeaturedManagerActivity
	extends AppStudioFragmentActivity
{

    private static final String TAG =
	    BaseFeaturedManagerActivity.class.getSimpleName();

    /**
     * Broadcast action received from the billing manager; starts the store.
     */
    public static final String BILLING_MANAGER_PURCHASE_EVENT =
	    AppStudioCore
		    .getIntentNamespace("BILLING_MANAGER_PURCHASE_EVENT");

    /**
     * Intent extra key for the billing manager's pending intent.
     */
    public static final String BM_PENDING_INTENT_EXTRA =
	    AppStudioCore
		    .getIntentNamespace("BM_PENDING_INTENT_EXTRA");

    /**
     * Stays 1 on phones. On tablets it is 3 in landscape and 2 otherwise, and it decides the
     * header orientation, banner style and banner width.
     */
    protected int mNumFeaturedCols = 1;
    protected ListView mListView;
    protected TextView mEmptyTextView;
    /**
     * Created on the first setupSubscriptionHeader call and reused afterwards, so the header view
     * is added to the list only once.
     */
    protected LinearLayout mSubContainer = null;
    protected FeaturedManagerAdapter mFeaturedAdapter;
    protected final BillingHelper mBillingHelper = new BillingHelper();
    protected PullToRefreshAttacher mPullToRefreshAttacher;
    protected SubscriptionLoginView mSubsLoginSection;

    protected abstract void setEmptyTextMessage();

    protected abstract void doSetupListView();

    /**
     * Does nothing when no subscription implementation is returned for this activity.
     */
    public void checkingLatestIssues()
    {
	SubscriptionInterface subscriptionImplementation =
		AppStudioCore.getInstance()
			.getSubscriptionImplementation(this);
	if (subscriptionImplementation != null)
	{
	    subscriptionImplementation.handleLatestIssuesAvailability();
	}
    }

    public void handleSubsLoginEvent()
    {
	if (mSubsLoginSection != null)
	{
	    mSubsLoginSection.setLogoutView();
	    mSubsLoginSection.invalidate();
	}
    }

    public void viewIssue(final String issueIdentifier)
    {
	AppStudioCore.getInstance().startPageViewActivity(
		this, issueIdentifier, new PageProperties.AccelerationCallback()
		{
		    @Override
		    public void notifyAcceleration(boolean accelerated)
		    {
			// ga calls
			AppStudioCore.getInstance().getGATracker()
				.trackViewIssueEvent(issueIdentifier);
		    }
		});
    }

    public void viewStore(Long configId)
    {
	Class clazz =
		AppStudioCore.getInstance().getIssueManagerActivityClass();
	final Intent intent = new Intent(this, clazz);
	intent.putExtra("EXTRA_KEY_CONFIG_ID", configId);
	startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	// Runs before any layout or billing setup in this method.
	AppStudioCore.getInstance().initializeApplication();
	setContentView(R.layout.featured_page);
	if (!AppStudioCore.getInstance().isSmartPhone())
	{
	    PageOrientation appOrientation = PageOrientation.getAppOrientation();
	    if (appOrientation == PageOrientation.LANDSCAPE)
	    {
		mNumFeaturedCols = 3;
	    }
	    else
	    {
		mNumFeaturedCols = 2;
	    }
	}

	// preparePullToRefresh must run first, because it sets mPullToRefreshAttacher, which
	// mConfigsReadyListener calls setRefreshComplete on.
	preparePullToRefresh();
	createListView();
	// Registered on the application context. It is paired with the unregister in onStop and the
	// re-register in onRestart, and unregisterReceiver throws if the receiver is not registered,
	// so this pairing must stay balanced.
	getApplicationContext().registerReceiver(mBillingServiceReceiver,
		new IntentFilter(BILLING_MANAGER_PURCHASE_EVENT));

	// Set up billing if it is enabled.
	mBillingHelper.initializeBillingIfEnabled();

	// One listener serves both the purchased and the revoked events, and either one rebuilds the
	// list.
	AppStudioCore.getEventCentre()
		.registerEventListener(mSubscriptionPurchasedReceiver,
			"ACTION_SUBSCRIPTION_PURCHASED");

	AppStudioCore.getEventCentre()
		.registerEventListener(mSubscriptionPurchasedReceiver,
			"ACTION_SUBSCRIPTION_REVOKED");
    }

    protected void createListView()
    {
	mListView = (ListView) findViewById(R.id.featured_list);
	mEmptyTextView = (TextView) findViewById(R.id.empty_message);
	// The list shows this text view whenever its adapter is empty.
	mListView.setEmptyView(mEmptyTextView);

	setupListView();
	setEmptyTextMessage();
    }

    public int getMargin()
    {
	// The margin is 15dp on phones and 25dp on tablets, converted to pixels for width maths.
	int dp = 15;
	if (!AppStudioCore.getInstance().isSmartPhone())
	{
	    dp = 25;
	}
	return AppStudioCore.getInstance().convertDipToPixels(dp);
    }

    @Override
    protected void onPause()
    {
	super.onPause();
	// Removes exactly the listeners added in onResume, so these events are handled only while the
	// activity is in the foreground.
	EventCentre eventCentre =
		AppStudioCore.getEventCentre();
	eventCentre.unregisterEventListener("CONFIGS_READY",
		mConfigsReadyListener);
	eventCentre.unregisterEventListener("ISSUE_VIEW_REQUEST",
		mViewRequestListener);
	eventCentre.unregisterEventListener("STORE_VIEW_REQUEST",
		mStoreRequestListener);
	eventCentre.unregisterEventListener("ISSUE_PURCHASE_REQUEST",
		mPurchaseRequestListener);
	eventCentre.unregisterEventListener("ACTION_LOGIN_SUCCESS",
		mSubscriptionLoginSuccess);
	eventCentre.unregisterEventListener("AUTHORISE_ISSUES_END",
		mAuthoriseIssuesDone);
	saveLastSeenDate();
    }

    @Override
    protected void onResume()
    {
	super.onResume();
	ApplicationConfigManager manager = AppStudioCore.getInstance()
		.getApplicationConfigManager();
	// Every resume asks for a fresh config, and pull-to-refresh makes the same request.
	manager.requestRefreshApplicationConfig();

	EventCentre eventCentre =
		AppStudioCore.getEventCentre();
	eventCentre.registerEventListener(mConfigsReadyListener,
		"CONFIGS_READY");
	eventCentre.registerEventListener(mViewRequestListener,
		"ISSUE_VIEW_REQUEST");
	eventCentre.registerEventListener(mStoreRequestListener,
		"STORE_VIEW_REQUEST");
	eventCentre.registerEventListener(mPurchaseRequestListener,
		"ISSUE_PURCHASE_REQUEST");
	eventCentre.registerEventListener(mSubscriptionLoginSuccess,
		"ACTION_LOGIN_SUCCESS");
	eventCentre.registerEventListener(mAuthoriseIssuesDone,
		"AUTHORISE_ISSUES_END");
    }

    private BroadcastReceiver mBillingServiceReceiver = new BroadcastReceiver()
    {
	@Override
	public void onReceive(Context context, Intent serviceIntent)
	{
	    // Passes the received intent to the billing helper to start the store flow.
	    mBillingHelper.startStore(
		    BaseFeaturedManagerActivity.this, serviceIntent);
	}
    };

    private EventListener mSubscriptionPurchasedReceiver = new EventListener()
    {
	@Override
	public void handleEvent(Event event)
	{
	    setupListView();
	}
    };

    @Override
    protected void onStop()
    {
	getApplicationContext().unregisterReceiver(mBillingServiceReceiver);
	AppStudioCore.getEventCentre()
		.unregisterEventListener(
			"ACTION_SUBSCRIPTION_PURCHASED",
			mSubscriptionPurchasedReceiver);

	AppStudioCore.getEventCentre()
		.unregisterEventListener(
			"ACTION_SUBSCRIPTION_REVOKED",
			mSubscriptionPurchasedReceiver);
	super.onStop();
    }

    @Override
    protected void onDestroy()
    {
	super.onDestroy();
	mBillingHelper.billingCleanUp();
    }

    @Override
    protected void onRestart()
    {
	super.onRestart();
	// Refreshes the existing adapter when the activity comes back from being stopped.
	if (mFeaturedAdapter != null)
	{
	    mFeaturedAdapter.refresh();
	}
	getApplicationContext().registerReceiver(mBillingServiceReceiver,
		new IntentFilter(BILLING_MANAGER_PURCHASE_EVENT));
	// Restores the registrations removed in onStop; onCreate does not run again on restart.
	AppStudioCore.getEventCentre()
		.registerEventListener(mSubscriptionPurchasedReceiver,
			"ACTION_SUBSCRIPTION_PURCHASED");

	AppStudioCore.getEventCentre()
		.registerEventListener(mSubscriptionPurchasedReceiver,
			"ACTION_SUBSCRIPTION_REVOKED");
	mBillingHelper.initializeBillingIfEnabled();
    }

    private EventListener mConfigsReadyListener = new EventListener()
    {
	@Override
	public void handleEvent(Event event)
	{
	    // Ends the pull-to-refresh indicator before the list is rebuilt.
	    mPullToRefreshAttacher.setRefreshComplete();

	    setupListView();

	    // Restore Transactions
	    mBillingHelper.restoreTransactions();
	    // Query for in-app purchase details
	    mBillingHelper.invokeSkuDetailRequest();

	    checkingLatestIssues();

	}
    };

    private EventListener mViewRequestListener = new EventListener()
    {

	public void handleEvent(Event event)
	{
	    // Events without an ISSUE_ID are ignored; the store and purchase listeners below skip
	    // events without their ids in the same way.
	    String issueID = event.getStringProperty("ISSUE_ID");
	    if (issueID != null)
	    {
		viewIssue(issueID);
	    }
	}
    };

    private EventListener mStoreRequestListener = new EventListener()
    {

	@Override
	public void handleEvent(Event event)
	{

	    Long configId = event.getLongProperty("CONFIG_ID");
	    if (configId != null)
	    {
		viewStore(configId);
	    }

	}
    };

    private EventListener mPurchaseRequestListener = new EventListener()
    {

	@Override
	public void handleEvent(Event event)
	{
	    String issueId = event.getStringProperty("ISSUE_PURCHASE_ID");
	    if (issueId != null)
	    {
		BillingManager billingManager =
			AppStudioCore.getInstance().getBillingManager();
		billingManager.requestPurchase(issueId);
	    }
	}
    };

    private EventListener mSubscriptionLoginSuccess = new EventListener()
    {
	@Override
	public void handleEvent(Event event)
	{
	    handleSubsLoginEvent();

	}
    };

    private EventListener mAuthoriseIssuesDone = new EventListener()
    {
	@Override
	public void handleEvent(Event event)
	{
	    // Runs the full list setup again, including the view lookups, the header and the empty
	    // message.
	    createListView();

	}
    };

    /**
     * Saves the last seen date of the first featured item.
     */
    public void saveLastSeenDate()
    {

	// Only the first adapter item records a last-seen date. An empty or not yet created adapter
	// skips this.
	if (mFeaturedAdapter != null && mFeaturedAdapter.getCount() > 0)
	{
	    FeaturedItem feature = mFeaturedAdapter.getItem(0);
	    feature.saveLastSeenDate();
	}
    }

    private void preparePullToRefresh()
    {

	// -------- Pull to refresh ------

	mPullToRefreshAttacher = PullToRefreshAttacher.get(this);
	PullToRefreshLayout rLayout =
		(PullToRefreshLayout) findViewById(R.id.ptr_layout);
	rLayout.setPullToRefreshAttacher(mPullToRefreshAttacher,
		new PullToRefreshAttacher.OnRefreshListener()
		{
		    @Override
		    public void onRefreshStarted(View view)
		    {
			ApplicationConfigManager manager = AppStudioCore.getInstance()
				.getApplicationConfigManager();
			manager.requestRefreshApplicationConfig();
		    }
		});

	// -------- Pull to refresh - end ------
    }

    protected boolean shouldPopulateHeaderContent()
    {
	return true;
    }

    protected void setupSubscriptionHeader()
    {
	LayoutInflater inflater = getLayoutInflater();

	// Built once. Later calls clear the existing children at the next step, so repeated
	// setupListView calls do not stack duplicate banners.
	if (mSubContainer == null)
	{
	    LinearLayout subContainerParentContainer =
		    (LinearLayout) inflater.inflate((AppStudioCore.getInstance().isSmartPhone())
			    ? R.layout.featured_subscription_item_container
			    : R.layout.featured_subscription_item_container_tablet,
			    null);
	    mListView.addHeaderView(subContainerParentContainer);
	    mSubContainer = (LinearLayout) subContainerParentContainer
		    .findViewById(R.id.subs_header_content_container);
	}

	mSubContainer.removeAllViews();

	if (!shouldPopulateHeaderContent())
	{
	    mSubContainer.setVisibility(View.GONE);

	}
	else
	{
	    // Display any available subscriptions, or Login form.
	    List<Subscription> subList = getAvailableSubscriptions();
	    int numSubs = subList.size();

	    // The header is hidden when there is nothing to sell and no login form to show.
	    if (numSubs == 0 && !Constants.underSubscription())
	    {
		mSubContainer.setVisibility(View.GONE);
	    }
	    else
	    {

		mSubContainer.setVisibility(View.VISIBLE);

		// Stack subscription boxes vertically unless showing three
		// columns with subscriptions.
		if ((mNumFeaturedCols == 1 || mNumFeaturedCols == 2)
			|| numSubs == 0)
		{
		    mSubContainer.setOrientation(LinearLayout.VERTICAL);
		}
		else
		{
		    mSubContainer.setOrientation(LinearLayout.HORIZONTAL);
		}

		// Create subscription width as weighted part of screen width.
		mSubWidth = (AppStudioCore.getInstance().getDeviceWidth()) - getMargin();

		// Banners share the width only in three-column mode; otherwise each banner gets the full
		// width.
		if (numSubs != 0 && mNumFeaturedCols == 3)
		{
		    mSubWidth /= numSubs;
		}
		if (Constants.underSubscription())
		{

		    if (mNumFeaturedCols == 3)
		    {
			// Leaves one slot for the login view. For example, if the device width is 1280 px and
			// the margin is 50 px, the space is 1230 px; with two subscriptions each slot is 1230
			// / 3 = 410 px.
			mSubWidth = ((AppStudioCore.getInstance().getDeviceWidth()) - getMargin())
				/ (numSubs + 1);
		    }
		    insertSubscriptionLogin(mSubContainer);
		}

		for (final Subscription subData : subList)
		{
		    // With one or two columns, banners are laid out horizontally inside vertically stacked
		    // rows; with three columns, the banners themselves are vertical.
		    final SubscriptionBanner sub =
			    new SubscriptionBanner(mNumFeaturedCols == 1
				    || mNumFeaturedCols == 2
					    ? SubscriptionBanner.HORIZONTAL
					    : SubscriptionBanner.VERTICAL);
		    final ViewGroup subscription =
			    sub.getLayout(inflater, subData.title,
				    subData.description, subData.price);

		    subscription.setLayoutParams(new AbsListView.LayoutParams(
			    mSubWidth,
			    android.view.ViewGroup.LayoutParams.MATCH_PARENT));

		    // Tapping a banner asks the billing manager to buy that subscription by its
		    // identifier.
		    subscription.setOnClickListener(new View.OnClickListener()
		    {
			@Override
			public void onClick(View v)
			{
			    AppStudioCore core =
				    AppStudioCore.getInstance();
			    core.getBillingManager()
				    .requestSubscriptionPurchase(subData.identifier);
			}
		    });

		    mSubContainer.addView(subscription);
		}
	    }
	}
    }

    /**
     * A subclass can override this to change which subscriptions the header shows.
     */
    protected List<Subscription> getAvailableSubscriptions()
    {
	List<Subscription> subList =
		Subscription.getAvailableSubscriptions(null, true);
	return subList;
    }

    /**
     * Set by setupSubscriptionHeader and read by insertSubscriptionLogin. While it is 0, the login
     * view keeps its inflated layout parameters.
     */
    private int mSubWidth = 0;

    public void insertSubscriptionLogin(LinearLayout container)
    {
	LayoutInflater innerInflater = getLayoutInflater();
	// Each call inflates a new login view and replaces the reference, so handleSubsLoginEvent
	// updates only the latest one.
	mSubsLoginSection = (SubscriptionLoginView) innerInflater.inflate((AppStudioCore.getInstance().isSmartPhone())
		? R.layout.phone_subscription_login_view
		: R.layout.tablet_subscription_login_view, null);
	if (mSubWidth > 0)
	{
	    mSubsLoginSection.setLayoutParams(new AbsListView.LayoutParams(mSubWidth,
		    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
	}
	container.addView(mSubsLoginSection);
    }

    protected void setupListView()
    {
	setupSubscriptionHeader();
	doSetupListView();
    }

    /**
     * Lets the billing helper handle purchase results first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	// Results go to super only when the billing helper does not consume them.
	if (!mBillingHelper.handleBillingActivityResult(this, data))
	{
	    super.onActivityResult(requestCode, resultCode, data);
	}
    }

}
