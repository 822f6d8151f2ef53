/*
 * Runs the search database query for the text given at construction on a background thread and
 * returns its results as the task's result.
 */
package com.dorrovel.bestpractice.util;

import android.os.AsyncTask;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.db.BPSearchDatabaseHelper;

public class LoadContentResultAsyncTask extends AsyncTask<Void, Void, BPSearchDatabaseHelper.BPSearchQueryResults> {

    private String mQuery;

    public LoadContentResultAsyncTask(String query) {
        mQuery = query;
    }

    @Override
    protected BPSearchDatabaseHelper.BPSearchQueryResults doInBackground(Void... voids) {
        // The cast requires the app's search helper to be a BPSearchDatabaseHelper.
        BPSearchDatabaseHelper helper = (BPSearchDatabaseHelper) BestPractice.getInstance().getSearchDatabaseHelper();

        return helper.query(mQuery);
    }

}
