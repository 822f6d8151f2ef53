/*
 * Acts as the process-wide core object on top of AppStudioCore. At startup it sets up databases,
 * tracking, billing, config updates and search indexing, and it picks the phone or tablet activity
 * classes from isSmartPhone. It caches a list of Bundle objects and a map from issue identifier to
 * a purchased flag: initializeAllBundles, updateBundle and initializePurchasedMap rebuild both,
 * and the getters and isIssueAvailableForDownload read them. Connectivity broadcasts reach
 * handleConnectivityChange, which compares against the cached mIsConnected and a stored Wi-Fi
 * flag, posts events to the shared EventCentre, and then either stops downloads or asks bundles to
 * refresh. It also turns page HTML on disk into plain text, and it serves cached or placeholder
 * images to web views while offline.
 */
package com.dorrovel.bestpractice;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dorrovel.bestpractice.activity.BestPracticeSplash;
import com.dorrovel.bestpractice.config.BestPracticeConfigParserTask;
import com.dorrovel.bestpractice.db.BestPracticeDatabaseHelper;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.db.DatabaseUpgradeHelper;
import com.dorrovel.bestpractice.event.EventCentre;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.phone.activity.PhoneContentActivity;
import com.dorrovel.bestpractice.phone.activity.PhoneStoreActivity;
import com.dorrovel.bestpractice.phone.activity.PhoneTopicActivity;
import com.dorrovel.bestpractice.tablet.activity.TabletContentActivity;
import com.dorrovel.bestpractice.tablet.activity.TabletStoreActivity;
import com.dorrovel.bestpractice.tablet.activity.TabletTopicActivity;
import com.dorrovel.bestpractice.tracking.BestPracticeGATracker;
import com.dorrovel.bestpractice.tracking.NetworkTypeHelper;
import com.dorrovel.bestpractice.util.BPBuild;
import com.dorrovel.bestpractice.util.BPConstants;
import com.dorrovel.bestpractice.util.BPDownloadManager;
import com.dorrovel.bestpractice.util.BPSearchManager;
import com.dorrovel.bestpractice.util.BPTCnPPHelper;
import com.dorrovel.bestpractice.util.BPUserItemTitleProvider;
import com.dorrovel.bestpractice.util.BundleExpiryManager;
import com.dorrovel.bestpractice.util.ConnectivityBroadcastReceiver;
import com.dorrovel.bestpractice.util.SplashHelper;
import com.dorrovel.bestpractice.util.WebViewImageDownloadTask;
import com.dorrovel.bestpractice.view.CustomTypefaceSpan;
import com.selvevio.android.db.SelveVioDatabaseHelper;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.AppStudioCoreApplication;
import com.bririlin.appstudio.billing.BillingManager;
import com.bririlin.appstudio.config.ConfigParserTask;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.market.GoogleBillingManager;
import com.bririlin.appstudio.market.v3.V3BillingService;
import com.bririlin.appstudio.tracking.AppStudioGATracker;
import com.bririlin.appstudio.util.ApplicationConfigManager;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.util.UserItemTitleProvider;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BestPractice extends AppStudioCore {

	/**
	 * When set, getReadableDatabase and getWritableDatabase return this database instead of the
	 * superclass ones, so every query made in this class goes to it.
	 */
	public static SQLiteDatabase testDatabase;
	/**
	 * Set to "automatic" by ensureBundlesUpToDate before any bundle is asked to refresh; it is
	 * static, so one value is shared across the process.
	 */
	public static String mDownloadAction;
	/**
	 * Boxed so that null means "not computed yet"; installWithLowerOverheads fills it on its first
	 * call and reuses it afterwards.
	 */
	private static Boolean mInstallWithLowerOverheads;
	private BPDownloadManager mBPDownloadManager;
	private BPSearchManager mBPSearchManager;
	private BundleExpiryManager mExpiryManager;
	private IcsManager mIcsManager;
	private static final String TAG = BestPractice.class.getSimpleName();
	/**
	 * A single event hub for the process; billing, subscription and connectivity events are all
	 * posted through it.
	 */
	private static EventCentre mEventCentre = new EventCentre();

	private SplashHelper mSplashHelper;
	private boolean mIsConnected;
	/**
	 * Zero means not computed yet; getButtonWidth stores the first result here and never
	 * recomputes it, so a later rotation keeps the first width.
	 */
	private int mButtonWidth;
	/**
	 * Zero means not computed yet; getSearchContentLength stores 60, 80 or 100 here on its first
	 * call.
	 */
	private int mSearchContentLength;

	/**
	 * -1 marks the memory class as not looked up yet.
	 */
	private static int mMemoryClass = -1;

	public static final String NETWORK_PREFERENCE = "NETWORK_PREFERENCE";
	public static final String IS_WIFI_ONLY = "IS_WIFI_ONLY";
	public static final String LAST_KNOWN_WIFI_STATE = "LAST_KNOWN_WIFI_STATE";
	public static final String STORE_WIFI_STATE_FIRST_TIME = "STORE_WIFI_STATE_FIRST_TIME";
	/**
	 * Rebuilt from the bundles and the issue table by initializePurchasedMap;
	 * updateIssuesInPurchaseMap overwrites single entries between rebuilds.
	 */
	protected HashMap<String,Boolean> mPurchasedMap; //Issue identifier vs isPurchased.
	/**
	 * An empty list counts as "not loaded", so getAllBundles triggers a load whenever this list is
	 * empty.
	 */
	protected List<Bundle> mAllBundles;

	/**
	 * The collections are created here so that getters never see null before onCreate runs; the
	 * download and search managers are created lazily instead.
	 */
	public BestPractice() {
		mExpiryManager = new BundleExpiryManager();
		mPurchasedMap = new HashMap<String,Boolean>();
		mAllBundles = new ArrayList<Bundle>();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mBPDownloadManager = getBPDownloadManager();
		mIcsManager = new IcsManager(getApplicationContext());
		BPBuild bpBuild = new BPBuild(BestPracticeApplication.sInstance);
		bpBuild.logGitProperties();

		mSplashHelper = SplashHelper.load(getApplicationContext());
		// Baseline for handleConnectivityChange, so that CONNECTIVITY_RESUMED or CONNECTIVITY_LOST
		// is sent only when the state actually changes.
		mIsConnected = isConnected();
		boolean connectedByWifi = isConnectedByWifi();
		// Seeds the stored Wi-Fi state on first launch only; saveLastKnownWifiState also clears
		// the first-time flag, so this branch runs once per install.
		if(isFirstTimeStoreWifiState())
		{
			saveLastKnownWifiState(connectedByWifi);
		}
		NetworkTypeHelper.setNetworkType(mIsConnected, connectedByWifi, getApplicationContext());
		// CONNECTIVITY_ACTION reaches only receivers registered at runtime (API 24 and later).
		getApplicationContext().registerReceiver(new ConnectivityBroadcastReceiver(),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void initializeApplication() {

		// The whole body is guarded by isAppInitialized, so repeated calls do nothing. The flag is
		// set only at the end, so an exception part way leaves it false and the next call starts
		// over.
		if(!isAppInitialized) {
			getInstallManager();
			tracker = createTracker();
			AppStudioCore.appContext = AppStudioCoreApplication.sInstance.getApplicationContext();
			// Config changes are delivered to the receiver from getConfigUpdateReceiver, which
			// refreshes the bundles.
			getApplicationConfigManager().registerForApplicationConfigJsonUpdates(getConfigUpdateReceiver());

			saveJavascript();
			BPBuild build = new BPBuild(AppStudioCoreApplication.sInstance);
			build.logGitProperties();
			getUserAgent();

			if (Constants.ENABLE_WEBVIEW_DEBUG) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					try {
						// setWebContentsDebuggingEnabled is static, hence the reflective invoke
						// with a null target. Any failure is logged and startup continues.
						Method setWebContentsDebuggingEnabled = WebView.class.getMethod("setWebContentsDebuggingEnabled", boolean.class);
						setWebContentsDebuggingEnabled.invoke(null, true);
					} catch (Throwable t) {
						Log.w(TAG, "Failed to initialize WebView debug.", t);
					}
				}
			}

			getWritableDatabase(); // Ensure that the database is open and ready to be read and written to.
			getReadableDatabase();
			getReadableMarketDatabase();
			getWritableMarketDatabase();
			// The fix-up receives getWritableDatabase, which is the test database when one is set.
			DatabaseUpgradeHelper.fixDbUpgrade(getWritableDatabase());

			SharedPreferences searchDbPrefs = getSharedPreferences("search_db", Context.MODE_PRIVATE);
			// The flag lives in its own preferences file and is saved only after the delete call
			// returns, so the deletion is attempted on each start until that commit succeeds.
			boolean deletedOldDb = searchDbPrefs.getBoolean("deleted_db_v1", false);
			if(!deletedOldDb) {
				// Delete the old separate search database once
				appContext.deleteDatabase(Constants.DATABASE_NAME + ".search.datas");
				searchDbPrefs.edit().putBoolean("deleted_db_v1", true).commit();
			}

			// Indexing is started only after the databases above have been opened.
			getBPSearchManager().initializeIndexingTasks();

			BPTCnPPHelper.downloadLatestTCnPP();

			isAppInitialized = true;
		}
	}

	@Override
	protected BroadcastReceiver getConfigUpdateReceiver() {
		// A config update forces a full reload of the bundles and the purchased map before the
		// refresh. A refresh or a failed update reuses the cached list, which is loaded only if
		// empty. Any other action is ignored.
		return new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (ApplicationConfigManager.ACTION_APPLICATION_CONFIG_UPDATED.equals(action)) {
					ensureBundlesUpToDate(initializeAllBundles(true));
				} else if (ApplicationConfigManager.ACTION_APPLICATION_CONFIG_REFRESHED.equals(action)) {
					ensureBundlesUpToDate(getAllBundles());
				} else if (ApplicationConfigManager.ACTION_APPLICATION_CONFIG_UPDATE_FAILED.equals(action)) {
					ensureBundlesUpToDate(getAllBundles());
				}
			}
		};
	}

	public static Context getAppContext() {
		// Falls back to the application instance's context when the static field is still null,
		// for example when this is called before initializeApplication has run.
		if (appContext == null) {
			AppStudioCore.appContext = AppStudioCoreApplication.sInstance.getApplicationContext();
		}
		return appContext;
	}

	/**
	 * Returns the memory class of the application, looked up once and cached.
	 * 
	 * @return the memory class defined for your application as the
	 *         activityManager.getMemoryClass() value.
	 */
	public static int getMemoryClass() {
		// ActivityManager.getMemoryClass reports megabytes, so 48 in installWithLowerOverheads
		// means 48 MB.
		if (mMemoryClass == -1) {
			ActivityManager activityManager = (ActivityManager) BestPracticeApplication.sInstance
					.getSystemService(Context.ACTIVITY_SERVICE);
			mMemoryClass = activityManager.getMemoryClass();
		}
		return mMemoryClass;
	}

	/**
	 * Method is used for determining which devices should have less aggressive
	 * memory usage (e.g. caches should be smaller).
	 * 
	 * True for a memory class of 48 or less, for non-smartphone devices on
	 * Android 4.0 (API 14 and 15), and for the Nexus 7 model.
	 * 
	 * @return true if the app should run with lower memory overheads
	 */
	public static boolean installWithLowerOverheads() {
		// The checks run in order and stop at the first true result: memory class, then the
		// Android 4.0 non-phone case, then the model name. Example: memory class 64 on API 15 on a
		// device that is not a smartphone gives false from the first check and true from the
		// second.
		if (mInstallWithLowerOverheads == null) {
			mInstallWithLowerOverheads = getMemoryClass() <= 48;
			if (!mInstallWithLowerOverheads) {
				mInstallWithLowerOverheads = (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH
						|| Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
						&& !getInstance().isSmartPhone();
			}
			if (!mInstallWithLowerOverheads) {
				mInstallWithLowerOverheads = Build.MODEL != null
						&& Build.MODEL.equals("Nexus 7");
			}
		}
		return mInstallWithLowerOverheads;
	}

	@Override
	public AppStudioGATracker createTracker() {
		return new BestPracticeGATracker(BestPracticeApplication.sInstance);
	}

	public BestPracticeGATracker getBestPracticeGATracker() {
		// Creates the tracker lazily if initializeApplication has not done so; the cast relies on
		// tracker holding the object made by createTracker.
		if (tracker == null) {
			tracker = createTracker();
		}
		return (BestPracticeGATracker) tracker;
	}

	public static EventCentre getEventCentre() {
		return mEventCentre;
	}

	@Override
	protected synchronized SelveVioDatabaseHelper createDbHelper() {
		return new BestPracticeDatabaseHelper(getApplicationContext());
	}

	public Class getStoreActivity() {
		// The same isSmartPhone test chooses between phone and tablet classes in getStoreActivity,
		// getPageViewActivityClass and getContentActivityClass.
		if (getBestPractice().isSmartPhone()) {
			return PhoneStoreActivity.class;
		} else {
			return TabletStoreActivity.class;
		}
	}
	
	@Override
	public Class getNotificationLaunchActivityClass() {
		return BestPracticeSplash.class;
	}

	@Override
	public void startPageViewActivity(Activity activity, String issueIdentifier,
			String pageOrMediaIdentifier, boolean accelerate) {

		// The extra keys are fixed strings that the page view activity must read under the same
		// names. The page id extra is left out entirely when the identifier is null.
		Intent intent =  new Intent(activity, getPageViewActivityClass());
        intent.putExtra("page_view_activity_extra_issue", issueIdentifier);
        intent.putExtra("page_view_activity_extra_accelerate", accelerate);
        
        if (pageOrMediaIdentifier != null) {
        		intent.putExtra("com.bririlin.appstudio.activities.PageViewActivity.PAGE_ID", pageOrMediaIdentifier);
        }

		activity.startActivity(intent);
	}
	
    public Class getPageViewActivityClass() {
		if (getBestPractice().isSmartPhone()) {
			return PhoneTopicActivity.class;
		} else {
			return TabletTopicActivity.class;
		}
	}

	public Class getContentActivityClass() {
		if (getBestPractice().isSmartPhone()) {
			return PhoneContentActivity.class;
		} else {
			return TabletContentActivity.class;
		}
	}

	@Override
	public BillingManager getBillingManager() {

		// Built at most once. While in-app purchase is disabled the field stays null, and null is
		// returned.
		if ((billingManager == null) && Constants.ENABLE_IN_APP_PURCHASE) {
			if (Constants.BILLING_MANAGER.equals("google")){
				final Context context = getApplicationContext();
				Intent startBillingIntent = new Intent(context, V3BillingService.class);
				billingManager = new GoogleBillingManager(context, startBillingIntent){
					
					@Override
					public void handleBillingSupported(boolean supported, String type) {
						super.handleBillingSupported(supported, type);
						// The event is raised only for an unsupported "subs" type; other
						// unsupported types reach only the superclass handler.
						if (!supported && "subs".equals(type)) {
							mEventCentre.send("SUBSCRIPTION_BILLING_NOT_SUPPORTED");
						}
					}
				};
			} else {
				super.getBillingManager();
			}
		}
		return billingManager;
	}

	@Override
	public void handleSkuDetailsReceived() {
		// Tells listeners that SKU details have arrived, for example so that subscription prices
		// can be shown.
		mEventCentre.send("SUBSCRIPTION_DETAILS_EVENT");		
	}

	@Override
	public ApplicationConfigManager getApplicationConfigManager() {

		// Created once. Each parser task it creates calls Bundle.handleSetupIncludedContent after
		// the superclass post-execute step, so included content is set up only after the parsed
		// issues are handled.
		if (mApplicationConfigManager == null) {

			mApplicationConfigManager = new ApplicationConfigManager(
					getApplicationContext()) {

				@Override
				protected ConfigParserTask createConfigParserTask(
						ApplicationConfig applicationConfig, String json) {
					return new BestPracticeConfigParserTask(this, applicationConfig, json) {

						@Override
						protected void onPostExecute(List<Issue> result) {
							super.onPostExecute(result);
							Bundle.handleSetupIncludedContent();
						}
					};
				}
			};
		}
		return mApplicationConfigManager;
	}

	public static BestPractice getBestPractice() {
		// The cast assumes the core instance is this class; every static helper here that needs
		// the instance goes through it.
		return ((BestPractice) AppStudioCore.getInstance());
	}

	public BPSearchManager getBPSearchManager() {

		if (mBPSearchManager == null) {
			mBPSearchManager = new BPSearchManager();
		}
		return mBPSearchManager;
	}
	
	public BPDownloadManager getBPDownloadManager() {

		if (mBPDownloadManager == null) {
			mBPDownloadManager = new BPDownloadManager();
		}
		return mBPDownloadManager;
	}

	public BundleExpiryManager getBundleExpiryManager() {
		return mExpiryManager;
	}
	
	public boolean isHoneycombAndAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// This and getWritableDatabase let the test database replace both handles, so reads and
		// writes see the same data in tests.
		return testDatabase != null ? testDatabase : super.getReadableDatabase();
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		return testDatabase != null ? testDatabase : super.getWritableDatabase();
	}

	/**
	 * Reading the flag also clears it, so this returns true only on the first call per install,
	 * not per launch; a second caller in the same launch sees false.
	 */
	public boolean isFirstTime() {
		SharedPreferences settings = getSharedPreferences("app_open_times",
				Context.MODE_PRIVATE);
		if (settings.getBoolean("first_time", true)) {
			// record the fact that the app has been started at least once
			settings.edit().putBoolean("first_time", false).commit();
			return true;
		}
		return false;
	}

	public boolean isFirstTimeLogin() {
		// This uses a separate preference file from isFirstTime, so the two first-time flags are
		// independent.
		SharedPreferences settings = getSharedPreferences("login_open_times",
				Context.MODE_PRIVATE);
		if (settings.getBoolean("first_time", true)) {
			// record the fact that the app has been logged in at least once
			settings.edit().putBoolean("first_time", false).commit();
			return true;
		}
		return false;
	}

	public void storeSearchQuery(String query) {
		SharedPreferences settings = getSharedPreferences("search_prefs",
				Context.MODE_PRIVATE);
		// commit writes synchronously; getSearchQuery returns "" when nothing has been stored.
		settings.edit().putString("search_query", query).commit();
	}
	public String getSearchQuery() {
		return getSharedPreferences("search_prefs", Context.MODE_PRIVATE)
				.getString("search_query", "");
	}

	public IcsManager getIcsManager() {
		return mIcsManager;
	}

	public SplashHelper getSplashHelper() {
		return mSplashHelper;
	}

	@Override
	public UserItemTitleProvider getUserItemTitleProvider() {
		if (mUserItemTitleProvider == null) {
			mUserItemTitleProvider = new BPUserItemTitleProvider();
		}
		return mUserItemTitleProvider;
	}

	@Override
	public void handleSubscriptionPurchased(final String sku) {
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putString("SUBSCRIPTION_ID", sku);
		getEventCentre().send("BILLED_SUBSCRIPTION_PURCHASE_EVENT", bundle);
	}

	/**
	 * Returns half of the screen width less a 60dp margin, computed once and
	 * cached.
	 * 
	 * @return the button width in pixels
	 */
	public int getButtonWidth(final Activity context) {
		// Example: if the screen is 1080 px wide and convertDipToPixels(60) gives 180, the width
		// is (1080 - 180) / 2 = 450. The first Activity passed in decides the cached value.
		if (mButtonWidth == 0) {
			DisplayMetrics outDimensions = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay()
					.getMetrics(outDimensions);
			int margin = convertDipToPixels(60);
			int screenWidth = outDimensions.widthPixels;
			mButtonWidth = (screenWidth - margin) / 2;
		}
		return mButtonWidth;
	}

	public int getSearchContentLength() {
		if (mSearchContentLength == 0) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int width = display.getWidth();

			// Example: with a 1080 px width, if 320 dp gives 960 px and 480 dp gives 1440 px, the
			// second branch applies and the length is 80.
			if (width <= convertDipToPixels(320)) {
				mSearchContentLength = 60;
			} else if (width > convertDipToPixels(320) && width <= convertDipToPixels(480)) {
				mSearchContentLength = 80;
			} else {
				mSearchContentLength = 100;
			}
		}

		return mSearchContentLength;
	}

	public void handleConnectivityChange() {
		if (isConnected()) {
			// CONNECTIVITY_RESUMED fires only on a change from offline to online, not on repeated
			// online callbacks.
			if (!mIsConnected) {
				mEventCentre.send("CONNECTIVITY_RESUMED");
			}

			boolean connectedByWifi = isConnectedByWifi();
			// In Wi-Fi-only mode, the previous Wi-Fi state is read before the new one is saved;
			// otherwise it would be compared with itself. Dropping to mobile stops the download.
			// Regaining Wi-Fi after being off it triggers a refresh, and staying on Wi-Fi does
			// nothing more.
			if (isWifiOnly()) {
				boolean wasWifiConnectedLastTime = isWifiConnectedLastTime();
				saveLastKnownWifiState(connectedByWifi);
				if (!connectedByWifi) {
					getBPDownloadManager().stopDownload();
				} else if (!wasWifiConnectedLastTime) {
					ensureBundlesUpToDate(getAllBundles());
				}
			} else {
				// Without Wi-Fi-only mode, every online callback asks the bundles to update.
				ensureBundlesUpToDate(getAllBundles());
			}
			// The baseline is updated after the event check, so the next callback compares against
			// this state.
			mIsConnected = true;
			NetworkTypeHelper.setNetworkType(mIsConnected, connectedByWifi,
					getApplicationContext());
		} else {
			if (mIsConnected) {
				mEventCentre.send("CONNECTIVITY_LOST");
			}
			mIsConnected = false;
			NetworkTypeHelper.setNetworkType("Offline");
		}
	}

	public boolean isWifiConnectedLastTime() {
		// Returns false when no state has ever been saved.
		return getSharedPreferences(NETWORK_PREFERENCE, Context.MODE_PRIVATE)
				.getBoolean(LAST_KNOWN_WIFI_STATE, false);
	}

	/**
	 * Both keys go in one commit; writing STORE_WIFI_STATE_FIRST_TIME as false ends the
	 * first-launch seeding in onCreate.
	 */
	public void saveLastKnownWifiState(boolean isWiFiConnected) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				NETWORK_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(LAST_KNOWN_WIFI_STATE, isWiFiConnected);
		editor.putBoolean(STORE_WIFI_STATE_FIRST_TIME, false);
		editor.commit();
	}

	public boolean isFirstTimeStoreWifiState() {
		return getSharedPreferences(NETWORK_PREFERENCE, Context.MODE_PRIVATE)
				.getBoolean(STORE_WIFI_STATE_FIRST_TIME, true);
	}

	public void ensureBundlesUpToDate(List<Bundle> bundleList) {
		// Does nothing when the Wi-Fi-only setting blocks downloads, or when the list is null or
		// empty. mDownloadAction is set before the loop, so it already reads "automatic" while any
		// bundle update runs.
		if (isOkToDownload() && bundleList != null && bundleList.size() > 0) {
			mDownloadAction = "automatic";
			for (Bundle bundle : bundleList) {
				bundle.ensureUpToDateIfPurchased();
			}
		}
	}

	/**
	 * In cases where wifi only downloads are selected it ensures that device
	 * network is wifi
	 * 
	 * @return false if wifi only downloads are selected and the device is
	 *         connected by mobile network only. True otherwise.
	 */
	public boolean isOkToDownload() {
		// Example: Wi-Fi-only on with only mobile connected gives false. Wi-Fi-only on with
		// nothing connected gives true, because isConnectedByMobileNetworkOnly is false then.
		boolean isOk = true;
		// Download anything when not wifi mode
		BestPractice bestPractice = getBestPractice();
		if (bestPractice.isWifiOnly()
				&& bestPractice.isConnectedByMobileNetworkOnly()) {
			isOk = false;
		}
		return isOk;
	}

	/**
	 * Returns true if this instance of the app is the ROW app.
	 * @return true if this instance of the app is the ROW app
	 */

	public boolean isROWApp() {
		String packageName = getPackageName();
		// Matching is exact; any package name outside these four returns false.
		return "com.dorrovel.bestpractice".equals(packageName)
				|| "com.dorrovel.bestpractice.billing".equals(packageName)
				|| "com.dorrovel.bestpractice.stagepreview".equals(packageName)
				|| "com.dorrovel.bestpractice.preview".equals(packageName);
	}

	/**
	 * Returns true if this instance of the app is the US app.
	 * @return true if this instance of the app is the US app
	 */

	public boolean isUSApp() {
		// Only the two listed package names count as the US app.
		return "com.dorrovel.bestpractice.us".equals(getPackageName())
				|| "com.dorrovel.bestpractice.uspreview".equals(getPackageName());
	}


	/**
	 * Returns true if this instance of the app is the PT app.
	 * @return true if this instance of the app is the PT app
	 */
	public boolean isPTApp() {
		// Also decides getPlaceHolderImage, which uses its own offline image for these two
		// packages.
		return "com.dorrovel.bestpractice.pt".equals(getPackageName())
				|| "com.dorrovel.bestpractice.pt.preview".equals(getPackageName());
	}


	/**
	 * Returns version number of this app.
	 * @return the application version number
	 */
	public String getAppVersionNumber() {
		PackageInfo pInfo = null;
		String version = null;
		try {
			// When the package lookup fails, version stays null and null is returned.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "NameNotFoundException " + e);
		}
		return version;
	}

	public void applyCustomFontToActionBar(final ActionBar actionBar, String localisedTitle) {
		SpannableString spannableTitle = new SpannableString(localisedTitle);
      // The span covers the whole title from 0 to its length; the typeface is named by a string
      // passed to CustomTypefaceSpan.
      spannableTitle.setSpan(new CustomTypefaceSpan(BestPracticeApplication.sInstance, "IF_Std_Rg"), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      actionBar.setTitle(spannableTitle);
	}

	public static String getPageText(Context context, Issue issue, Page page) {
		// Joins the issue's base path and the page file URL with a single "/".
		String filePath = issue.baseIssuePath(context) + "/" + page.getFileUrl();
		return getPageText(filePath);
	}
	
	public static String getPageText(String filePath) {
		String pageText = null;

		try {
			FileReader reader = new FileReader(filePath);

			StringBuilder sb = new StringBuilder();

			BufferedReader br = new BufferedReader(reader);
			String line;

			// readLine strips line breaks, so adjacent lines are joined with no separator before
			// cleaning. An IOException returns null, not "". The file is closed either way.
			try {
				while((line = br.readLine()) !=null)
				{
					sb.append(line);
				}
			} finally {
				br.close();
			}

			// Cleaning runs only after the whole file has been read into one string.
			pageText = getCleanedText(sb.toString());

		} catch (IOException e) {
			e.printStackTrace();
		}
		return pageText;
	}

	public static String getCleanedText(String text) {
		// Everything before the first "<body>" is dropped, and a page without that exact
		// lower-case tag yields "". Each tag becomes a newline, then every run of two or more
		// whitespace characters becomes one space, while a lone newline stays. Example:
		// "<body><p>A</p>  <p>B</p>" gives "\n\nA\n  \nB\n" and then " A B ". By contrast,
		// "<body>A<br>B" stays "\nA\nB".
		int bodyIndex = text.indexOf("<body>");
		if (bodyIndex == -1) {
			return "";
		}

		String bodyContent = text.substring(bodyIndex);

		Matcher matcher = removeHTML.matcher(bodyContent);
		bodyContent = matcher.replaceAll("\n");

		matcher = removeWhitespace.matcher(bodyContent);
		return matcher.replaceAll(" ");
	}

	/**
	 * Compiled once for the class. The first pattern matches from each "<" to the next ">"; the
	 * second matches runs of two or more whitespace characters.
	 */
	static Pattern removeHTML = Pattern.compile("<[^>]+>");
	static Pattern removeWhitespace = Pattern.compile("\\s{2,}");

	@Override
	public WebResourceResponse interceptWebResourceRequest(String url) {
		// Non-image URLs return null so that the WebView loads them itself. Online, an uncached
		// image starts a background download and null is returned, so the live image loads.
		// Offline, the cached file is served, or else the bundled placeholder asset. Every
		// response is labelled "image/png". If either file cannot be opened, null is returned.
		WebResourceResponse webResourceResponse = null;
		if(WebViewImageDownloadTask.isWebImageUrl(url)) {
			if (!WebViewImageDownloadTask.isCached(url) && AppStudioCore.getInstance().isConnected()) {
				new WebViewImageDownloadTask().startDownloadImage(url);
			}
			if (!AppStudioCore.getInstance().isConnected()) {
				if (WebViewImageDownloadTask.isCached(url)) {
					try{
						webResourceResponse = new WebResourceResponse("image/png", "ISO-8859-1", new FileInputStream(WebViewImageDownloadTask.getCachedPath(url)));
					}
					catch (FileNotFoundException e){
						Log.w(TAG, "FileNotFoundException " + e);
					}
				} else {
					try {
						webResourceResponse = new WebResourceResponse("image/png", "ISO-8859-1", getAssets().open(getPlaceHolderImage()));
					} catch (IOException e){
						Log.w(TAG, "FileNotFoundException " + e);
					}
				}
			}
		}

		return webResourceResponse;
	}

	public String getPlaceHolderImage(){
		// Picks the bundled asset used offline for images that are not cached.
		return isPTApp() ? "pt_offline_image.png" : "offline_image.png";
	}

	@Override
	public int getContentDisplayWidth() {
		// Any orientation other than landscape uses the 768 base width.
		PageOrientation pageOrientation = PageOrientation.getPageOrientation(getResources().getConfiguration().orientation);
		int bestpracticeWebContentWidth = (pageOrientation == PageOrientation.LANDSCAPE ? 1024 : 768);
		// The product is truncated, not the density: landscape at density 1.5 gives 1536, and at
		// 0.75 it gives 768.
		bestpracticeWebContentWidth = (int) (bestpracticeWebContentWidth * getResources().getDisplayMetrics().density);
		return bestpracticeWebContentWidth;
	}

	public void initializePurchasedMap(List<Bundle> allBundles) {

		// Cleared first so that issues no longer in the database do not keep stale entries.
		if (!mPurchasedMap.isEmpty()) {
			mPurchasedMap.clear();
		}
		List<Bundle> allPurchasedBundles = new ArrayList<>();
		// A bundle bought under all topics counts only if it is downloaded or downloading and not
		// queued for removal; other purchased bundles always count. mBPDownloadManager is used
		// directly, so it must have been set by onCreate.
		for (Bundle bundle: allBundles) {
			if (bundle.isPurchased()) {
				if (bundle.isSubscribedUnderAllTopics()) {
					if ((bundle.isBundleDownloaded() || bundle.isDownloading()) && !mBPDownloadManager.isQueuedForRemoval(bundle)) {
						allPurchasedBundles.add(bundle);
					}
				} else {
					allPurchasedBundles.add(bundle);
				}
			}
		}

		// Every issue gets an entry. The search stops at the first purchased bundle holding the
		// issue, and an issue with no match maps to false. Example: an issue only in an all-topics
		// bundle that is queued for removal maps to false.
		List<Issue> allIssues = Issue.allIssuesByPublishedDate(getInstance().getReadableDatabase());
		for (Issue issue: allIssues) {
			boolean isIssuePurchased = false;
			for (int i = 0; i < allPurchasedBundles.size() && !isIssuePurchased;i++) {
				Bundle b = allPurchasedBundles.get(i);
				isIssuePurchased = b.hasIssueAndIsPurchased(issue);
			}
			mPurchasedMap.put(issue.identifier, isIssuePurchased);
		}
	}

	public List<Bundle> initializeAllBundles(boolean forceReload) {

		// Loads when nothing is cached or when forced. updateAllTopicsPurchaseState runs before
		// initializePurchasedMap, which checks isBundleDownloaded.
		if (mAllBundles.size() == 0 || forceReload) {
			mAllBundles = Bundle.loadAllBundles();
			updateAllTopicsPurchaseState();
			initializePurchasedMap(mAllBundles);
		}
		return mAllBundles;
	}

	/**
	 * On the first call only, saves the download state of the All Topics
	 * subscription bundle as downloaded if it has been purchased.
	 */
	private void updateAllTopicsPurchaseState() {

		// The flag is committed before the loop, so this step never runs again even if no bundle
		// matches. Only the first bundle with the matching identifier is examined.
		SharedPreferences sharedPreferences = getSharedPreferences("ALL_TOPICS_SUBSCRIPTION_STATE", Context.MODE_PRIVATE);
		boolean stateUpdated = sharedPreferences.getBoolean("STATE_UPDATED", false);
		if (!stateUpdated) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("STATE_UPDATED", true);
			editor.commit();

			for (Bundle bundle : mAllBundles) {
				if (BPConstants.ALL_TOPICS_SUBSCRIPTION_ID.equals(bundle.getIdentifier())) {
					if (bundle.isPurchased()) {
						bundle.saveBundleDownloadState(true);
					}
					break;
				}
			}
		}
	}

	public List<Bundle> updateBundle(String identifier) {
		// Bundles are matched on their subscription identifier, not getIdentifier. An unknown
		// identifier leaves the list and the map unchanged and still returns the list. A match is
		// reloaded in place, put back at its index, and then the whole map is rebuilt.
		int index = -1;
		Bundle bundleToBeUpdated = null;
		for (int i = 0 ; i < mAllBundles.size() ;i++) {
			Bundle bundle = mAllBundles.get(i);
			if (identifier.equals(bundle.subscription.identifier)) {
				index = i;
				bundleToBeUpdated = bundle;
				break;
			}
		}
		if (index != -1 && bundleToBeUpdated != null) {
			bundleToBeUpdated.reloadBundle(getReadableDatabase());
			mAllBundles.set(index,bundleToBeUpdated);
			initializePurchasedMap(mAllBundles);
		}
		return mAllBundles;
	}

	public List<Bundle> getAllBundles() {

		// Triggers a non-forced load when the list is empty; if loading yields no bundles, every
		// call tries again.
		if (mAllBundles.size() == 0) {
			initializeAllBundles(false);
		}
		return mAllBundles;
	}

	public HashMap<String,Boolean> getCurrentPurchasedMap() {

		return mPurchasedMap;
	}

	public void saveIssueBundleSizes(Map<String, Long> bundleSizeMap) {
		// Each value is unboxed by putLong, so values must be non-null. The keys should be issue
		// identifiers, because getTotalBundleSize reads them that way.
		SharedPreferences settings = getSharedPreferences("bundle_sizes", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Set<String> keySet = bundleSizeMap.keySet();
		for (String bundle : keySet) {
			Long bundleSize = bundleSizeMap.get(bundle);
			editor.putLong(bundle, bundleSize);
		}
		editor.commit();
	}

	public long getTotalBundleSize(List<Issue> allIssues) {
		// Issues with no stored size add 0. Example: stored sizes of 100 and 250 plus one missing
		// size give 350.
		long sizeInBytes = 0;
		SharedPreferences settings = getSharedPreferences("bundle_sizes", Context.MODE_PRIVATE);
		for (Issue issue : allIssues) {
			sizeInBytes += settings.getLong(issue.identifier, 0);
		}
		return sizeInBytes;
	}

	/**
	 * Updates all the given issues in the purchasedMap.
	 * Passed boolean is the updated value in the map.
	 * @param identifiers        List of issues to update
	 * @param purchased          boolean value to set in the map, true for purchased , else false.
	 */
	public void updateIssuesInPurchaseMap(ArrayList<Issue> identifiers, boolean purchased) {

		// Entries are written directly, without recomputing from bundles; the next
		// initializePurchasedMap call replaces them.
		for (Issue issue : identifiers) {
			mPurchasedMap.put(issue.identifier, purchased);
		}
	}

	public void updateNetworkPreference(boolean isWiFiOnly) {

		// Writes only IS_WIFI_ONLY; the stored last-known Wi-Fi state is left unchanged.
		SharedPreferences sharedPreferences = getSharedPreferences(NETWORK_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(IS_WIFI_ONLY, isWiFiOnly);
		editor.commit();
	}

	/**
	 * Identifies whether user has selected wifi only download
	 * @return true is it is wifi only, else false.
	 */
	public boolean isWifiOnly() {

		return getSharedPreferences(NETWORK_PREFERENCE, Context.MODE_PRIVATE)
				.getBoolean(IS_WIFI_ONLY, false);
	}

	public boolean isConnectedByMobileNetworkOnly() {

		// A null NetworkInfo, as on a device without mobile data, counts as not connected. The
		// result is true only when mobile is connected and Wi-Fi is not.
		boolean isConnected = false;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (networkInfo != null) {
			isConnected = networkInfo.isConnected();
		}

		return !isConnectedByWifi() && isConnected;
	}

	public boolean isConnectedByWifi() {

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo counts as not connected.
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Deletes subscription entries from the market history, keeping those
	 * whose developer payload starts with "__ICS__".
	 * @return the number of deleted rows
	 */

	@Override
	public int clearMarketHistory() {
		// Rows with a null subscriptionStartDate are never deleted.
		final SQLiteDatabase readableMarketDatabase = getReadableMarketDatabase();
		return readableMarketDatabase.delete("MarketHistory",
				"subscriptionStartDate IS NOT NULL AND developerPayload NOT LIKE ? ", new String[] {"__ICS__%"});
	}

	/**
	 * Method retrieves a set of the exclusions list from the string array of index_exlusions_conditions
	 * if isDisease is false, reads index_exlusions_symtoms
	 * @param isDisease : defines reading string array index_exlusions_conditions
	 * @return Set of String corresponding to exclusions list.
	 */
	public Set<String> getSearchExclusions(boolean isDisease) {
		String[] exclusions = isDisease ?
				getResources().getStringArray(R.array.index_exlusions_conditions) :
				getResources().getStringArray(R.array.index_exlusions_symtoms);

		// The strings are copied into a new HashSet, so duplicates in the resource collapse and
		// callers may change the set.
		Set<String> excludeList = new HashSet<String>();
		Collections.addAll(excludeList, exclusions);
		return excludeList;
	}

	public boolean isIssueAvailableForDownload(Issue issue){

		// Unlike initializePurchasedMap, this checks every cached bundle without the all-topics
		// download filter. It does not load bundles, so an empty cached list gives false.
		boolean isIssuePurchased = false;
		for (int i = 0; i < mAllBundles.size() && !isIssuePurchased; i++) {
			Bundle b = mAllBundles.get(i);
			isIssuePurchased = b.hasIssueAndIsPurchased(issue);
		}
		return isIssuePurchased;
	}



}
