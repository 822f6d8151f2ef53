package com.bririlin.appstudio.util;

import com.bririlin.appstudio.db.AppStudioSearchHelper2;

/**
 * The build's switches and keys with their framework defaults. {@link Constants} reads every one of
 * them once at start-up; an app overrides what differs in its own subclass, returned by
 * AppStudioCoreApplication.getVariableConstants().
 */
public class VariableConstants {

	/**
	 * Download the retina bundle of an issue instead of the normal one.
	 */
	public boolean shouldUseRetinaBundle() {
		// Constants reads each value once at start-up, so an override must return a fixed value; a
		// later change is never seen.
		return false;
	}

	/**
	 * Enables in-app purchase.
	 */
	public boolean shouldEnableInAppPurchase() {
		return false;
	}

	/**
	 * Plays the splash video at start.
	 */
	public boolean shouldPlaySplashVideo() {
		return false;
	}

	/**
	 * Asks the user to rate the app.
	 */
	public boolean shouldEnableAppRating() {
		return false;
	}

	/**
	 * Enables Urban Airship push notifications.
	 */
	public boolean enableUrbanAirship() {
		return false;
	}

	/**
	 * Uses the Urban Airship production key pair instead of the development pair.
	 */
	public boolean urbanAirshipProductionMode() {
		return false;
	}

	public boolean enableTabletSearch() {
		return true;
	}

	/**
	 * Deletes stored issues that the config JSON no longer lists.
	 */
	public boolean enableDeleteIssuesNotInJson() {
		return false;
	}

	public boolean enableTabletShare() {
		return true;
	}

	/**
	 * Enables the pull-to-refresh of the config on the issue lists.
	 */
	public boolean enabledRefresh() {
		return true;
	}

	public boolean enablePhonePromoteIssue() {
		return false;
	}

	public boolean enablePhoneScrubber() {
		return true;
	}

	/**
	 * Enables the Dovetail print-subscriber validation.
	 */
	public boolean enabledDovetail() {
		return false;
	}

	public boolean showBookmarkPopup() {
		return true;
	}

	/**
	 * One issue, one app.
	 */
	public boolean isSingleIssue() {
		return false;
	}

	public boolean enableTabletContents() {
		return true;
	}

	public boolean enableAutoDownloadLatestIssue() {
		return false;
	}

	public boolean enableTabletPageBarsAlwaysShowEnabled() {
		return false;
	}

	public boolean enableTabletHideBarsOnAdvert() {
		return false;
	}

	public boolean enableTabletBookmark() {
		return true;
	}

	/**
	 * Shows the note manager's entry in the drawer menu (TocMenuView).
	 */
	public boolean enableTabletNote() {
		return true;
	}

	public boolean enableTabletPromoteIssue() {
		return false;
	}

	public boolean enablePhoneSearch() {
		return true;
	}

	public boolean enablePhoneShare() {
		return true;
	}

	public boolean enablePhoneBookmark() {
		return true;
	}

	public boolean enablePhoneContentList() {
		return true;
	}

	/**
	 * Enables in-app purchase testing (test SKUs pass the signature check). Off unless a build says so.
	 */
	public boolean enableInAppTest() {
		return false;
	}

	public boolean enableSubscriptionRegister() {
		return false;
	}

	public boolean enableSubscriptionForgotPassword() {
		return false;
	}

	public boolean enableSubscriptionDetail() {
		return false;
	}

	/**
	 * True for a build made only for the Kindle store.
	 */
	public boolean isKindleBuildOnly() {
		return false;
	}

	public boolean shouldShowPrivacyLink() {
		return false;
	}

	public boolean crashlyticsEnabled() {
		return false;
	}

	public boolean contentScalingEnabled() {
		return true;
	}

	/**
	 * Asks before a bookmark opens another issue.
	 */
	public boolean bookmarkConfirmChangeIssue() {
		return true;
	}

