package com.bririlin.appstudio.install;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.util.Log;

/**
 * A task on one issue. Subclasses do their work in doIssueTaskInBackground and return one of the
 * {@link IssueEventKeys} (for example PARSE_COMPLETE); by default onIssuePostExecute sends that key
 * as an event with the issue's identifier under ISSUE_ID.
 */
public abstract class IssueAsyncTask<Params, Progress, Result> extends AppStudioAsyncTask<Params, Progress, Result> {
	private static final String TAG = IssueAsyncTask.class.getSimpleName();

	protected Issue mIssue;

	public IssueAsyncTask(int threadPriority, int taskPriority) {
		super(threadPriority, taskPriority);
	}

	public void setIssue(Issue issue) {
		mIssue = issue;
	}

	@Override
	protected final Result doInBackground(Params... params) {
		return doIssueTaskInBackground(params);
	}

	protected abstract Result doIssueTaskInBackground(Params... params);

	@Override
	protected final void onPostExecute(Result result) {
		onIssuePostExecute(result);
	}

	/**
	 * A null result sends nothing. setIssue must have been called before execute, because mIssue
	 * is used here and in the background work.
	 */
	protected void onIssuePostExecute(Result result) {
		if (result != null) {
			Bundle extras = new Bundle();
			extras.putString(IssueEventKeys.ISSUE_ID, mIssue.getIdentifier());
			// The event type is result.toString(), so Result should be the event key string
			// itself.
			AppStudioCore.getEventCentre().send(result.toString(), extras);
		}
	}

	/**
	 * True when the issue has a downloaded date in the database.
	 */
	protected boolean issueIsInstalled() {
		// A missing row, a read error or an unsaved issue (null _id, whose NullPointerException is
		// caught) all count as not installed.
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		Cursor cursor = null;
		boolean isInstalled = false;
		try {
			cursor = db.rawQuery("SELECT downloadedDate FROM Issue WHERE _id=?",
					new String[] { mIssue._id.toString() });
			if (cursor.moveToFirst()) {
				isInstalled = !cursor.isNull(0);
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
