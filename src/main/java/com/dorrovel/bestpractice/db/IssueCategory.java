/*
 * Maps rows of the IssueCategory table, each linking one Issue to one Category. save inserts when
 * _id is null and updates otherwise, using statements that are compiled once and cached in static
 * fields. populateFromCursor rebuilds both references as lazy stubs that hold only their ids.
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

public class IssueCategory extends ActiveRecord {

    @DbColumn(cascadeDelete = true)
    public Issue issue;
    @DbColumn(cascadeDelete = true)
    public Category category;

    /**
     * These statements are shared by all instances and compiled against whichever database is
     * passed first; later calls reuse them whatever database they pass.
     */
    public static SQLiteStatement mInsertStatement;
    public static SQLiteStatement mUpdateStatement;

    @Override
    public Long save(SQLiteDatabase db) throws DatabaseException {
        SQLiteStatement s;
        if (_id == null) {
            s = getInsertStatement(db);
        } else {
            s = getUpdateStatement(db);
        }

        // Clears the values left on this shared statement by the previous save.
        s.clearBindings();
        DbHelper.bindActiveRecord(s, 1, issue);
        DbHelper.bindActiveRecord(s, 2, category);

        if (_id != null) {
            // Position 3 is the WHERE _id=? placeholder of the update statement; the insert
            // statement has only two placeholders.
            DbHelper.bindLong(s, 3, _id);
            s.execute();
        } else {
            // executeInsert returns the new row id, or -1 if the insert failed, and that value
            // becomes _id.
            _id = s.executeInsert();
        }
        return _id;
    }

    @Override
    public void populateFromCursor(SQLiteDatabase db, Cursor c)
            throws DatabaseException {
        _id = DbHelper.longFromCursor(c, "_id");
        Long fkid = DbHelper.longFromCursor(c, "issue");
        if (fkid != null) {
            issue = new Issue();
            issue._id = fkid;
            // Only the id is known here, so the stub is marked lazy instead of loading the issue
            // row.
            issue.setLazy(true);
        }
        fkid = DbHelper.longFromCursor(c, "category");
        if (fkid != null) {
            category = new Category();
            category._id = fkid;
            category.setLazy(true);
        }
    }

    public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
        if (mInsertStatement == null) {
            mInsertStatement = db
                    .compileStatement("INSERT INTO IssueCategory ("
                            + "issue, category"
                            + ") VALUES (?,?)");
        }
        return mInsertStatement;
    }

    public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
        if (mUpdateStatement == null) {
            mUpdateStatement = db
                    .compileStatement("UPDATE IssueCategory SET "
                            + "issue=?, "
                            + "category=? "
                            + "WHERE _id=?");
        }
        return mUpdateStatement;
    }

}
