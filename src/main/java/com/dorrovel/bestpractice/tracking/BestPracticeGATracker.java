/*
 * Sends the app's screen views and events to Google Analytics through the inherited tracker,
 * attaching up to seven custom dimensions to each hit. Page-view and event hits share one routine
 * that fills the dimensions from instance fields. The topic id and bundle access method are set
 * just before a trackEvent or trackPageView call and cleared right after, so they tag only that
 * hit. The profile, institution name and app variant are looked up lazily and cached. A listener
 * recomputes the institution name when the all-topics subscription is bought, and many inherited
 * hooks are overridden to send nothing.
 */
package com.dorrovel.bestpractice.tracking;

import android.app.Activity;
import android.content.Context;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.ics.IcsHelper;
import com.dorrovel.bestpractice.ics.IcsManager;
import com.dorrovel.bestpractice.ics.IcsProfile;
import com.dorrovel.bestpractice.util.BPConstants;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.billing.MarketHistory;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.tracking.AppStudioGAHelper;
import com.bririlin.appstudio.tracking.AppStudioGATrackerV3;
import com.bririlin.appstudio.util.AsyncTaskCompat;
import com.bririlin.appstudio.util.Log;

public class BestPracticeGATracker extends AppStudioGATrackerV3 {
	
	/**
	 * Digits-only topic id for the hit being built; null between calls, in which case dimension 1
	 * is skipped and labels built from it start with the text "null".
	 */
	private String mTopicId;
	/**
	 * Holds a value only while one download-related trackEvent call runs, then goes back to null
	 * so other hits omit dimension 4.
	 */
	private String mBundleAccessMethod;
	private String mAppVariant;
	/**
	 * Cached after the first lookup; UNSET_VALUE when no institution was found, and recomputed by
	 * the subscription listener.
	 */
	private String mInstitutionName;
	/**
	 * Cached once the manager returns a non-null profile; retried on every hit until then.
	 */
	private IcsProfile mProfile;
	
	/**
	 * Connectivity label sent as dimension 7 on every hit; written by NetworkTypeHelper and shared
	 * by all instances because it is static.
	 */
	public static String NETWORK;
	
	/**
	 * Sentinel for "no value"; the user id and institution name dimensions are skipped when they
	 * equal it.
	 */
	private static final String UNSET_VALUE = "-1";
	
	/**
	 * Custom dimension slot numbers given to Fields.customDimension; slot 3 carries the
	 * institution number and slot 6 the institution name.
	 */
	private static final int TOPIC_ID = 1;
	private static final int ICS_USER_ID_KEY = 2;
	private static final int ICS_ORG_NAME_KEY = 3;
	private static final int BUNDLE_ACCESS_METHOD = 4;
	private static final int APP_VARIANT = 5;
	private static final int ICS_ORG_NAME = 6;
	private static final int CONNECTIVITY = 7;
	
	public BestPracticeGATracker(Context context) {
		super(context);
		// The listener field is initialised before this body runs, since field initialisers run
		// right after the super call.
		BestPractice.getEventCentre().registerEventListener("SUBSCRIPTION_PURCHASE_EVENT", mSubscriptionEventListener);
	}
	
	/**
	 * Page views and events go through the same dimension routine, so both carry identical
	 * dimensions.
	 */
	@Override
	protected void setPageViewCustomDimensions(MapBuilder builder) {
		setBPCustomDimensions(builder);
	}
	
	@Override
	protected void setEventCustomDimensions(MapBuilder builder) {
		setBPCustomDimensions(builder);
	}
	
	/**
	 * Delegate to EasyTracker's activity lifecycle tracking, meant to be called from an activity's
	 * onStart and onStop.
	 */
	public static void trackActivityStart(Activity activity){
		EasyTracker.getInstance(activity).activityStart(activity);
	}
	
	public static void trackActivityStop(Activity activity){
		EasyTracker.getInstance(activity).activityStop(activity);
	}
	
