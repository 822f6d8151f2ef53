/*
 * Drives the install of one Issue through download, unzip and parse, each run as an AsyncTask on a
 * static executor that every instance shares. Each step's onPostExecute starts the next step, so
 * the chain runs on its own once execute is called. The step reached is saved in the IssueTask
 * record, so execute resumes where a saved task stopped. An issue changed since its download has
 * its content deleted and is downloaded again. The chain ends either in failure handling or in a
 * completion event and a search index update, and both ends delete the saved record.
 */
package com.dorrovel.bestpractice.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.db.BPSearchDatabaseHelper;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.IssueTask;
import com.bririlin.appstudio.install.IssueTaskState;
import com.bririlin.appstudio.install.parser.IssueParserContext;
import com.bririlin.appstudio.util.Constants;
import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.util.issues.DeleteIssueTask;

import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IssueTaskManager {
    private static final String TAG = IssueTaskManager.class.getSimpleName();

    public static ThreadPoolExecutor sDownloadExecutor;
    public static ThreadPoolExecutor sUnzipExecutor;
    public static ThreadPoolExecutor sDeleteExecutor;
    public static ThreadPoolExecutor sParseExecutor;

    static {
        // In low-overhead mode download and unzip share one single-thread executor, so only one of
        // those steps runs at a time across all issues, and its PriorityBlockingQueue hands out
        // waiting tasks by natural ordering rather than arrival.
        if (BestPractice.installWithLowerOverheads()) {
            sDownloadExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new PriorityBlockingQueue<Runnable>());
            sUnzipExecutor = sDownloadExecutor;
            sDeleteExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new PriorityBlockingQueue<Runnable>());
        } else {
            sDownloadExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(2);
            sUnzipExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
            sDeleteExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        }
        sParseExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    }

    /**
     * For the download, unzip and parse executors, adds tasks submitted minus tasks completed,
     * then adds the search manager's own backlog; 5 submitted and 3 completed on the download
     * pool, with nothing else queued, gives 2.
     */
    public static long pendingJobCount() {
        long result =
                sDownloadExecutor.getTaskCount() - sDownloadExecutor.getCompletedTaskCount();
        result += sUnzipExecutor.getTaskCount() - sUnzipExecutor.getCompletedTaskCount();
        result +=
                sParseExecutor.getTaskCount() - sParseExecutor.getCompletedTaskCount();
        result += BPSearchManager.pendingJobCount();

        return result;
    }

    protected Context mContext;
    protected Issue mIssue;
    protected IssueTask mIssueTask;
    private IssueParserContext mParserContext;
    /**
     * Static, so one value scales the pause in pauseTask for all instances; any instance built in
     * low-overhead mode raises it from 50 to 200 for every later pause.
     */
    private static int mGcDelayFactor = 50;

    /**
     * Call this before execute when a parse step will run, since kickOffParse hands over whatever
     * is stored here, null if nothing was set.
     */
    public void setParserContext(IssueParserContext parserContext) {
        mParserContext = parserContext;
    }

    public IssueTaskManager(Context context, Issue issue, IssueTask issueTask) {
        mContext = context;
        mIssue = issue;
        mIssueTask = issueTask;

        // Without a saved task, a new one is bound to the issue so that the state methods still
        // have a record to work on.
        if (mIssueTask == null) {
            mIssueTask = new IssueTask();
            mIssueTask.issue = mIssue;
        }
        
        // MODIFIED is set only in memory here; it sends execute down the delete-and-redownload
        // path.
        if (isIssueModified()) {
            mIssueTask.setIssueTaskState(IssueTaskState.MODIFIED);
        }

        if (BestPractice.installWithLowerOverheads()) {
            mGcDelayFactor = 200;
        }
    }
    
    /**
     * True only when lastModified and downloadedDate are both set and lastModified is strictly
     * later; 2000 ms against 1000 ms gives true, while equal times or a missing date give false.
     */
    public boolean isIssueModified() {
        boolean result = false;

        try {
            SQLiteDatabase dbread = BestPractice.getBestPractice().getReadableDatabase();
            mIssue.refreshIfLazy(dbread);
        } catch (DatabaseException e) {
            Log.e(TAG, "refresh error");
        }

        if (mIssue.lastModified == null) {
            result = false;
        } else {
            long lastmod = mIssue.lastModified.getTime();

            if (mIssue.downloadedDate == null) {
                result = false;
            } else {
                long down = mIssue.downloadedDate.getTime();

                if (lastmod > down) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Resumes from the saved step: an unfinished or finished unzip reruns the unzip, an unfinished
     * or finished parse reruns the parse, MODIFIED deletes first, and every other state starts
     * with the download.
     */
    public void execute() {
        switch (mIssueTask.getIssueTaskState()) {
            case DOWNLOAD_COMPLETE:
            case UNZIPPING:
                kickOffUnzip();
                break;
            case UNZIP_COMPLETE:
            case PARSING:
                kickOffParse();
                break;
            case MODIFIED:
                kickOffDelete();
                break;
            default:
                kickOffDownload();
                break;
        }
    }

    /**
     * The step this install has reached, as saved in its IssueTask.
     */
    public IssueTaskState getIssueTaskState() {
        return mIssueTask.getIssueTaskState();
    }

    /**
     * The state is set in memory before the save, so if the save throws, the in-memory state has
     * the new value while the stored record keeps the old one; the failure is only logged.
     */
    protected void updateIssueTaskState(IssueTaskState state) {
        try {
            SQLiteDatabase db = BestPractice.getBestPractice().getWritableDatabase();
            mIssueTask.setIssueTaskState(state);
            mIssueTask.save(db);
        } catch (Throwable t) {
            Log.w(TAG,"Failed to update issue task state to "+state);
        }
    }

    /**
     * When free heap is under 60% of the current heap size, requests a collection and sleeps (1
     * minus the free fraction) times mGcDelayFactor ms; 40% free sleeps 0.6 × 50 = 30 ms, or 120
     * ms at a factor of 200.
     */
    public static void pauseTask() {
        try {
            float totalMem = (float)Runtime.getRuntime().totalMemory();
            float freeMem = (float)Runtime.getRuntime().freeMemory();
            float percentage = freeMem/totalMem;

            if (percentage < 0.6) {
                System.gc();

                long wait = (long)((1-percentage) * mGcDelayFactor);
                Log.i(TAG, "waiting for garbage collector: " + wait);

                Thread.sleep(wait);
            }
        } catch (InterruptedException ie) {
            Log.i(TAG, "GC pause interrupted");
        }
    }

    protected void kickOffDownload() {
        IssueDownloadAsyncTask task = new IssueDownloadAsyncTask() {
            @Override
            protected String doInBackground(Void... voids) {
                pauseTask();

                return super.doInBackground(voids);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A completed download moves on to unzip, a failed or ended download goes to
                // failure handling, and any other result ends the chain here.
                if (IssueDownloadKeys.DOWNLOAD_COMPLETE.equals(result)) {
                    kickOffUnzip();
                } else if (IssueDownloadKeys.DOWNLOAD_FAILED.equals(result)) {
                    handleFailEvent();
                } else if (IssueDownloadKeys.DOWNLOAD_ENDED.equals(result)) {
                    handleFailEvent();
                }
            }
        };

        setTaskData(task);
        task.executeOnExecutor(sDownloadExecutor);
    }

    protected void handleDownloadEnded() {
        // Do nothing.
    }

    /**
     * Clears the issue's stored content and pages, its downloaded date and download manager id,
     * and its search records when either search flag is on; onPostExecute then starts a download
     * whatever the result.
     */
    protected void kickOffDelete() {
        DeleteIssueTask deleteTask = new DeleteIssueTask(false) {
            @Override
            protected Boolean doInBackground(Issue... issues) {
                boolean success = false;

                Issue issue = issues[0];
                SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();

                try {
                    issue.deleteContentsAndPages(db);
                    issue.setDownloadedDate(null);
                    issue.setDownloadManagerId(null);
                    issue.save(db);

                    if (Constants.ENABLE_TABLET_SEARCH || Constants.ENABLE_PHONE_SEARCH) {
                        ((BPSearchDatabaseHelper)BestPractice.getBestPractice()
                                    .getSearchDatabaseHelper())
                                .deleteIssueRecords(issue.getIdentifier());
                    }

                } catch (DatabaseException e) {
                    success = false;
                    Log.e(TAG, "Delete failed", e);
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                kickOffDownload();
            }

        };
        deleteTask.execute(mIssue);
    }

    private void kickOffUnzip() {
        // UNZIPPING is saved before the task is queued, so a restart while it waits or runs brings
        // execute back to the unzip.
        updateIssueTaskState(IssueTaskState.UNZIPPING);

        BPUnzipAsyncTask task = new BPUnzipAsyncTask() {
            @Override
            protected String doInBackground(Void... strings) {
                pauseTask();

                return super.doInBackground(strings);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Any result other than the unzip-complete key counts as failure.
                if (IssueDownloadKeys.UZIP_COMPLETE.equals(result)) {
                    kickOffParse();
                } else {
                    handleFailEvent();
                }
            }
        };

        setTaskData(task);
        task.executeOnExecutor(sUnzipExecutor);
    }

    protected void kickOffParse() {
        // Saved for the same reason as UNZIPPING, so an interrupted parse is rerun by execute.
        updateIssueTaskState(IssueTaskState.PARSING);

        BPParseAsyncTask task = new BPParseAsyncTask() {
            @Override
            protected String doInBackground(Void... params) {
                pauseTask();

                return super.doInBackground(params);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (IssueDownloadKeys.PARSE_COMPLETE.equals(result)) {
                    handleParserCompleteEvent();
                } else {
                    handleFailEvent();
                }
            }
        };

        setTaskData(task);
        task.setParserContext(mParserContext);
        task.executeOnExecutor(sParseExecutor);
    }

    /**
     * Each step's task gets its issue here; subclasses can override this to pass more data.
     */
    protected void setTaskData(BundleAsyncTask task) {
        task.setIssue(mIssue);
    }

    /**
     * Every failing step ends here: the saved step is discarded, and the tracker receives the
     * issue identifier.
     */
    protected void handleFailEvent() {
        deleteIssueTask();
        AppStudioCore.getInstance().getGATracker()
                .trackDownloadFailedEvent(mIssue.getIdentifier());
    }

    /**
     * Deletes the record, then sends ISSUE_INSTALL_COMPLETE with the issue identifier under
     * ISSUE_ID, and asks the search manager to index the issue.
     */
    protected void handleParserCompleteEvent() {
        deleteIssueTask();

        Bundle msgBundle = new Bundle();
        msgBundle.putString("ISSUE_ID", mIssue.identifier);
        BestPractice.getEventCentre().send("ISSUE_INSTALL_COMPLETE", msgBundle);

        BestPractice.getBestPractice().getBPSearchManager().addIssueToIndex(mIssue.identifier);
    }

    protected void deleteIssueTask() {
        // Skipped when the task has no _id; a failed delete is only logged.
        if (mIssueTask._id != null) {
            try {

                SQLiteDatabase db = BestPractice.getBestPractice().getWritableDatabase();
                mIssueTask.delete(db);
            } catch (Throwable t) {
                Log.w(TAG, "Failed to delete issue task.");
            }
        }
    }

}
