/*
 * Deletes an issue's stored data on a background thread, tracked by a persisted DeleteIssueJob.
 * doInBackground first removes search data, bookmarks and contents from the database. It then
 * either deletes the issue row (FULL) or resets its download fields (CONTENT, UPDATE), and finally
 * calls deleteContentsOnSdCard to remove files on disk. updateDeleteState advances the job's state
 * between stages, and removeDeleteIssueJob drops the job once deletion succeeds.
 */
package com.bririlin.appstudio.util.issues;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.DeleteIssueJob;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.FileCacheManager;
import com.bririlin.appstudio.util.Log;

import java.io.File;

public class DeleteIssueTask extends AsyncTask<Issue, Void, Boolean> {
    private static final String TAG = "DeleteIssueTask";

    /**
     * FULL removes the issue row and user bookmarks and notes. CONTENT and UPDATE keep the row and
     * clear download fields, and only CONTENT also clears the purchase method.
     */
    public enum DeleteType {
        FULL, CONTENT, UPDATE
    }

    private DeleteType mDeleteType;
    private DeleteIssueJob mDeleteIssueJob;

    /**
     * true maps to FULL and false to CONTENT; UPDATE is only reachable through the DeleteType
     * constructor.
     */
    public DeleteIssueTask(boolean delete) {
        if (delete) {
            mDeleteType = DeleteType.FULL;
        } else {
            mDeleteType = DeleteType.CONTENT;
        }
    }

    public DeleteIssueTask(DeleteType type) {
        mDeleteType = type;
    }

    @Override
    protected Boolean doInBackground(Issue... issues) {
        // Only the first issue passed to execute is processed.
        Issue issue = issues[0];
        boolean successful = false;
        SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();

        try {
            issue.refreshIfLazy(db);

            // create a delete job for delete interruption fail-safe
            String path = issue.baseIssuePath(AppStudioCore.getAppContext());
            mDeleteIssueJob = DeleteIssueJob.getOrCreateDeleteJob(issue.getIdentifier(), path);

            if (Constants.ENABLE_TABLET_SEARCH || Constants.ENABLE_PHONE_SEARCH) {
                issue.deleteSearchData();
            }

            // delete content data
            issue.deleteBookmarks(db);
            issue.deleteContentsAndPages(db);

            // For FULL the job is kept and set to state 1 after the row is gone, because files
            // still remain. The other types remove the job right after the save.
            if (mDeleteType == DeleteType.FULL) {
                issue.deleteUserBookmarks(db);
                issue.deleteUserNotes(db);
                issue.delete(db);
                updateDeleteState(1);
            } else {
                // Don't delete purchase method for updates
                if (mDeleteType == DeleteType.CONTENT) {
                    issue.setPurchaseMethod(null);
                }

                issue.setDownloadedDate(null);
                issue.setDownloadManagerId(null);
                issue.save(db);
                // Delete the job declaring the issue delete as successful in the database
                removeDeleteIssueJob();
            }

            // publishProgress with no values triggers onProgressUpdate on the main thread once the
            // database work is finished.
            publishProgress();

            // The task's result reflects only file deletion. A DatabaseException above skips this
            // step and leaves the result false.
            successful = deleteContentsOnSdCard(path);
        } catch (DatabaseException e) {
            Log.e(TAG, "Delete failed", e);
        }

        return successful;
    }

    /**
     * Does nothing when no job was created or set. Save failures are only logged, so deletion
     * carries on.
     */
    public void updateDeleteState(int issueDeleteState) {
        SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
        if (mDeleteIssueJob != null) {
            mDeleteIssueJob.setIssueDeleteState(issueDeleteState);
            try {
                mDeleteIssueJob.save(db);
            } catch (DatabaseException e) {
                Log.e(TAG, "updateDeleteState failed", e);
            }
        }
    }

    public void removeDeleteIssueJob() {
        SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
        if (mDeleteIssueJob != null) {
            try {
                mDeleteIssueJob.delete(db);
            } catch (DatabaseException e) {
                Log.e(TAG, "removeDeleteIssueJob failed", e);
            }
        }
    }

    /**
     * Sets state 2, then deletes the base directory and the sibling path.zip. The zip is tried
     * only if the directory deletion succeeded. A null or empty path counts as success. The job is
     * removed only on success, so a failed file deletion leaves the job at state 2.
     */
    public boolean deleteContentsOnSdCard(String path) {
        boolean successful = true;
        updateDeleteState(2);
        if (path != null && !"".equals(path)) {
            File file = new File(path);
            successful = FileCacheManager.deleteRecursive(file);
            File zipFile = new File(path + ".zip");
            successful = successful && FileCacheManager.deleteRecursive(zipFile);
        }
        if (successful) {
            removeDeleteIssueJob();
        }
        return successful;
    }

    /**
     * Attaches a job obtained elsewhere, so the state, removal and file-deletion methods can act
     * on it without running doInBackground.
     */
    public void setCurrentDeleteIssueJob(DeleteIssueJob job) {
        mDeleteIssueJob = job;
    }

}
