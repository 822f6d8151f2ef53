/*
 * Holds build-wide settings: a few literal animation timings and a text-direction code, and many
 * feature flags, keys and names copied from a VariableConstants object when the class is first
 * initialized. That object comes from the running application instance, so every final field is
 * fixed for the life of the process. The static methods either combine flags or ask the
 * configuration object again on each call. Callers across the app read these fields directly
 * instead of querying the configuration source themselves.
 */
package com.bririlin.appstudio.util;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.AppStudioCoreApplication;

import java.util.GregorianCalendar;

public class Constants {

	/**
	 * Each delay is set above its paired animation time: 360 against 300 here, and 1100 against
	 * 1000 for the fake scroll pair below.
	 */
	public static final int PAGE_SCROLL_ANIMATION_DELAY = 360;

	public static final int PAGE_SCROLL_ANIMATION_TIME = 300;

	public static final int FAKE_PAGE_SCROLL_ANIMATION_DELAY = 1100;

	public static final int FAKE_PAGE_SCROLL_ANIMATION_TIME = 1000;

	/**
	 * Text-direction code that other code compares against; it is a literal, not read from the
	 * configuration object.
	 */
	public static final String RIGHT_TO_LEFT = "rtl";

	/**
	 * Resolved during class initialization from the application singleton, so the first use of
	 * Constants must come after AppStudioCoreApplication.sInstance is assigned; if it is still
	 * null the getter call throws, the class fails to initialize, and every later use of Constants
	 * fails too.
	 */
	private static final VariableConstants variableConstants = AppStudioCoreApplication.sInstance.getVariableConstants();

	/**
	 * Every value below is read once, in declaration order, when the class initializes; changing
	 * what the configuration object returns afterwards has no effect on these final fields.
	 */
	public static final boolean USE_RETINA_BUNDLE = variableConstants.shouldUseRetinaBundle();

	public static final boolean ENABLE_IN_APP_PURCHASE = variableConstants.shouldEnableInAppPurchase();

	public static final boolean PLAY_SPLASH_VIDEO = variableConstants.shouldPlaySplashVideo();

	public static final String SWITCH_PUBLICATION_USERNAME = variableConstants.getSwitchPublicationUserName();

	public static final String SWITCH_PUBLICATION_PASSWORD = variableConstants.getSwitchPublicationPassword();

	/**
	 * Unlike its neighbours, this field and the next are not final, so other code can reassign
	 * them after initialization and later readers see the new value.
	 */
	public static boolean RATE_APP = variableConstants.shouldEnableAppRating();

	public static boolean ENABLE_URBAN_AIRSHIP = variableConstants.enableUrbanAirship();

	/*
	 * Urban Airship developer and production keys, secrets & c2dm sender
	 */
	public static final String DK = variableConstants.getUrbanAirshipDevKey();
	public static final String DS = variableConstants.getUrbanAirshipDevSecret();

	public static final String PK = variableConstants.getUrbanAirshipProductionKey();
	public static final String PS = variableConstants.getUrbanAirshipProductionSecret();

	public static final String UA_C2DM_SENDER = variableConstants.getUrbanAirshipC2DMSender();

	public static final boolean UAPM = variableConstants.urbanAirshipProductionMode();

	public static final boolean ENABLE_TABLET_SEARCH = variableConstants.enableTabletSearch();

	/**
	 * Database name supplied per build by the configuration object rather than fixed in code.
	 */
	public static final String DATABASE_NAME = variableConstants.getDatabaseName();

	public static final boolean ENABLE_DELETE_ISSUES_NOT_IN_JSON = variableConstants.enableDeleteIssuesNotInJson();

	public static final boolean ENABLE_TABLET_SHARE = variableConstants.enableTabletShare();

	public static final boolean REFRESH_ENABLED = variableConstants.enabledRefresh();

	public static final boolean ENABLE_PHONE_PROMOTE_ISSUE  = variableConstants.enablePhonePromoteIssue();

