/*
 * Parses a configuration JSON string off the main thread and reconciles the parsed issue list with
 * the issues stored before the parse. doInBackground first copies the publication's existing
 * issues into mOriginalIssues, then runs a parser whose tokener reads mJson. onPostExecute
 * compares that copy with the parsed list. When the delete flag is on, stored issues missing from
 * the new list are flagged deleted and queued for removal, and new paid issues get a subscription
 * check when the saved account is logged in. A null result instead broadcasts the stored error
 * message.
 */
package com.bririlin.appstudio.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.util.ApplicationConfigManager;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.util.issues.DeleteIssueTask;
import com.bririlin.appstudio.util.subscription.DovetailSubscriptionValidationTask;

import java.util.ArrayList;
import java.util.List;

public class ConfigParserTask extends AsyncTask<Void, Void, List<Issue>> {

    private static final String TAG = ConfigParserTask.class.getSimpleName();

    protected Context mContext;

    protected ApplicationConfig mExistingConfig;

    protected String mJson;

    /**
     * Issues stored for the publication before parsing. Written in doInBackground and read in
     * onPostExecute, which AsyncTask runs afterwards.
     */
    protected List<Issue> mOriginalIssues;

    protected ApplicationConfigManager mManager;

    /**
     * Stays null unless parsing throws ConfigurationException, and is then handed to
     * broadcastConfigUpdateError.
     */
    protected String mErrorMessage;

    public ConfigParserTask(
            ApplicationConfigManager manager, ApplicationConfig existingConfig, String json) {
        mManager = manager;
        mContext = manager.getContext();
        mExistingConfig = existingConfig;
        mJson = json;
    }

    @Override
    protected List<Issue> doInBackground(Void... unused) {
        AbstractApplicationJsonParser parser = createApplicationJsonParser();
        List<Issue> specificConfigs = null;
        Log.i(TAG,"measure: ConfigParserTask.doInBackground() started");
        SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
        mOriginalIssues = new ArrayList<Issue>();
        // Read before the parser runs on the same database, so it holds the issues as they were
        // before this config is applied.
        mOriginalIssues = Issue.allIssuesForPublication(db,mExistingConfig);
        try {
            specificConfigs = parser.parseApplicationConfigurationJson(db);
        } catch (ConfigurationException ce) {
            // A parse failure leaves specificConfigs null, which onPostExecute treats as the error
            // case.
            Log.w(TAG, "Failed to parse application config.", ce);
            mErrorMessage = ce.getMessage();
        }
        return specificConfigs;
    }

    protected AbstractApplicationJsonParser createApplicationJsonParser() {
        // The tokener is built from mJson each time the parser asks for one.
        return new AbstractApplicationJsonParser(mExistingConfig) {

            @Override
            protected ConfigTokener getApplicationConfigurationJsonTokener()
                    throws ConfigurationException {
                return new ConfigTokener(ConfigParserTask.this.mJson);
            }

        };
    }

    @Override
    protected void onPostExecute(List<Issue> result) {
        Log.i(TAG,"measure: ConfigParserTask.doInBackground() ended");
        Log.i(TAG,"measure: ConfigParserTask.onPostExecute() started");

        super.onPostExecute(result);
        if (result != null) {
           deleteIssuesNotInJson(mOriginalIssues,result);
           // Mode 0 is Context.MODE_PRIVATE; with no stored login flag the default false skips the
           // subscription check.
           boolean isLogin = mContext.getSharedPreferences("subscriptionAccount", 0).getBoolean("login",false);
           if (isLogin) {
               checkNewIssuesSubscription(mOriginalIssues, result);
           }
        } else {
            mManager.broadcastConfigUpdateError(mErrorMessage);
        }
        Log.i(TAG,"measure: ConfigParserTask.onPostExecute() ended");
    }

    public void deleteIssuesNotInJson(List<Issue> mOriginalIssues, List<Issue> result) {
        List<Issue> unpublishedIssues = new ArrayList<Issue>();

        if (Constants.ENABLE_DELETE_ISSUES_NOT_IN_JSON) {
            // An issue counts as unpublished when result.contains finds no equal entry; for
            // example, stored A, B, C with parsed A, C marks only B.
            for (Issue preIssue : mOriginalIssues) {
                if (!result.contains(preIssue)) {
                    unpublishedIssues.add(preIssue);
                }
            }

            for (Issue issue : unpublishedIssues) {
                SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
                issue.setDeleted(true);

                try {
                    issue.save(db);
                } catch (DatabaseException e) {
                    // A failed save is only logged; the loop continues and the issue still gets a
                    // DeleteIssueTask below.
                    Log.e(TAG, "save failed " + e);
                }
            }
        }

        // Sent whether or not the flag is on, after the deleted flags are saved and before the
        // delete tasks start.
        mManager.broadcastConfigUpdated();
        if (Constants.ENABLE_DELETE_ISSUES_NOT_IN_JSON) {
            for (Issue issue : unpublishedIssues) {
                DeleteIssueTask issueDeleteManager = new DeleteIssueTask(true);
                issueDeleteManager.execute(issue);
            }
        }
    }

    public void checkNewIssuesSubscription( List<Issue> mOriginalIssues, List<Issue> result) {
        List<Issue> newIssueList = new ArrayList<Issue>();

        // New issues are the parsed ones missing from the pre-parse list; free issues are skipped
        // below.
        for (Issue issue : result) {
            if (!mOriginalIssues.contains(issue)) {
                newIssueList.add(issue);
            }
        }

        // Either credential may be null when not stored; each validation task for a paid new issue
        // receives both.
        String email = mContext.getSharedPreferences("subscriptionAccount", 0).getString("email", null);
        String password = mContext.getSharedPreferences("subscriptionAccount", 0).getString("password", null);
        for (Issue issue : newIssueList) {
            if(!issue.isFree()) {
                DovetailSubscriptionValidationTask validationTask = new DovetailSubscriptionValidationTask(mContext, issue);
                validationTask.execute(new String[] { email, password });
            }
        }
    }
}
