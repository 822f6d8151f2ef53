/*
 * Keeps a full-text search index of page content. Each indexed page becomes one row in an FTS4
 * virtual table holding title, tags and body text, plus one metadata row that points back to it
 * through fts_rowid. insertRecord compiles two native prepared statements for each thread session
 * and reuses them, and deleteRecordsById removes an issue's rows from both tables. The lookup
 * methods all go through query, which joins the two tables on rowid = fts_rowid, maps the
 * requested columns through mColumnMap, and orders by a custom ranking function when one is
 * available. Reads and writes use separate open helpers, both created lazily by createDbHelper,
 * which also defines the schema.
 */
package com.bririlin.appstudio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.Log;
import com.dorrovel.bestpractice.BestPractice;

import java.util.HashMap;

import org.sqlite.database.sqlite.SQLiteOpenHelper;
import org.sqlite.database.sqlite.SQLiteQueryBuilder;
import org.sqlite.database.sqlite.SQLiteSession;

/**
 * Search reads go through getReadableDatabase, which registers the ranking function on the calling
 * thread's session first; writes go through getWritableDatabase, which registers nothing.
 */
public class AppStudioSearchHelper2 extends SearchDatabaseHelper {

    private static final String TAG = AppStudioSearchHelper2.class.getSimpleName();

    /**
     * Both helpers are created lazily on first use; creating the read helper is also when the
     * ranking function pointer is fetched, once.
     */
    protected SQLiteOpenHelper mReadDbHelper = null;
    protected SQLiteOpenHelper mWriteDbHelper = null;
    /**
     * Native prepared-statement handles; -1 means not yet compiled, and each is compiled on the
     * session of the inserting thread, mStmtSession.
     */
    protected int mVtStmtPointer = -1;  //page_content_index
    private int mMetaStmtPointer = -1;  //page_metadata_index
    /**
     * Session that compiled the two statement handles; insertRecord compares it with the current
     * thread's session and recompiles both handles when they differ.
     */
    private SQLiteSession mStmtSession;

    /**
     * A value of -1 means no ranking function, so query leaves results unordered; it is set only
     * when mReadDbHelper is first created.
     */
    private int mRankingFunctionPointer = -1;

    protected final HashMap<String,String> mColumnMap = buildColumnMap();
    /**
     * Section titles keyed by section id, filled by getSectionTitle; nothing in this class removes
     * entries, so a title stays cached for the lifetime of this helper.
     */
    protected HashMap<Long, String> sectionTitles = new HashMap<Long, String>();
    protected Context mContext;


    public AppStudioSearchHelper2(Context context) {
        this.mContext = context;
    }

    /**
     * Returns null for a page without a section; otherwise it checks the cache and, on a miss,
     * refreshes a lazy section from the app's readable database and caches the title. A failed
     * refresh is only logged and the unrefreshed title is used; a null title is stored but counts
     * as a miss again next time, since get returns null either way.
     */
    protected String getSectionTitle(Page page) {
        String title = null;
        Section section = page.getSection();
        if (section != null) {
            Long sectionId = section._id;
            // We should be able to get from the cache
            title = this.sectionTitles.get(sectionId);
            if (title == null) {
                // If not, we are simply going to load it again
                if (section.isLazy()) {
                    SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
                    try {
                        section.refresh(db);
                    } catch (Throwable t) {
                        Log.w(TAG, "Failed to refresh section.");
                    }
                }
                // Update the section name and put it into cache
                title = section.title;
                this.sectionTitles.put(section._id, title);
            }
        }
        return title;
    }

