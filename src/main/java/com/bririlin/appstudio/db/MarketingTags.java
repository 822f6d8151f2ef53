/*
 * Stores each marketing tag as one row of the MarketingTags table and writes it back through two
 * precompiled statements. save uses the INSERT when the record has no _id yet and the UPDATE
 * otherwise. The getters compile each statement on first use and keep it in a static field shared
 * by every instance.
 */
package com.bririlin.appstudio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;

/**
 * A marketing tag listed by the config JSON ("marketingTags"), one row per tag.
 */
public class MarketingTags extends ActiveRecord {

	@DbColumn
	public String tag;

	/**
	 * Compiled once against the first database given and reused for every save.
	 */
	public static SQLiteStatement insertStatement;
	public static SQLiteStatement updateStatement;

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public Long save(SQLiteDatabase db) throws DatabaseException {
		SQLiteStatement statement;
		if (_id == null) {
			statement = getInsertStatement(db);
		} else {
			statement = getUpdateStatement(db);
		}
		// Every instance shares this statement, so the values bound by the previous save are
		// cleared before this save binds its own.
		statement.clearBindings();
		DbHelper.bindString(statement, 1, tag);
		if (_id != null) {
			DbHelper.bindLong(statement, 2, _id);
			statement.execute();
		} else {
			// The new row id becomes _id, so a second save of the same object takes the UPDATE
			// path.
			_id = statement.executeInsert();
		}
		return _id;
	}

	@Override
	public void populateFromCursor(SQLiteDatabase db, Cursor cursor) throws DatabaseException {
		_id = DbHelper.longFromCursor(cursor, "_id");
		tag = DbHelper.stringFromCursor(cursor, "tag");
	}

	public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
		if (insertStatement == null) {
			insertStatement = db.compileStatement("INSERT INTO MarketingTags (tag) VALUES (?)");
		}
		return insertStatement;
	}

	public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
		if (updateStatement == null) {
			updateStatement = db.compileStatement("UPDATE MarketingTags SET tag=? WHERE _id=?");
		}
		return updateStatement;
	}
}
