/*
 * Deletes a downloaded issue in the background, using an intent that carries "ISSUE_ID" and an
 * optional full-delete flag. onHandleIntent looks up the issue on the writable database and
 * removes its search data, bookmarks, contents and pages. On a full delete it then removes the
 * user's bookmarks and notes and the issue row itself. Otherwise it clears the download date and
 * download manager id and saves the row, so the issue stays listed as not downloaded. Last,
 * deleteRecursive removes the issue's content directory and its sibling ".zip" file, and a
 * DatabaseException at any step is logged and skips every later step.
 */
package com.dorrovel.bestpractice.util;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.util.Log;

import java.io.File;

@SuppressWarnings({ "javadoc", "serial" })
public class DeleteIssueIntentService extends IntentService {

    private final static String TAG = DeleteIssueIntentService.class.getSimpleName();
    // Boolean extra name; when the extra is absent the intent is handled as a partial delete.
    public final static String FULL_DELETE_KEY = DeleteIssueIntentService.class.getName() + ".FULL_DELETE_KEY";

    public DeleteIssueIntentService() {
        super(DeleteIssueIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        SQLiteDatabase database = AppStudioCore.getInstance().getWritableDatabase();
        String issueId = intent.getStringExtra("ISSUE_ID");
        Issue issue = Issue.issueForIdentifier(database, issueId, true);
        Boolean completeDelete = intent.getBooleanExtra(FULL_DELETE_KEY, false);

        try {

            issue.deleteSearchData();
            // The path is read before any database deletion, because the issue row may be gone by
            // the time the files are removed.
            String issueContentPath = issue.baseIssuePath(AppStudioCore.getAppContext());

            issue.deleteBookmarks(database);
            issue.deleteContentsAndPages(database);

            if (completeDelete) {
                issue.deleteUserBookmarks(database);
                issue.deleteUserNotes(database);
                issue.delete(database);

            } else {
                issue.setDownloadedDate(null);
                issue.setDownloadManagerId(null);
                issue.save(database);

            }

            // A null or empty path skips file removal, leaving the directory and zip untouched.
            if (issueContentPath != null && !"".equals(issueContentPath)) {
                File targetDirectory = new File(issueContentPath);
                deleteRecursive(targetDirectory);

                File zippedContentBundle = new File(issueContentPath + ".zip");
                deleteRecursive(zippedContentBundle);
            }
        } catch (DatabaseException exception) {
            Log.e(TAG, "Delete failed", exception);
        }
    }

    // Depth-first removal: children go before their directory, because a directory must be empty
    // for File.delete to succeed, and a plain file just gets a single delete call.
    private void deleteRecursive(final File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

}
