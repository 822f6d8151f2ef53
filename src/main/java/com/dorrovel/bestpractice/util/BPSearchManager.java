/*
 * Queues search index jobs and answers search queries. Two static sets hold issue identifiers
 * waiting to be indexed or de-indexed; every change to them in this class happens inside a block
 * that synchronizes on TAG. Jobs run one at a time on a single-thread executor, and each job's
 * onPostExecute sends INDEX_TASK_COMPLETE and calls kickOffNextIssue, so the queues drain as a
 * chain of jobs. initializeIndexingTasks fills the queues from the database and starts that chain.
 * The remaining methods query synonyms and issues by filter or keyword, and build a short text
 * extract around the first match in a page's HTML.
 */
package com.dorrovel.bestpractice.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.BPSearchDatabaseHelper;
import com.dorrovel.bestpractice.db.Category;
import com.dorrovel.bestpractice.db.IssueSynonyms;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.util.SearchResultManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.jsoup.Jsoup;

public class BPSearchManager extends SearchResultManager {

    /**
     * Also serves as the lock object: it is one static final String instance, so every
     * synchronized (TAG) block shares one monitor.
     */
    public static final String TAG = BestPractice.getIntentNamespace("BPSearchManager");

    /**
     * The extract starts 10 characters before the match and may walk back until it is at most 30
     * characters before it.
     */
    public static final int INITIAL_CHARS_BEFORE_MATCH = 10;
    public static final int MAX_CHARS_BEFORE_MATCH = 30;

    /**
     * Resolved once, when the class loads, from the app's string resources; the filter methods
     * compare against these values.
     */
    public static final String ALL = BestPractice.getAppContext().getString(R.string.all);
    public static final String ALL_TOPICS = BestPractice.getAppContext().getString(R.string.all_topics);


    /**
     * One thread means only one index or removal job runs at a time; pendingJobCount reads its
     * active count.
     */
    public static ThreadPoolExecutor sIndexExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

    /**
     * Sets collapse duplicate identifiers, and the next one taken is whichever the HashSet
     * iterator yields first.
     */
    protected static Set<String> mIssuesToIndex = new HashSet<>();
    protected static Set<String> mIssuesIndexToRemove = new HashSet<>();

