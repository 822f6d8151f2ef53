package com.bririlin.appstudio.util;

import com.bririlin.appstudio.db.Page;

/**
 * Gives the title that a new bookmark or note on a page is saved with.
 */
public interface UserItemTitleProvider {

	/**
	 * Given the page the new bookmark or note is made on.
	 */
	String getUserItemTitle(Page page);
}
