package com.dorrovel.bestpractice.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.db.BestPracticeDbHelper;
import com.dorrovel.bestpractice.db.Bundle;
import com.dorrovel.bestpractice.event.EventListener;
import com.dorrovel.bestpractice.tablet.view.BundleDownloadModel;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.IssueTask;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.event.Event;
import com.bririlin.appstudio.install.parser.IssueParserContext;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Tracks bundle downloads and removals, keyed by subscription identifier. Callers must not reach
 * these collections from several threads, since they are plain lists and maps with no locking.
 */
public class BPDownloadManager {
    private static final String TAG = BPDownloadManager.class.getSimpleName();

    public static final String BUNDLE_SIZE_CALCULATED = BPDownloadManager.class.getName() + ".BUNDLE_SIZE_CALCULATED";
    public static final String BUNDLE_ID = BPDownloadManager.class.getName() + ".BUNDLE_ID";
    public static final String BUNDLE_SIZE = BPDownloadManager.class.getName() + ".BUNDLE_SIZE";

    private Context mContext;
    private HashMap<String, BundleDownloadModel> mDownloadModels;
    private List<String> mBundleDownloadQueue;
    private List<String> mBundleRemoveQueue;
    private Set<String> mIssuesToRemove;

    private HashMap<String, List<String>> mIssuesToDownload;

    public BPDownloadManager() {
        mDownloadModels = new HashMap<>();
        mBundleDownloadQueue = new ArrayList<>();
        mBundleRemoveQueue = new ArrayList<>();
        mIssuesToRemove = new HashSet<>();
        mIssuesToDownload = new HashMap<>();

        mContext = BestPractice.getBestPractice().getApplicationContext();

        // This listener is registered in the constructor and never unregistered, so each instance
        // stays reachable from the event centre.
        BestPractice.getEventCentre().registerEventListener("SUBSCRIPTION_PURCHASE_EVENT", billingEventListener);

        // Both completion and ending events free the bundle's slot and start the next queued
        // bundle; if neither fires, the queue stalls.
        BestPractice.getEventCentre().registerEventListener("BUNDLE_INSTALL_COMPLETE", installCompleteListener);
        BestPractice.getEventCentre().registerEventListener("BUNDLE_INSTALL_ENDED", installCompleteListener);
    }

    private EventListener billingEventListener = new EventListener() {
        @Override
        public void handleEvent(Event event) {
            String subscriptionId = event.getStringProperty("SUBSCRIPTION_ID");
            BestPractice.mDownloadAction = "manual";
            // An all-topics purchase does not start a download from here.
            if (subscriptionId.equals(BPConstants.ALL_TOPICS_SUBSCRIPTION_ID)) {
                return;
            }
            SQLiteDatabase db = BestPractice.getBestPractice().getWritableDatabase();
            // Bundle.loadBundle is called only when a subscription was found for the id.
            Subscription subscription = BestPracticeDbHelper.subscriptionForIdentifier(db, subscriptionId, true);
            if (subscription != null) {
                Bundle bundle = Bundle.loadBundle(db, subscription);
                // if purchasing an included topic don't overwrite copies downloaded via all topics.
                if (!bundle.isSubscribedUnderAllTopics())
                    downloadBundle(db, bundle);
            }
        }
    };

    private EventListener installCompleteListener = new EventListener() {
        @Override
        public void handleEvent(Event event) {
            String subscriptionId = event.getStringProperty("SUBSCRIPTION_ID");
            mDownloadModels.remove(subscriptionId);
            mIssuesToDownload.remove(subscriptionId);

            if (mBundleDownloadQueue.size() > 0) {
                // The queue is first in, first out: the oldest entry is removed and started.
                String nextToInstall = mBundleDownloadQueue.remove(0);
                kickoffBundleDownload(nextToInstall);
            }
        }
    };

    private void kickoffBundleDownload(String id) {
        SQLiteDatabase db = BestPractice.getBestPractice().getWritableDatabase();
        Subscription sub = BestPracticeDbHelper.subscriptionForIdentifier(db, id, true);
        if (sub != null) {
            downloadSubscription(db, sub);
        }
    }