	/**
	 * Each optional dimension is set only when its value is known; app variant and connectivity
	 * are always set.
	 */
	private void setBPCustomDimensions(MapBuilder mapBuilder) {
		if (mProfile == null) {
			mProfile = BestPractice.getBestPractice().getIcsManager().getProfile();
		}
		
		String userId = UNSET_VALUE;
		if (mProfile != null && mProfile.mUserId != null){
			userId = mProfile.mUserId;
		}
		
		// findInstitutionName always leaves a non-null value, UNSET_VALUE if nothing matched, so
		// the lookup runs once and the equals check below is safe to call.
		if (mInstitutionName == null) {
			findInstitutionName();
		}
		
		if (mAppVariant == null) {
			findAppVariant();
		}

		if (mTopicId != null) {
			mapBuilder.set(Fields.customDimension(TOPIC_ID), mTopicId);
		}
		
		if (!userId.equals(UNSET_VALUE)) {
			mapBuilder.set(Fields.customDimension(ICS_USER_ID_KEY), userId);
		}
		
		if (mBundleAccessMethod != null) {
			mapBuilder.set(Fields.customDimension(BUNDLE_ACCESS_METHOD), mBundleAccessMethod);
		}
		
		if (mProfile != null && mProfile.mInstitutionNumber != null) {
			mapBuilder.set(Fields.customDimension(ICS_ORG_NAME_KEY), mProfile.mInstitutionNumber);
		}
			
		
		mapBuilder.set(Fields.customDimension(APP_VARIANT), mAppVariant);
			
		
		if (!mInstitutionName.equals(UNSET_VALUE)) {
			mapBuilder.set(Fields.customDimension(ICS_ORG_NAME), mInstitutionName);
		}
		
		mapBuilder.set(Fields.customDimension(CONNECTIVITY), NETWORK);
	}
	
	/**
	 * Flags are checked in the order ROW, US, PT and the first true one wins; any other build is
	 * reported as "Canada".
	 */
	private void findAppVariant() {
		BestPractice bestPractice = BestPractice.getBestPractice();
		if (bestPractice.isROWApp()) {
			mAppVariant = "ROW";
		} else if (bestPractice.isUSApp()) {
			mAppVariant = "US";
        } else if (bestPractice.isPTApp()) {
		    mAppVariant = "Portuguese (BR)";
		} else {
			mAppVariant = "Canada";
		}
	}

	private void findInstitutionName() {
		// Reset first, so a lookup that finds nothing also clears a name found earlier.
		mInstitutionName = UNSET_VALUE;
		
		IcsManager icsManager = BestPractice.getBestPractice().getIcsManager();
		MarketHistory history = icsManager.getInstitutionalMarketHistory();
		
		if (history != null) {
			// The institution name travels in the developer payload of the institutional purchase
			// record; it is used only if IcsHelper accepts it as an org name, and is stored with
			// its prefix removed.
			String orgName = history.getDeveloperPayload();
			if (IcsHelper.isIcsOrgName(orgName)) {
				mInstitutionName = IcsHelper.unPrefixIcsOrgName(orgName);
			}
		}
	}


	/**
	 * Label has the form topic/section/title, read from the current mTopicId, so callers set the
	 * topic id before calling.
	 */
	@Override
	public String getStandardLabel(String pageIdentifier) {
		AppStudioGAHelper helper = AppStudioCore.getInstance().getAppStudioGAHelper();
		Page page = helper.getPage(pageIdentifier);
		return mTopicId + "/" + helper.getPageSection(page) + "/" + helper.getArticleTitle(page);
	}
	
	/**
	 * Returns null when the issue is missing, has no last viewed page, or that page cannot be
	 * found.
	 */
	@Override
	public String getStandardLabel(Issue currentIssue) {
		String label = null;
		if (currentIssue != null) {
			AppStudioGAHelper helper = AppStudioCore.getInstance().getAppStudioGAHelper();
			if (currentIssue.getLastViewedPageId() != null) {
				Page page = helper.getPage(currentIssue.getLastViewedPageId());
				if (page != null) {
					label = mTopicId + "/" + helper.getPageSection(page) + "/" + helper.getArticleTitle(page);
				}
			}
		}
		return label;
	}
	
	/**
	 * The subscription's title becomes the event label; null when no subscription matches the
	 * identifier.
	 */
	public String getBundleDescription(String identifier) {
		String bundleDescription = null;
		Subscription subscription = Subscription.subscriptionForIdentifier(identifier, false);
		if (subscription != null) {
			bundleDescription = subscription.title;
		}

		return bundleDescription;
	}
	
	public void clearTopicId() {
		mTopicId = null;
	}
	
	/**
	 * Removes every non-digit, so "topic_12a3" becomes "123" and an id with no digits gives an
	 * empty string; a null id keeps the previous value.
	 */
	public void extractTopicId(String issueIdentifier) {
		if (issueIdentifier != null) {
			mTopicId = issueIdentifier.replaceAll("[^0-9]", "");
		}
	}
	
	public void trackNonArticlePage(String screen) {
		trackPageView(screen);
	}
	
	@Override
	public void trackIssuesLibraryPage() {
		// do nothing
	}
	
	@Override
	public void trackContentsPage(String issueIdentifier) {
		// do nothing
	}
	
	@Override
	public void trackHelpPage() {
		// do nothing
	}
	
