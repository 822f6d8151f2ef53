/*
 * Stores one table-of-contents entry, linking an issue, a content and the page where the content
 * starts, through hand-compiled insert and update statements that bind columns in one shared
 * order. Rows read back get their three references as lazy records holding only the _id.
 */
package com.bririlin.appstudio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;

/**
 * Where a content of an issue starts in one orientation (a PageOrientation code) and how many pages
 * it has there: an entry of the issue's table of contents.
 */
public class ContentsInfo extends ActiveRecord {

	@DbColumn(cascadeDelete = true)
	public Issue issue;

	@DbColumn(cascadeDelete = true)
	public Content content;

	@DbColumn(cascadeDelete = true)
	public Page page;

	@DbColumn
	public Integer orientation;

	@DbColumn
	public Integer pageCount;

	/**
	 * Compiled once against the first database given and reused for every save.
	 */
	public static SQLiteStatement insertStatement;
	public static SQLiteStatement updateStatement;

	@Override
	public Long save(SQLiteDatabase db) throws DatabaseException {
		SQLiteStatement statement;
		if (_id == null) {
			statement = getInsertStatement(db);
		} else {
			statement = getUpdateStatement(db);
		}
		// The static statements are reused by every save, so earlier bindings are cleared before
		// the new values are bound.
		statement.clearBindings();
		DbHelper.bindActiveRecord(statement, 1, issue);
		DbHelper.bindActiveRecord(statement, 2, content);
		DbHelper.bindActiveRecord(statement, 3, page);
		// A null orientation or pageCount is stored as NULL, not 0.
		DbHelper.bindInteger(statement, 4, orientation);
		DbHelper.bindInteger(statement, 5, pageCount);
		if (_id != null) {
			// Index 6 is the WHERE _id=? placeholder, which follows the five SET columns; only the
			// update statement has it.
			DbHelper.bindLong(statement, 6, _id);
			statement.execute();
		} else {
			_id = statement.executeInsert();
		}
		return _id;
	}

	@Override
	public void populateFromCursor(SQLiteDatabase db, Cursor cursor) throws DatabaseException {
		_id = DbHelper.longFromCursor(cursor, "_id");
		orientation = DbHelper.integerFromCursor(cursor, "orientation");
		pageCount = DbHelper.integerFromCursor(cursor, "pageCount");
		// Each reference is reset before it is read, so a NULL column leaves null rather than a
		// value from an earlier row.
		issue = null;
		Long id = DbHelper.longFromCursor(cursor, "issue");
		if (id != null) {
			// Only the _id is filled in; the rest of the issue is loaded later.
			issue = new Issue();
			issue._id = id;
			issue.setLazy(true);
		}
		content = null;
		id = DbHelper.longFromCursor(cursor, "content");
		if (id != null) {
			content = new Content();
			content._id = id;
			content.setLazy(true);
		}
		page = null;
		id = DbHelper.longFromCursor(cursor, "page");
		if (id != null) {
			page = new Page();
			page._id = id;
			page.setLazy(true);
		}
	}

	public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
		if (insertStatement == null) {
			insertStatement = db.compileStatement("INSERT INTO ContentsInfo (issue, content, page, orientation,"
					+ " pageCount) VALUES (?,?,?,?,?)");
		}
		return insertStatement;
	}

	public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
		if (updateStatement == null) {
			updateStatement = db.compileStatement("UPDATE ContentsInfo SET issue=?, content=?, page=?,"
					+ " orientation=?, pageCount=? WHERE _id=?");
		}
		return updateStatement;
	}
}
