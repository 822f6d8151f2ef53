/*
 * Removes a downloaded issue's database content and files off the UI thread, then notifies
 * listeners. doInBackground deletes the ContentsInfo, Page and Content rows in one transaction. It
 * then marks the issue as not downloaded and removes the issue directory and its zip.
 * onPostExecute sends "ISSUE_UNINSTALL_COMPLETE" only when doInBackground returned true.
 */
package com.dorrovel.bestpractice.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.db.Bundle;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.DbHelper;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.util.FileCacheManager;
import com.bririlin.appstudio.util.Log;

import java.io.File;

/**
 * Delete issue content on a separate thread to ensure UI does not lock up
 * 
 */
class IssueDeleteAsyncTask extends BundleAsyncTask<Void, Void, Boolean> {
    /**
     * mIssue and mIsLast are fields inherited from BundleAsyncTask.
     */
    public IssueDeleteAsyncTask(final Bundle bundle, Issue issue, boolean isLast) {
        super(Process.THREAD_PRIORITY_BACKGROUND, 10);
        mBundle = bundle;
        mIssue = issue;
        mIsLast = isLast;
    }

    private final static String TAG = IssueDeleteAsyncTask.class.getSimpleName();

    protected Bundle mBundle;

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean deleteSucceeded = false;

        // An issue with no download date has nothing to remove, so false is returned and no
        // uninstall event is sent.
        if (mIssue.downloadedDate == null)
            return deleteSucceeded;

        SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();

        try {
            String baseIssuePath = mIssue.baseIssuePath(BestPractice.getAppContext());

            try {
                // All three table deletions commit together; if any throws,
                // setTransactionSuccessful is skipped and endTransaction rolls them back.
                db.beginTransaction();
                db.delete("ContentsInfo", "issue=" + mIssue._id, null);

                Cursor cursor = Page.pagesForIssue(db, mIssue);
                int count = 0;
                // Builds a comma list of page ids for one IN clause; for pages 4, 7 and 9 this
                // gives "4,7,9".
                StringBuilder selector = new StringBuilder();
                while (cursor != null && cursor.moveToNext()) {
                    Long _id = DbHelper.longFromCursor(cursor, "_id");
                    if (_id != null) {
                        if (count++ > 0) {
                            selector.append(",");
                        }
                        selector.append(_id);
                    }

                    Page page = new Page();
                    page._id = _id;
                    page.save(db);
                }
                cursor.close();

                db.delete("Page", "_id IN (" + selector.toString() + ")", null);
                db.delete("Content", "issue=" + mIssue._id, null);

                db.setTransactionSuccessful();
                deleteSucceeded = true;
            } catch (Throwable throwable) {
                Log.e(TAG, "Failed to delete issue content and pages", throwable);
            } finally {
                db.endTransaction();
            }

            // This reset runs outside the transaction, so it happens even when the row deletion
            // rolled back.
            mIssue.setDownloadedDate(null);
            mIssue.setDownloadManagerId(null);
            mIssue.save(db);

            File targetDirectory = new File(baseIssuePath);
            deleteSucceeded = FileCacheManager.deleteRecursive(targetDirectory);

            File zippedContentBundle = new File(baseIssuePath + ".zip");
            if (deleteSucceeded) {
                // The zip is only removed when the directory removal reported success.
                FileCacheManager.deleteRecursive(zippedContentBundle);
            }
            // The file removal result is then overridden, so reaching here always returns true.
            deleteSucceeded = true;
        } catch (DatabaseException exception) {
            // A DatabaseException from the path lookup or the save returns whatever value was set
            // before it was thrown.
            Log.e(TAG, "Delete failed", exception);
        }

        return deleteSucceeded;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleDeleteEnded(result);
    }

    /**
     * Runs on the UI thread through onPostExecute and carries the issue identifier in "ISSUE_ID".
     */
    protected void handleDeleteEnded(boolean result) {
        if (result) {
            android.os.Bundle extras = new android.os.Bundle();
            extras.putString("ISSUE_ID", mIssue.identifier);

            BestPractice.getEventCentre().send("ISSUE_UNINSTALL_COMPLETE", extras);
        }
    }

}