	@Override
	public void trackArticleAndAdvertPage(String currentIssueId, Page currentPage, String tableName) {
		// The page view is sent from a background task because the page's issue may first need a
		// database refresh.
		BPPageViewTrack trackTask = new BPPageViewTrack(currentPage);
		trackTask.executeOnExecutor(getExecutor());
	}
	
	@Override
	public void trackLaunchEvent() {
		// do nothing
	}
	
	@Override
	public void trackThirdPartyLogin() {
		// do nothing
	}
	
	public void trackBMJAccountCreation() {
		trackEvent("BMJ Account", "Create Account", null, 0);
	}
	
	public void trackBMJAccountLogin() {
		trackEvent("BMJ Account", "Login", null, 0);
	}
	
	@Override
	public void trackViewIssueEvent(String issueIdentifier) {
		// do nothing
	}
	
	@Override
	public void trackPlayAudioEvent(Issue currentIssue, String label) {
		// do nothing
	}
	
	@Override
	public void trackPlayVideoEvent(Issue currentIssue, String label, int value) {
		// do nothing
	}
	
	@Override
	public void trackGoogleRestoreTransactionsEvent(String queryResult, boolean restoredTransactions) {
		// do nothing
	}
	
	@Override
	public void trackSubscriptionPurchaseStartedEvent(String identifier) {
		trackEvent("Purchases", "Start bundle purchase", getBundleDescription(identifier), 0);
	}
	
	@Override
	public void trackSubscriptionPurchaseCompletedEvent(String identifier) {
		trackEvent("Purchases", "Complete bundle purchase", getBundleDescription(identifier), 0);
	}
	
	@Override
	public void trackSubscriptionPurchaseFailedEvent(String identifier) {
		trackEvent("Purchases", "Failed bundle purchase", getBundleDescription(identifier), 0);
	}
	
	@Override
	public void trackPurchaseCancelledEvent(String identifier) {
		// A null identifier falls back to the attempted-subscription id, so the cancel event can
		// still get a bundle label.
		String bundleIdentifier = identifier != null ? identifier : IcsManager.ATTEMPT_SUBSCRIPTION_ID;
		trackEvent("Purchases", "Cancel bundle purchase", getBundleDescription(bundleIdentifier), 0);
	}
	
	public void trackSearchEvent(String searchTerm, int resultCount) {
		// The result count becomes the event value, e.g. 12 results gives value 12.
		trackEvent("Search", "Submit Search", searchTerm, resultCount);
	}
	
	/**
	 * The one-argument inherited hook sends nothing; only the overload with a result count reports
	 * searches.
	 */
	@Override
	public void trackSearchEvent(String term) {
		// do nothing
	}
	
	public void trackClickSearchResultEvent(String searchTerm, Issue currentIssue, String pageIdentifier) {
		AppStudioGAHelper helper = AppStudioCore.getInstance().getAppStudioGAHelper();
		Page page = helper.getPage(pageIdentifier);

		// Nothing is sent when the page id does not resolve; otherwise the topic id tags this
		// single event and is cleared afterwards.
		if (page != null) {
			extractTopicId(currentIssue.getIdentifier());

			String label = mTopicId + "/" + helper.getPageSection(page) + "/" + helper.getArticleTitle(page);
			trackEvent("Search", "Follow search result - " + searchTerm, label, 0);

			clearTopicId();
		}
	}
	
	public void trackClickSearchResultEvent(String searchTerm, String issueIdentifier) {
		extractTopicId(issueIdentifier);

		// Without a page, section and title are written as the literal "null/null", e.g. issue
		// "bp42" gives label "42/null/null".
		trackEvent("Search", "Follow search result - " + searchTerm, mTopicId + "/null/null", 0);

		clearTopicId();
	}
	
	@Override
	public void trackExternalWebLinkEvent(Issue currentIssue, String url) {
		// The topic id tags only this outgoing-link event; the url itself is the label.
		extractTopicId(currentIssue.getIdentifier());

		trackEvent("Outgoing", "Follow External Link", url, 0);

		clearTopicId();
	}
	
	@Override
	public void trackEmailEvent(Issue currentIssue) {
		// not implemented
	}
	
	@Override
	public void trackShareEvent(Issue currentIssue) {
		// not implemented
	}
	
	@Override
	public void trackAddBookmarkEvent(Issue currentIssue) {
		extractTopicId(currentIssue.getIdentifier());

		// getStandardLabel reads mTopicId, so the topic must be extracted before the label is
		// built.
		trackEvent("Bookmarks", "Add bookmark", getStandardLabel(currentIssue), 0);

		clearTopicId();
	}
	
