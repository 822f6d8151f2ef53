package com.bririlin.appstudio.view;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.event.EventListener;
import com.bririlin.appstudio.install.IssueEventKeys;
import com.bririlin.appstudio.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One issue as the store, library and downloaded screens show it. It turns the user's actions into
 * the event-centre requests that the install manager, the billing screen and the reader answer,
 * and tells its observers (the rows showing it) when the issue's state or download progress
 * changes.
 */
public class FeaturedItem {

	/** Preference (in the new-badge preferences) holding the newest published date seen. */
	public static final String LAST_SEEN_DATE = "LAST_SEEN_DATE";

	/**
	 * The events after which the issue's state may differ; each carries the issue's identifier
	 * under ISSUE_ID.
	 */
	private static final String[] STATE_EVENTS = { IssueEventKeys.ISSUE_INSTALL_REQUEST,
			IssueEventKeys.ISSUE_UPDATE_REQUEST, IssueEventKeys.ISSUE_INSTALL_START,
			IssueEventKeys.DOWNLOAD_COMPLETE, IssueEventKeys.DOWNLOAD_FAILED, IssueEventKeys.UZIP_COMPLETE,
			IssueEventKeys.UZIP_FAILED, IssueEventKeys.PARSE_COMPLETE, IssueEventKeys.PARSE_FAILED,
			IssueEventKeys.ISSUE_INSTALL_COMPLETE, IssueEventKeys.ISSUE_INSTALL_ENDED, IssueEventKeys.ISSUE_SAVED,
			IssueEventKeys.ISSUE_PURCHASED, "ISSUE_UNINSTALL_COMPLETE" };

	public Issue mIssue;
	/** Marked by the downloaded screen's multiple selection. */
	public boolean mIsSelected;

	private final List<FeaturedItemObserver> mObservers = new ArrayList<FeaturedItemObserver>();

	/**
	 * @param issue the issue shown
	 * @param observer a first observer, or null
	 */
	public FeaturedItem(Issue issue, FeaturedItemObserver observer) {
		mIssue = issue;
		if (observer != null) {
			addFeaturedItemObserver(observer);
		}
	}

	public String getItemIdentifier() {
		return mIssue.getIdentifier();
	}

	public String getTitle() {
		return mIssue.getTitle();
	}

	public String getDescription() {
		return mIssue.getDescription();
	}

	/**
	 * The store's price text, or null when the store has not told it yet.
	 */
	public String getPrice() {
		return mIssue.displayPrice;
	}

	public Date getPublishedDate() {
		return mIssue.getPublishedDate();
	}

	/**
	 * 0 downloadable, 1 installing, 2 installed, 3 to buy, 4 unzipping, 5 parsing, 6 updating.
	 */
	public int getIssueState() {
		return mIssue.getIssueState();
	}

	/**
	 * An installed issue whose content changed on the server since it was downloaded.
	 */
	public boolean isUpdateAvailable() {
		// A null modified flag counts as unchanged. An issue never downloaded never offers an
		// update.
		return mIssue.getDownloadedDate() != null && Boolean.TRUE.equals(mIssue.modified);
	}

	public void requestViewIssue() {
		send(IssueEventKeys.ISSUE_VIEW_REQUEST, IssueEventKeys.ISSUE_ID, getItemIdentifier());
	}

	/**
	 * Asks the install manager to download and install the issue.
	 */
	public void requestInstall() {
		AppStudioCore.getInstance().requestInstall(getItemIdentifier());
	}

	/**
	 * Asks the install manager to delete the installed content and download it again.
	 */
	public void requestUpdate() {
		AppStudioCore.getInstance().getInstallManager();
		send(IssueEventKeys.ISSUE_UPDATE_REQUEST, IssueEventKeys.ISSUE_ID, getItemIdentifier());
	}

	/**
	 * Asks the featured screen to buy the issue through the billing manager.
	 */
	public void requestPurchase() {
		// The purchase goes out under ISSUE_PURCHASE_ID with the purchase id, not the issue
		// identifier.
		send(IssueEventKeys.ISSUE_PURCHASE_REQUEST, IssueEventKeys.ISSUE_PURCHASE_ID, mIssue.getPurchaseId());
	}

