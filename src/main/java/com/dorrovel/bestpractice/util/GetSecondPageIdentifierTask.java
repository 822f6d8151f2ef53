/*
 * Finds the identifier of an issue's entry page on a background thread. getEntryPageIdentifier
 * reads the issue's IssueProperties row, then fetches up to two page identifiers for the current
 * app orientation. It returns the second one when the properties flag isDisease and the first one
 * otherwise. Both cursors are closed on every path, and any failure yields null.
 */
package com.dorrovel.bestpractice.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.db.IssueProperties;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.util.Log;

public class GetSecondPageIdentifierTask extends AsyncTask<Issue, Void, String> {

    private static final String TAG = GetSecondPageIdentifierTask.class.getSimpleName();

    @Override
    protected String doInBackground(Issue... params) {
        // Only the first issue passed to execute is used.
        return getEntryPageIdentifier(params[0]);
    }

    public String getEntryPageIdentifier(Issue issue) {
        String entryPageIdentifier = null;
        Cursor issuePropertiesCursor = null;
        Cursor pageCursor = null;
        SQLiteDatabase database = BestPractice.getInstance().getReadableDatabase();

        try {
            String selectQuery = "SELECT * FROM IssueProperties WHERE issue=? LIMIT 1"; //$NON-NLS-1$
            issuePropertiesCursor = database.rawQuery(selectQuery, new String[] { "" + issue.getId() }); //$NON-NLS-1$

            if (issuePropertiesCursor.moveToFirst()) {
                IssueProperties issueProperty = new IssueProperties();
                issueProperty.populateFromCursor(database, issuePropertiesCursor);

                String pagesQuerySQL = "SELECT identifier FROM Page WHERE issue=? AND orientation=? LIMIT 2"; //$NON-NLS-1$
                // Worked case: when isDisease is true and the issue has only one page in this
                // orientation, moveToPosition(1) fails and the result stays null.
                int entryPageIndex = issueProperty.isDisease() ? 1 : 0;

                String[] firstPageArgs = { "" + issue.getId(),
                        "" + PageOrientation.getAppOrientation().getCode() }; //$NON-NLS-1$

                pageCursor = database.rawQuery(pagesQuerySQL, firstPageArgs);
                if (pageCursor.moveToPosition(entryPageIndex)) {
                    entryPageIdentifier = pageCursor.getString(0);
                }
            }
        } catch (Exception exception) {
            // Errors are logged and swallowed, so callers see the same null as when no properties
            // row or page exists.
            Log.e(TAG, exception.getMessage());
        } finally {

            if (pageCursor != null && !pageCursor.isClosed()) {
                pageCursor.close();
            }

            if (issuePropertiesCursor != null && !issuePropertiesCursor.isClosed()) {
                issuePropertiesCursor.close();
            }
        }

        return entryPageIdentifier;
    }

}
