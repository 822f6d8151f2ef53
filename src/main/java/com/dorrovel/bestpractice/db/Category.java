/*
 * Persists a named category as an ActiveRecord with a single name column. Writes go through insert
 * and update statements that are compiled once and kept in static fields, so every instance shares
 * them, and save picks one by whether _id is set. The static finders read the Category table and,
 * logging any failure, return an empty list, false or null when nothing is found or the query
 * fails.
 */
package com.dorrovel.bestpractice.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.db.DbHelper;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Category extends ActiveRecord {

    private static final String TAG = Category.class.getSimpleName();

    @DbColumn
    public String name;

    /**
     * Each statement is compiled on first use against the database passed at that time and reused
     * afterwards, even if a later call passes another database.
     */
    public static SQLiteStatement mInsertStatement;
    public static SQLiteStatement mUpdateStatement;

    @Override
    public Long save(SQLiteDatabase db) throws DatabaseException {
        SQLiteStatement statement;
        if (_id == null) {
            statement = getInsertStatement(db);
        } else {
            statement = getUpdateStatement(db);
        }
        // Bindings left over from the previous use of the shared statement are cleared first.
        statement.clearBindings();

        DbHelper.bindString(statement, 1, name);
        if (_id != null) {
            // Update case
            DbHelper.bindLong(statement, 2, _id);
            statement.execute();
        } else {
            // A new row's id comes from executeInsert, which returns -1 when the insert fails, so
            // _id would then be -1 rather than null.
            _id = statement.executeInsert();
        }

        return _id;
    }

    @Override
    public void populateFromCursor(SQLiteDatabase db, Cursor cursor) throws DatabaseException {
        _id = DbHelper.longFromCursor(cursor, "_id");
        name = DbHelper.stringFromCursor(cursor, "name");
    }

    /**
     * Returns the categories sorted by name; if reading fails partway, the rows read before the
     * failure are still returned.
     */
    public static List<Category> getCategoryList(SQLiteDatabase db) {
        List<Category> categories = new ArrayList<Category>();

        Cursor c = null;
        try {
            String sql = "SELECT * FROM Category ORDER BY name";
            c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                Category cat = new Category();
                cat.populateFromCursor(db, c);
                categories.add(cat);
            }
        } catch (Throwable t) {
            Log.w(TAG, "Failed to find all category instances.", t);
        } finally {
            // The cursor is closed whether or not the loop finished.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return categories;
    }

    /**
     * Returns false when the table is empty, the query fails or the first row's name is null or
     * empty.
     */
    public static boolean isCategoryAvailable(SQLiteDatabase db) {
        boolean result = false;

        Cursor c = null;
        try {
            String sql = "SELECT name FROM Category LIMIT 1";
            c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                String test = c.getString(0);
                result = !TextUtils.isEmpty(test);

            }
        } catch (Throwable t) {
            Log.w(TAG, "Failed to find all category instances.", t);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Returns the first category with exactly this name, or null when none matches or the query
     * fails.
     */
    public static Category getCategoryByName(SQLiteDatabase db, String name) {
        Category cat = null;

        Cursor c = null;
        try {
            String sql = "SELECT * FROM Category WHERE name = ? LIMIT 1";
            c = db.rawQuery(sql, new String[] { name });
            if (c.moveToNext()) {
                cat = new Category();
                cat.populateFromCursor(db, c);
            }
        } catch (Throwable t) {
            Log.w(TAG, "Failed to find category.", t);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return cat;
    }

    /**
     * Equality compares only name, with two null names counting as equal; hashCode matches it.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = false;

        if (object instanceof Category) {
            result = ((name != null && name.equals(((Category) object).name))
                    || (name == null && ((Category) object).name == null));
        }
        return result;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
        if (mInsertStatement == null) {
            String stmt = "INSERT INTO Category (name) VALUES (?)";
            mInsertStatement = db.compileStatement(stmt);
        }
        return mInsertStatement;
    }

    public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
        if (mUpdateStatement == null) {
            String stmt = "UPDATE Category SET name=? WHERE _id=?";
            mUpdateStatement = db.compileStatement(stmt);
        }
        return mUpdateStatement;
    }
}
