/*
 * Maintains a separate full-text search database for pages. Each page's plain text goes into the
 * FTS4 table page_content_index, and its identifiers and titles go into page_metadata_index,
 * linked by fts_rowid to the content row's rowid. Inserts, deletes and reads each get their own
 * lazily created SQLiteOpenHelper over the same file. The read path also registers a native
 * RankingFunction, which orders matches. Searches join the two tables and return either a cursor
 * already on its first row or, from query(String), a total count plus a snippet cursor.
 */
package com.dorrovel.bestpractice.db;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.dorrovel.bestpractice.BestPractice;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.SearchDatabaseHelper;
import com.bririlin.appstudio.db.Section;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.sqlite.database.sqlite.SQLiteOpenHelper;
import org.sqlite.database.sqlite.SQLiteQueryBuilder;
import org.sqlite.database.sqlite.SQLiteSession;

public class BPSearchDatabaseHelper extends SearchDatabaseHelper {

    private static final String TAG = BPSearchDatabaseHelper.class.getSimpleName();

    /**
     * Exclusion phrases loaded together on the first call to shouldExclude and then shared by
     * every instance; the disease set serves disease categories and the symptom set serves all
     * others.
     */
    private static Set<String> mDiseaseExclusions;
    private static Set<String> mSymptomExclusions;

    protected SQLiteOpenHelper mReadDbHelper;
    protected SQLiteOpenHelper mWriteDbHelper;
    protected SQLiteOpenHelper mDeleteDbHelper;
    /**
     * Native prepared-statement pointers, where -1 means not yet acquired; once set, they are
     * reused for every later insert on this instance.
     */
    protected int mVtStmtPointer = -1;
    private int mMetaStmtPointer = -1;
    /**
     * Stays -1 until the read helper is first created; while it is -1, the private query skips
     * ordering by RankingFunction.
     */
    private int mRankingFunctionPointer = -1;
    protected Context mContext;
    /**
     * Built once per instance during construction; it maps each logical column name a caller may
     * request to its aliased SQL expression.
     */
    protected final HashMap<String, String> mColumnMap = buildColumnMap();
    /**
     * Section titles cached by section _id, filled by getSectionTitle so that a section with a
     * non-null title is looked up only once.
     */
    protected HashMap<Long, String> sectionTitles = new HashMap<Long, String>();

    /**
     * Row cap for the snippet cursor of query(String); the count taken there is not capped.
     */
    public static final int SEARCH_RESULTS_LIMIT = 100;

    // The column indices for the BP search table
    public static final int BODY_TEXT_COLUMN = 1;
    /**
     * These follow the select order of query(String): 0 is _id, 1 the body_text snippet (not the
     * full text), 2 issue_name, 3 section_name and 4 page_identifier.
     */
    public static final int ISSUE_TITLE_COLUMN = 2;
    public static final int SECTION_TITLE_COLUMN = 3;
    public static final int PAGE_IDENTIFIER_COLUMN = 4;

    public BPSearchDatabaseHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Returns null when the page has no section. On a cache miss, a lazy section is refreshed from
     * the main app database before its title is read; if the refresh throws, the warning is logged
     * and whatever title the section already holds is cached.
     */
    protected String getSectionTitle(Page page) {
        String result = null;
        Section section = page.getSection();
        if (section != null) {
            Long id = section._id;
            result = sectionTitles.get(id);
            if (result == null) {
                if (section.isLazy()) {
                    SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
                    try {
                        section.refresh(db);
                    } catch (Throwable t) {
                        Log.w(TAG, "Failed to refresh section.");
                    }
                }
                result = section.title;
                sectionTitles.put(section._id, result);
            }
        }
        return result;
    }

    @Override
    public synchronized long insertRecord(Context context, SQLiteDatabase dataDb,
                                          Issue issue, Page page) {
        // Only the six-argument overload indexes pages, since it needs synonyms and a category;
        // this form always throws.
        throw new UnsupportedOperationException("Not supported in Best Practice");
    }

