/*
 * Stores the notes a user writes on pages: issue, page identifier, title, text and the time of the
 * last update. The isSelected flag is never written by save. Static methods create a note from a
 * Page, count notes, test a page for notes and load lists through notesForQuery, which builds each
 * UserNote from a cursor row via populateFromCursor. Tags live in UserItemTags under its userNote
 * column. Rows are written through an INSERT or an UPDATE, compiled on first use and kept in
 * static fields shared by every instance.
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
import java.util.Date;
import java.util.List;

/**
 * A note the user wrote on a page, under a title, with the user's tags. Each orientation's page has
 * its own notes.
 */
public class UserNote extends ActiveRecord {
	private static final String TAG = "UserNote";

	@DbColumn
	public Issue issue;

	@DbColumn
	public String pageIdentifier;

	@DbColumn
	public String name;

	@DbColumn
	public String noteText;

	@DbColumn
	public Date updatedDate;

	/**
	 * Whether the note is ticked in a list on screen; not stored.
	 */
	public boolean isSelected;

	/**
	 * Compiled once against the first database given and reused for every save.
	 */
	public static SQLiteStatement insertStatement;
	public static SQLiteStatement updateStatement;

	/**
	 * Writes a new note on the page. Null when it cannot be saved.
	 */
	public static UserNote addUserNote(SQLiteDatabase db, Page page, String title, String text) {
		UserNote note = new UserNote();
		note.issue = page.issue;
		note.pageIdentifier = page.identifier;
		note.name = title;
		note.noteText = text;
		// updatedDate is set to now only here. save writes whatever the field holds, so an edited
		// note moves up the newest-first lists only if the caller sets the date again.
		note.updatedDate = new Date();
		try {
			note.save(db);
		} catch (DatabaseException e) {
			Log.w(TAG, "Failed to save a note on page " + page.identifier, e);
			note = null;
		}
		return note;
	}

	/**
	 * Every note, newest first.
	 */
	public static List<UserNote> getAllNote() {
		return notesForQuery(AppStudioCore.getInstance().getReadableDatabase(),
				"SELECT * FROM UserNote ORDER BY updatedDate DESC", null);
	}

	/**
	 * The notes without a tag, newest first.
	 */
	public static List<UserNote> getNoCategoryNotes(SQLiteDatabase db) {
		// NULL userNote values are excluded because, in SQL, NOT IN against a list with a NULL
		// matches no row. Bookmark links leave userNote NULL.
		return notesForQuery(db, "SELECT * FROM UserNote WHERE _id NOT IN"
				+ " (SELECT userNote FROM UserItemTags WHERE userNote IS NOT NULL) ORDER BY updatedDate DESC", null);
	}

