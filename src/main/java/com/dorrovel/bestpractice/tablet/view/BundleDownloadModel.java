/*
 * Keeps running byte counts for one bundle's download by listening on the app-wide event centre
 * from construction onwards. Progress events set the bytes of the issue in progress, completion
 * events fold those bytes into the bundle count, and a size event sets the expected total.
 * Download events are filtered by the bundle's subscription identifier and size events by the
 * bundle identifier.
 */
package com.dorrovel.bestpractice.tablet.view;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.event.EventCentre;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.util.BPDownloadManager;
import com.dorrovel.bestpractice.util.IssueDownloadKeys;
import com.bririlin.appstudio.event.Event;

/**
 * Tracks download progress and total size for a bundle
 */
public class BundleDownloadModel {
	private Bundle mBundle;
	public long bundleDownloadTotalSize;
	public long issueDownloadBytes;
	public long bundleDownloadBytes;

	public BundleDownloadModel(Bundle bundle) {
		// -1 marks the total size as unknown until a BUNDLE_SIZE_CALCULATED event for this bundle
		// arrives.
		this.bundleDownloadTotalSize = -1;
		this.issueDownloadBytes = 0;
		this.bundleDownloadBytes = 0;
		this.mBundle = bundle;
		EventCentre eventCentre = BestPractice.getEventCentre();
		eventCentre.registerEventListener(IssueDownloadKeys.DOWNLOAD_PROGRESS,
				downloadProgressListener);
		eventCentre.registerEventListener(IssueDownloadKeys.DOWNLOAD_COMPLETE,
				downloadCompleteListener);
		eventCentre.registerEventListener(BPDownloadManager.BUNDLE_SIZE_CALCULATED,
				bundleSizeListener);
	}

	
	/**
	 * Base for listeners that react only to events tagged with this bundle's subscription;
	 * handleEvent is final so no subclass can skip the check.
	 */
	private abstract class SubscriptionEventListener implements EventListener {
		@Override
		public final void handleEvent(Event event) {
			if (isOurEvent(event)) {
				doHandleEvent(event);
			}
		}

		private boolean isOurEvent(Event event) {
			String subscriptionId = event.getStringProperty("SUBSCRIPTION_ID");
			// Events carrying no SUBSCRIPTION_ID property are ignored rather than matched.
			return subscriptionId != null
					&& subscriptionId.equals(mBundle.subscription.identifier);
		}

		public abstract void doHandleEvent(Event event);
	}

	protected SubscriptionEventListener downloadProgressListener = new SubscriptionEventListener() {
		@Override
		public void doHandleEvent(Event event) {
			// Overwritten, not added, so events reporting 200 and then 500 leave 500.
			issueDownloadBytes = event
					.getLongProperty(IssueDownloadKeys.BYTES_SO_FAR);
		}
	};

	protected SubscriptionEventListener downloadCompleteListener = new SubscriptionEventListener() {
		@Override
		public void doHandleEvent(Event event) {
			Long downloadedBytes = event
					.getLongProperty(IssueDownloadKeys.BYTES_SO_FAR);
			// A completion with no byte count changes neither counter; otherwise a bundle count of
			// 3000 and an issue count of 800 become 3800 and 0.
			if (downloadedBytes != null) {
				bundleDownloadBytes += downloadedBytes;
				// the finished issue's bytes now count towards the bundle total
				issueDownloadBytes = 0;
			}
		}
	};

	protected EventListener bundleSizeListener = new EventListener() {
		@Override
		public void handleEvent(Event event) {
			String bundleId = event.getStringProperty(BPDownloadManager.BUNDLE_ID);
			if (bundleId.equals(mBundle.getIdentifier())) {
				bundleDownloadTotalSize = event.getLongProperty(BPDownloadManager.BUNDLE_SIZE);
			}
		}
	};

}
