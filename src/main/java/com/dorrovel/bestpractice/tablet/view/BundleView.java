package com.dorrovel.bestpractice.tablet.view;

/**
 * Receives Bundle downloading and purchase events and translates them into
 * UI updates
 */
public interface BundleView {
	void subscriptionStateChanged();

	void notifyDownloadProgressIndeterminate();

	void notifyRemoveProgressIndeterminate();

	void installationComplete();

	void removeComplete();

	void allDownloadsComplete();

	void notifyObserverAdded(BundleView bundleView);

	/**
	 * Both values are byte counts; totalToDownload is the divisor for the percentage.
	 */
	void notifyDownloadProgress(long totalSoFar, long totalToDownload);

}