	public static final boolean ENABLE_PHONE_SCRUBBER  = variableConstants.enablePhoneScrubber();

	public static final boolean DOVETAIL_ENABLED = variableConstants.enabledDovetail();

	public static final boolean BOOKMARK_POPUP_SHOWN = variableConstants.showBookmarkPopup();

	public static final String SEARCH_AUTHORITY = variableConstants.getSearchAuthority();

	// Flag used to indicate if a build is single issue. That is one issue one app.
	public static final boolean IS_SINGLE_ISSUE = variableConstants.isSingleIssue();

	public static final String PHONE_ORIENTATION = variableConstants.getPhoneOrientation();

	public static final String TABLET_ORIENTATION = variableConstants.getTabletOrientation();

	public static final boolean ENABLE_TABLET_CONTENTS = variableConstants.enableTabletContents();

	/**
	 * Enables automatic download of the latest issue.
	 */
	public static final boolean ENABLE_AUTO_DOWNLOAD_LATEST_ISSUE = variableConstants.enableAutoDownloadLatestIssue();

	/**
	 * Allows the tablet page bars to always be shown
	 * on the view page activity.
	 */
	public static final boolean ENABLE_TABLET_PAGE_BARS_ALWAYS_SHOW = variableConstants.enableTabletPageBarsAlwaysShowEnabled();

	/**
	 * Hides page bars on the view page activity for
	 * banner adverts.
	 */
	public static final boolean ENABLE_TABLET_HIDE_BARS_ON_ADVERT = variableConstants.enableTabletHideBarsOnAdvert();

	public static final boolean ENABLE_TABLET_BOOKMARK = variableConstants.enableTabletBookmark();

	public static final boolean ENABLE_TABLET_NOTE = variableConstants.enableTabletNote();

	public static final boolean ENABLE_TABLET_PROMOTE_ISSUE = variableConstants.enableTabletPromoteIssue();

	public static final boolean ENABLE_PHONE_SEARCH = variableConstants.enablePhoneSearch();

	public static final boolean ENABLE_PHONE_SHARE = variableConstants.enablePhoneShare();

	public static final boolean ENABLE_PHONE_BOOKMARK = variableConstants.enablePhoneBookmark();

	public static final boolean ENABLE_PHONE_CONTENT_LIST = variableConstants.enablePhoneContentList();

	public static final String MARKET_ENCODED_PUBLIC_KEY = variableConstants.getMarketEncodedPublicKey();

	public static final String BILLING_MANAGER = variableConstants.getBillingManager();

	/**
	 * Enables in-app purchase testing.
	 */
	public static final boolean IS_INAPP_TEST_ENABLED = variableConstants.enableInAppTest();

	public static final boolean ENABLE_SUBSCRIPTION_REGISTER = variableConstants.enableSubscriptionRegister();

	public static final boolean ENABLE_SUBSCRIPTION_FORGOT_PASSWORD = variableConstants.enableSubscriptionForgotPassword();

	public static final boolean ENABLE_SUBSCRIPTION_DETAIL = variableConstants.enableSubscriptionDetail();

	/**
	 * Returns true if the build uses either Dovetail or the standard
	 * subscription model.
	 */
	public static boolean underSubscription() {
		// Evaluated on each call rather than stored, which lets it use
		// ENABLE_STANDARD_SUBSCRIPTION declared further down; a stored field initialized at this
		// point would read that flag before it is set and see false.
		return DOVETAIL_ENABLED ||  ENABLE_STANDARD_SUBSCRIPTION;
	}

	public static final boolean IS_KINDLE_BUILD_ONLY = variableConstants.isKindleBuildOnly();

	public static final boolean IS_PRIVACY_LINK_ENABLED = variableConstants.shouldShowPrivacyLink();

	public static final boolean ENABLE_CRASHLYTICS = variableConstants.crashlyticsEnabled();

