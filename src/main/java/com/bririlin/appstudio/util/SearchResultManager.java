package com.bririlin.appstudio.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.Page;

/**
 * Base of the search managers: gives the text extract shown under a full-text search result.
 */
public abstract class SearchResultManager {
	private static final String TAG = SearchResultManager.class.getSimpleName();

	/**
	 * Returns the part of the text of the page with identifier pageId to show for a result of
	 * the search query.
	 */
	public abstract String getExtractText(String pageId, String query, Context context);

	/**
	 * Returns the path of the HTML file of the page with identifier pageId in its installed
	 * issue, or null when the page is unknown.
	 */
	protected String getFilePath(String pageId, Context context) {
		// Each call fetches the database from the core.
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		Page page = Page.pageForIdentifier(db, pageId);
		// An unknown identifier returns null at once, with nothing logged.
		if (page == null) {
			return null;
		}
		try {
			return page.getPagePath(context, db);
		} catch (DatabaseException e) {
			// A failed path lookup is logged and also gives null, so callers cannot tell it from
			// an unknown page.
			Log.w(TAG, "Failed to find the file of page " + pageId, e);
			return null;
		}
	}
}