	/**
	 * Asks before a note opens another issue.
	 */
	public boolean noteConfirmChangeIssue() {
		return true;
	}

	/**
	 * Enables the standard (third-party) subscription login.
	 */
	public boolean enableStandardSubscription() {
		return false;
	}

	public boolean enableTabletScrubber() {
		return true;
	}

	public boolean enableTabletPageLeftNav() {
		return true;
	}

	/**
	 * Enables several publications in one app.
	 */
	public boolean enableMultiPub() {
		return false;
	}

	public boolean enableSponsorshipBanner() {
		return false;
	}

	public boolean enableAdTopBanner() {
		return false;
	}

	/**
	 * Enables remote debugging of the app's WebViews.
	 */
	public boolean enableWebViewDebug() {
		return false;
	}

	public String getSwitchPublicationUserName() {
		// Paired with the password below; both are empty unless a build supplies them.
		return "";
	}

	public String getSwitchPublicationPassword() {
		return "";
	}

	public String getUrbanAirshipDevKey() {
		// The development pair is used while urbanAirshipProductionMode() is false, and the
		// production pair otherwise.
		return "";
	}

	public String getUrbanAirshipDevSecret() {
		return "";
	}

	public String getUrbanAirshipProductionKey() {
		return "";
	}

	public String getUrbanAirshipProductionSecret() {
		return "";
	}

	public String getUrbanAirshipC2DMSender() {
		// Empty unless a build sets a sender for push messages.
		return "";
	}

	/**
	 * Name of the main database; the search index is kept in &lt;name&gt;.search.datas.
	 */
	public String getDatabaseName() {
		// The search index file name comes from this one: "appstudio-db" gives
		// "appstudio-db.search.datas".
		return "appstudio-db";
	}

	public String getSearchAuthority() {
		return "com.bririlin.appstudio.search";
	}

	/**
	 * Orientation of the phone screens: "portrait", "landscape" or "sensor".
	 */
	public String getPhoneOrientation() {
		// By default phones stay upright and tablets follow the sensor.
		return "portrait";
	}

	/**
	 * Orientation of the tablet screens: "portrait", "landscape" or "sensor".
	 */
	public String getTabletOrientation() {
		return "sensor";
	}

	/**
	 * The store's public key that purchase signatures are checked against.
	 */
	public String getMarketEncodedPublicKey() {
		// Empty by default, so a build that enables in-app purchase must supply its store's key
		// here.
		return "";
	}

	/**
	 * The billing back end by name: "google" or "amazon".
	 */
	public String getBillingManager() {
		// The default picks the Google back end; a build for the other store overrides it.
		return "google";
	}

	public String getSubscriptionApiUrl() {
		return "";
	}

	public String getMagazineCode() {
		return "";
	}

	/**
	 * The Google Analytics site type; "none" turns tracking off.
	 */
	public String getGoogleAnalyticsSite() {
		// Tracking is on by default; a build sends nothing only when it returns "none".
		return "app";
	}

	/**
	 * "multi" for a multi-function top banner.
	 */
	public String getAdTopBannerType() {
		return "single";
	}

	/**
	 * "show", "hide" or "interactive" (see ActionBarOptions).
	 */
	public String getNavBarVisibility() {
		return "interactive";
	}

	/**
	 * Height of the sponsorship banner in dip, or null to keep the layout's.
	 */
	public Integer getSponsorshipBannerHeight() {
		// Boxed so that null, meaning the layout's height, is kept apart from every real height, 0
		// included.
		return null;
	}

	/**
	 * Height of the top ad banner in dip, or null to keep the layout's.
	 */
	public Integer getAdTopBannerHeight() {
		return null;
	}

	/**
	 * The SearchDatabaseHelper subclass built by SearchDatabaseHelper.createSearchDatabaseHelper.
	 */
	public Class getSearchDatabaseHelperClass() {
		// Must name a SearchDatabaseHelper subclass; the raw Class type does not check this.
		return AppStudioSearchHelper2.class;
	}
}
