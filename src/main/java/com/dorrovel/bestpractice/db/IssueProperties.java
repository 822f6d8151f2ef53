/*
 * Maps rows of IssueProperties, which hold per-issue text fields tied to one Issue: the title, the
 * synonym, category and display-synonym JSON, and the issue type. save picks a cached insert or
 * update statement by whether _id is set and binds the fields by position. populateFromCursor
 * reads them back by column name and leaves the issue as a lazy stub. isDisease and typeIsDisease
 * test the type against TYPE_DISEASE.
 */
package com.dorrovel.bestpractice.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.db.DbHelper;
import com.bririlin.appstudio.db.Issue;

public class IssueProperties extends ActiveRecord {

    @DbColumn(cascadeDelete = true)
    public Issue issue;

    @DbColumn
    public String issueTitle;

    @DbColumn
    public String synonymJson;

    @DbColumn
    public String categoryJson;

    @DbColumn
    public String issueType;

    public static final String TYPE_DISEASE = "disease";

    @DbColumn
    public String displaySynonymsJson;

    /**
     * Compiled on first use and shared across instances, so the column order in these SQL strings
     * fixes the bind positions used in save.
     */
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

        // Positions 1 to 6 follow the column list of both statements, with issue last; reordering
        // one side without the other stores values in the wrong columns.
        DbHelper.bindString(s, 1, issueTitle);
        DbHelper.bindString(s, 2, synonymJson);
        DbHelper.bindString(s, 3, categoryJson);
        DbHelper.bindString(s, 4, issueType);
        DbHelper.bindString(s, 5, displaySynonymsJson);
        DbHelper.bindActiveRecord(s, 6, issue);


        if (_id != null) {
            // Position 7 is the WHERE _id=? placeholder, which exists only in the update
            // statement.
            DbHelper.bindLong(s, 7, _id);
            s.execute();
        } else {
            _id = s.executeInsert();
        }
        return _id;
    }

    @Override
    public void populateFromCursor(SQLiteDatabase db, Cursor c) throws DatabaseException {
        _id = DbHelper.longFromCursor(c, "_id");
        issueTitle = DbHelper.stringFromCursor(c, "issueTitle");
        synonymJson = DbHelper.stringFromCursor(c, "synonymJson");
        categoryJson = DbHelper.stringFromCursor(c, "categoryJson");
        issueType = DbHelper.stringFromCursor(c, "issueType");
        displaySynonymsJson = DbHelper.stringFromCursor(c, "displaySynonymsJson");

        // The foreign key becomes an Issue stub with only _id set; if the column is null, issue
        // keeps its previous value.
        Long fkid = DbHelper.longFromCursor(c, "issue");
        if (fkid != null) {
            issue = new Issue();
            issue._id = fkid;
            issue.setLazy(true);
        }
    }

    public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
        if (insertStatement == null) {
            insertStatement = db.compileStatement("INSERT INTO IssueProperties ("
                    + "issueTitle, synonymJson, categoryJson, issueType, displaySynonymsJson, issue"
                    + ") VALUES (?,?,?,?,?,?)");
        }
        return insertStatement;
    }

    public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
        if (updateStatement == null) {
            updateStatement = db.compileStatement(
                    "UPDATE IssueProperties SET "
                    + "issueTitle=?, "
                    + "synonymJson=?, "
                    + "categoryJson=?, "
                    + "issueType=?, "
                    + "displaySynonymsJson=?, "
                    + "issue=? "
                    + "WHERE _id=?");
        }
        return updateStatement;
    }

    public boolean isDisease() {
        return typeIsDisease(issueType);
    }

    /**
     * The match is exact and case-sensitive: "disease" gives true, while "Disease" or null gives
     * false.
     */
    public static boolean typeIsDisease(String issueType) {
        return TYPE_DISEASE.equals(issueType);
    }
}
