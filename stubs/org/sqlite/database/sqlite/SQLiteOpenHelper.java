/*
 * Small working replacement of org.sqlite.database.sqlite (sqlite.org's Android bindings, in the fork with
 * prepared-statement pointers that the search index uses), built over android.database.sqlite: the members
 * BPSearchDatabaseHelper and AppStudioSearchHelper2 call. This class opens the database file through an
 * android.database.sqlite.SQLiteOpenHelper and hands onCreate/onUpgrade the replacement's SQLiteDatabase.
 * It cannot run native ranking functions: see SQLiteSession.registerCustomFunction.
 */
package org.sqlite.database.sqlite;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDatabase;

    /**
     * @param name the database file, an absolute path or a name under the context's database folder
     */
    public SQLiteOpenHelper(Context context, String name, android.database.sqlite.SQLiteDatabase.CursorFactory factory,
            int version) {
        // The factory is android's CursorFactory and goes unchanged to android's helper. The
        // library's constructor takes its own SQLiteDatabase.CursorFactory instead.
        mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase getWritableDatabase() {
        return wrap(mHelper.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase() {
        return wrap(mHelper.getReadableDatabase());
    }

    /** One replacement database per opened android database, so its statement handles last as long as it. */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (mDatabase == null || mDatabase.getAndroidDatabase() != db) {
            mDatabase = new SQLiteDatabase(db);
        }
        return mDatabase;
    }
}