	@Override
	public void trackAddBookmarkEvent(String pageId) {
		AppStudioGAHelper helper = AppStudioCore.getInstance().getAppStudioGAHelper();
		Page page = helper.getPage(pageId);
		// The topic comes from the id of the page's issue and must be set before the label is
		// built from it.
		extractTopicId(helper.getIssueIdByPage(page));

		trackEvent("Bookmarks", "Add bookmark", getStandardLabel(pageId), 0);

		clearTopicId();
	}
		
	@Override
	public void trackAddNoteEvent(Page page) {
		AppStudioGAHelper helper = AppStudioCore.getInstance().getAppStudioGAHelper();
		Issue issue = helper.getIssueByPage(page);
		extractTopicId(issue.getIdentifier());

		trackEvent("Notes", "Add note", getStandardLabel(page.getIdentifier()), 0);

		clearTopicId();
	}
	
	public void trackFilterTopicsEvent(String startingLetter) {
		trackEvent("Topics List", startingLetter, null, 0);
	}
	
	public void trackStartDownloadBundleEvent(String bundleId, String accessMethod) {
		mBundleAccessMethod = accessMethod;
		// The access method becomes dimension 4 for this event only; the action text includes the
		// mDownloadAction value current at call time.
		trackEvent("Downloads", "Start bundle download - " + BestPractice.mDownloadAction, getBundleDescription(bundleId), 0);
		
		mBundleAccessMethod = null;
	}
	
	public void trackCompleteDownloadBundleEvent(String bundleId, String accessMethod, int value) {
		mBundleAccessMethod = accessMethod;
		// The caller's value is passed through as the event value.
		trackEvent("Downloads", "Complete bundle download", getBundleDescription(bundleId), value);
		
		mBundleAccessMethod = null;
	}
	
	public void trackBundleRemoveEvent(String bundleId, String accessMethod) {
		mBundleAccessMethod = accessMethod;
		
		trackEvent("Downloads", "Remove bundle manually", getBundleDescription(bundleId), 0);
		
		mBundleAccessMethod = null;
	}
	
	@Override
	public void trackManualDownloadStartEvent(String issueIdentifier) {
		// not implemented
	}
	
	@Override
	public void trackAutoDownloadStartEvent(String issueIdentifier) {
		// not implemented
	}
	
	@Override
	public void trackDownloadCompleteEvent(String issueIdentifier) {
		// not implemented
	}
	
	@Override
	public void trackDownloadFailedEvent(String issueIdentifier) {
		// not implemented
	}
	
	@Override
	public void trackProductPurchaseStartedEvent(String issueIdentifier) {
		// not implemented
	}
	
	@Override
	public void trackProductPurchaseCompletedEvent(String issueIdentifier) {
		// not implemented
	}
	
	@Override
	public void trackProductPurchaseFailedEvent(String issueIdentifier) {
		// not implemented
	}
	
	/**
	 * Reruns the institution lookup only for the all-topics subscription id, so later hits carry
	 * the new name in dimension 6; other ids are ignored.
	 */
	private EventListener mSubscriptionEventListener = new EventListener() {
		
		@Override
		public void handleEvent(Event event) {
			String subscriptionId = event.getStringProperty("SUBSCRIPTION_ID");
			if (BPConstants.ALL_TOPICS_SUBSCRIPTION_ID.equals(subscriptionId)) {
				findInstitutionName();
			}
		}
	};
	
	/**
	 * Runs one article page view on the tracker's executor instead of the calling thread.
	 */
	private class BPPageViewTrack extends AsyncTaskCompat<Void, Void, Void> {
		
		private Page currentPage;
		
		public BPPageViewTrack(Page page) {
			currentPage = page;
		}

		@Override
		protected Void doInBackground(Void... params) {
			AppStudioGAHelper helper = AppStudioCore.getInstance().getAppStudioGAHelper();
			Issue issue = currentPage.getIssue();
			try {
				// Loads issue data held lazily so its identifier is available; a database failure
				// is only logged and tracking goes on.
				issue.refreshIfLazy(BestPractice.getInstance().getReadableDatabase());
			} catch (DatabaseException e) {
				Log.w("BestPracticeGATracker", "refresh error");
			}

			extractTopicId(issue.getIdentifier());
			
			// Screen name has the form topic/content type/section/title.
			String screen = mTopicId + "/" + helper.getContentType(currentPage) + "/" + helper.getPageSection(currentPage) + "/"
					+ helper.getArticleTitle(currentPage);
			trackPageView(screen);

			// Cleared so later hits do not carry this page's topic.
			clearTopicId();
			
			return null;
		}

	}
}