    /**
     * Removes all indexed pages of the given issue. Content rows can only be found through the
     * metadata's fts_rowid, so the metadata rows are deleted last; deleting them first would leave
     * the content rows with nothing pointing at them.
     */
    public synchronized void deleteIssueRecords(String... toDelete) {
        org.sqlite.database.sqlite.SQLiteDatabase db = getDeleteDatabase();
        List<Long> rowIds = new ArrayList<Long>();
        Cursor c = db.rawQuery("SELECT fts_rowid FROM page_metadata_index WHERE issue_identifier=?",
                toDelete);
        // All row ids are collected and the cursor is closed before any delete runs.
        while (c.moveToNext()) {
            rowIds.add(Long.valueOf(c.getLong(0)));
        }
        c.close();

        for (Long rowId : rowIds) {
            db.execSQL("DELETE FROM page_content_index WHERE rowid=?", new String[]{rowId + ""});
        }
        db.execSQL("DELETE FROM page_metadata_index WHERE issue_identifier=?", toDelete);
    }

    /**
     * The delete path has its own helper, created on first use, over the same file name and
     * version as the read and write helpers.
     */
    protected org.sqlite.database.sqlite.SQLiteDatabase getDeleteDatabase() {
        if (mDeleteDbHelper == null) {
            mDeleteDbHelper = createDbHelper();
        }
        return mDeleteDbHelper.getWritableDatabase();
    }