	public static int getAllNoteNumber(SQLiteDatabase db) {
		int count = 0;
		Cursor cursor = null;
		try {
			// Without GROUP BY, COUNT returns a single row. The 0 default stays when the query
			// fails.
			cursor = db.rawQuery("SELECT COUNT(_id) FROM UserNote", null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Throwable t) {
			Log.w(TAG, "Failed to count notes", t);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * The notes on the page, newest first.
	 */
	public static List<UserNote> getCurrentPageNote(Page page) {
		// page must not be null. Unlike isPageHasNote, this matches only this exact identifier and
		// does not look up the other orientation.
		return notesForQuery(AppStudioCore.getInstance().getReadableDatabase(),
				"SELECT * FROM UserNote WHERE pageIdentifier=? ORDER BY updatedDate DESC",
				new String[] { page.identifier });
	}

	/**
	 * Whether the page shown for the given orientation of this page has a note.
	 */
	public static boolean isPageHasNote(Page page, boolean landscape) {
		boolean hasNote = false;
		if (page != null) {
			SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
			Cursor cursor = null;
			try {
				// Resolves the page shown for the requested orientation, falling back to the given
				// page when none is found. It then asks for one note row on that page's
				// identifier. Any failure is logged and counts as no note.
				Page variant = page.getPageForVariation(db,
						landscape ? PageOrientation.LANDSCAPE : PageOrientation.PORTRAIT);
				if (variant == null) {
					variant = page;
				}
				cursor = db.rawQuery("SELECT _id FROM UserNote WHERE pageIdentifier=? LIMIT 1",
						new String[] { variant.identifier });
				hasNote = cursor.moveToFirst();
			} catch (Throwable t) {
				Log.w(TAG, "Failed to check the notes of page " + page.identifier, t);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return hasNote;
	}

	static List<UserNote> notesForQuery(SQLiteDatabase db, String sql, String[] args) {
		List<UserNote> notes = new ArrayList<UserNote>();
		Cursor cursor = null;
		try {
			// Shared loader for the list queries. A failure partway through is logged, and the
			// notes read so far are returned instead of an exception.
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				UserNote note = new UserNote();
				note.populateFromCursor(db, cursor);
				notes.add(note);
			}
		} catch (Throwable t) {
			Log.w(TAG, "Failed to load notes", t);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return notes;
	}

	/**
	 * The note's tags by name; empty when they cannot be read.
	 */
	public List<UserTag> getUserTags(SQLiteDatabase db) {
		try {
			return UserItemTags.tagsOfItem(db, "userNote", _id);
		} catch (DatabaseException e) {
			Log.w(TAG, "Failed to load the tags of note " + _id, e);
			return new ArrayList<UserTag>();
		}
	}

	public void addTag(SQLiteDatabase db, UserTag tag) {
		try {
			// The note fills the link and the bookmark slot stays null. link saves the row only
			// when an identical one is not already there, so repeated tagging adds nothing.
			UserItemTags.link(db, tag, this, null);
		} catch (DatabaseException e) {
			Log.w(TAG, "Failed to tag note " + _id, e);
		}
	}

	public void removeTag(SQLiteDatabase db, UserTag tag) {
		// Does nothing when the tag or this note has no _id; otherwise it removes each link
		// between them.
		UserItemTags.unlink(db, tag, "userNote", _id);
	}

	/**
	 * Deletes the note; its tag links go with it.
	 */
	public void deleteUserNote(SQLiteDatabase db) {
		try {
			delete(db);
		} catch (DatabaseException e) {
			Log.w(TAG, "Failed to delete note " + _id, e);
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
		// Clears the previous save's values from the shared statement. Parameters 1 to 5 follow
		// the column order of both SQL strings, and the UPDATE takes _id as parameter 6.
		statement.clearBindings();
		DbHelper.bindActiveRecord(statement, 1, issue);
		DbHelper.bindString(statement, 2, pageIdentifier);
		DbHelper.bindString(statement, 3, name);
		DbHelper.bindString(statement, 4, noteText);
		DbHelper.bindDate(statement, 5, updatedDate);
		if (_id != null) {
			DbHelper.bindLong(statement, 6, _id);
			statement.execute();
		} else {
			// The new row id goes into _id, so a later save of this object updates the same row.
			_id = statement.executeInsert();
		}
		return _id;
	}

	@Override
	public void populateFromCursor(SQLiteDatabase db, Cursor cursor) throws DatabaseException {
		_id = DbHelper.longFromCursor(cursor, "_id");
		pageIdentifier = DbHelper.stringFromCursor(cursor, "pageIdentifier");
		name = DbHelper.stringFromCursor(cursor, "name");
		noteText = DbHelper.stringFromCursor(cursor, "noteText");
		updatedDate = DbHelper.dateFromCursor(cursor, "updatedDate");
		// Reset before reading, so a reused object loses its old issue when the column is null.
		// Otherwise a lazy Issue stub holding only the _id is made.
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
			insertStatement = db.compileStatement("INSERT INTO UserNote (issue, pageIdentifier, name, noteText,"
					+ " updatedDate) VALUES (?,?,?,?,?)");
		}
		return insertStatement;
	}

	public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
		if (updateStatement == null) {
			updateStatement = db.compileStatement("UPDATE UserNote SET issue=?, pageIdentifier=?, name=?,"
					+ " noteText=?, updatedDate=? WHERE _id=?");
		}
		return updateStatement;
	}
}