    /**
     * Writes one page into the index: first the FTS row (title, empty tags, page text), then the
     * metadata row carrying the FTS rowid as fts_rowid so the two rows can be joined. Returns that
     * rowid, or -1 if the FTS insert throws; if only the metadata insert throws, the error is
     * logged and the FTS rowid is still returned. Synchronized because the statement handles and
     * mStmtSession are shared by every caller of this instance.
     */
    @Override
    public synchronized long insertRecord(Context context, SQLiteDatabase db, Issue issue, Page page){
        long rowId = -1;

        org.sqlite.database.sqlite.SQLiteDatabase dataBase = getWritableDatabase();
        SQLiteSession session = dataBase.getThreadSession();
        // Flags for a writable connection, used when compiling both statements on this session.
        int sqlConnectionFlags = dataBase.getThreadDefaultConnectionFlags(false /* read-only */);

        // The handles are tied to the session that compiled them, so another thread's session
        // compiles its own.
        if (session != mStmtSession) {
            mStmtSession = session;
            mVtStmtPointer = -1;
            mMetaStmtPointer = -1;
        }
        // Compiled once per session and then reused for every page inserted through it.
        if (mVtStmtPointer == -1) {
            // Compile insert statement for virtual table.
            String sqlStmtStr = "INSERT INTO page_content_index (article_title, tags, body_text) VALUES (?, ?, ?)";
            mVtStmtPointer = session.acquirePreparedStatementPointer(sqlStmtStr, sqlConnectionFlags);
        }

        if (mMetaStmtPointer == -1) {
            // Compile insert statement for metadata table.
            String sqlStmtStr = "INSERT INTO page_metadata_index (page_identifier, issue_identifier, section_name, issue_name, publication_name, orientation, font_size, fts_rowid) VALUES (?,?,?,?,?,?,?,?)";
            mMetaStmtPointer = session.acquirePreparedStatementPointer(sqlStmtStr, sqlConnectionFlags);
        }

        // These two calls sit outside the try, so an exception from them reaches the caller
        // instead of being logged, and nothing is inserted.
        String pageText = BestPractice.getPageText(context, issue, page);
        String pageOrientation = page.getOrientation().toString();
        try {
            // The db argument is used only to read the title; the inserts go to the search
            // database.
            String articleTitle = page.getFirstContentTitle(db);

            //Insert pagetext into pageText virtual table.

            // articleTitle
            session.bindString(mVtStmtPointer, articleTitle, 1);

            // tags
            session.bindString(mVtStmtPointer, "", 2);

            // pageText
            session.bindString(mVtStmtPointer, pageText, 3);

            // Runs the FTS insert and returns the rowid SQLite assigned to it; the metadata row
            // below stores this value to link the two rows.
            rowId = session.executePreparedStatementPointerForLastInsertedRowId(mVtStmtPointer);

            // Reset so the same handle can be bound and run again on the next call.
            session.resetPreparedStatementPointer(mVtStmtPointer);

            // Insert metadata into the metadata table
            session.bindString(mMetaStmtPointer, page.identifier, 1);
            session.bindString(mMetaStmtPointer, issue.identifier, 2);

            // May be null when the page has no section or the section has no title.
            String sectionTitle = this.getSectionTitle(page);
            session.bindString(mMetaStmtPointer, sectionTitle, 3);
            session.bindString(mMetaStmtPointer, issue.title, 4);
            session.bindString(mMetaStmtPointer, "" /* publication name */, 5);
            session.bindString(mMetaStmtPointer, pageOrientation, 6);
            // Pages without a font size are indexed with size 12.
            int pageFontSize = 12;
            if (page.fontSize != null) {
                pageFontSize = page.fontSize;
            }
            session.bindInt(mMetaStmtPointer, pageFontSize, 7);

            // This fts_rowid link is what the join in query and the subquery in deleteRecordsById
            // rely on.
            session.bindInt(mMetaStmtPointer, (int)rowId, 8);
            session.executePreparedStatementPointer(mMetaStmtPointer);
            session.resetPreparedStatementPointer(mMetaStmtPointer);

        } catch(Throwable t) {
            Log.e(TAG, "Failed to insert", t);
        }

        return rowId;
    }