    /**
     * Indexes one page unless its opening text matches an exclusion. Returns the new
     * page_content_index rowid, or -1 when the page was excluded or the insert failed.
     */
    public synchronized long insertRecord(Context context, SQLiteDatabase dataDb, Issue issue,
                                          Page page, String synonyms, String category) {

        org.sqlite.database.sqlite.SQLiteDatabase db = getWritableDatabase();
        SQLiteSession session = db.getThreadSession();
        int flags = db.getThreadDefaultConnectionFlags(false /* read-only */);

        // Statements are prepared on the thread's session only once and kept in fields; each later
        // call just binds, executes and resets them.
        if (mVtStmtPointer == -1) {
            String stmtSql = "INSERT INTO page_content_index (issue_name, synonyms, body_text) VALUES (?, ?, ?)";
            mVtStmtPointer = session.acquirePreparedStatementPointer(stmtSql, flags);
        }

        if (mMetaStmtPointer == -1) {
            String stmtSql = "INSERT INTO page_metadata_index (page_identifier, issue_identifier, article_title, section_name, fts_rowid) VALUES (?,?,?,?,?)";
            mMetaStmtPointer = session.acquirePreparedStatementPointer(stmtSql, flags);
        }

        long rowId = -1;

        try {
            String plainText = BestPractice.getPageText(context, issue, page);
            if (!shouldExclude(plainText, category)) {
                // A null synonyms value is stored as an empty string.
                String synonymsFinal = synonyms != null ? synonyms : "";
                String pageTitle = page.getFirstContentTitle(dataDb);

                session.bindString(mVtStmtPointer, issue.title, 1);
                session.bindString(mVtStmtPointer, synonymsFinal, 2);
                session.bindString(mVtStmtPointer, plainText, 3);
                // The content row is written first because its rowid becomes fts_rowid in the
                // metadata row, which is the key the search join and the deletes use.
                rowId = session.executePreparedStatementPointerForLastInsertedRowId(mVtStmtPointer);
                // Resetting after each run readies the statement for the next page's bindings.
                session.resetPreparedStatementPointer(mVtStmtPointer);

                session.bindString(mMetaStmtPointer, page.identifier, 1);
                session.bindString(mMetaStmtPointer, issue.identifier, 2);
                session.bindString(mMetaStmtPointer, pageTitle, 3);
                String sectionTitle = getSectionTitle(page);
                session.bindString(mMetaStmtPointer, sectionTitle, 4);
                // The rowid is narrowed to int for binding, so fts_rowid holds its low 32 bits.
                session.bindInt(mMetaStmtPointer, (int) rowId, 5);
                session.executePreparedStatementPointer(mMetaStmtPointer);
                session.resetPreparedStatementPointer(mMetaStmtPointer);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Failed to insert", t);
            // The failed run's statements are reset, and a content row left without its metadata
            // row goes, so that -1 is returned and the next insert starts clean.
            try {
                session.resetPreparedStatementPointer(mVtStmtPointer);
                session.resetPreparedStatementPointer(mMetaStmtPointer);
                if (rowId != -1) {
                    db.execSQL("DELETE FROM page_content_index WHERE rowid=?", new String[]{rowId + ""});
                }
            } catch (Throwable t2) {
                Log.e(TAG, "Failed to undo the insert", t2);
            }
            rowId = -1;
        }
        return rowId;
    }

    /**
     * Returns true when any exclusion string of the category's set occurs in the first 200
     * characters of the page text. For example, a 150-character page is searched whole, while a
     * 1000-character page is searched only in characters 0 to 199.
     */
    private boolean shouldExclude(String pageText, String category) {
        boolean shouldExclude = true;
        if (mDiseaseExclusions == null) {
            BestPractice bp = BestPractice.getBestPractice();
            mDiseaseExclusions = bp.getSearchExclusions(true);
            mSymptomExclusions = bp.getSearchExclusions(false);
        }
        // IssueProperties.typeIsDisease selects the disease set; every other category falls back
        // to the symptom set.
        Set<String> exclusions = IssueProperties.typeIsDisease(category) ? mDiseaseExclusions : mSymptomExclusions;
        int length = pageText.length();
        int checkLength = 200;
        int end = length < checkLength ? length : checkLength;
        String subStr = pageText.substring(0, end);
        for (String exclusion : exclusions) {
            if (subStr.contains(exclusion)) {
                return shouldExclude;
            }
        }
        shouldExclude = false;
        return shouldExclude;
    }

    @Override
    public synchronized long deleteRecordsById(String id) {
        deleteIssueRecords(id);
        return 0;
    }

    @Override
    public Cursor getRecord(String rowId, String[] columns) {
        String selection = "pci.rowid = ?";
        String[] selectionArgs = new String[]{rowId};

        return query(selection, selectionArgs, columns, false/* doOrder */);
    }

    @Override
    public Cursor getRecordMatches(String query, String orientation, String[] columns) {
        return getRecordMatches(query, orientation, columns, null);
    }

    @Override
    public Cursor getRecordMatches(String query, String orientation, String[] columns, String limit) {
        String selection = "page_content_index MATCH ?";
        // The user's text is wrapped in asterisks before it is bound as the MATCH argument, as in
        // every search method here.
        String[] selectionArgs = new String[]{"*" + query + "*"};

        return query(selection, selectionArgs, columns, limit, true/* doOrder */);
    }

    @Override
    public Cursor getRecordMatchesCurrentIssue(String query, String orientation, String currentIssue) {

        String selection = "page_content_index MATCH ? AND pmi.issue_identifier=?";
        String[] selectionArgs = new String[]{"*" + query + "*", currentIssue};
        // Fixed projection of row id, page identifier and issue identifier.
        String[] columns = {BaseColumns._ID, "KEY_ID", "ISSUE_ID"};

        return query(selection, selectionArgs, columns, true/* doOrder */);
    }

    @Override
    public Cursor getRecordMatchesPastIssues(String query, String orientation,
                                             String currentIssue) {

        // Works like the current-issue search but keeps only pages of other issues.
        String selection = "page_content_index MATCH ? AND pmi.issue_identifier != ?";
        String[] selectionArgs = new String[]{"*" + query + "*", currentIssue};
        String[] columns = {BaseColumns._ID, "KEY_ID", "ISSUE_ID"};

        return query(selection, selectionArgs, columns, true/* doOrder */);
    }

    /**
     * Both _ID and the suggestion intent data id come from the content rowid, so either one can be
     * passed to getRecord.
     */
    protected HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("KEY_ID", "pmi.page_identifier AS KEY_ID");
        map.put(SearchManager.SUGGEST_COLUMN_TEXT_1, "pci.issue_name AS "
                + SearchManager.SUGGEST_COLUMN_TEXT_1);
        map.put(SearchManager.SUGGEST_COLUMN_TEXT_2, "pmi.article_title AS "
                + SearchManager.SUGGEST_COLUMN_TEXT_2);
        map.put("ISSUE_ID", "pmi.issue_identifier AS ISSUE_ID");
        map.put("KEY_DATA", "pci.body_text AS KEY_DATA");
        map.put(BaseColumns._ID, "pci.rowid AS " + BaseColumns._ID);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "pci.rowid AS "
                + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        return map;
    }