	public void requestCancelInstall() {
		send(IssueEventKeys.ISSUE_INSTALL_CANCEL_REQUEST, IssueEventKeys.ISSUE_ID, getItemIdentifier());
	}

	/**
	 * Remembers the newest published date the user has seen (this item being the first of the
	 * list).
	 */
	public void saveLastSeenDate() {
		Date published = getPublishedDate();
		if (published != null) {
			SharedPreferences prefs = SharedPreferencesHelper.getNewBadgePreferences(AppStudioCore.getAppContext());
			// Stores milliseconds since the epoch. commit() writes before returning.
			prefs.edit().putLong(LAST_SEEN_DATE, published.getTime()).commit();
		}
	}

	/**
	 * The item listens to the event centre only while it has observers.
	 */
	public void addFeaturedItemObserver(FeaturedItemObserver observer) {
		// A second add of the same observer is ignored, so it is never told twice about one event.
		if (mObservers.contains(observer)) {
			return;
		}
		// The listeners are registered only when the first observer arrives. They are unregistered
		// again when the last one leaves.
		if (mObservers.isEmpty()) {
			AppStudioCore.getEventCentre().registerEventListener(mStateListener, STATE_EVENTS);
			AppStudioCore.getEventCentre().registerEventListener(mProgressListener, IssueEventKeys.DOWNLOAD_PROGRESS);
		}
		// The others are told before the new observer joins, so it is not told about itself. The
		// copy lets an observer add or remove observers while being told.
		for (FeaturedItemObserver other : new ArrayList<FeaturedItemObserver>(mObservers)) {
			other.notifyObserverAdded(observer);
		}
		mObservers.add(observer);
	}

	public void removeFeaturedItemObserver(FeaturedItemObserver observer) {
		mObservers.remove(observer);
		if (mObservers.isEmpty()) {
			AppStudioCore.getEventCentre().unregisterEventListener(mStateListener);
			AppStudioCore.getEventCentre().unregisterEventListener(mProgressListener);
		}
	}

	private boolean isForThisIssue(Event event) {
		// A null identifier never matches, so such an item ignores every event.
		return getItemIdentifier() != null && getItemIdentifier().equals(event.getStringProperty(IssueEventKeys.ISSUE_ID));
	}

	private void send(String eventType, String key, String value) {
		Bundle properties = new Bundle();
		properties.putString(key, value);
		AppStudioCore.getEventCentre().send(eventType, properties);
	}

	private final EventListener mStateListener = new EventListener() {
		@Override
		public void handleEvent(Event event) {
			if (!isForThisIssue(event)) {
				return;
			}
			// The stored issue has changed (downloaded date, purchase): read it again.
			Issue stored = Issue.issueForIdentifier(AppStudioCore.getInstance().getReadableDatabase(),
					getItemIdentifier(), true);
			if (stored != null) {
				mIssue = stored;
			}
			// The copy lets an observer remove itself, as a rebinding row does, while being told.
			for (FeaturedItemObserver observer : new ArrayList<FeaturedItemObserver>(mObservers)) {
				observer.notifyStateUpdated(event);
			}
		}
	};

	private final EventListener mProgressListener = new EventListener() {
		@Override
		public void handleEvent(Event event) {
			if (!isForThisIssue(event)) {
				return;
			}
			Long soFar = event.getLongProperty(IssueEventKeys.BYTES_SO_FAR);
			Long expected = event.getLongProperty(IssueEventKeys.BYTES_EXPECTED);
			for (FeaturedItemObserver observer : new ArrayList<FeaturedItemObserver>(mObservers)) {
				// A missing or non-positive size gives indeterminate progress, so no observer
				// divides by zero.
				if (soFar == null || expected == null || expected <= 0) {
					observer.notifyDownloadProgressIndeterminate();
				} else {
					observer.notifyDownloadProgress(soFar, expected, true);
				}
			}
		}
	};
}
