package com.bririlin.appstudio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag the user gives notes or bookmarks. tagProperty says which kind it is for: "note",
 * "bookmark", or null for any.
 */
public class UserTag extends ActiveRecord {
	/**
	 * Tag used in log messages of this class.
	 */
	private static final String TAG = "UserTag";

	private static final String PROPERTY_NOTE = "note";
	private static final String PROPERTY_BOOKMARK = "bookmark";

	@DbColumn
	public String name;

	@DbColumn
	public String tagProperty;

	/**
	 * Whether the tag is ticked in a list on screen; not stored.
	 */
	public boolean isSelected;

	/**
	 * Compiled once against the first database given and reused for every save.
	 */
	public static SQLiteStatement insertStatement;
	public static SQLiteStatement updateStatement;

	/**
	 * The notes with this tag, newest first.
	 */
	public List<UserNote> getCurrentNotes(SQLiteDatabase db) {
		// One row per link, so a note linked to this tag twice appears twice.
		return UserNote.notesForQuery(db, "SELECT n.* FROM UserNote AS n INNER JOIN UserItemTags AS it"
				+ " ON it.userNote=n._id WHERE it.userTag=? ORDER BY n.updatedDate DESC", idArgs());
	}

	/**
	 * The bookmarks with this tag, in the order they were made.
	 */
	public List<UserBookmark> getCurrentBookmarks(SQLiteDatabase db) {
		return UserBookmark.bookmarksForQuery(db, "SELECT b.* FROM UserBookmark AS b INNER JOIN UserItemTags"
				+ " AS it ON it.userBookmark=b._id WHERE it.userTag=? ORDER BY b._id", idArgs());
	}

	/**
	 * The only bind argument of the joins above. For an unsaved tag (_id null) it is the text
	 * "null".
	 */
	private String[] idArgs() {
		return new String[] { String.valueOf(_id) };
	}

	/**
	 * Deletes the tag; its links to notes and bookmarks go with it.
	 */
	public void deleteUserTag(SQLiteDatabase db) {
		// A failed delete is only logged; the caller is not told.
		try {
			delete(db);
		} catch (DatabaseException e) {
			Log.w(TAG, "Failed to delete tag " + name, e);
		}
	}

	public static List<UserTag> getAllUserDefinedTags() {
		// NOCASE folds only ASCII letters, so "apple" sorts before "Banana".
		return tagsForQuery("SELECT * FROM UserTag ORDER BY name COLLATE NOCASE", null);
	}

	/**
	 * Tags with a null tagProperty (meant for any kind) are left out, since tagProperty=? never
	 * matches NULL.
	 */
	public static List<UserTag> getAllNoteTags() {
		return tagsForQuery("SELECT * FROM UserTag WHERE tagProperty=? ORDER BY name COLLATE NOCASE",
				new String[] { PROPERTY_NOTE });
	}

	public static List<UserTag> getAllBookmarkTags() {
		return tagsForQuery("SELECT * FROM UserTag WHERE tagProperty=? ORDER BY name COLLATE NOCASE",
				new String[] { PROPERTY_BOOKMARK });
	}

	/**
	 * Reads from the application's readable database, not from one passed in. Any failure is
	 * logged and the tags read so far are returned, so an empty list may also mean an error.
	 */
	private static List<UserTag> tagsForQuery(String sql, String[] args) {
		List<UserTag> tags = new ArrayList<UserTag>();
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				UserTag tag = new UserTag();
				tag.populateFromCursor(db, cursor);
				tags.add(tag);
			}
		} catch (Throwable t) {
			Log.w(TAG, "Failed to load tags", t);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return tags;
	}

	@Override
	public Long save(SQLiteDatabase db) throws DatabaseException {
		SQLiteStatement statement;
		// A null _id means the row is not stored yet, so it is inserted; otherwise the row with
		// that _id is updated.
		if (_id == null) {
			statement = getInsertStatement(db);
		} else {
			statement = getUpdateStatement(db);
		}
		// The statements are shared by every tag, so bindings left by the previous save are
		// cleared first.
		statement.clearBindings();
		DbHelper.bindString(statement, 1, name);
		DbHelper.bindString(statement, 2, tagProperty);
		if (_id != null) {
			DbHelper.bindLong(statement, 3, _id);
			statement.execute();
		} else {
			// The new row id becomes this tag's _id, so its next save updates instead of
			// inserting.
			_id = statement.executeInsert();
		}
		return _id;
	}

	@Override
	public void populateFromCursor(SQLiteDatabase db, Cursor cursor) throws DatabaseException {
		_id = DbHelper.longFromCursor(cursor, "_id");
		name = DbHelper.stringFromCursor(cursor, "name");
		tagProperty = DbHelper.stringFromCursor(cursor, "tagProperty");
	}

	public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
		if (insertStatement == null) {
			insertStatement = db.compileStatement("INSERT INTO UserTag (name, tagProperty) VALUES (?,?)");
		}
		return insertStatement;
	}

	public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
		if (updateStatement == null) {
			updateStatement = db.compileStatement("UPDATE UserTag SET name=?, tagProperty=? WHERE _id=?");
		}
		return updateStatement;
	}

	/**
	 * Saved tags are equal when their _ids are; a tag not saved yet equals a tag of the same name.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UserTag)) {
			return false;
		}
		UserTag other = (UserTag) o;
		// _ids are compared only when both tags are saved. Otherwise names decide, so a saved and
		// an unsaved tag with the same name are equal.
		if (_id != null && other._id != null) {
			return _id.equals(other._id);
		}
		return name == null ? other.name == null : name.equals(other.name);
	}
}