    /**
     * Starts a download for a single subscription's bundle of issues.
     *
     * @param db A writable SQLiteDatabase object.
     * @param sub The subscription whose bundle of issues is to be downloaded.
     */
    public void downloadSubscription(SQLiteDatabase db, Subscription sub) {
        Bundle bundle = Bundle.loadBundle(db, sub);
        downloadBundle(db, bundle);
    }

    /**
     * Starts a download of all issues in a single Bundle object.
     *
     * @param db A writable SQLiteDatabase object.
     * @param bundle A Bundle object containing the issues which needs to be downloaded.
     */
    public void downloadBundle(SQLiteDatabase db, Bundle bundle) {
        if (!BestPractice.getBestPractice().isOkToDownload()) {
            return;
        }

        // A bundle is refused while it, or the all-topics bundle, is queued, or while it already
        // has a model. The all-topics check covers every bundle.
        if (isDownloadingOrQueued(bundle)) {
            return;
        }

        BundleDownloadModel model = new BundleDownloadModel(bundle);
        // The model is put in before any work starts, so a second call made while this one runs is
        // rejected as a duplicate.
        mDownloadModels.put(bundle.getIdentifier(), model);

        executeBundleDownload(db, bundle);
    }

    private void executeBundleDownload(SQLiteDatabase db, Bundle bundle) {
        ArrayList<Issue> issuesToDownload = getIssuesToDownload(db, bundle);
        // When nothing needs downloading, the model is dropped at once and the bundle is marked
        // downloaded, with no start event sent.
        if (issuesToDownload.size() > 0) {
            bundle.setBundleDownloadStartedTime(System.currentTimeMillis());
            BestPractice.getBestPractice().updateIssuesInPurchaseMap(issuesToDownload, true);

            android.os.Bundle bundleMsg = new android.os.Bundle();
            bundleMsg.putString("SUBSCRIPTION_ID", bundle.getIdentifier());
            BestPractice.getEventCentre().send("BUNDLE_INSTALL_STARTED", bundleMsg);

            Map<Long, IssueTask> issueTasks = IssueTask.allIssueTasks(db);
            IssueParserContext parserContext = new IssueParserContext();

            // stopDownload() shuts the executor down, so a new download must build a fresh one
            // before it can queue tasks.
            if (IssueTaskManager.sDownloadExecutor.isShutdown()) {
                restartDownloadExecutor();
            }
            List<String> issueIds = new ArrayList<>();
            for (int i = 0; i < issuesToDownload.size(); i++) {
                Issue issue = issuesToDownload.get(i);
                // Only the final issue's task is flagged last, so the end of the bundle can be
                // handled once.
                boolean isLast = i == (issuesToDownload.size() - 1);
                issueIds.add(issue.identifier);
                IssueTask task = issueTasks.get(issue._id);

                BundleIssueTaskManager manager = new BundleIssueTaskManager(mContext, bundle, issue, task, isLast);
                // All issues of one bundle share a single parser context.
                manager.setParserContext(parserContext);
                manager.execute();
            }
            // Set after every task has been queued; until then isIssueQueuedForDownload() reports
            // false for these issues.
            mIssuesToDownload.put(bundle.getIdentifier(), issueIds);

            calculateBundleSizeInBackground(bundle, issuesToDownload);
            trackStartDownloadEvent(bundle);
        } else {
            mDownloadModels.remove(bundle.getIdentifier());
            bundle.saveBundleDownloadState(true);
        }
    }

    /**
     * Completely stop any and all downloading in progress and/or queued.
     */
    public void stopDownload() {
        // Running tasks are interrupted, and no issue reads as queued for download afterwards.
        IssueTaskManager.sDownloadExecutor.shutdownNow();
        mDownloadModels.clear();
        mBundleDownloadQueue.clear();
        mIssuesToDownload.clear();
    }

    /**
     * Removes issues of a Bundle object.
     *
     * @param db A writable SQLiteDatabase object.
     * @param bundle A Bundle object containing issues to be removed.
     */
    public void removeBundle(SQLiteDatabase db, Bundle bundle) {
        if (isQueuedForRemoval(bundle)) {
            return;
        }
        // Added before the work starts, so repeat calls return early and other bundles treat this
        // one as being removed.
        mBundleRemoveQueue.add(bundle.getIdentifier());

        executeBundleRemove(db, bundle);
    }

