/*
 * Stores one content item of an issue through hand-compiled insert and update statements and
 * rebuilds it from cursor rows, keeping its issue as a lazy record that holds only the _id. save
 * picks the statement by whether _id is set, binds the columns in the same order for both
 * statements, and puts _id last for the update. getPageForVariation joins Page and PageContent to
 * find where a given page of the content appears in one orientation.
 */
package com.bririlin.appstudio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.constants.ContentType;
import com.bririlin.appstudio.constants.PageOrientation;

/**
 * A content item of an issue (an article or an advert), shown on one or more pages per orientation
 * through PageContent links.
 */
public class Content extends ActiveRecord {

	@DbColumn
	public String identifier;

	@DbColumn
	public String title;

	/**
	 * The {@link ContentType} name.
	 */
	@DbColumn
	public String contentType;

	@DbColumn(cascadeDelete = true)
	public Issue issue;

	/**
	 * Compiled once against the first database given and reused for every save.
	 */
	public static SQLiteStatement insertStatement;
	public static SQLiteStatement updateStatement;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Null when no type, or an unknown one, is stored.
	 */
	public ContentType getContentType() {
		// The comparison is exact and case-sensitive, so a stored "article" yields null, not
		// ARTICLE.
		if (contentType != null) {
			for (ContentType type : ContentType.values()) {
				if (type.name().equals(contentType)) {
					return type;
				}
			}
		}
		return null;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType == null ? null : contentType.name();
	}

	public Issue getIssue() {
		return issue;
	}

	public void setIssue(Issue issue) {
		this.issue = issue;
	}

	/**
	 * The page showing the given page (1 = first) of this content in the orientation, or null.
	 */
	public Page getPageForVariation(SQLiteDatabase db, PageOrientation variation, int pageOfContent)
			throws DatabaseException {
		Page page = null;
		Cursor cursor = null;
		try {
			// A PageContent link with no pageOfContent counts as page 1. rawQuery binds every
			// argument as text, and the IFNULL expression has no column affinity, so without the
			// CAST the text argument would never equal the integer value. If several pages match,
			// LIMIT 1 keeps only the first.
			cursor = db.rawQuery("SELECT p.* FROM Page AS p INNER JOIN PageContent AS pc ON pc.page=p._id"
					+ " WHERE pc.content=? AND p.orientation=? AND IFNULL(pc.pageOfContent, 1)=CAST(? AS INTEGER) LIMIT 1",
					new String[] { String.valueOf(_id), String.valueOf(variation.getCode()),
							String.valueOf(pageOfContent) });
			if (cursor.moveToFirst()) {
				page = new Page();
				page.populateFromCursor(db, cursor);
			}
		} catch (RuntimeException e) {
			throw new DatabaseException("Failed to find the page of content " + identifier, e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return page;
	}

	@Override
	public Long save(SQLiteDatabase db) throws DatabaseException {
		SQLiteStatement statement;
		// A null _id means the row was never saved, so it is inserted; otherwise the existing row
		// is updated.
		if (_id == null) {
			statement = getInsertStatement(db);
		} else {
			statement = getUpdateStatement(db);
		}
		// The statements are static and shared, so values from the previous save must be cleared
		// first.
		statement.clearBindings();
		DbHelper.bindString(statement, 1, identifier);
		DbHelper.bindString(statement, 2, title);
		DbHelper.bindString(statement, 3, contentType);
		// An issue that has not been saved yet binds NULL.
		DbHelper.bindActiveRecord(statement, 4, issue);
		if (_id != null) {
			DbHelper.bindLong(statement, 5, _id);
			statement.execute();
		} else {
			// The new row id becomes _id, so the next save on this object updates instead of
			// inserting again.
			_id = statement.executeInsert();
		}
		return _id;
	}

	@Override
	public void populateFromCursor(SQLiteDatabase db, Cursor cursor) throws DatabaseException {
		_id = DbHelper.longFromCursor(cursor, "_id");
		identifier = DbHelper.stringFromCursor(cursor, "identifier");
		title = DbHelper.stringFromCursor(cursor, "title");
		contentType = DbHelper.stringFromCursor(cursor, "contentType");
		// Reset first so that a reused object does not keep an earlier issue when the column is
		// NULL.
		issue = null;
		Long id = DbHelper.longFromCursor(cursor, "issue");
		if (id != null) {
			issue = new Issue();
			issue._id = id;
			issue.setLazy(true);
		}
	}

	public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
		// The statement is compiled against whichever database is passed first; later calls with
		// another database still get that statement.
		if (insertStatement == null) {
			insertStatement = db.compileStatement("INSERT INTO Content (identifier, title, contentType, issue)"
					+ " VALUES (?,?,?,?)");
		}
		return insertStatement;
	}

	public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
		if (updateStatement == null) {
			updateStatement = db.compileStatement("UPDATE Content SET identifier=?, title=?, contentType=?,"
					+ " issue=? WHERE _id=?");
		}
		return updateStatement;
	}
}
