/*
 * Persists the links between pages and contents, together with the page's number inside its
 * content. save writes page, content and pageOfContent through an INSERT or an UPDATE, each
 * compiled once and kept in a static field. populateFromCursor reads a row back and turns page and
 * content into lazy stubs that carry only their _id.
 */
package com.bririlin.appstudio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;

/**
 * Links a page to a content it shows; pageOfContent numbers the page within the content (1 for its
 * first page). The link goes when either side is deleted.
 */
public class PageContent extends ActiveRecord {

	@DbColumn(cascadeDelete = true)
	public Page page;

	@DbColumn(cascadeDelete = true)
	public Content content;

	@DbColumn
	public Integer pageOfContent;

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
		// Clears what the previous save left on the shared statement. Parameters 1 to 3 follow the
		// column order of both SQL strings, and the UPDATE takes the _id as parameter 4.
		statement.clearBindings();
		DbHelper.bindActiveRecord(statement, 1, page);
		DbHelper.bindActiveRecord(statement, 2, content);
		DbHelper.bindInteger(statement, 3, pageOfContent);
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
		pageOfContent = DbHelper.integerFromCursor(cursor, "pageOfContent");
		// Reset first, so an object reused for another row keeps no page from the last one when
		// this row's column is null. For example, a page value of 12 gives a Page with _id 12,
		// marked lazy.
		page = null;
		Long id = DbHelper.longFromCursor(cursor, "page");
		if (id != null) {
			page = new Page();
			page._id = id;
			page.setLazy(true);
		}
		content = null;
		id = DbHelper.longFromCursor(cursor, "content");
		if (id != null) {
			content = new Content();
			content._id = id;
			content.setLazy(true);
		}
	}

	public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
		if (insertStatement == null) {
			insertStatement = db.compileStatement("INSERT INTO PageContent (page, content, pageOfContent)"
					+ " VALUES (?,?,?)");
		}
		return insertStatement;
	}

	public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
		if (updateStatement == null) {
			updateStatement = db.compileStatement("UPDATE PageContent SET page=?, content=?, pageOfContent=?"
					+ " WHERE _id=?");
		}
		return updateStatement;
	}
}
