package com.bririlin.appstudio.view;

import com.bririlin.appstudio.event.Event;

/**
 * Told by a {@link FeaturedItem} about changes to its issue: install state, download progress and
 * other observers joining.
 */
public interface FeaturedItemObserver {

	/**
	 * Another observer has started observing the same item.
	 */
	public void notifyObserverAdded(FeaturedItemObserver observer);

	/**
	 * The state may have changed; the event is the one that changed it.
	 */
	public void notifyStateUpdated(Event event);

	/**
	 * Bytes downloaded so far out of the bytes expected.
	 */
	public void notifyDownloadProgress(long totalSoFar, long totalToDownload, boolean showText);

	/**
	 * The download runs but its size is not known.
	 */
	public void notifyDownloadProgressIndeterminate();
}
