/*
 * Sends Google Analytics page views and events for the app. The constructor works out once whether
 * tracking is enabled, and every public track method ends in trackPageView or trackEvent. Those
 * two methods check that flag, start the tracker on first use and let subclass hooks add custom
 * variables before each hit. The convenience methods fix the category, action and label strings.
 * Some labels come from AppStudioGAHelper database lookups, and the article and advert page path
 * is built on a single low-priority background thread. Subclasses can override trackPageView and
 * trackEvent to send through another API, and every convenience method then routes through the
 * override.
 */
package com.bririlin.appstudio.tracking;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.util.AsyncTaskCompat;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AppStudioGATracker {

	/**
	 * Stays null until the first page view or event while tracking is enabled. stop only acts once
	 * it has been set.
	 */
	private GoogleAnalyticsTracker mTracker;

	protected Context context;
	
	/**
	 * Cached by the constructor, so changes to the resource or the site constant after
	 * construction are not seen.
	 */
	protected boolean mGAEnabled;

	// reference to an executor that will run asynch background tasks
    protected Executor executor;

    // factory to set to the lowest thread priority possible 
    protected ThreadFactory minimalPriorityThreadFactory = new ThreadFactory() {
		
		// Each background thread runs at Thread.MIN_PRIORITY.
		@Override
		public Thread newThread(Runnable r) {
			Thread th = new Thread(r);
			th.setPriority(Thread.MIN_PRIORITY);
			return th;
		}
	};
	
	/**
	 * isGAEnabled reads resources through the context, so context must be non-null when the object
	 * is constructed.
	 */
	public AppStudioGATracker(Context context) {
		this.context = context;
		mGAEnabled = isGAEnabled();
	}
	
	
	/** 
	 * Get a reference to an executor that has been setup, ready to run 
	 * asynch background threads.
	 */
	public Executor getExecutor() {
		// Created on first use with a single thread, so queued tracking tasks run one at a time in
		// the order they were submitted.
		if (executor == null) {
			executor = Executors.newFixedThreadPool(1, minimalPriorityThreadFactory);
		}
		return executor;
	}
	
	
	private void startTracker() {
		Resources res = context.getResources();
		// The tracker is a shared instance; start sets the UA code and a 60 second dispatch
		// period.
		mTracker = GoogleAnalyticsTracker.getInstance();

		/**
		 * Start the tracker - important to note here the parameters:
		 * 1) UA code 
		 * 2) Dispatch period (in seconds).  The tracker will post the entire queue every 
		 *    x sec, if there is a connection. 
		 * 3) Context needed to access the connectivity service.
		 */
		mTracker.start(res.getString(R.string.UAcode), 60, context);
	}

	/**
	 * Checks the google analytics site setting and the string resource value
	 * for the google analytics UA account.
	 * If the site is "none" then we will return false.
	 * If the UA code is empty then we will return false.
	 */
	public boolean isGAEnabled() {
		Resources res = context.getResources();
		final String UACode = res.getString(R.string.UAcode);
		if ("none".equals(Constants.GOOGLE_ANALYTICS_SITE) || UACode == null || UACode.length() <= 0) {
			return false;
		} else {
			return true;
		}
	}

	public void trackPageView(String pagePath) {
		
		// When tracking is disabled, nothing is sent and the tracker is never started.
		if (mGAEnabled) {
	
			if (mTracker == null) {
				startTracker();
			}
	
			if (context != null && mTracker != null) {
	
				try {
					
					// The hook runs before every page view, so custom variables set there apply to
					// this hit.
					setPageViewCustomVariables(mTracker);
					mTracker.trackPageView(pagePath);
					
				} catch (NullPointerException e) {
					// Any NullPointerException from the hook or the tracker is logged here and not
					// passed on to the caller.
					Log.w("AppStudioGATracker", " GA track page view " + e);
				}
			}
		}
	}
	
	/**
	 * Sub classes could call mTracker.setCustomVar here to add custom
	 * tracking variables. 
	 * 
	 * @param tracker
	 */
	protected void setPageViewCustomVariables(GoogleAnalyticsTracker tracker) {
	}


	public void trackEvent(String category, String action, String label, int value) {
		
		if (mGAEnabled) {
	
			if (mTracker == null) {
				startTracker();
			}
	
			if (context != null && mTracker != null) {
	
				try {
					setEventCustomVariables(mTracker);
					mTracker.trackEvent(category, action, label, value);
				} catch (NullPointerException e) {
					Log.w("AppStudioGATracker", " GA track event " + e);
				}
			}
		}
	}
	
	/**
	 * Sub classes could call mTracker.setCustomVar here to add custom
	 * tracking variables. 
	 * 
	 * @param tracker
	 */
	protected void setEventCustomVariables(GoogleAnalyticsTracker tracker) {
	}
	
	/**
	 * Does nothing if no page view or event has started the tracker.
	 */
	public void stop() {
		if (mTracker != null) {
			mTracker.stop();
		}
	}

	// -- EVENT BASED:  PAGE VIEWS --------------------------------------

	public void trackIssuesLibraryPage() { 
		// Screens that belong to no issue use "Common" in the leading path segments.
		trackPageView("Common/Common/Common/Library");
	}
	
	public void trackContentsPage(String currentIssueId) {	
		// For issue "iss1" the path is "iss1/Common/Common/Contents".
		trackPageView(currentIssueId+"/Common/Common/Contents");	
	}	
	
	/**
	 * Returns at once: the database lookups and the page view run later on the executor. No task
	 * is queued when tracking is disabled.
	 */
	public void trackArticleAndAdvertPage(String currentIssueId, Page currentPage, String pageNumber) {
		if (mGAEnabled) {
			GAContentsPageViewTrack trackTask = new GAContentsPageViewTrack(currentPage, currentIssueId, pageNumber);
			trackTask.executeOnExecutor(getExecutor(), new Void[0]);
		}
	}
	
	private class GAContentsPageViewTrack extends AsyncTaskCompat<Void, Void, Void> {

		private String currentIssueId;
		private Page currentPage;
		private String pageNumber;

		public GAContentsPageViewTrack(Page currentPage, String currentIssueId, String pageNumber) {
			this.currentIssueId = currentIssueId;
			this.currentPage = currentPage;
			this.pageNumber = pageNumber;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			AppStudioGAHelper helper = AppStudioCore.getInstance().getAppStudioGAHelper();
			String contentType = helper.getContentType(currentPage);
			String gaSectionTitle = helper.getPageSection(currentPage);
			String articleId = helper.getArticleId(currentPage);
			// Example: issue "iss1", advert content, no section, article "a7" and page "3" give
			// "iss1/Advert/na/a7/3". A null content type or article id appears as the text "null",
			// because that is how string concatenation renders null.
			String pagePath = currentIssueId + "/" + contentType + "/" + gaSectionTitle + "/" + articleId + "/" + pageNumber;
			// Runs on the executor thread, not the caller's thread.
			trackPageView(pagePath);
			return null;
		}
	}
	
	
	public void trackHelpPage() {
		trackPageView("Common/Common/Common/Help");
	 }
	
	
	// -- EVENT BASED:  EVENT TRACKING --------------------------------------	
	
	public void trackLaunchEvent() {
		// The action records connectivity at call time, and the label is the Android release
		// string.
		if (mGAEnabled) {
			String action = "";
			boolean online = AppStudioCore.getInstance().isConnected();
			if (online) {
				action = "Online";
			} else {
				action = "Offline";
			}
			String label = Build.VERSION.RELEASE;
			String category = "Launch";
			trackEvent(category, action, label, 0);
		}
	}
	
	public void trackViewIssueEvent(String currentIssueId) { 
		// Methods that check mGAEnabled themselves skip their label work when tracking is off.
		// Methods like this one rely on the check inside trackEvent.
		String category = "Issue";		
		String action = "View";
		String label = currentIssueId;
		
		trackEvent(category, action, label, 0);
	}
	
	public void trackPlayAudioEvent(Issue currentIssue, String audioIdentifier) { 
		if (mGAEnabled) {
			String category = "Audio";
			String action = "Playing";
			// Example label: "iss1/a7/aud2", where the article comes from the issue's last viewed
			// page.
			String label = getStandardLabel(currentIssue)+"/"+audioIdentifier;
			trackEvent(category, action, label, 0);
		}
	 }
	
	public void trackPlayVideoEvent(Issue currentIssue, String videoIdentifier, int duration) {
		if (mGAEnabled) {
			String category = "Video";
			String action = "PlayDuration";
			String label = getStandardLabel(currentIssue)+"/"+videoIdentifier;
			// The playback duration is sent as the event value.
			trackEvent(category, action, label, duration);
		}
	}
	
	public void trackSearchEvent(String searchKey) {
		String keyword = searchKey;
		trackEvent("Search", "Search", keyword, 0);
	}
	
	public void trackAddBookmarkEvent(Issue currentIssue) { 
		if (mGAEnabled) {
			String category = "Bookmark";
			String action = "Add";
			String label = getStandardLabel(currentIssue);
			trackEvent(category, action, label, 0);
		}
	}
	
	/**
	 * @param pageIdentifier identifier of the bookmarked page
	 */
	public void trackAddBookmarkEvent(String pageIdentifier) { 
		if (mGAEnabled) {
			String category = "Bookmark";
			String action = "Add";
			// Looks the page up by identifier and labels it with its own issue and first article.
			String label = getStandardLabel(pageIdentifier);
			trackEvent(category, action, label, 0);
		}
	}
	
	/**
	 * Has an empty body, so adding a note sends no event.
	 */
	public void trackAddNoteEvent(Page page) { 
	}
	
	public void trackEmailEvent(Issue currentIssue) { 
		if (mGAEnabled) {
			String category = "Email";
			String action = "Interact";
			String label = getStandardLabel(currentIssue);	
			trackEvent(category, action, label, 0);
		}
	}
	
	public void trackExternalWebLinkEvent(Issue currentIssue, String url) { 
		if (mGAEnabled) {
			String category = "ExternalLink";
			String action = "Interact";
			String label = getStandardLabel(currentIssue)+"/"+url;
			trackEvent(category, action, label, 0);	
		}
	}
	
	public void trackManualDownloadStartEvent(String currentIssueId) { 
		String category = "Download";
		String action = "Manual";
		String label = currentIssueId;
		trackEvent(category, action, label, 0);
	}

	public void trackAutoDownloadStartEvent(String currentIssueId) { 
		String category = "Download";
		String action = "Automatic";
		String label = currentIssueId;
		trackEvent(category, action, label, 0);
	}
	
	public void trackDownloadCompleteEvent(String currentIssueId) { 
		String category = "DownloadComplete";
		String action = "DownloadComplete";
		String label = currentIssueId;
		trackEvent(category, action, label, 0);
	}
	
	public void trackDownloadFailedEvent(String currentIssueId) { 
		String category = "DownloadFailed";
		String action = "No internet";
		String label = currentIssueId;
		trackEvent(category, action, label, 0);
	}

	public void trackShareEvent(Issue currentIssue) {
		if (mGAEnabled) {
			// The share action is fixed as "Email".
			String authData = "Email";
			String category = "Share";
			String action = authData;
			String label = getStandardLabel(currentIssue);
			trackEvent(category, action, label, 0);
		}
	}
	
	public void trackProductPurchaseStartedEvent(String productIdentifier) {
		String category = "StartPurchase";
		String action = "StartPurchase";
		String label = productIdentifier;
		trackEvent(category, action, label, 0);
	}
	
	public void trackProductPurchaseCompletedEvent(String productIdentifier) {
		String category = "PurchaseComplete";
		String action = "GooglePurchased";
		String label = productIdentifier;
		trackEvent(category, action, label, 0);
	}
	
	public void trackProductPurchaseFailedEvent(String productIdentifier) {
		// A failed product purchase is reported under the "PurchaseComplete" category, with the
		// action that tells it apart.
		String category = "PurchaseComplete";
		String action = "GoogleCancelled";
		String label = productIdentifier;
		trackEvent(category, action, label, 0);
	}
	
	/**
	 * Has an empty body, so this call sends no event.
	 */
	public void trackProductPurchaseCancelledEvent(String productIdentifier) {
	}
	
	
	public void trackSubscriptionPurchaseStartedEvent(String subscriptionIdentifier) {
		String category = "StartPurchase";
		String action = "StartPurchase";
		String label = subscriptionIdentifier;
		trackEvent(category, action, label, 0);

	}
	
	public void trackSubscriptionPurchaseCompletedEvent(String subscriptionIdentifier) {
		String category = "PurchaseComplete";
		String action = "SubscriptionSucceeded";
		String label = subscriptionIdentifier;
		trackEvent(category, action, label, 0);
	}
	
	public void trackSubscriptionPurchaseFailedEvent(String subscriptionIdentifier) {
		String category = "PurchaseComplete";
		String action = "SubscriptionFailed";
		String label = subscriptionIdentifier;
		trackEvent(category, action, label, 0);
	}
	
	public void trackSubscriptionPurchaseCancelledEvent(String subscriptionIdentifier) {
	}
	
	public void trackPurchaseCancelledEvent(String storeKey) {
	}
	
	public void trackGoogleRestoreTransactionsEvent(String storeKey, boolean success) {
	}
	

	
	public void trackThirdPartyLogin() { 
		String category = "ThirdPartySubscription";
		String action = "Login";
		// The event is sent without a label.
		String label = null;
		trackEvent(category, action, label, 0);
	}
	
	
	/**
	 * Builds the label "issueId/articleId" for the given page.
	 * 
	 * @param pageIdentifier
	 */
	public String getStandardLabel(String pageIdentifier) {
		// The page must exist and have an issue, because getIssueIdByPage reads the issue's
		// identifier without a null check. Example result: "iss1/a7".
		AppStudioGAHelper helper = AppStudioCore.getInstance().getAppStudioGAHelper();
		Page page = helper.getPage(pageIdentifier);
		return helper.getIssueIdByPage(page)+"/"+helper.getArticleId(page);
	}

	public String getStandardLabel(Issue currentIssue) {
		// Returns null for a null issue. Callers that append to the result then get a label
		// starting with "null/". The article id comes from the issue's last viewed page.
		if (currentIssue != null) {
			AppStudioGAHelper helper = AppStudioCore.getInstance().getAppStudioGAHelper();
			Page page = helper.getPage(currentIssue.getLastViewedPageId());
			return currentIssue.getIdentifier()+"/"+helper.getArticleId(page);
		}
		
		return null;
	}
	
}