	public static final boolean ENABLE_CONTENT_SCALING = variableConstants.contentScalingEnabled();

	public static final boolean BOOKMARK_CONFIRM_CHANGE_ISSUE = variableConstants.bookmarkConfirmChangeIssue();

	public static final boolean NOTE_CONFIRM_CHANGE_ISSUE = variableConstants.noteConfirmChangeIssue();

	/**
	 * Read by underSubscription() together with DOVETAIL_ENABLED.
	 */
	public static final boolean ENABLE_STANDARD_SUBSCRIPTION = variableConstants.enableStandardSubscription();

	public static final String SUBSCRIPTION_API_URL = variableConstants.getSubscriptionApiUrl();

	public static final String MAGAZINE_CODE = variableConstants.getMagazineCode();
	
	/**
	 * Enables the tablet page scrubber.
	 */
	public static final boolean ENABLE_TABLET_PAGE_SCRUBBER = variableConstants.enableTabletScrubber();
	
	/**
	 * Enables the tablet page left navigation.
	 */
	public static final boolean ENABLE_TABLET_PAGE_LEFT_NAV = variableConstants.enableTabletPageLeftNav();
	
	/**
	 * Enables the multi pub feature.
	 */
	public static final boolean ENABLE_MULTI_PUB = variableConstants.enableMultiPub();

	public static final boolean ENABLE_SPONSORSHIP_BANNER = variableConstants.enableSponsorshipBanner();

	/**
	 * Held as a boxed Integer, so unboxing it into an int throws if the configuration returned
	 * null.
	 */
	public static final Integer SPONSORSHIP_BANNER_HEIGHT = variableConstants.getSponsorshipBannerHeight();

	public static boolean isSponsorshipBannerEnabled() {
		// True only when the banner flag is on and the device is not a smartphone: flag on with a
		// tablet gives true, flag on with a phone gives false. It consults AppStudioCore on every
		// call, so the core instance must already exist.
		return ENABLE_SPONSORSHIP_BANNER && !AppStudioCore.getInstance().isSmartPhone();
	}

	/**
	 * The configured Google Analytics site.
	 */
	public static final String GOOGLE_ANALYTICS_SITE = variableConstants.getGoogleAnalyticsSite();

	/**
	 * GregorianCalendar months start at zero, and the time is midnight in the device's default
	 * time zone, so the resulting millisecond value shifts with the zone the app runs in.
	 */
	public static final long HA_WIDGET_RELEASE_DATE =
			new GregorianCalendar(2013, 10, 10).getTimeInMillis();

	public static boolean isGAMobileAppSite() {
		// Calling equals on the literal keeps this false, without throwing, when no site was
		// configured and the field is null.
		return "app".equals(GOOGLE_ANALYTICS_SITE);
	}

	/*
	 * Top ad banner support.
	 */
	public static final boolean ENABLE_AD_TOP_BANNER = variableConstants.enableAdTopBanner();

	public static final Integer AD_TOP_BANNER_HEIGHT = variableConstants.getAdTopBannerHeight();

	public static boolean isTopAdBannerEnabled() {
		// Returns the flag captured at initialization, the same value isMultiFunctionTopBanner
		// tests first.
		return ENABLE_AD_TOP_BANNER;
	}

	public static boolean isMultiFunctionTopBanner() {
		// Asks the configuration object for the banner type on every call instead of caching it,
		// and short-circuits to false without asking when the top banner is off; a null type also
		// yields false.
		return isTopAdBannerEnabled() && "multi".equals(variableConstants.getAdTopBannerType());
	}

	public static final boolean ENABLE_WEBVIEW_DEBUG = variableConstants.enableWebViewDebug();

	/**
	 * Returns the configured search database helper class.
	 */
	public static Class getSearchDatabaseHelperClass() {
		// Delegates on every call and returns a raw Class, so callers must cast any instance they
		// create from it.
		return variableConstants.getSearchDatabaseHelperClass();
	}
}
