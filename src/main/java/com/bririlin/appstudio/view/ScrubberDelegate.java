package com.bririlin.appstudio.view;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.Page;

/**
 * Supplies what a {@link Scrubber} shows for a page. The default caption is the title of the
 * page's first content, or its number when the page has no titled content.
 */
public class ScrubberDelegate {

	/**
	 * @param position the page's position in the issue, from 0
	 * @param count the number of pages in the issue
	 */
	public String getCaption(Page page, int position, int count) {
		String title = null;
		// A null page skips the database lookup and gets the numbered caption.
		if (page != null) {
			// Reads the database on every call.
			title = page.getFirstContentTitle(AppStudioCore.getInstance().getReadableDatabase());
		}
		// For example the third of ten untitled pages reads "3 / 10".
		if (title == null || title.length() == 0) {
			title = (position + 1) + " / " + count;
		}
		return title;
	}
}
