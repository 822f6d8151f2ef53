/*
 * Stores the font sizes offered for each issue as rows pairing an issue identifier with a size and
 * a default flag, and picks which size to show. save reuses two statements that are compiled once
 * and shared through static fields. The query helpers list the distinct sizes, either overall or
 * for one issue. appropriateSizeForIssue returns the user's preferred size when the issue offers
 * it, otherwise the first listed size, and the issue's default when no preference is set.
 */
package com.bririlin.appstudio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.view.FontSettingView;

import java.util.ArrayList;
import java.util.List;

public class Font extends ActiveRecord {

    @DbColumn
    public String issueIdentifier;

    @DbColumn
    public Boolean isDefault;

    @DbColumn
    public Integer size;

    /**
     * Compiled on first use against whatever database is passed then, and reused for every later
     * save by any instance, whatever db argument that save is given.
     */
    public static SQLiteStatement insertStatement;
    public static SQLiteStatement updateStatement;

    /**
     * Inserts when _id is null and stores the new row id in _id; otherwise updates the row with
     * that id. Bind positions 1 to 3 must match the column order in both SQL strings, and _id is
     * bound at position 4 only for updates.
     */
    @Override
    public Long save(SQLiteDatabase db) throws DatabaseException {
        SQLiteStatement statement;
        if (this._id == null) {
            statement = getInsertStatement(db);
        } else {
            statement = getUpdateStatement(db);
        }

        // Drops values left on the shared statement by the previous save, so a null field is bound
        // as null.
        statement.clearBindings();
        DbHelper.bindString(statement, 1, this.issueIdentifier);
        DbHelper.bindInteger(statement, 2, this.size);
        DbHelper.bindBoolean(statement, 3, this.isDefault);

        if (this._id != null) {
            DbHelper.bindLong(statement, 4, this._id);
            statement.execute();
        } else {
            this._id = statement.executeInsert();
        }
        return this._id;
    }

    @Override
    public void populateFromCursor(SQLiteDatabase db, Cursor cursor)
            throws DatabaseException {
        this._id = DbHelper.longFromCursor(cursor, "_id");
        this.issueIdentifier = DbHelper.stringFromCursor(cursor,
                "issueIdentifier");
        this.size = DbHelper.integerFromCursor(cursor, "size");
        this.isDefault = DbHelper.booleanFromCursor(cursor, "isDefault");
    }

    /**
     * Sizes across all issues, ascending and without duplicates; a failed query yields a partial
     * or empty list.
     */
    public static List<Integer> getSizeList(SQLiteDatabase db) {
        List<Integer> sizes = new ArrayList<Integer>();
        Cursor cursor = null;
        try {
            String sqlStatement = "SELECT DISTINCT size FROM Font ORDER BY size";
            cursor = db.rawQuery(sqlStatement, null);

            while (cursor.moveToNext()) {
                sizes.add(cursor.getInt(0));
            }

        } catch (Throwable t) {
            Log.w("Font", "Error trying to find supported font size ", t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return sizes;
    }

    /**
     * A preference of 0 means none is set, and the issue's default is returned, which is 0 if it
     * has none. Otherwise, with a preference of 14 and sizes [12, 16], the result is 12, the
     * smallest size when the list comes from fontSizeForIssue. An empty list with a preference it
     * doesn't contain throws IndexOutOfBoundsException.
     */
    public static int appropriateSizeForIssue(List<Integer> sizes,
            String issueIdentifier) {
        Integer preferredFontSize = FontSettingView.getPreferredFontSize();
        int appropriateSize = preferredFontSize;

        if (preferredFontSize == 0)
            return getDefaultFontSize(issueIdentifier);

        // If this issue contains the user's preferred font size then we will
        // select it, otherwise select the first size in the list
        if (!sizes.contains(preferredFontSize)) {
            appropriateSize = sizes.get(0);
        }
        return appropriateSize;
    }

    /**
     * Sizes offered by one issue, ascending and without duplicates; empty when the issue has none
     * or the query fails.
     */
    public static List<Integer> fontSizeForIssue(SQLiteDatabase db,
            String issueIdentifier) {
        List<Integer> sizes = new ArrayList<Integer>();
        Cursor cursor = null;
        try {
            String sqlStatement = "SELECT DISTINCT size FROM Font WHERE issueIdentifier=? ORDER BY size";
            cursor = db.rawQuery(sqlStatement,
                    new String[] { issueIdentifier });

            while (cursor.moveToNext()) {
                sizes.add(cursor.getInt(0));
            }

        } catch (Throwable t) {
            Log.w("Font", "Error trying to find supported font size ", t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return sizes;
    }

    /**
     * Opens the app's readable database itself instead of taking one. Returns the first matching
     * size, or 0 when the issue has no default row or the query fails; the finally block still
     * closes the cursor on the early return.
     */
    public static int getDefaultFontSize(String issueIdentifier) {
        SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            String sqlStatement = "SELECT DISTINCT size FROM Font WHERE issueIdentifier=? AND isDefault='1'";
            cursor = db.rawQuery(sqlStatement,
                    new String[] { issueIdentifier });

            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }

        } catch (Throwable t) {
            Log.w("Font", "Error trying to find supported font size ", t);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * The column order here fixes the bind positions used in save.
     */
    public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
        if (insertStatement == null) {
            insertStatement = db
                    .compileStatement("INSERT INTO Font (issueIdentifier, size, isDefault) VALUES (?,?,?)");
        }
        return insertStatement;
    }

    /**
     * The _id in the WHERE clause is the fourth parameter, bound only on the update path of save.
     */
    public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
        if (updateStatement == null) {
            updateStatement = db
                    .compileStatement("UPDATE Font SET issueIdentifier=?, size=?, isDefault=? WHERE _id=?");
        }
        return updateStatement;
    }
}
