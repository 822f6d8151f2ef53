package com.bririlin.appstudio.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading history: the pages left by following a link, newest last, so that Back in the page view
 * returns to them, across issues too. Leaving the reader for the issue manager clears it.
 */
public class HistoryManager {

	/**
	 * A page left by a link.
	 */
	public static class HistoryEntry {
		public final String issueIdentifier;
		public final String pageIdentifier;

		public HistoryEntry(String issueIdentifier, String pageIdentifier) {
			this.issueIdentifier = issueIdentifier;
			this.pageIdentifier = pageIdentifier;
		}
	}

	/**
	 * Guarded by this object; it is only touched inside synchronized methods.
	 */
	private final List<HistoryEntry> mEntries = new ArrayList<HistoryEntry>();

	public synchronized void addHistory(String issueIdentifier, String pageIdentifier) {
		mEntries.add(new HistoryEntry(issueIdentifier, pageIdentifier));
	}

	/**
	 * Removes and returns the newest entry, or null when the history is empty.
	 */
	public synchronized HistoryEntry popHistory() {
		if (mEntries.isEmpty()) {
			return null;
		}
		// The last entry is the newest, so Back pops in reverse order of the links followed.
		return mEntries.remove(mEntries.size() - 1);
	}

	public synchronized void clearHistory() {
		mEntries.clear();
	}
}
