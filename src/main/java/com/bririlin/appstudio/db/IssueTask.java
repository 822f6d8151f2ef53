package com.bririlin.appstudio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.install.IssueTaskState;
import com.bririlin.appstudio.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The step an issue's install has reached, saved so that an install broken off resumes there. The
 * row goes with its issue.
 */
public class IssueTask extends ActiveRecord {
	private static final String TAG = "IssueTask";

	@DbColumn(cascadeDelete = true)
	public Issue issue;

	/**
	 * The {@link IssueTaskState} name.
	 */
	@DbColumn
	public String state;

	/**
	 * {@link IssueTaskState#DOWNLOADING} until a step has been set.
	 */
	public IssueTaskState getIssueTaskState() {
		if (state != null) {
			try {
				return IssueTaskState.valueOf(state);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "Unknown issue task state " + state, e);
			}
		}
		return IssueTaskState.DOWNLOADING;
	}

	public void setIssueTaskState(IssueTaskState state) {
		this.state = state == null ? null : state.name();
	}

	/**
	 * Every saved task, keyed by the _id of its issue.
	 */
	public static Map<Long, IssueTask> allIssueTasks(SQLiteDatabase db) {
		Map<Long, IssueTask> tasks = new HashMap<Long, IssueTask>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM IssueTask", null);
			while (cursor.moveToNext()) {
				IssueTask task = new IssueTask();
				task.populateFromCursor(db, cursor);
				if (task.issue != null) {
					tasks.put(task.issue._id, task);
				}
			}
		} catch (Throwable t) {
			Log.w(TAG, "Failed to load the issue tasks", t);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return tasks;
	}
}
