/*
 * Loads issue synonyms for a category and an issue type on a background thread through the search
 * manager fetched at construction, passing the myTopicOnly flag through unchanged.
 */
package com.dorrovel.bestpractice.util;

import android.content.Context;
import android.os.AsyncTask;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.Category;
import com.dorrovel.bestpractice.db.IssueSynonyms;

import java.util.List;

public class LoadIssueSynonymsAsyncTask extends AsyncTask<Void, Void,
        List<IssueSynonyms>> {

    private Category mCategory;
    private String mIssueType;
    private boolean myTopicOnly;
    private BPSearchManager mBPSearchManager;

    public LoadIssueSynonymsAsyncTask(Category category, String issueType, boolean myTopicOnly) {
        mBPSearchManager = BestPractice.getBestPractice().getBPSearchManager();
        mCategory = category;
        mIssueType = issueType;
        this.myTopicOnly = myTopicOnly;
    }

    @Override
    protected List<IssueSynonyms> doInBackground(Void... voids) {
        // Only when isPTApp is true is the localized disease or symptom label swapped for the
        // fixed key "disease" or "symptom" before the lookup; any other type is passed on as
        // given.
        if (BestPractice.getBestPractice().isPTApp()) {
            Context context = BestPractice.getAppContext();
            if (context.getResources().getString(R.string.issue_type_disease).equals(mIssueType)) {
                mIssueType = "disease";
            } else if (context.getResources().getString(R.string.issue_type_symptom).equals(
                    mIssueType)) {
                mIssueType = "symptom";
            }
        }
        return mBPSearchManager.getRequiredIssueSynonyms(mCategory, mIssueType, myTopicOnly);
    }
}
