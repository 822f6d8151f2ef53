/*
 * Reads and writes the Section table, one row per title and colour. save inserts when _id is null
 * and otherwise updates the row with that _id. Both statements are compiled on first use and
 * cached in static fields. The inserted row id is kept in _id, so later saves update that row.
 */
package com.bririlin.appstudio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;

/**
 * A named, coloured section that pages belong to. The parser shares one section per title across
 * the issues of a bundle.
 */
public class Section extends ActiveRecord {

	@DbColumn
	public String title;

	@DbColumn
	public String colour;

	/**
	 * Compiled once against the first database given and reused for every save.
	 */
	public static SQLiteStatement insertStatement;
	public static SQLiteStatement updateStatement;

	public String getTitle() {
		return title;
	}

	@Override
	public Long save(SQLiteDatabase db) throws DatabaseException {
		SQLiteStatement statement;
		if (_id == null) {
			statement = getInsertStatement(db);
		} else {
			statement = getUpdateStatement(db);
		}
		// Needed because every Section shares this statement, and the bindings from the last save
		// would otherwise still be set. The UPDATE binds title, then colour, then _id as parameter
		// 3.
		statement.clearBindings();
		DbHelper.bindString(statement, 1, title);
		DbHelper.bindString(statement, 2, colour);
		if (_id != null) {
			DbHelper.bindLong(statement, 3, _id);
			statement.execute();
		} else {
			_id = statement.executeInsert();
		}
		return _id;
	}

	@Override
	public void populateFromCursor(SQLiteDatabase db, Cursor cursor) throws DatabaseException {
		// Columns are looked up by name, so the cursor may come from any query that selects them,
		// such as SELECT *.
		_id = DbHelper.longFromCursor(cursor, "_id");
		title = DbHelper.stringFromCursor(cursor, "title");
		colour = DbHelper.stringFromCursor(cursor, "colour");
	}

	public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
		if (insertStatement == null) {
			insertStatement = db.compileStatement("INSERT INTO Section (title, colour) VALUES (?,?)");
		}
		return insertStatement;
	}

	public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
		if (updateStatement == null) {
			updateStatement = db.compileStatement("UPDATE Section SET title=?, colour=? WHERE _id=?");
		}
		return updateStatement;
	}
}