    private void executeBundleRemove(SQLiteDatabase db, final Bundle bundle) {
        ArrayList<Issue> issuesToRemove = getIssuesToRemove(db, bundle);
        if (issuesToRemove.size() > 0) {
            for(Issue is : issuesToRemove) {
                mIssuesToRemove.add(is.identifier);
                // Search indexes are removed right away, before the files are deleted in the
                // background.
                BestPractice.getBestPractice().getBPSearchManager().removeIssueIndexes(is.identifier);
            }
            Log.i(TAG, "Bundle to be removed: " + bundle.getIdentifier() + " Issues count: " + issuesToRemove.size());

            BestPractice.getBestPractice().updateIssuesInPurchaseMap(issuesToRemove, false);
            android.os.Bundle bundleMsg = new android.os.Bundle();

            bundleMsg.putString("SUBSCRIPTION_ID", bundle.getIdentifier());
            BestPractice.getEventCentre().send("BUNDLE_UNINSTALL_STARTED", bundleMsg);

            for (int i = 0; i < issuesToRemove.size(); i++) {
                Issue issue = issuesToRemove.get(i);
                final boolean isLast = i == (issuesToRemove.size() - 1);

                IssueDeleteAsyncTask task = new IssueDeleteAsyncTask(bundle, issue, isLast) {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // Download tasks are paused before each delete runs.
                        IssueTaskManager.pauseTask();
                        return super.doInBackground(params);
                    }
                    @Override
                    protected void onPostExecute(Boolean result) {
                        // The id is removed before the parent's post-execute runs, so the issue no
                        // longer reads as queued for removal once that code runs.
                        mIssuesToRemove.remove(mIssue.getIdentifier());
                        super.onPostExecute(result);
                        // Only the task flagged last finishes the bundle. Tasks run on the delete
                        // executor, so the others may still be running if that executor is not
                        // serial.
                        if (mIsLast) {
                            mBundleRemoveQueue.remove(bundle.getIdentifier());
                            mBundle.saveBundleDownloadState(false);

                            android.os.Bundle bundleMsg = new android.os.Bundle();
                            bundleMsg.putString("SUBSCRIPTION_ID", mBundle.getIdentifier());
                            BestPractice.getEventCentre().send("BUNDLE_UNINSTALL_COMPLETE", bundleMsg);

                            trackBundleRemoveEvent(mBundle);
                        }
                    }
                };
                task.executeOnExecutor(IssueTaskManager.sDeleteExecutor);
            }
        } else {
            mBundleRemoveQueue.remove(bundle.getIdentifier());
            bundle.saveBundleDownloadState(false);
        }
    }

    public void restartDownloadExecutor() {
        if (BestPractice.installWithLowerOverheads()) {
            // The low-overhead mode uses one thread with a priority queue, so the queued tasks
            // must be comparable for that queue to order them.
            IssueTaskManager.sDownloadExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
            // unzip shares the download executor in this mode, so it must not keep the stopped one
            IssueTaskManager.sUnzipExecutor = IssueTaskManager.sDownloadExecutor;
        } else {
            IssueTaskManager.sDownloadExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(2);
        }
    }

    /**
     * Sends a GA event to track the time a bundle starts downloading.
     **/
    public void trackStartDownloadEvent(Bundle bundle) {
        BestPractice.getBestPractice().getBestPracticeGATracker().trackStartDownloadBundleEvent(bundle.subscription.identifier, bundle.getBundleAccessMethod());
    }

    /**
     * Sends a GA event to track the time a bundle is removed.
     **/
    public void trackBundleRemoveEvent(Bundle bundle) {
        BestPractice.getBestPractice().getBestPracticeGATracker().trackBundleRemoveEvent(bundle.subscription.identifier, bundle.getBundleAccessMethod());
    }

    /***
     * Builds a list of issues which need to be downloaded from a given bundle.
     *
     * @param db
     * @param bundle Bundle to be scanned for issues to download.
     * @return An ArrayList with issue objects to be downloaded.
     */
    private ArrayList<Issue> getIssuesToDownload(SQLiteDatabase db, Bundle bundle) {
        // An issue is re-downloaded if it was never downloaded, or if it changed after the
        // download. Example: last modified 2000 ms and downloaded 1500 ms means it is fetched
        // again.
        long lastModified, downloaded;
        ArrayList<Issue> issuesToDownload = new ArrayList<>();
        for (Issue issue : bundle.issues) {
            if (issue.isDeleted()) continue;
            if (issue.downloadedDate == null) {
                issuesToDownload.add(issue);
                continue;
            }

            // When the modified date is null, the downloaded copy is kept.
            if (issue.lastModified != null) {
                lastModified = issue.lastModified.getTime();
                downloaded = issue.downloadedDate.getTime();

                if (lastModified > downloaded) {
                    issuesToDownload.add(issue);
                }
            }

            // This is also logged for issues that were just added to the list, because the stale
            // branch does not continue.
            Log.i(TAG, "Skipping download for bundled issue as we already have it : " + issue.title);
        }
        return issuesToDownload;
    }

    /**
     * Builds a list of issues which need to be removed from the local database.
     *
     * @param db
     * @param bundle The bundle object being scanned for issues to remove.
     * @return An ArrayList of Issue objects which need to be removed from local database.
     */
    private ArrayList<Issue> getIssuesToRemove(SQLiteDatabase db, Bundle bundle) {
        // When this flag is true, no other copy was found, so the issue is deleted.
        boolean lookForAlternateIssue;

        ArrayList<Issue> issuesToRemove = new ArrayList<>();
        String bundleIdentifier = bundle.getIdentifier();
        List<Issue> issues = bundle.issues;
        List<Bundle> bundles = BestPractice.getBestPractice().getAllBundles();
        Bundle otherBundle;
        for (Issue issue : issues) {
            // do not worry about issues that have not been downloaded.
            if (issue.downloadedDate == null) continue;

            lookForAlternateIssue = true;
            if (bundleIdentifier.equals(BPConstants.ALL_TOPICS_SUBSCRIPTION_ID)) {
                // when removing all topics only search for an alternative version of an issue in the included topics bundle.
                for (int i = 0; i < bundles.size(); i++) {
                    otherBundle = bundles.get(i);
                    // When removing all topics, only a purchased copy in the included-topics
                    // bundle keeps an issue.
                    if (!otherBundle.getIdentifier().equals(BPConstants.INCLUDED_TOPICS_SUBSCRIPTION_ID))
                        continue;

                    lookForAlternateIssue = !otherBundle.hasIssueAndIsPurchased(issue);
                    break;
                }
            } else {
                for (int i = 0; i < bundles.size(); i++) {
                    if (!lookForAlternateIssue) break;
                    otherBundle = bundles.get(i);
                    // Bundles are skipped if they are this bundle, not downloaded, the all-topics
                    // bundle, or being removed themselves, since none of these can keep a shared
                    // issue.
                    if(bundleIdentifier.equals(otherBundle.getIdentifier())
                            || !otherBundle.isBundleDownloaded()
                            || otherBundle.getIdentifier().equals(BPConstants.ALL_TOPICS_SUBSCRIPTION_ID)
                            || isQueuedForRemoval(otherBundle)) {
                        continue;
                    }

                    lookForAlternateIssue = !otherBundle.hasIssueAndIsPurchased(issue);
                }
            }

            if (lookForAlternateIssue) {
                issuesToRemove.add(issue);
            }
        }

        return issuesToRemove;
    }

    /**
     * Retrieves a download model for a given Bundle object.
     *
     * @param bundle Bundle object to match to a download model required.
     * @return A BundleDownloadModel object. If no model is found, defaults to null.
     */
    public BundleDownloadModel getBundleDownloadModel(Bundle bundle) {
        String id = bundle.getIdentifier();
        return mDownloadModels.get(id);
    }

    /**
     * Checks if download all topics is either queued for download or being downloaded.
     *
     * @return True if either queued for download or downloading, otherwise false.
     */
    public boolean isAllTopicsDownloadingOrQueued() {
        return mBundleDownloadQueue.contains(BPConstants.ALL_TOPICS_SUBSCRIPTION_ID) || mDownloadModels.get(BPConstants.ALL_TOPICS_SUBSCRIPTION_ID) != null;
    }

    /**
     * Checks if current Bundle is either queued for download or being downloaded.
     *
     * @param bundle The current Bundle being checked.
     * @return Returns true if either queued for download or being downloaded, otherwise false.
     **/
    public boolean isDownloadingOrQueued(Bundle bundle) {
        // Only the queue is checked for all topics; an all-topics download in progress, with a
        // model and no queue entry, does not block other bundles.
        return mBundleDownloadQueue.contains(bundle.getIdentifier()) || mBundleDownloadQueue.contains(BPConstants.ALL_TOPICS_SUBSCRIPTION_ID) || getBundleDownloadModel(bundle) != null;
    }

    /**
     * Checks if download all topics is queued for removal or being removed.
     *
     * @return Returns a boolean value to indicate of all topics is queued for removal.
     */
    public boolean isAllTopicsQueuedForRemoval() {
        return mBundleRemoveQueue.contains(BPConstants.ALL_TOPICS_SUBSCRIPTION_ID);
    }

    /**
     * Checks if current Bundle is queued for removal.
     *
     * @param bundle The Bundle object being scanned for queued removal.
     * @return Returns a true value if Bundle object is queued for removal otherwise false.
     */
    public boolean isQueuedForRemoval(Bundle bundle) {
        return mBundleRemoveQueue.contains(bundle.getIdentifier());
    }

    /**
     * Checks if a bundle is currently being removed.
     *
     * @return Returns true if Bundle remove queue is greater than zero.
     */
    public boolean isBundleBeingRemoved() {
        return mBundleRemoveQueue.size() > 0;
    }

    /**
     * Checks if a given Issue object is queued for removal.
     *
     * @param issue Issue object to be tested.
     * @return Returns a boolean value indicating if the Issue object is queued for removal.
     */
    public boolean isIssueQueuedForRemoval(Issue issue) {
        return mIssuesToRemove.contains(issue.getIdentifier());
    }

    /***
     * Checks if a given Issue object is queued for download.
     *
     * @param issue Issue object to be tested.
     * @return Returns a boolean value indicating if the Issue object is queued for download.
     */
    public boolean isIssueQueuedForDownload(Issue issue) {
        boolean queuedForDownload = false;
        for (List<String> issues : mIssuesToDownload.values()) {
            if (issues.contains(issue.identifier)) {
                queuedForDownload = true;
                break;
            }
        }

        return queuedForDownload;
    }

    /**
     * Calculates the bundle size on a background thread.
     *
     * @param bundle A Bundle whose size is to be calculated.
     * @param issues A list of issue objects which make up the bundle.
     */
    void calculateBundleSizeInBackground(final Bundle bundle, final List<Issue> issues) {
        // A raw AsyncTask uses the default executor; the result is sent as an event from the
        // background thread.
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                calculateBundleSize(bundle, issues);
                return null;
            }
        };
        task.execute();
    }

    /**
     * Calculates the bundle size from all issues of the bundle.
     *
     * @param bundle
     */
    void calculateBundleSize(Bundle bundle) {
        ArrayList<Issue> issuesToCalculate = new ArrayList<Issue>(bundle.issues);
        calculateBundleSize(bundle, issuesToCalculate);
    }

    void calculateBundleSize(Bundle bundle, List<Issue> issues) {
        long totalBundleSize = calculateFullBundleSize(issues);
        android.os.Bundle data = new android.os.Bundle();
        data.putLong(BUNDLE_SIZE, totalBundleSize);
        data.putString(BUNDLE_ID, bundle.getIdentifier());
        BestPractice.getEventCentre().send(BUNDLE_SIZE_CALCULATED, data);
    }

    /**
     * Calculates the total size of the given issues.
     *
     * @param issues A list of issue objects which make up the bundle.
     * @return A long value indicating the total bundle size.
     */
    long calculateFullBundleSize(List<Issue> issues) {
        BestPractice bestPractice = BestPractice.getBestPractice();
        return bestPractice.getTotalBundleSize(issues);
    }

    /**
     * Gets the URL for an Issue object.
     *
     * @param issue
     * @return A string value containing the URL of the issue.
     */
    public static String getIssueUrl(Issue issue) {
        String issueUrl = null;
        AppStudioCore sharedInstance = AppStudioCore.getInstance();
        // The retina URL is preferred; when retina is not used, or that URL is null, the standard
        // URL is returned.
        if (sharedInstance.useRetinaBundle()) {
            issueUrl = issue.getRetinaBundleUrl();
        }
        if (issueUrl == null) {
            issueUrl = issue.getUrl();
        }
        return issueUrl;
    }


}