    private Cursor query(String selection, String[] selectionArgs, String[] columns,
                         boolean doOrder) {
        return query(selection, selectionArgs, columns, null, doOrder);
    }

    /**
     * Columns are resolved through mColumnMap, so callers pass logical names such as KEY_ID.
     * Ranking order applies only when it is requested and the function pointer was found. A
     * non-null result is already on its first row, so callers read it before moving; an empty
     * result is closed and returned as null.
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns, String limit,
                         boolean doOrder) {

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("page_content_index pci JOIN page_metadata_index AS pmi ON pci.rowid=pmi.fts_rowid");
        builder.setProjectionMap(mColumnMap);

        // Opened first: the first opening looks up the ranking function pointer checked below.
        org.sqlite.database.sqlite.SQLiteDatabase db = getReadableDatabase();
        String orderBy = null;
        if (doOrder && mRankingFunctionPointer != -1) {
            orderBy = "RankingFunction(matchinfo(page_content_index)) DESC";
        }

        Cursor cursor = builder.query(db, columns, selection, selectionArgs,
                null, null, orderBy, limit);

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * Returns the total match count from an uncapped query together with a cursor of at most
     * SEARCH_RESULTS_LIMIT best-ranked rows, which the caller owns and closes.
     */
    public BPSearchQueryResults query(String query) {
        BPSearchQueryResults results = new BPSearchQueryResults();
        org.sqlite.database.sqlite.SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT rowid FROM page_content_index WHERE page_content_index MATCH ? "
                + " ORDER BY RankingFunction(matchinfo(page_content_index))";
        Cursor countCursor = db.rawQuery(sql, new String[]{"*" + query + "*"});
        // getCount steps through the whole result, so count covers every match, not just the
        // capped rows.
        results.count = countCursor.getCount();
        countCursor.close();

        // Each row carries a snippet: substr starts 30 characters before the first literal
        // occurrence of the query in body_text and spans the configured length plus 30. For
        // example, a match at position 100 with a configured length of 120 gives a start of 70 and
        // a span of 150. Where instr finds nothing it returns 0, and the start is clamped to 0.
        sql = "SELECT pci.rowid as _id, substr(pci.body_text, max(0, (instr(pci.body_text, ?) - ?)), ?), "
                + "pci.issue_name, pmi.section_name, pmi.page_identifier "
                + "FROM page_content_index AS pci JOIN page_metadata_index AS pmi ON pci.rowid=pmi.fts_rowid "
                + "WHERE page_content_index MATCH ? "
                + "ORDER BY RankingFunction(matchinfo(page_content_index)) DESC "
                + "LIMIT " + SEARCH_RESULTS_LIMIT;

        // Text shown before the first match, then the configured content length after it
        String contentOffset = "30";
        String contentLength = "" + (BestPractice.getBestPractice().getSearchContentLength() + 30);

        // Arguments bind in the order the placeholders appear: the instr text, the offset, the
        // length, then the MATCH pattern.
        results.cursor = db.rawQuery(sql, new String[]{query, contentOffset, contentLength, "*" + query + "*"});
        return results;
    }

