/*
 * Maintains a separate SQLite FTS3 full-text index of page texts in a single records table, with
 * one row per inserted page tagged by issue identifier and orientation. insertRecord writes
 * through a lazily created writable helper. The match queries go through a private query helper
 * that applies mColumnMap as the projection map, orders by ISSUE_ID descending and returns null
 * instead of an empty cursor. The table schema, column map and inserted values all consult
 * hasSuggestText2, so overriding it changes all three together.
 */
package com.bririlin.appstudio.db;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.Log;
import com.dorrovel.bestpractice.BestPractice;

import java.util.HashMap;

public class AppStudioSearchHelper extends SearchDatabaseHelper {

    private static final String TAG = AppStudioSearchHelper.class.getSimpleName();

    /**
     * Built during construction, so an override of hasSuggestText2 runs before any subclass field
     * is initialized and must not depend on one.
     */
    protected final HashMap<String, String> mColumnMap = buildColumnMap();

    protected Context mContext;

    /**
     * Read and write access use separate helpers, each created on first use by createDbHelper.
     */
    protected SQLiteOpenHelper mReadDbHelper;

    protected SQLiteOpenHelper mWriteDbHelper;

    /**
     * Only stores the context; no database is opened until the first read or write.
     */
    public AppStudioSearchHelper(Context context) {
        mContext = context;
    }

    protected boolean hasSuggestText2() {
        return true;
    }

    /**
     * Returns the title of the issue.
     */
    protected String getSuggestText1(SQLiteDatabase dataDb, Issue issue, Page page) {
        return issue.title;
    }

    /**
     * Returns the title of the first content on the given page.
     */
    protected String getSuggestText2(SQLiteDatabase dataDb, Issue issue, Page page) {
        return page.getFirstContentTitle(dataDb);
    }

    /**
     * Inserts a new search record for the given page.
     */
    @Override
    public synchronized long insertRecord(Context context, SQLiteDatabase dataDb,
                                          Issue issue, Page page) {
        String htmlContent = BestPractice.getPageText(context, issue, page);

        // Queries filter ORIENTATION by equality, so callers must pass the same string this
        // toString produces.
        String orientationStr = page.getOrientation().toString();

        ContentValues initialValues = new ContentValues();
        // One row per page, keyed by its identifier; rows are removed per issue through
        // deleteRecordsById.
        initialValues.put("KEY_ID", page.identifier);
        initialValues.put("suggest_text_1", getSuggestText1(dataDb, issue, page));
        if (hasSuggestText2()) {
            String suggestText2 = getSuggestText2(dataDb, issue, page);
            initialValues.put("suggest_text_2", suggestText2);
        }
        initialValues.put("ISSUE_ID", issue.identifier);
        initialValues.put("ORIENTATION", orientationStr);
        initialValues.put("KEY_DATA", htmlContent);

        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return getWritableDatabase().insert(getDatabaseTableName(), null, initialValues);
    }

    /**
     * Deletes all records for the given issueId.
     */
    @Override
    public synchronized long deleteRecordsById(String issueIdentifier) {
        // Returns the number of deleted rows, which is zero when the issue has none indexed.
        return getWritableDatabase().delete(getDatabaseTableName(),
                "ISSUE_ID = ?", new String[] { issueIdentifier });
    }

    @Override
    public Cursor getRecord(String rowId, String[] columns) {
        // The FTS3 table has no _id column, so rows are looked up by rowid.
        String selection = "rowid = ?";
        String[] selectionArgs = {rowId};
        return query(selection, selectionArgs, columns);
    }

    @Override
    public Cursor getRecordMatches(String query, String orientation, String[] columns) {
        return getRecordMatches(query, orientation, columns, null);
    }

    @Override
    public Cursor getRecordMatches(String query, String orientation, String[] columns,
                                   String limit) {
        String selection = "KEY_DATA MATCH ? and ORIENTATION = ? ";
        // The search text is wrapped in asterisks before MATCH, for example "harbor" becomes
        // "*harbor*". With a null limit, all matching rows return.
        String[] selectionArgs = {"*" + query + "*", orientation};

        return query(selection, selectionArgs, columns, limit);
    }

    @Override
    public Cursor getRecordMatchesCurrentIssue(String query, String orientation,
                                               String issueIdentifier) {
        String selection = "KEY_DATA MATCH ? and ORIENTATION = ? and ISSUE_ID = ?";
        String[] selectionArgs = { "*" + query + "*", orientation, issueIdentifier };

        // Columns named here pass through mColumnMap, where _id becomes rowid AS _id.
        String[] columns = new String[] {"_id", "KEY_ID", "ISSUE_ID"};

        return query(selection, selectionArgs, columns);
    }

