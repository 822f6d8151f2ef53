/*
 * Adds bundle-level bookkeeping to issue downloads. It times the download using a start time
 * stored on the bundle, where -1 means not timing, and saves the elapsed seconds. For the issue
 * marked last in the bundle, it also sends the bundle events and records the bundle as downloaded.
 * The manager also passes the last flag and the subscription to each task it prepares.
 */
package com.dorrovel.bestpractice.util;

import android.content.Context;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.db.Bundle;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.IssueTask;

public class BundleIssueTaskManager extends IssueTaskManager {
  private static final String TAG = BundleIssueTaskManager.class.getSimpleName();
  protected boolean mIsLast;
  protected Bundle mBundle;
  protected Context mContext;

  public BundleIssueTaskManager(Context ctx, Bundle bundle, Issue issue, IssueTask task, boolean isLast) {
    super(ctx, issue, task);
    mBundle = bundle;
    mIsLast = isLast;
  }


  @Override
  protected void handleDownloadEnded() {
    Long startedTime = mBundle.getBundleDownloadStartedTime();
    if (startedTime != -1) {
      if (System.currentTimeMillis() - startedTime > 0) {
        // The cast applies to the millisecond difference before dividing, giving whole seconds:
        // 90,500 ms becomes 90.
        int duration = (int) (System.currentTimeMillis() - startedTime) / 1000;
        mBundle.saveDownloadedDuration(duration);
      }
      // Resetting to -1 stops a later call from counting the same time again.
      mBundle.setBundleDownloadStartedTime(-1L);
    }
    // Only the last issue of a bundle announces that the bundle's install process ended, on both
    // failure and normal end.
    if (mIsLast) {
      android.os.Bundle b = new android.os.Bundle();
      b.putString(BundleEventKeys.SUBSCRIPTION_ID, mBundle.getIdentifier());
      BestPractice.getEventCentre().send(BundleEventKeys.BUNDLE_INSTALL_PROCESS_ENDED, b);
    }
  }

  /**
   * This is used to track the complete event of a bundle.
   *
   * @param bundle
   */
  public void trackCompleteDownloadEvent(Bundle bundle) {
    int duration = bundle.getDownloadedDuration();
    // A stored -1 means handleDownloadEnded already ended the timing and saved its duration.
    if (mBundle.getBundleDownloadStartedTime() != -1 && System.currentTimeMillis() - mBundle.getBundleDownloadStartedTime() > 0) {
      duration += (int) (System.currentTimeMillis() - mBundle.getBundleDownloadStartedTime()) / 1000;
    }
    // Reports the subscription identifier, the access method and the total seconds, which are the
    // saved duration plus any time still running.
    BestPractice.getBestPractice().getBestPracticeGATracker().
        trackCompleteDownloadBundleEvent(bundle.subscription.identifier, bundle.getBundleAccessMethod(), duration);
    mBundle.setBundleDownloadStartedTime(-1L);
  }

  @Override
  protected void handleFailEvent() {
    super.handleFailEvent();
    // A failed issue also closes the timing and, for the last issue, sends the process-ended
    // event.
    handleDownloadEnded();
  }

  @Override
  protected void handleParserCompleteEvent() {
    super.handleParserCompleteEvent();
    // The last issue finishing its parse marks the whole bundle downloaded, sends
    // BUNDLE_INSTALL_COMPLETE and reports the tracking event.
    if (mIsLast) {
      mBundle.saveBundleDownloadState(true);
      android.os.Bundle b = new android.os.Bundle();
      b.putString(BundleEventKeys.SUBSCRIPTION_ID, mBundle.getIdentifier());
      BestPractice.getEventCentre().send(BundleEventKeys.BUNDLE_INSTALL_COMPLETE, b);
      trackCompleteDownloadEvent(mBundle);
    }
  }


  @Override
  protected void setTaskData(BundleAsyncTask task) {
    super.setTaskData(task);
    task.setIsLast(mIsLast);
    task.setSubscription(mBundle.subscription);
  }
}
