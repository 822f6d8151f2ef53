package com.bririlin.appstudio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;

import java.util.Date;

/**
 * Null-aware binding of record values to statements and reading them back from cursors, in the
 * ORM's storage format: Boolean as 0/1, Date as epoch milliseconds, a record as its _id. Every
 * reader returns null for SQL NULL and for a column the cursor does not have.
 */
public class DbHelper {

	public static void bindString(SQLiteStatement statement, int index, String value) {
		if (value == null) {
			statement.bindNull(index);
		} else {
			statement.bindString(index, value);
		}
	}

	public static void bindLong(SQLiteStatement statement, int index, Long value) {
		if (value == null) {
			statement.bindNull(index);
		} else {
			statement.bindLong(index, value);
		}
	}

	public static void bindInteger(SQLiteStatement statement, int index, Integer value) {
		if (value == null) {
			statement.bindNull(index);
		} else {
			// Stored as a long, so readers can use integerFromCursor or longFromCursor.
			statement.bindLong(index, value);
		}
	}

	public static void bindBoolean(SQLiteStatement statement, int index, Boolean value) {
		if (value == null) {
			statement.bindNull(index);
		} else {
			statement.bindLong(index, value ? 1 : 0);
		}
	}

	public static void bindDate(SQLiteStatement statement, int index, Date value) {
		if (value == null) {
			statement.bindNull(index);
		} else {
			statement.bindLong(index, value.getTime());
		}
	}

	/**
	 * Binds the record's _id; a null record or one not saved yet binds NULL.
	 */
	public static void bindActiveRecord(SQLiteStatement statement, int index, ActiveRecord value) {
		if (value == null || value._id == null) {
			statement.bindNull(index);
		} else {
			statement.bindLong(index, value._id);
		}
	}

	private static int index(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// getColumnIndex gives -1 for a missing column. A NULL value is turned into the same -1,
		// so every reader returns null in both cases.
		if (index != -1 && cursor.isNull(index)) {
			index = -1;
		}
		return index;
	}

	public static String stringFromCursor(Cursor cursor, String column) {
		int index = index(cursor, column);
		return index == -1 ? null : cursor.getString(index);
	}

	public static Long longFromCursor(Cursor cursor, String column) {
		int index = index(cursor, column);
		return index == -1 ? null : cursor.getLong(index);
	}

	public static Integer integerFromCursor(Cursor cursor, String column) {
		int index = index(cursor, column);
		return index == -1 ? null : cursor.getInt(index);
	}

	public static Boolean booleanFromCursor(Cursor cursor, String column) {
		int index = index(cursor, column);
		// Any non-zero value reads as true, not only 1.
		return index == -1 ? null : cursor.getLong(index) != 0;
	}

	public static Date dateFromCursor(Cursor cursor, String column) {
		int index = index(cursor, column);
		// The value is read as epoch milliseconds, the form bindDate writes.
		return index == -1 ? null : new Date(cursor.getLong(index));
	}
}