    @Override
    public Cursor getRecordMatchesPastIssues(String query, String orientation, String issueIdentifier) {
        // Same as the current-issue search, but excludes that issue's pages.
        String selection = "KEY_DATA MATCH ? and ORIENTATION = ? and ISSUE_ID != ?";
        String[] selectionArgs = { "*" + query + "*", orientation, issueIdentifier };

        String[] columns = new String[] {"_id", "KEY_ID", "ISSUE_ID"};

        return query(selection, selectionArgs, columns);
    }

    /**
     * Both _id and the suggestion intent data id are aliased to rowid, since the FTS3 table
     * defines neither column.
     */
    protected HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("KEY_ID", "KEY_ID");
        map.put("suggest_text_1", "suggest_text_1");
        if (hasSuggestText2()) {
            map.put("suggest_text_2", "suggest_text_2");
        }
        map.put("ISSUE_ID", "ISSUE_ID");
        map.put("ORIENTATION", "ORIENTATION");
        map.put("KEY_DATA", "KEY_DATA");
        map.put("_id", "rowid AS _id");
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " +
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        return map;
    }

    /**
     * Performs a database query.
     *
     * @param selection  The selection clause.
     * @param selectionArgs Selection arguments for "?" components in the selection.
     * @param columns The columns to return.
     * @return A Cursor over all rows matching the query.
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns) {
        return query(selection, selectionArgs, columns, null);
    }

    /**
     * Performs a database query.
     *
     * @param selection  The selection clause.
     * @param selectionArgs Selection arguments for "?" components in the selection.
     * @param columns The columns to return.
     * @return A Cursor over all rows matching the query.
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns,
                         String limit) {

        /*
         * The SQLiteBuilder provides a convenient wrapper for building the SQL query to open the local database.
         */
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(getDatabaseTableName());
        // With a projection map set, a plain column name missing from the map makes the query
        // throw IllegalArgumentException.
        builder.setProjectionMap(mColumnMap);

        final Cursor queryCursor = builder.query(getReadableDatabase(), columns, selection,
                selectionArgs, null /* groupBy */, null /* having */, "ISSUE_ID DESC", limit);

        // An empty result is closed here and null is returned, so callers must check for null
        // rather than an empty cursor. A non-empty cursor comes back already positioned on its
        // first row.
        Cursor cursor = null;
        if (queryCursor != null) {
            if (!queryCursor.moveToFirst()) {
               queryCursor.close();
            } else {
                cursor = queryCursor;
            }
        }

        return cursor;
    }

    protected SQLiteDatabase getReadableDatabase() {
        if (mReadDbHelper == null) {
            mReadDbHelper = createDbHelper();
        }
        return mReadDbHelper.getReadableDatabase();
    }

    protected SQLiteDatabase getWritableDatabase() {
        if (mWriteDbHelper == null) {
            mWriteDbHelper = createDbHelper();
        }
        return mWriteDbHelper.getWritableDatabase();
    }

    /**
     * Name and version come from overridable getters. The upgrade path drops the literal records
     * table and recreates it, discarding every indexed page.
     */
    protected synchronized SQLiteOpenHelper createDbHelper() {
        String databaseName = getDatabaseName();
        int databaseVersion = getDatabaseVersion();
        return new SQLiteOpenHelper(mContext, databaseName, null, databaseVersion) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                String createTableSql = getCreateTableSql();
                db.execSQL(createTableSql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
                db.execSQL("DROP TABLE IF EXISTS records");
                onCreate(db);
            }

        };
    }

    /**
     * With hasSuggestText2 true this yields CREATE VIRTUAL TABLE records USING fts3 (KEY_ID,
     * suggest_text_1, suggest_text_2, ISSUE_ID, ORIENTATION, KEY_DATA);
     */
    protected String getCreateTableSql() {
        StringBuilder createTableSql = new StringBuilder();
        createTableSql.append("CREATE VIRTUAL TABLE ");
        createTableSql.append(getDatabaseTableName());
        createTableSql.append(" USING fts3 (");
        createTableSql.append("KEY_ID").append(", ");
        createTableSql.append("suggest_text_1").append(", ");
        if (hasSuggestText2()) {
            createTableSql.append("suggest_text_2").append(", ");
        }
        createTableSql.append("ISSUE_ID").append(", ");
        createTableSql.append("ORIENTATION").append(", ");
        createTableSql.append("KEY_DATA").append(");");
        return createTableSql.toString();
    }

    protected String getDatabaseName() {
        // Kept apart from the main database by the suffix appended to the shared base name.
        return Constants.DATABASE_NAME + ".search.datas";
    }

    protected String getDatabaseTableName() {
        return "records";
    }

    protected int getDatabaseVersion() {
        // Raising this makes the helper's onUpgrade wipe and rebuild the index.
        return 1;
    }

}
