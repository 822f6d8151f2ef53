/*
 * Small working replacement of org.sqlite.database.sqlite.SQLiteQueryBuilder (see SQLiteOpenHelper): builds and
 * runs the query through android.database.sqlite.SQLiteQueryBuilder on the replacement's database.
 */
package org.sqlite.database.sqlite;

import android.database.Cursor;

import java.util.Map;

public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder mBuilder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        mBuilder.setTables(inTables);
    }

    public void setProjectionMap(Map<String, String> columnMap) {
        mBuilder.setProjectionMap(columnMap);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder, String limit) {
        return mBuilder.query(db.getAndroidDatabase(), projectionIn, selection, selectionArgs, groupBy, having,
                sortOrder, limit);
    }
}
