package com.bririlin.appstudio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.util.Log;

/**
 * A fail-safe record of an issue being deleted: the issue and the path of its files, and how far the
 * delete got (0 started, 1 database rows deleted, 2 deleting the files). It is removed once the
 * delete has finished, so a row left behind names a delete that was broken off.
 */
public class DeleteIssueJob extends ActiveRecord {
	private static final String TAG = "DeleteIssueJob";

	@DbColumn
	public String issueIdentifier;

	@DbColumn
	public String path;

	@DbColumn
	public Integer issueDeleteState;

	/**
	 * Compiled once against the first database given and reused for every save.
	 */
	public static SQLiteStatement insertStatement;
	public static SQLiteStatement updateStatement;

	/**
	 * The saved job of the issue, or a new one, saved at state 0, when there is none. Null when the
	 * job cannot be saved.
	 */
	public static DeleteIssueJob getOrCreateDeleteJob(String issueIdentifier, String path) {
		SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
		DeleteIssueJob job = null;
		Cursor cursor = null;
		try {
			// At most one job per issue: the first row with the identifier is used.
			cursor = db.rawQuery("SELECT * FROM DeleteIssueJob WHERE issueIdentifier=? LIMIT 1",
					new String[] { issueIdentifier });
			// An existing job keeps its stored state, so a delete that was broken off resumes at
			// the step it reached instead of starting over.
			if (cursor.moveToFirst()) {
				job = new DeleteIssueJob();
				job.populateFromCursor(db, cursor);
			} else {
				job = new DeleteIssueJob();
				job.issueIdentifier = issueIdentifier;
				job.issueDeleteState = 0;
			}
			// The path is replaced in either case, so a resumed job works on the path given now.
			job.path = path;
			// Saved before returning, so the row exists before any step of the delete runs, and a
			// crash after this point leaves it behind.
			job.save(db);
		} catch (Throwable t) {
			// Any failure, of the query or the save, is logged and turned into a null result, so
			// callers must handle null.
			Log.w(TAG, "Failed to create the delete job of issue " + issueIdentifier, t);
			job = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return job;
	}

	/**
	 * Takes a primitive, so the state cannot be set back to null through this setter.
	 */
	public void setIssueDeleteState(int issueDeleteState) {
		this.issueDeleteState = issueDeleteState;
	}

	@Override
	public Long save(SQLiteDatabase db) throws DatabaseException {
		SQLiteStatement statement;
		if (_id == null) {
			statement = getInsertStatement(db);
		} else {
			statement = getUpdateStatement(db);
		}
		// The statements are shared by every job, so bindings left from the previous save are
		// cleared first.
		statement.clearBindings();
		DbHelper.bindString(statement, 1, issueIdentifier);
		DbHelper.bindString(statement, 2, path);
		DbHelper.bindInteger(statement, 3, issueDeleteState);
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
		issueIdentifier = DbHelper.stringFromCursor(cursor, "issueIdentifier");
		path = DbHelper.stringFromCursor(cursor, "path");
		issueDeleteState = DbHelper.integerFromCursor(cursor, "issueDeleteState");
	}

	public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
		if (insertStatement == null) {
			insertStatement = db.compileStatement("INSERT INTO DeleteIssueJob (issueIdentifier, path,"
					+ " issueDeleteState) VALUES (?,?,?)");
		}
		return insertStatement;
	}

	public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
		if (updateStatement == null) {
			updateStatement = db.compileStatement("UPDATE DeleteIssueJob SET issueIdentifier=?, path=?,"
					+ " issueDeleteState=? WHERE _id=?");
		}
		return updateStatement;
	}
}
