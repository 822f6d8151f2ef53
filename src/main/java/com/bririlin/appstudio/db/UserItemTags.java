package com.bririlin.appstudio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * Links a user tag to a user note or a user bookmark. The link goes when the tag or the item is
 * deleted.
 */
public class UserItemTags extends ActiveRecord {

	@DbColumn(cascadeDelete = true)
	public UserTag userTag;

	@DbColumn(cascadeDelete = true)
	public UserNote userNote;

	@DbColumn(cascadeDelete = true)
	public UserBookmark userBookmark;

	/**
	 * The tags linked to the item whose _id is in the given column ("userNote" or "userBookmark"),
	 * by name.
	 */
	static List<UserTag> tagsOfItem(SQLiteDatabase db, String itemColumn, Long itemId) throws DatabaseException {
		List<UserTag> tags = new ArrayList<UserTag>();
		if (itemId == null) {
			return tags;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT t.* FROM UserTag AS t INNER JOIN UserItemTags AS it ON it.userTag=t._id"
					+ " WHERE it." + itemColumn + "=? ORDER BY t.name", new String[] { itemId.toString() });
			while (cursor.moveToNext()) {
				UserTag tag = new UserTag();
				tag.populateFromCursor(db, cursor);
				tags.add(tag);
			}
		} catch (RuntimeException e) {
			throw new DatabaseException("Failed to load the tags of " + itemColumn + " " + itemId, e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return tags;
	}

	/**
	 * Links the tag to the item unless they are linked already.
	 */
	static void link(SQLiteDatabase db, UserTag tag, UserNote note, UserBookmark bookmark) throws DatabaseException {
		UserItemTags example = new UserItemTags();
		example.userTag = tag;
		example.userNote = note;
		example.userBookmark = bookmark;
		if (example.selectOne(db) == null) {
			example.save(db);
		}
	}

	static void unlink(SQLiteDatabase db, UserTag tag, String itemColumn, Long itemId) {
		if (tag._id != null && itemId != null) {
			db.delete("UserItemTags", "userTag=? AND " + itemColumn + "=?",
					new String[] { tag._id.toString(), itemId.toString() });
		}
	}
}
