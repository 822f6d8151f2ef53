package com.bririlin.appstudio.install.parser;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.Section;
import com.bririlin.appstudio.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * What the parses of one install share, loaded from the database when the context is made: the
 * stored issues' _ids by identifier, so that a parsed issue updates its catalogue row instead of
 * adding one, and the sections by title, so that issues share one row per section title.
 */
public class IssueParserContext {
	private static final String TAG = IssueParserContext.class.getSimpleName();

	/**
	 * Package-private, so the parser classes read them directly.
	 */
	Map<String, Section> mSections = new HashMap<String, Section>();
	Map<String, Long> mIssuesIdentifiers = new HashMap<String, Long>();

	public IssueParserContext() {
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT _id, identifier FROM Issue", null);
			while (cursor.moveToNext()) {
				// If an identifier occurs twice, the row read last wins.
				mIssuesIdentifiers.put(cursor.getString(1), cursor.getLong(0));
			}
			// Closed here because the variable is reused for sections. The finally block closes
			// only the last cursor.
			cursor.close();

			cursor = db.rawQuery("SELECT * FROM Section", null);
			while (cursor.moveToNext()) {
				Section section = new Section();
				section.populateFromCursor(db, cursor);
				// Sections with the same title: the row read later replaces the earlier one.
				mSections.put(section.title, section);
			}
		} catch (Throwable t) {
			// The maps keep whatever was read before the failure.
			Log.w(TAG, "Failed to load the stored issues and sections", t);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
}
