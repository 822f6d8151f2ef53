/*
 * Finds issues whose synonyms or title match the search text on a background thread and returns
 * them as the task's result.
 */
package com.dorrovel.bestpractice.util;

import android.os.AsyncTask;

import com.dorrovel.bestpractice.BestPractice;
import com.bririlin.appstudio.db.Issue;

import java.util.List;

public class LoadTopicsAsyncTask extends AsyncTask<Void, Void, List<Issue>> {

    private String mTopicSearch;
    private BPSearchManager mBPSearchManager;


    public LoadTopicsAsyncTask(String topicSearch) {
        // The search manager is looked up on the thread that creates the task, not in the
        // background.
        mBPSearchManager = BestPractice.getBestPractice().getBPSearchManager();
        mTopicSearch = topicSearch;
    }

    @Override
    protected List<Issue> doInBackground(Void... voids) {
        return mBPSearchManager.getIssuesBySynonymsOrTitle(mTopicSearch);
    }
}
