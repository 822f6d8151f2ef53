/*
 * Maps rows of IssueSynonyms, each a synonym title with a language tag linked to one Issue. save
 * and populateFromCursor follow the same pattern as the other records here: cached insert and
 * update statements, and lazy stubs for references. getAllIssueSynonymsList loads every synonym of
 * a non-deleted issue from the app database. onUpgrade adds the lang column to databases older
 * than version 25.
 */
package com.dorrovel.bestpractice.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorrovel.bestpractice.BestPractice;
import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.db.DbHelper;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IssueSynonyms extends ActiveRecord {

    @DbColumn(cascadeDelete = true)
    public Issue issue;

    @DbColumn(cascadeDelete = true)
    public String synonymsTitle;

    @DbColumn
    public String lang;

    public static SQLiteStatement insertStatement;
    public static SQLiteStatement updateStatement;


    @Override
    public Long save(SQLiteDatabase db) throws DatabaseException {
        SQLiteStatement s;
        if (_id == null) {
            s = getInsertStatement(db);
        } else {
            s = getUpdateStatement(db);
        }

        s.clearBindings();

        // The bind order issue, synonymsTitle, lang matches the column list of both statements;
        // _id goes to position 4, and only for an update.
        DbHelper.bindActiveRecord(s, 1, issue);
        DbHelper.bindString(s, 2, synonymsTitle);
        DbHelper.bindString(s, 3, lang);


        if (_id != null) {
            DbHelper.bindLong(s, 4, _id);
            s.execute();
        } else {
            _id = s.executeInsert();
        }
        return _id;
    }

    @Override
    public void populateFromCursor(SQLiteDatabase db, Cursor c) throws DatabaseException {
        _id = DbHelper.longFromCursor(c, "_id");
        synonymsTitle = DbHelper.stringFromCursor(c, "synonymsTitle");

        Long fkid = DbHelper.longFromCursor(c, "issue");
        if (fkid != null) {
            issue = new Issue();
            issue._id = fkid;
            issue.setLazy(true);
        }
        lang = DbHelper.stringFromCursor(c, "lang");
    }

    public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
        if (insertStatement == null) {
            insertStatement = db.compileStatement("INSERT INTO IssueSynonyms ("
                    + "issue, synonymsTitle, lang"
                    + ") VALUES (?,?,?)");
        }
        return insertStatement;
    }

    public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
        if (updateStatement == null) {
            updateStatement = db.compileStatement(
                    "UPDATE IssueSynonyms SET "
                    + "issue=?, "
                    + "synonymsTitle=?, "
                    + "lang=? "
                    + "WHERE _id=?");
        }
        return updateStatement;
    }

    /**
     * Uses the app-wide readable database rather than a passed-in one. Errors are logged, not
     * thrown, and the rows read before the failure are returned, so an empty list can mean either
     * no synonyms or a failed query.
     */
    public static List<IssueSynonyms> getAllIssueSynonymsList() {
        List<IssueSynonyms> issueSynonymses = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
            // Excludes synonyms of deleted issues; only the synonym's own columns are read, so
            // "_id" is the synonym's and not the joined issue's.
            String query = "SELECT DISTINCT ius.* FROM IssueSynonyms AS ius" + " INNER JOIN Issue AS iu ON ius.issue=iu._id" + " WHERE iu.isDeleted='0'" + " ORDER BY synonymsTitle COLLATE LOCALIZED";
            // Rows arrive sorted by synonymsTitle under Android's LOCALIZED collation, so the list
            // keeps locale-aware alphabetical order.
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                // Each row gets a fresh record; populateFromCursor sets its _id, so a later save
                // on it updates rather than inserts.
                IssueSynonyms is = new IssueSynonyms();
                is.populateFromCursor(db, cursor);
                issueSynonymses.add(is);
            }
        } catch (Throwable t) {
            Log.w("IssueSynonyms", "Failed to find all synonyms instances.", t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return issueSynonymses;
    }

    /**
     * For database upgrade
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The superclass step runs first, and the column is added after it.
        super.onUpgrade(db, oldVersion, newVersion);

        // Only databases created before version 25 lack lang: upgrading from 24 to 26 adds it,
        // while upgrading from 25 to 26 does nothing. Running the ALTER again would fail because
        // the column would already exist.
        if (oldVersion < 25) {
            db.execSQL(" ALTER TABLE IssueSynonyms ADD lang String");
        }
    }


}
