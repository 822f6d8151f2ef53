/*
 * Rebuilds the search index for one issue in the background. It first deletes the issue's existing
 * search records by identifier, then reads the issue type and synonym JSON from IssueProperties,
 * then inserts one record for each portrait page, passing the flattened synonyms and the type with
 * every page. The issue must be set in mIssue before the task runs, since it is dereferenced at
 * once. A DatabaseException stops the indexing and is logged, but the timing summary is still
 * logged afterwards.
 */
package com.dorrovel.bestpractice.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.db.BPSearchDatabaseHelper;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.util.Log;

public class BPIndexAsyncTask extends BundleAsyncTask<Void, Void, Void> {

    private static final String TAG = BPIndexAsyncTask.class.getSimpleName();

    /**
     * These counters are static, so they add up over every task run in the process, and they feed
     * only the debug log at the end of doInBackground.
     */
    private static int totalPages = 0;
    /**
     * Starts at 1 and is post-incremented in the completion log, so tasks are numbered from 1.
     */
    private static int jobCount = 1;
    private static long totalTime = 0;
    private static long totalInsertTime = 0;

    public BPIndexAsyncTask() {
        // Runs at Android's lowest thread priority.
        super(Process.THREAD_PRIORITY_LOWEST, 1000);
    }

    @Override
    protected Void doInBackground(Void... params) {

        long issueStart = System.currentTimeMillis();

        SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
        try{
            Context context = BestPractice.getAppContext();
            BPSearchDatabaseHelper bpSearchDbHelper = (BPSearchDatabaseHelper) BestPractice.getInstance().getSearchDatabaseHelper();

            // Old records are removed by identifier before any page is inserted, while the
            // property lookup below uses the numeric _id.
            bpSearchDbHelper.deleteIssueRecords(mIssue.identifier);

            Cursor cursor = db.rawQuery("SELECT issueType, synonymJson FROM IssueProperties WHERE issue=?", new String[]{"" + mIssue._id});
            cursor.moveToFirst();
            String issueType = cursor.getString(0);
            String synonyms = cursor.getString(1);
            cursor.close();

            // The JSON array is flattened by dropping brackets and quotes, for example ["a","b"]
            // becomes a,b; a null column stays null and is passed on as null.
            if (synonyms != null) {
                synonyms = synonyms.replace("[", "");
                synonyms = synonyms.replace("\"", "");
                synonyms = synonyms.replace("]", "");
            }

            cursor = Page.pagesForIssue(db, mIssue, PageOrientation.PORTRAIT);

            try {
                // The loop also stops early if the database is closed while pages are still being
                // read.
                while (cursor.moveToNext() && db.isOpen()) {
                    Page page = new Page();
                    page.populateFromCursor(db, cursor);

                    long start = System.currentTimeMillis();
                    // A result of -1 counts as a failed insert, so that page adds nothing to
                    // totalPages or totalInsertTime.
                    if (bpSearchDbHelper.insertRecord(context, db, mIssue, page, synonyms, issueType) != -1) {
                        totalPages++;
                        long end = System.currentTimeMillis();
                        totalInsertTime += (end - start);
                        Log.d(TAG, "Indexed page: " + (end - start) + "ms");
                    }
                }
            } finally {
                // The page cursor is closed here even when an insert throws.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }catch (DatabaseException de) {
            Log.e(TAG, "save html failed ", de);
        }

        long issueEnd = System.currentTimeMillis();
        totalTime += issueEnd - issueStart;
        Log.d(TAG, "Indexing complete for task: " + jobCount++);
        Log.d(TAG, "Total time so far:          "+ totalTime);
        if (jobCount != 0){
            Log.d(TAG, "Average so far:             " + totalTime / jobCount);
        }
        // Guards the division, since no page may have been inserted yet.
        if (totalPages != 0){
            Log.d(TAG, "Average insert time:        " + totalInsertTime / totalPages);
        }
        Log.d(TAG, " --- ");
        return null;
    }
}