    /**
     * doInit runs off the main thread; onPostExecute then starts the first job only after both
     * queues have been filled.
     */
    public void initializeIndexingTasks() {

        AsyncTask initTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                doInit();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                kickOffNextIssue();
            }
        };

        initTask.execute();
    }


    private void doInit() {

        BPSearchDatabaseHelper bpSearchDatabaseHelper;
        bpSearchDatabaseHelper = (BPSearchDatabaseHelper) BestPractice.getBestPractice().getSearchDatabaseHelper();

        // Queue downloaded issues that are not indexed yet.
        List<String> joinedIssueIds = new ArrayList<>();
        SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
        // SQLite reads the postfix NOT NULL as IS NOT NULL, so this selects downloaded issues.
        Cursor cursor = db.rawQuery("SELECT identifier FROM Issue WHERE downloadedDate NOT NULL", null);
        while (cursor.moveToNext()) {
            joinedIssueIds.add(cursor.getString(0));
        }
        cursor.close();

        Set<String> indexedIssueIds = bpSearchDatabaseHelper.getIndexedIssueIdentifiers();
        // Drops ids that are already indexed, for example downloaded {A, B, C} with B indexed
        // leaves A and C to queue.
        joinedIssueIds.removeAll(indexedIssueIds);

        // This scan runs off the main thread, so the shared queues change under TAG here too.
        if (joinedIssueIds.size() > 0) {
            synchronized (TAG) {
                mIssuesToIndex.addAll(joinedIssueIds);
            }
        }

        // Queue removal of indexes for issues that are no longer downloaded.
        cursor = db.rawQuery("SELECT identifier FROM Issue WHERE downloadedDate IS NULL", null);
        while (cursor.moveToNext()) {
            String issueIdentifier = cursor.getString(0);
            // Only issues that are not downloaded and still have index records are queued for
            // removal.
            if (indexedIssueIds.contains(issueIdentifier))
                synchronized (TAG) {
                    mIssuesIndexToRemove.add(issueIdentifier);
                }
        }
        cursor.close();
    }

    /**
     * Starts at most one job per call and prefers indexing over removal; when both sets are empty,
     * nothing starts and the chain ends.
     */
    public void kickOffNextIssue() {

        synchronized (TAG) {

            if (mIssuesToIndex.size() > 0) {
                String firstIssue = mIssuesToIndex.iterator().next();
                mIssuesToIndex.remove(firstIssue);
                kickOffIndexing(firstIssue);
            } else if (mIssuesIndexToRemove.size() > 0) {
                String firstIssue = mIssuesIndexToRemove.iterator().next();
                mIssuesIndexToRemove.remove(firstIssue);
                removeIndexesForIssue(firstIssue);
            }
        }
    }

    /**
     * @return total number of jobs requiring completion across indexing, de-indexing tasks
     */
    public static long pendingJobCount() {
        // ThreadPoolExecutor.getActiveCount counts only threads running a job, not tasks waiting
        // in the executor's queue, and the library documents it as approximate.
        return mIssuesToIndex.size() +
               sIndexExecutor.getActiveCount() +
               mIssuesIndexToRemove.size();
    }

    /**
     * A pending removal of the same issue is cancelled first; the issue then runs at once when
     * nothing is pending, or else joins the index queue.
     */
    public void addIssueToIndex(String identifier) {
        
        synchronized (TAG){

            mIssuesIndexToRemove.remove(identifier);

            // start indexing if there are no pending jobs.
            if (pendingJobCount() == 0) {
                kickOffIndexing(identifier);
            } else {
                mIssuesToIndex.add(identifier);
            }
        }
    }

    /**
     * Mirrors addIssueToIndex: a pending index of the issue is cancelled, and the removal runs at
     * once or waits in the removal queue.
     */
    public void removeIssueIndexes(String identifier) {

        synchronized (TAG) {

            mIssuesToIndex.remove(identifier);

            // start removing indexes if there are no pending jobs.
            if (pendingJobCount() == 0) {
                removeIndexesForIssue(identifier);
            } else {
                mIssuesIndexToRemove.add(identifier);
            }
        }
    }

    /**
     * The subclass replaces doInBackground without calling super, so this job only deletes the
     * issue's records and never inserts pages; it is given a bare identifier through
     * setIssueIdentifier rather than setIssue.
     */
    public void removeIndexesForIssue(String identifier) {

        BPIndexAsyncTask indexAsyncTask = new BPIndexAsyncTask() {
            @Override
            protected Void doInBackground(Void... params) {
                // Both job kinds call IssueTaskManager.pauseTask before touching the search
                // database.
                IssueTaskManager.pauseTask();

                BPSearchDatabaseHelper bpSearchDbHelper;

                bpSearchDbHelper = (BPSearchDatabaseHelper) BestPractice.getInstance().getSearchDatabaseHelper();
                bpSearchDbHelper.deleteIssueRecords(mIssueIdentifier);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                BestPractice.getEventCentre().send(IssueDownloadKeys.INDEX_TASK_COMPLETE);
                kickOffNextIssue();
            }
        };

        indexAsyncTask.setIssueIdentifier(identifier);
        indexAsyncTask.executeOnExecutor(sIndexExecutor);
    }


    public void kickOffIndexing(String identifier){

        BPIndexAsyncTask indexAsyncTask = new BPIndexAsyncTask() {

            @Override
            protected Void doInBackground(Void... params) {
                IssueTaskManager.pauseTask();
                // Runs the full delete-then-insert indexing in BPIndexAsyncTask.
                return super.doInBackground(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                BestPractice.getEventCentre().send(IssueDownloadKeys.INDEX_TASK_COMPLETE);
                kickOffNextIssue();
            }
        };

        indexAsyncTask.setIssue(identifier);
        indexAsyncTask.executeOnExecutor(sIndexExecutor);

    }

    public List<IssueSynonyms> getRequiredIssueSynonyms(Category category, String issueType, boolean myTopicOnly) {
        List<IssueSynonyms> issueSynonymsList = new ArrayList<>();
        // The category filter is off when category is null or named ALL_TOPICS; then categoryName
        // is empty and LIKE '%%' matches any non-null categoryJson.
        final boolean isCategoryEnabled = category == null || ALL_TOPICS.equals(category.name) ? false : true;
        final boolean isIssueTypeEnabled = ALL.equals(issueType) ? false : true;
        final String categoryName = isCategoryEnabled ? category.name : "";

        String nameEntryFilter = "";
        // The clauses are appended in the same order as the selectionArgs built below: the
        // categoryJson placeholder first, then issueType.
        if (isIssueTypeEnabled) {
            nameEntryFilter = " AND ip.issueType = ? ";
        }
        if (myTopicOnly) {
            // This clause has no placeholder, so it needs no argument.
            nameEntryFilter += " AND iu.downloadedDate IS NOT NULL ";
        }
        // LOCALIZED is Android's collation that sorts by the device locale.
        String sortedFilter = " ORDER BY ius.synonymsTitle COLLATE LOCALIZED";

        String query = "SELECT ius.* FROM IssueSynonyms AS ius" +
                " INNER JOIN Issue AS iu ON ius.issue=iu._id" +
                " INNER JOIN IssueProperties AS ip ON iu._id=ip.issue" +
                " WHERE iu.isDeleted='0' AND ip.categoryJson LIKE ? ";
        String[] selectionArgs;
        if (isIssueTypeEnabled) {
            // The category name matches as a substring of categoryJson; for example, a category
            // named Heart becomes %Heart%.
            selectionArgs = new String[]{"%" + categoryName + "%", issueType};
        } else {
            selectionArgs = new String[]{"%" + categoryName + "%"};
        }
        Cursor cursor = null;
        SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
        try {
            cursor = db.rawQuery(query + nameEntryFilter + sortedFilter, selectionArgs);

            while (cursor.moveToNext()) {
                IssueSynonyms issueSynonyms = new IssueSynonyms();
                issueSynonyms.populateFromCursor(db, cursor);
                issueSynonymsList.add(issueSynonyms);
            }
        } catch (DatabaseException e) {
            Log.e(TAG, "getRequiredIssueSynonyms " + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // The purchase check runs in memory after the query, since the purchased map does not come
        // from this query.
        if (myTopicOnly) {
            // Keep only the issues that have been purchased.
            HashMap<String, Boolean> purchasedMap = BestPractice.getBestPractice().getCurrentPurchasedMap();
            Iterator<IssueSynonyms> iter = issueSynonymsList.iterator();
            while (iter.hasNext()) {
                IssueSynonyms synonyms = iter.next();
                Issue issue = synonyms.issue;
                try {
                    // The joined issue may be lazily loaded, so it is refreshed before its
                    // identifier is read; a failed refresh is logged and the check still runs.
                    issue.refreshIfLazy(db);
                } catch (DatabaseException de) {
                    Log.w(TAG, "refresh error " + de);
                }
                // An issue is kept only when the map has it and maps it to true; a missing entry
                // or false removes it.
                if (purchasedMap.containsKey(issue.getIdentifier())
                        && purchasedMap.get(issue.identifier)) {

                } else {
                    iter.remove();
                }
            }
        }
        return issueSynonymsList;
    }

    /**
     * Matches the keyword as a substring of the synonym JSON or the title, ordered by title;
     * SQLite LIKE ignores case for ASCII letters, and % or _ in the keyword act as wildcards.
     */
    public List<Issue> getIssuesBySynonymsOrTitle(String keyword) {
        List<Issue> issues = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
        try {
            String query = "SELECT iu.* FROM Issue AS iu " +
                    "INNER JOIN IssueProperties AS ip ON ip.issue = iu._id " +
                    "WHERE (ip.synonymJson LIKE ? OR iu.title LIKE ?) ORDER BY iu.title ";
            cursor = db.rawQuery(query, new String[]{"%" + keyword + "%", "%" + keyword + "%"});

            Issue issue;
            while (cursor.moveToNext()) {
                issue = new Issue();
                issue.populateFromCursor(db, cursor);
                issues.add(issue);
            }
        } catch (DatabaseException e) {
            Log.e(TAG, "getIssuesBySynonymsOrTitle " + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return issues;
    }

    @Override
    public String getExtractText(String pageId, String query, Context context) {
        // When the file path is null or reading fails, searchContent stays null and the query
        // itself is returned instead of an extract.
        String searchContent = null;
        try {
            searchContent = readFileAsString(getFilePath(pageId, context));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (searchContent != null) {
            // Only the text between the body tags, inclusive, is passed to Jsoup; the body tag may
            // have attributes, and a page without both tags is passed whole.
            int bodyIndexBegin = searchContent.indexOf("<body");
            int bodyIndexEnd = searchContent.indexOf("</body>");
            String body = bodyIndexBegin == -1 || bodyIndexEnd == -1 ? searchContent
                    : searchContent.substring(bodyIndexBegin, bodyIndexEnd + "</body>".length());
            String wholeText = Jsoup.parse(body).text();
            query = getExtractText(query, wholeText);
        }
        return query;
    }

    /**
     * Finds the first case-insensitive match and walks back to a word start. For a match at 50,
     * the walk begins at 40 and moves back one character at a time; it stops one past the first
     * whitespace it meets, or at 20 once it is 30 back, or at 0. When there is no match,
     * indexMatch is -1, so beginIndex starts at -11, skips the loop and is clamped to 0, and the
     * extract comes from the start of the text.
     */
    public String getExtractText(String query, String wholeText) {
        String searchContent;
        String lowerCaseText = wholeText.toLowerCase();
        query = query.toLowerCase();
        int indexMatch = lowerCaseText.indexOf(query);
        // Walk back from the match to the start of a word, within a limited distance.
        int beginIndex = indexMatch - INITIAL_CHARS_BEFORE_MATCH;
        while (beginIndex > 0) {
            if(indexMatch - beginIndex >= MAX_CHARS_BEFORE_MATCH) {
                break;
            }
            char c = lowerCaseText.charAt(beginIndex);
            if (Character.isWhitespace(c)) {
                beginIndex++;
                break;
            } else {
                beginIndex--;
            }
        }
        if(beginIndex < 0) {
            beginIndex = 0;
        }
        // The extract length comes from the application; the end is clamped to the text length,
        // for example 20 plus 150 against a text of 100 characters gives 100.
        int extractLength = BestPractice.getBestPractice().getSearchContentLength();
        int endIndex = beginIndex + extractLength;
        int length = wholeText.length();
        if (length < (endIndex + 1)) {
            endIndex = length;
        }
        searchContent = wholeText.substring(beginIndex, endIndex);
        return searchContent;
    }

    /**
     * Sizes the buffer from the file length and fills it with one read call, then decodes it with
     * the platform default charset; a null path returns null.
     */
    private String readFileAsString(String filePath) throws java.io.IOException {
        String fileData;
        if (filePath != null) {
            byte[] buffer = new byte[(int) new File(filePath).length()];
            BufferedInputStream f = null;
            try {
                f = new BufferedInputStream(new FileInputStream(filePath));
                f.read(buffer);
            } finally {
                if (f != null) {
                    try {
                        f.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            fileData = new String(buffer);
        } else {
            fileData = null;
        }

        return fileData;
    }

}