    /**
     * Creates the read helper and fetches the ranking function pointer on first use. Registration
     * then runs on every call, on the calling thread's session, so the function exists for
     * whichever thread queries.
     */
    protected org.sqlite.database.sqlite.SQLiteDatabase getReadableDatabase() {

        if (mReadDbHelper == null) {
            mReadDbHelper = createDbHelper();
            mRankingFunctionPointer = getRankingFunctionPointer();
        }

        org.sqlite.database.sqlite.SQLiteDatabase result = mReadDbHelper.getReadableDatabase();

        // Register the custom ranking function with the connection.
        if (mRankingFunctionPointer != -1) {
            org.sqlite.database.sqlite.SQLiteDatabase db = mReadDbHelper.getReadableDatabase();
            SQLiteSession session = db.getThreadSession();
            int flags = db.getThreadDefaultConnectionFlags(false /* read-only */);
            session.registerCustomFunction("RankingFunction", mRankingFunctionPointer, flags);
        }

        return result;
    }

    /**
     * Protected so that a subclass can supply another pointer; -1 turns off ranking order in the
     * private query.
     */
    protected int getRankingFunctionPointer() {
        return getBPRankFunctionPointer();
    }

    protected org.sqlite.database.sqlite.SQLiteDatabase getWritableDatabase() {

        if (mWriteDbHelper == null) {
            mWriteDbHelper = createDbHelper();
        }
        return mWriteDbHelper.getWritableDatabase();
    }

    /**
     * Each call returns a new helper, and all of them share the name and version from
     * getDatabaseName and getDatabaseVersion, so they open the same file with the same schema.
     */
    protected synchronized SQLiteOpenHelper createDbHelper() {
        final String databaseName = getDatabaseName();
        final int version = getDatabaseVersion();
        return new SQLiteOpenHelper(mContext, databaseName, null, version) {

            @Override
            public void onCreate(org.sqlite.database.sqlite.SQLiteDatabase db) {

                // Holds the text of each page
                db.execSQL("CREATE VIRTUAL TABLE page_content_index USING fts4(issue_name, synonyms, body_text)");
                // Holds the search metadata (so that body_text is not in the results)
                db.execSQL("CREATE TABLE page_metadata_index("
                        + "page_identifier varchar(21), "
                        + "issue_identifier varchar(160), "
                        + "article_title varchar(225), "
                        + "section_name varchar(100), "
                        + "fts_rowid int)"
                );
                // fts_rowid is indexed for the join to page_content_index, and issue_identifier
                // for per-issue deletes and issue filters.
                db.execSQL("CREATE INDEX fts_rowid_index ON page_metadata_index (fts_rowid)");
                db.execSQL("CREATE INDEX issue_id_index ON page_metadata_index (issue_identifier)");
            }

            @Override
            public void onUpgrade(org.sqlite.database.sqlite.SQLiteDatabase db, int oldVersion,
                                  int newVersion) {
                Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                        + ", which will destroy all old data");
                // Both index tables go (their indexes with them), so that onCreate can create them
                // again.
                db.execSQL("DROP TABLE IF EXISTS page_content_index");
                db.execSQL("DROP TABLE IF EXISTS page_metadata_index");
                onCreate(db);
            }
        };
    }

    protected String getDatabaseName() {
        // The file sits in the app's database directory and is named after the main database with
        // a search suffix.
        return mContext.getDatabasePath(Constants.DATABASE_NAME + ".search.datas").getAbsolutePath();
    }

    /**
     * Raising this value makes onUpgrade drop and rebuild the whole index on the next open.
     */
    protected int getDatabaseVersion() {
        return 1;
    }

    /**
     * Returns an empty set when nothing has been indexed.
     */
    public Set<String> getIndexedIssueIdentifiers() {
        Set<String> result = new HashSet<String>();
        org.sqlite.database.sqlite.SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT DISTINCT issue_identifier FROM page_metadata_index";
        Cursor c = db.rawQuery(query, null);
        while (c.moveToNext()) {
            result.add(c.getString(0));
        }
        c.close();
        return result;
    }

    /**
     * The cursor's columns follow the index constants at the top of the class.
     */
    public static class BPSearchQueryResults {
        public int count;
        public Cursor cursor;
    }
}