    /**
     * Deletes the FTS rows first, finding their rowids through the metadata rows, and only then
     * the metadata rows; in the reverse order nothing would be left to find the FTS rows by.
     * Returns the number of metadata rows removed, e.g. 3 for an issue with three indexed pages.
     */
    @Override
    public synchronized long deleteRecordsById(
            String issueId){
        org.sqlite.database.sqlite.SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM page_content_index WHERE rowid IN (SELECT fts_rowid FROM page_metadata_index WHERE issue_identifier = ?)",
                new String[] {issueId});
        return db.delete(
                "page_metadata_index",
                "issue_identifier = ?",
                new String[] {issueId});
    }

    /**
     * Looks up one entry by FTS rowid, without ranking; returns null when no row matches.
     */
    @Override
    public Cursor getRecord(String rowId, String[] columns) {
        String selection = "pci.rowid = ?";
        String[] selectionArgs = new String[] {rowId};

        return query(selection, selectionArgs, columns, false);
    }

    @Override
    public Cursor getRecordMatches(String query,
            String orientation,
            String[] columns){
        return this.getRecordMatches(query, orientation, columns, null);
    }

    /**
     * The MATCH argument is the query wrapped in asterisks, so "tax" becomes "*tax*", and results
     * are limited to pages of the given orientation. They are ranked when the ranking function is
     * available, and capped at limit rows when limit is non-null.
     */
    @Override
    public Cursor getRecordMatches(String query,
            String orientation,
            String[] columns,
            String limit){
        String selection = "page_content_index MATCH ? and pmi.orientation=?";
        String[] selectionArgs = new String[] {"*" + query + "*", orientation};

        return query(selection, selectionArgs, columns, limit, true);
    }

    /**
     * Restricted to one issue and returning only the rowid, page identifier and issue identifier
     * columns.
     */
    @Override
    public Cursor getRecordMatchesCurrentIssue(
            String query,
            String orientation,
            String issueId){
        String selection = "page_content_index MATCH ? and pmi.orientation=? AND pmi.issue_identifier=?";
        String[] selectionArgs = new String[] {"*"+query+"*", orientation, issueId};
        String[] columns = new String[] {"_id", "KEY_ID", "ISSUE_ID"};

        return query(selection, selectionArgs, columns, true);
    }

    /**
     * The complement of getRecordMatchesCurrentIssue: matches from every issue except issueId.
     */
    @Override
    public Cursor getRecordMatchesPastIssues(
            String query,
            String orientation,
            String issueId){
        String selection = "page_content_index MATCH ? and pmi.orientation=? AND pmi.issue_identifier != ?";
        String[] selectionArgs = new String[] {"*"+query+"*", orientation, issueId};
        String[] columns = new String[] {"_id", "KEY_ID", "ISSUE_ID"};

        return query(selection, selectionArgs, columns, true);
    }

    /**
     * Maps the column names callers request to aliased expressions over pci (the FTS table) and
     * pmi (the metadata table) as named in query; _id and suggest_intent_data_id both resolve to
     * the FTS rowid, the same value metadata rows keep in fts_rowid.
     */
    protected HashMap<String, String> buildColumnMap() {
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("KEY_ID", "pmi.page_identifier AS KEY_ID");
        map.put("suggest_text_1", "pmi.issue_name AS suggest_text_1");
        map.put("suggest_text_2", "pci.article_title AS suggest_text_2");
        map.put("ISSUE_ID", "pmi.issue_identifier AS ISSUE_ID");
        map.put("ORIENTATION", "pmi.orientation AS ORIENTATION");
        map.put("KEY_DATA", "pci.body_text AS KEY_DATA");
        map.put("_id", "pci.rowid AS _id");
        map.put("suggest_intent_data_id", "pci.rowid AS suggest_intent_data_id");
        return map;
    }

    private Cursor query(String selection, String[] selectionArgs, String[] columns, boolean doOrder) {
        return this.query(selection, selectionArgs, columns, null, doOrder);
    }

    /**
     * Returns a cursor already moved to its first row, or null when the builder gives no cursor or
     * the result is empty, so callers must test for null rather than for an empty cursor.
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns, String limit, boolean doOrder) {

        Cursor cursor = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        builder.setTables("page_content_index pci JOIN page_metadata_index AS pmi ON pci.rowid=pmi.fts_rowid");
        builder.setProjectionMap(mColumnMap);

        String orderBy = null;
        // Ordering needs both a request from the caller and a known ranking function; without the
        // function the RankingFunction call could not resolve, so results stay unordered.
        if (doOrder) {
            if (mRankingFunctionPointer != -1) {
                orderBy = "RankingFunction(matchinfo(page_content_index)) DESC";
            }
        }

        // This call also registers RankingFunction on the current thread's session before the
        // query runs.
        Cursor c = builder.query(this.getReadableDatabase(), 
                columns, 
                selection, 
                selectionArgs, 
                null, 
                null,
                orderBy, // Sort Order
                limit);

        if (c == null) {
            return null;

        } else if (!c.moveToFirst()) {
            c.close();
            return null;

        } else {
            cursor = c;
        }

        return cursor;
    }

    /**
     * Registration happens on every call, not only the first, because the ranking expression runs
     * on the calling thread's session and each thread has its own.
     */
    protected org.sqlite.database.sqlite.SQLiteDatabase getReadableDatabase() {
        if (mReadDbHelper == null) {
            mReadDbHelper = createDbHelper();
            mRankingFunctionPointer = getRankingFunctionPointer();
        }

        org.sqlite.database.sqlite.SQLiteDatabase db = mReadDbHelper.getReadableDatabase();

        if (mRankingFunctionPointer != -1) {
            // Register the ranking function on the current thread's session
            org.sqlite.database.sqlite.SQLiteDatabase rankingDb = mReadDbHelper.getReadableDatabase();
            SQLiteSession session = rankingDb.getThreadSession();
            int sqlConnectionFlags = rankingDb.getThreadDefaultConnectionFlags(false /* read-only */);
            session.registerCustomFunction("RankingFunction", mRankingFunctionPointer, sqlConnectionFlags);
        }
        return db;
    }

    /**
     * Return the function pointer of ranking algorithm
     * @return int function pointer
     */
    protected int getRankingFunctionPointer() {
        // A return of -1 disables ranked ordering in query.
        return getAppStudioRankFunctionPointer();
    }

   /**
    * Lazily creates the write helper; unlike the read path it registers no ranking function, since
    * inserts and deletes don't use it.
    */
   protected org.sqlite.database.sqlite.SQLiteDatabase getWritableDatabase() {
        if (mWriteDbHelper == null) {
            mWriteDbHelper = createDbHelper();
        }
        return mWriteDbHelper.getWritableDatabase();
    }

    /**
     * Builds a new helper on each call; the schema pairs the FTS4 table with a metadata table
     * indexed on fts_rowid (for the join) and on issue_identifier (for per-issue queries and
     * deletes).
     */
    protected synchronized SQLiteOpenHelper createDbHelper(){
        final String dbName = getDatabaseName();
        final int dbVersion = getDatabaseVersion();
        return new SQLiteOpenHelper(mContext, dbName, null, dbVersion) {
            @Override
            public void onCreate(org.sqlite.database.sqlite.SQLiteDatabase db) {
                db.execSQL("CREATE VIRTUAL TABLE page_content_index USING fts4(article_title, tags, body_text)");
                db.execSQL("CREATE TABLE page_metadata_index(page_identifier varchar(21), issue_identifier varchar(160), section_name varchar(100), issue_name varchar(100), publication_name varchar(100), orientation varchar(9), font_size int, fts_rowid int)");
                db.execSQL("CREATE INDEX fts_rowid_index ON page_metadata_index (fts_rowid)");
                db.execSQL("CREATE INDEX pm_issue_identifier_index ON page_metadata_index (issue_identifier)");
            }

            // An upgrade drops both tables, plus any records table, and recreates them empty, so
            // pages must be inserted again to rebuild the index.
            @Override
            public void onUpgrade(org.sqlite.database.sqlite.SQLiteDatabase db, int oldVersion,
                    int newVersion) {
                Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
                db.execSQL("DROP TABLE IF EXISTS records");
                db.execSQL("DROP TABLE IF EXISTS page_content_index");
                db.execSQL("DROP TABLE IF EXISTS page_metadata_index");
                onCreate(db);
            }
        };
        }

    /**
     * Resolves to a file named after the app database with ".search.datas" appended, inside the
     * app's databases directory.
     */
    protected String getDatabaseName(){
        return mContext.getDatabasePath(Constants.DATABASE_NAME + ".search.datas")
                .getAbsolutePath();
    }

    /**
     * Raising this number triggers onUpgrade, which wipes the search index.
     */
    protected int getDatabaseVersion(){
        return 1;
    }
}
