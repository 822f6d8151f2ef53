package com.bririlin.appstudio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebResourceResponse;

import com.bririlin.appstudio.activities.AppStudioSettingsActivity;
import com.bririlin.appstudio.activities.PublicationManagerActivity;
import com.bririlin.appstudio.activities.SimpleSettingsActivity;
import com.bririlin.appstudio.activities.TabletBookmarkActivity;
import com.bririlin.appstudio.billing.BillingManager;
import com.bririlin.appstudio.billing.MarketHistory;
import com.bririlin.appstudio.billing.amazon.AmazonBillingManager;
import com.bririlin.appstudio.db.AppStudioDatabaseHelper;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.PageProperties;
import com.bririlin.appstudio.db.SearchDatabaseHelper;
import com.bririlin.appstudio.event.EventCentre;
import com.bririlin.appstudio.install.InstallManager;
import com.bririlin.appstudio.install.IssueEventKeys;
import com.bririlin.appstudio.market.GoogleBillingManager;
import com.bririlin.appstudio.market.v3.V3BillingService;
import com.bririlin.appstudio.tracking.AppStudioGAHelper;
import com.bririlin.appstudio.tracking.AppStudioGATracker;
import com.bririlin.appstudio.tracking.AppStudioGATrackerV3;
import com.bririlin.appstudio.util.ApplicationConfigManager;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.util.SharedPreferencesHelper;
import com.bririlin.appstudio.util.UserItemTitleProvider;
import com.bririlin.appstudio.util.subscription.SubscriptionInterface;
import com.bririlin.appstudio.util.subscription.SubscriptionManager;
import com.bririlin.appstudio.view.HistoryManager;
import com.selvevio.android.db.SelveVioDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The framework's core: a Context over the Application (attached by AppStudioCoreApplication
 * before {@link #onCreate()} runs) that owns the app-wide services: the event centre, the main and
 * the market databases, the search index, the install, config, billing, history and tracking
 * managers, and the device facts (phone or tablet, connectivity, screen size).
 */
public abstract class AppStudioCore extends ContextWrapper {

	private static final String TAG = AppStudioCore.class.getSimpleName();

	private static final String KEY_IS_SMART_PHONE = "is_smart_phone";

	private static final int MARKET_DATABASE_VERSION = 1;

	private static AppStudioCore sInstance;

	/**
	 * The Application's context; {@link #getAppContext()} fills it on first use.
	 */
	public static Context appContext;

	/**
	 * Index of the top-level screen last shown in the left menu.
	 */
	public static int mCurrentTopLevelActivityIndex;

	private static final EventCentre sEventCentre = new EventCentre();

	protected boolean isAppInitialized;

	protected AppStudioGATracker tracker;

	protected BillingManager billingManager;

	protected ApplicationConfigManager mApplicationConfigManager;

	protected UserItemTitleProvider mUserItemTitleProvider;

	private SelveVioDatabaseHelper mDbHelper;

	private SelveVioDatabaseHelper mMarketDbHelper;

	private SearchDatabaseHelper mSearchDatabaseHelper;

	private InstallManager mInstallManager;

	private HistoryManager mHistoryManager;

	private AppStudioGAHelper mAppStudioGAHelper;

	private SubscriptionManager mSubscriptionManager;

	private Boolean mIsSmartPhone;

	private String mUserAgent;

	public AppStudioCore() {
		super(null);
	}

	/**
	 * Attaches the Application as this core's base context and makes this the instance
	 * {@link #getInstance()} returns.
	 */
	void attach(Context base) {
		attachBaseContext(base);
		sInstance = this;
	}

	public static AppStudioCore getInstance() {
		return sInstance;
	}

	public static Context getAppContext() {
		if (appContext == null) {
			appContext = AppStudioCoreApplication.sInstance.getApplicationContext();
		}
		return appContext;
	}

	/**
	 * The application's event bus. Every EventCentre shares one registry, so this reaches the same
	 * listeners as the app's own centre.
	 */
	public static EventCentre getEventCentre() {
		return sEventCentre;
	}

	/**
	 * Prefixes a name with the app's package, for broadcast actions that must not collide with
	 * another app built on the framework.
	 */
	public static String getIntentNamespace(String name) {
		return getAppContext().getPackageName() + "." + name;
	}

	/**
	 * Called by AppStudioCoreApplication once this core is attached.
	 */
	public void onCreate() {
		Log.i(TAG, "Core created, smartphone: " + isSmartPhone());
	}

	/**
	 * Called by AppStudioCoreApplication when the application ends: closes the main and the market
	 * databases and unregisters every event listener and config-update receiver.
	 */
	void onTerminate() {
		if (mApplicationConfigManager != null) {
			mApplicationConfigManager.unregisterForApplicationConfigJsonUpdates();
		}
		if (mDbHelper != null) {
			mDbHelper.close();
		}
		if (mMarketDbHelper != null) {
			mMarketDbHelper.close();
		}
		getEventCentre().unregisterAllEventListeners();
		appContext = null;
	}

	/**
	 * Starts the application's services once per process: the install manager, tracking, the
	 * config-update receiver, the JavaScript files and the databases.
	 */
	public void initializeApplication() {
		if (!isAppInitialized) {
			getInstallManager();
			tracker = createTracker();
			BroadcastReceiver configUpdateReceiver = getConfigUpdateReceiver();
			if (configUpdateReceiver != null) {
				getApplicationConfigManager().registerForApplicationConfigJsonUpdates(configUpdateReceiver);
			}
			saveJavascript();
			getUserAgent();
			getWritableDatabase();
			getWritableMarketDatabase();
			isAppInitialized = true;
		}
	}

	/**
	 * The receiver of the config manager's ACTION_APPLICATION_CONFIG_* broadcasts; none by
	 * default.
	 */
	protected BroadcastReceiver getConfigUpdateReceiver() {
		return null;
	}

	// ---- databases ----

	protected SelveVioDatabaseHelper createDbHelper() {
		return new AppStudioDatabaseHelper(getApplicationContext());
	}

	private synchronized SelveVioDatabaseHelper getDbHelper() {
		if (mDbHelper == null) {
			mDbHelper = createDbHelper();
		}
		return mDbHelper;
	}

	public SQLiteDatabase getReadableDatabase() {
		return getDbHelper().getReadableDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		return getDbHelper().getWritableDatabase();
	}

	/**
	 * The market database keeps the store's purchase history (MarketHistory) apart from the main
	 * database.
	 */
	protected SelveVioDatabaseHelper createMarketDbHelper() {
		return new SelveVioDatabaseHelper(getApplicationContext(), Constants.DATABASE_NAME + ".market",
				MARKET_DATABASE_VERSION, MarketHistory.class);
	}

	private synchronized SelveVioDatabaseHelper getMarketDbHelper() {
		if (mMarketDbHelper == null) {
			mMarketDbHelper = createMarketDbHelper();
		}
		return mMarketDbHelper;
	}

	public SQLiteDatabase getReadableMarketDatabase() {
		return getMarketDbHelper().getReadableDatabase();
	}

	public SQLiteDatabase getWritableMarketDatabase() {
		return getMarketDbHelper().getWritableDatabase();
	}

	/**
	 * Deletes the purchase history.
	 *
	 * @return the number of deleted rows
	 */
	public int clearMarketHistory() {
		return getWritableMarketDatabase().delete("MarketHistory", null, null);
	}

	public synchronized SearchDatabaseHelper getSearchDatabaseHelper() {
		if (mSearchDatabaseHelper == null) {
			mSearchDatabaseHelper = SearchDatabaseHelper.createSearchDatabaseHelper(getApplicationContext());
		}
		return mSearchDatabaseHelper;
	}

	// ---- managers ----

	public synchronized InstallManager getInstallManager() {
		if (mInstallManager == null) {
			mInstallManager = new InstallManager();
		}
		return mInstallManager;
	}

	/**
	 * Asks the install manager to download and install an issue.
	 */
	public void requestInstall(String issueIdentifier) {
		getInstallManager();
		Bundle properties = new Bundle();
		properties.putString(IssueEventKeys.ISSUE_ID, issueIdentifier);
		getEventCentre().send(IssueEventKeys.ISSUE_INSTALL_REQUEST, properties);
	}

	public ApplicationConfigManager getApplicationConfigManager() {
		if (mApplicationConfigManager == null) {
			mApplicationConfigManager = new ApplicationConfigManager(getApplicationContext());
		}
		return mApplicationConfigManager;
	}

	public synchronized HistoryManager getHistoryManager() {
		if (mHistoryManager == null) {
			mHistoryManager = new HistoryManager();
		}
		return mHistoryManager;
	}

	public UserItemTitleProvider getUserItemTitleProvider() {
		if (mUserItemTitleProvider == null) {
			mUserItemTitleProvider = new UserItemTitleProvider() {
				@Override
				public String getUserItemTitle(Page page) {
					return page.getFirstContentTitle(getReadableDatabase());
				}
			};
		}
		return mUserItemTitleProvider;
	}

	public synchronized SubscriptionManager getSubscriptionManager() {
		if (mSubscriptionManager == null) {
			mSubscriptionManager = new SubscriptionManager(getApplicationContext());
		}
		return mSubscriptionManager;
	}

	/**
	 * The third-party subscription login working with the given screen. The login dialog (the left
	 * menu's account entry offers it whatever the build's flags) calls it unchecked.
	 */
	public SubscriptionInterface getSubscriptionImplementation(Context context) {
		return new SubscriptionManager(context);
	}

	// ---- tracking ----

	public AppStudioGATracker createTracker() {
		return new AppStudioGATrackerV3(getApplicationContext());
	}

	public AppStudioGATracker getGATracker() {
		if (tracker == null) {
			tracker = createTracker();
		}
		return tracker;
	}

	public synchronized AppStudioGAHelper getAppStudioGAHelper() {
		if (mAppStudioGAHelper == null) {
			mAppStudioGAHelper = new AppStudioGAHelper();
		}
		return mAppStudioGAHelper;
	}

	// ---- billing ----

	/**
	 * Builds the billing manager that Constants.BILLING_MANAGER names ("google" or "amazon") once,
	 * when in-app purchase is enabled; otherwise null.
	 */
	public BillingManager getBillingManager() {
		if (billingManager == null && Constants.ENABLE_IN_APP_PURCHASE) {
			Context context = getApplicationContext();
			if ("google".equals(Constants.BILLING_MANAGER)) {
				billingManager = new GoogleBillingManager(context, new Intent(context, V3BillingService.class));
			} else if ("amazon".equals(Constants.BILLING_MANAGER)) {
				billingManager = new AmazonBillingManager(context);
				billingManager.initialize();
			} else {
				Log.w(TAG, "Unknown billing manager: " + Constants.BILLING_MANAGER);
			}
		}
		return billingManager;
	}

	/**
	 * Releases the billing manager's store connection; the next getBillingManager() builds a new
	 * one.
	 */
	public void unBindBillingService() {
		if (billingManager != null) {
			billingManager.cleanup();
			billingManager = null;
		}
	}

	public void handleSkuDetailsReceived() {
		getEventCentre().send(IssueEventKeys.SUBSCRIPTION_DETAILS_EVENT);
	}

	public void handleSubscriptionPurchased(String sku) {
		Bundle properties = new Bundle();
		properties.putString(IssueEventKeys.SUBSCRIPTION_ID, sku);
		getEventCentre().send(IssueEventKeys.ACTION_SUBSCRIPTION_PURCHASED, properties);
	}

	/**
	 * @param sku the revoked product, or null when the store no longer lists any subscription
	 */
	public void handleSubscriptionRevoked(String sku) {
		Bundle properties = new Bundle();
		properties.putString(IssueEventKeys.SUBSCRIPTION_ID, sku);
		getEventCentre().send(IssueEventKeys.ACTION_SUBSCRIPTION_REVOKED, properties);
	}

	// ---- screens ----

	/**
	 * The activity a push notification opens.
	 */
	public abstract Class getNotificationLaunchActivityClass();

	/**
	 * Opens an issue in the page reader, at the given page or media when not null.
	 */
	public abstract void startPageViewActivity(Activity activity, String issueIdentifier,
			String pageOrMediaIdentifier, boolean accelerate);

	/**
	 * Opens an issue in the page reader at its first page, with hardware acceleration, and tells
	 * the callback so.
	 */
	public void startPageViewActivity(Activity activity, String issueIdentifier,
			PageProperties.AccelerationCallback callback) {
		boolean accelerate = true;
		if (callback != null) {
			callback.notifyAcceleration(accelerate);
		}
		startPageViewActivity(activity, issueIdentifier, null, accelerate);
	}

	public Class getIssueManagerActivityClass() {
		return PublicationManagerActivity.class;
	}

	public Class getBookmarkActivityClass() {
		return TabletBookmarkActivity.class;
	}

	public Intent getPhoneSettingIntent(Context context) {
		return new Intent(context, isSmartPhone() ? SimpleSettingsActivity.class : AppStudioSettingsActivity.class);
	}

	/**
	 * Answers a WebView's request for a resource itself; null lets the WebView load it.
	 */
	public WebResourceResponse interceptWebResourceRequest(String url) {
		return null;
	}

	// ---- device and build facts ----

	/**
	 * True on a phone, false on a tablet. A large screen (smallest width of 600dp or more, or a
	 * large or xlarge screen layout) is a tablet. The answer is kept in the device_type
	 * preferences, so the device type stays the same for the life of the install.
	 */
	public boolean isSmartPhone() {
		if (mIsSmartPhone == null) {
			SharedPreferences prefs = SharedPreferencesHelper.getDeviceTypePreferences(this);
			if (prefs.contains(KEY_IS_SMART_PHONE)) {
				mIsSmartPhone = prefs.getBoolean(KEY_IS_SMART_PHONE, true);
			} else {
				Configuration configuration = getResources().getConfiguration();
				int screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
				boolean largeScreen = configuration.smallestScreenWidthDp >= 600
						|| screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
						|| screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
				mIsSmartPhone = !largeScreen;
				prefs.edit().putBoolean(KEY_IS_SMART_PHONE, mIsSmartPhone).commit();
			}
		}
		return mIsSmartPhone;
	}

	public boolean isConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public int convertDipToPixels(int dip) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	public int getDeviceWidth() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public int getEightyPercentWidth() {
		return getDeviceWidth() * 80 / 100;
	}

	/**
	 * The width in pixels that page content is laid out for.
	 */
	public int getContentDisplayWidth() {
		return getDeviceWidth();
	}

	public boolean enabledMultiPub() {
		return Constants.ENABLE_MULTI_PUB;
	}

	public boolean useRetinaBundle() {
		return Constants.USE_RETINA_BUNDLE;
	}

	/**
	 * True for the App Studio showcase app itself rather than an app built on the framework.
	 */
	public boolean isAppStudioApp() {
		return false;
	}

	/**
	 * The app's version code, or 0 when the package manager does not know it.
	 */
	public int getAppVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Failed to read the app version", e);
			return 0;
		}
	}

	/**
	 * The User-Agent the app sends: the app's package and version followed by the system's HTTP
	 * agent.
	 */
	public String getUserAgent() {
		if (mUserAgent == null) {
			String versionName = null;
			try {
				versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.w(TAG, "Failed to read the app version", e);
			}
			mUserAgent = getPackageName() + "/" + versionName + " " + System.getProperty("http.agent");
		}
		return mUserAgent;
	}

	/**
	 * The directory under the app's files directory where downloaded content is kept; the files
	 * directory itself when subDirectory is null. It is created when missing.
	 */
	public File getAppStudioFilesDirectory(String subDirectory) {
		File directory = getFilesDir();
		if (subDirectory != null) {
			directory = new File(directory, subDirectory);
		}
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return directory;
	}

	/**
	 * Copies the scripts shipped in the assets' javascript folder into the files directory, next
	 * to the installed issues whose pages load them.
	 */
	public void saveJavascript() {
		AssetManager assets = getAssets();
		try {
			String[] scripts = assets.list("javascript");
			if (scripts == null) {
				return;
			}
			File directory = getAppStudioFilesDirectory("javascript");
			for (String script : scripts) {
				InputStream in = assets.open("javascript/" + script);
				OutputStream out = new FileOutputStream(new File(directory, script));
				try {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "Failed to save the javascript files", e);
		}
	}
}
