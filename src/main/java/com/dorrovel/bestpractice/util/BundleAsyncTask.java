/*
 * Base class for background work on one issue of a bundle. Callers set the issue, subscription and
 * last-issue flag through the setters before the task runs, and subclasses read the protected
 * fields in doInBackground. issueIsInstalled lets subclasses skip work for an issue whose
 * downloadedDate is already recorded.
 */
package com.dorrovel.bestpractice.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrovel.bestpractice.BestPractice;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Subscription;
import com.bririlin.appstudio.util.Log;

public abstract class BundleAsyncTask<Params, Progress, Result> extends BPAsyncTask<Params, Progress, Result> {
  private static final String TAG = BundleAsyncTask.class.getSimpleName();
  protected String mIssueIdentifier;
  protected Issue mIssue;
  protected Subscription mSubscription;
  protected boolean mIsLast;

  public BundleAsyncTask() {
    super();
  }

  public BundleAsyncTask(int threadPriority) {
    super(threadPriority);
  }

  public BundleAsyncTask(int threadPriority, int taskPriority) {
    super(threadPriority, taskPriority);
  }

  public void setIssueIdentifier(String identifier) {
    mIssueIdentifier = identifier;
  }

  public void setIssue(Issue issue) {
    mIssue = issue;
    // The issue must be non-null, because its identifier is copied at once.
    mIssueIdentifier = mIssue.identifier;
  }

  public void setIssue(String identifier) {
    mIssueIdentifier = identifier;
    // Loads the issue from the database on the calling thread; the result may be whatever
    // issueForIdentifier returns for an unknown identifier.
    mIssue = Issue.issueForIdentifier(BestPractice.getInstance().getReadableDatabase(), identifier, true);
  }

  public void setSubscription(Subscription subscription) {
    mSubscription = subscription;
  }

  public void setIsLast(boolean isLast) {
    mIsLast = isLast;
  }

  /**
   * Check if issue already has a downloaded date recorded in the database
   *
   * @return boolean
   */
  protected boolean issueIsInstalled() {
    SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
    Cursor cursor = null;
    boolean isInstalled = false;
    try {
      String query = "SELECT downloadedDate FROM Issue WHERE _id=?";
      // Needs mIssue to be set. A missing row, a NULL downloadedDate or any error, including a
      // null mIssue, all yield false.
      cursor = db.rawQuery(query, new String[]{mIssue._id.toString()});
      if (cursor.moveToFirst()) {
        isInstalled = cursor.isNull(0) ? false : true;
      }
    } catch (Throwable t) {
      Log.w(TAG, "Failed to determine whether issue was downloaded already", t);
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
    return isInstalled;
  }
}
