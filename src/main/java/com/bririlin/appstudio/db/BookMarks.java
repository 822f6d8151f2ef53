package com.bririlin.appstudio.db;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DbColumn;

/**
 * Bookmarks of the earlier page viewer: a page of an issue. User bookmarks are UserBookmark.
 */
public class BookMarks extends ActiveRecord {

	/**
	 * This column has no cascade delete; Issue.deleteBookmarks removes these rows.
	 */
	@DbColumn
	public Issue issue;

	@DbColumn
	public String pageIdentifier;
}
