/*
 * Stores the pages a user bookmarks, each row holding an issue, a page identifier and a title, and
 * answers queries over them. Static methods create a bookmark from a Page, test for and count
 * bookmarks, and load lists through bookmarksForQuery. That loader builds each UserBookmark from a
 * cursor row via populateFromCursor. Tags are kept in UserItemTags under its userBookmark column,
 * which getUserTags, addTag and removeTag read and change. Writes go through an INSERT or an
 * UPDATE, compiled on first use and held in static fields.
 */
package com.bririlin.appstudio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A page the user bookmarked, under a title, with the user's tags. Each orientation's page is
 * bookmarked on its own.
 */
public class UserBookmark extends ActiveRecord {
	private static final String TAG = "UserBookmark";

	@DbColumn
	public Issue issue;

	@DbColumn
	public String pageIdentifier;

	@DbColumn
	public String name;

	/**
	 * Compiled once against the first database given and reused for every save.
	 */
	public static SQLiteStatement insertStatement;
	public static SQLiteStatement updateStatement;

	/**
	 * Bookmarks the page under the title. Null when it cannot be saved.
	 */
	public static UserBookmark addUserBookmark(SQLiteDatabase db, Page page, String title) {
		// page must not be null, since its issue and identifier are read directly. The new
		// bookmark has no _id, so save takes the INSERT path and fills one in.
		UserBookmark bookmark = new UserBookmark();
		bookmark.issue = page.issue;
		bookmark.pageIdentifier = page.identifier;
		bookmark.name = title;
		try {
			bookmark.save(db);
		} catch (DatabaseException e) {
			Log.w(TAG, "Failed to save bookmark of page " + page.identifier, e);
			bookmark = null;
		}
		return bookmark;
	}

	/**
	 * Whether the page shown for the given orientation of this page is bookmarked.
	 */
	public static boolean isBookmarked(SQLiteDatabase db, Page page, boolean landscape) {
		boolean bookmarked = false;
		if (page != null) {
			Cursor cursor = null;
			try {
				// Resolves the page shown for the requested orientation. When that lookup returns
				// null, the given page is checked instead.
				Page variant = page.getPageForVariation(db,
						landscape ? PageOrientation.LANDSCAPE : PageOrientation.PORTRAIT);
				if (variant == null) {
					variant = page;
				}
				// Matches on the page identifier alone, not on the issue. One row is enough, so
				// moveToFirst is true exactly when some bookmark exists.
				cursor = db.rawQuery("SELECT _id FROM UserBookmark WHERE pageIdentifier=? LIMIT 1",
						new String[] { variant.identifier });
				bookmarked = cursor.moveToFirst();
			} catch (Throwable t) {
				Log.w(TAG, "Failed to check the bookmark of page " + page.identifier, t);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return bookmarked;
	}

	public static int getAllBookmarkNumber(SQLiteDatabase db) {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT COUNT(_id) FROM UserBookmark", null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Throwable t) {
			Log.w(TAG, "Failed to count bookmarks", t);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Every bookmark, in the order they were made.
	 */
	public static List<UserBookmark> getAllBookmark() {
		return bookmarksForQuery(AppStudioCore.getInstance().getReadableDatabase(),
				"SELECT * FROM UserBookmark ORDER BY _id", null);
	}

	/**
	 * The bookmarks without a tag.
	 */
	public static List<UserBookmark> getNoCategoryBookmarks(SQLiteDatabase db) {
		// NULLs are filtered out of the subquery because, in SQL, NOT IN against a list holding a
		// NULL matches no row. Note links leave userBookmark NULL.
		return bookmarksForQuery(db, "SELECT * FROM UserBookmark WHERE _id NOT IN"
				+ " (SELECT userBookmark FROM UserItemTags WHERE userBookmark IS NOT NULL) ORDER BY _id", null);
	}

	/**
	 * Shared loader for the list queries. A failure partway through is logged, and the bookmarks
	 * read so far are returned instead of an exception.
	 */
	static List<UserBookmark> bookmarksForQuery(SQLiteDatabase db, String sql, String[] args) {
		List<UserBookmark> bookmarks = new ArrayList<UserBookmark>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				UserBookmark bookmark = new UserBookmark();
				bookmark.populateFromCursor(db, cursor);
				bookmarks.add(bookmark);
			}
		} catch (Throwable t) {
			Log.w(TAG, "Failed to load bookmarks", t);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return bookmarks;
	}

	/**
	 * The bookmark's tags by name; empty when they cannot be read.
	 */
	public List<UserTag> getUserTags(SQLiteDatabase db) {
		try {
			return UserItemTags.tagsOfItem(db, "userBookmark", _id);
		} catch (DatabaseException e) {
			Log.w(TAG, "Failed to load the tags of bookmark " + _id, e);
			return new ArrayList<UserTag>();
		}
	}

	public void addTag(SQLiteDatabase db, UserTag tag) {
		try {
			// Passes a null note so the link names only this bookmark. link saves the row only
			// when no matching one exists, so tagging twice leaves one link.
			UserItemTags.link(db, tag, null, this);
		} catch (DatabaseException e) {
			Log.w(TAG, "Failed to tag bookmark " + _id, e);
		}
	}

	public void removeTag(SQLiteDatabase db, UserTag tag) {
		// Does nothing when the tag or this bookmark has no _id yet; otherwise it deletes every
		// link between them.
		UserItemTags.unlink(db, tag, "userBookmark", _id);
	}

	/**
	 * Deletes the bookmark; its tag links go with it.
	 */
	public void deleteUserBookmark(SQLiteDatabase db) {
		try {
			delete(db);
		} catch (DatabaseException e) {
			Log.w(TAG, "Failed to delete bookmark " + _id, e);
		}
	}

	@Override
	public Long save(SQLiteDatabase db) throws DatabaseException {
		SQLiteStatement statement;
		if (_id == null) {
			statement = getInsertStatement(db);
		} else {
			statement = getUpdateStatement(db);
		}
		// Clears the previous save's values from the shared statement. issue, pageIdentifier and
		// name are parameters 1 to 3 in both SQL strings, and the UPDATE takes _id as parameter 4.
		statement.clearBindings();
		DbHelper.bindActiveRecord(statement, 1, issue);
		DbHelper.bindString(statement, 2, pageIdentifier);
		DbHelper.bindString(statement, 3, name);
		if (_id != null) {
			DbHelper.bindLong(statement, 4, _id);
			statement.execute();
		} else {
			_id = statement.executeInsert();
		}
		return _id;
	}

	@Override
	public void populateFromCursor(SQLiteDatabase db, Cursor cursor) throws DatabaseException {
		_id = DbHelper.longFromCursor(cursor, "_id");
		pageIdentifier = DbHelper.stringFromCursor(cursor, "pageIdentifier");
		name = DbHelper.stringFromCursor(cursor, "name");
		// Reset first, so a reused object drops its old issue when the column is null. Otherwise
		// the issue becomes a lazy stub holding only its _id.
		issue = null;
		Long id = DbHelper.longFromCursor(cursor, "issue");
		if (id != null) {
			issue = new Issue();
			issue._id = id;
			issue.setLazy(true);
		}
	}

	public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
		if (insertStatement == null) {
			insertStatement = db.compileStatement("INSERT INTO UserBookmark (issue, pageIdentifier, name)"
					+ " VALUES (?,?,?)");
		}
		return insertStatement;
	}

	public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
		if (updateStatement == null) {
			updateStatement = db.compileStatement("UPDATE UserBookmark SET issue=?, pageIdentifier=?, name=?"
					+ " WHERE _id=?");
		}
		return updateStatement;
	}
}
