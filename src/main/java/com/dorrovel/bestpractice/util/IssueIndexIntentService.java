/*
 * Builds the search index for one issue on a low-priority worker thread. onHandleIntent looks up
 * the issue from the "ISSUE_ID" extra and walks its pages, inserting each page into the search
 * database. The loop stops early if the main database closes mid-run. The outcome is only logged:
 * an error when the database closed, an info message otherwise. HandlerThread creation is
 * overridden so the work runs at the lowest thread priority.
 */
package com.dorrovel.bestpractice.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;

import com.dorrovel.bestpractice.BestPractice;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.SearchDatabaseHelper;
import com.bririlin.appstudio.util.Log;

@SuppressWarnings({ "javadoc", "serial" })
public class IssueIndexIntentService extends BPIntentService {

    public IssueIndexIntentService() {
        super(IssueIndexIntentService.class.getName());
    }

    // The name argument is ignored; the worker is always named after this class.
    public IssueIndexIntentService(final String name) {
        super(IssueIndexIntentService.class.getName());
    }

    private final static String TAG = IssueIndexIntentService.class.getSimpleName();

    @Override
    protected void onHandleIntent(final Intent intent) {
        SQLiteDatabase database = BestPractice.getInstance().getReadableDatabase();
        String identifier = intent.getStringExtra("ISSUE_ID");

        Issue issue = Issue.issueForIdentifier(database, identifier, true);

        try {
            Context context = BestPractice.getAppContext();
            SearchDatabaseHelper searchDatabase = BestPractice.getInstance().getSearchDatabaseHelper();

            Cursor cursor = Page.pagesForIssue(database, issue);
            try {
                // Checking isOpen each pass stops indexing cleanly if the database is closed while
                // pages remain.
                while (cursor.moveToNext() && database.isOpen()) {
                    Page page = new Page();
                    page.populateFromCursor(database, cursor);

                    searchDatabase.insertRecord(context, database, issue, page);
                }

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            // An early stop and a full pass both end the loop, so the open state tells which one
            // happened.
            if (!database.isOpen()) {

                Log.e(TAG, "database has been closed");
            } else {

                Log.i(TAG, "Indexing complete");
            }
        } catch (DatabaseException exception) {
            // A DatabaseException from the page lookup or an insert ends indexing; pages already
            // inserted stay in the index.
            Log.e(TAG, "save html failed ", exception);
        }
    }

    // mName is inherited from BPIntentService and labels the worker thread in the same
    // "IntentService[...]" form as the other services.
    @Override
    public HandlerThread createHandlerThread() {
        // lowest priority for lighter load on system
        return new HandlerThread("IntentService[" + mName + "]", android.os.Process.THREAD_PRIORITY_LOWEST);
    }

}
