/*
 * Small working replacement of org.sqlite.database.sqlite.SQLiteDatabase (see SQLiteOpenHelper): a database over
 * an android.database.sqlite.SQLiteDatabase, with the calls the search index makes, and one SQLiteSession that
 * holds its prepared-statement handles.
 */
package org.sqlite.database.sqlite;

import android.database.Cursor;

public class SQLiteDatabase {

    /** Connection flags of the fork; the replacement has one kind of connection and ignores them. */
    private static final int OPEN_READWRITE = 0x00000000;
    private static final int OPEN_READONLY = 0x00000001;

    private final android.database.sqlite.SQLiteDatabase mDatabase;
    private final SQLiteSession mSession;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        mDatabase = database;
        mSession = new SQLiteSession(database);
    }

    android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return mDatabase;
    }

    /**
     * The session that prepares and runs statements by handle. The fork keeps one per thread; here the
     * database has one, shared by every thread, since the android database takes care of its connections.
     */
    public SQLiteSession getThreadSession() {
        return mSession;
    }

    public int getThreadDefaultConnectionFlags(boolean readOnly) {
        return readOnly ? OPEN_READONLY : OPEN_READWRITE;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return mDatabase.rawQuery(sql, selectionArgs);
    }

    public void execSQL(String sql) {
        mDatabase.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        mDatabase.execSQL(sql, bindArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDatabase.delete(table, whereClause, whereArgs);
    }
}
