package com.bririlin.appstudio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Issue;

/**
 * Shared steps for going from a note or bookmark back to its page: download the issue when it is
 * missing, or open the page view at the note's page, or hand the page back to the page view that
 * opened the note or bookmark screen (request code 4).
 */
public class NoteHelper {

	private static final String TAG = "NoteHelper";

	/**
	 * Result code a note or bookmark screen sets when it hands a page back to the page view.
	 */
	public static final int RESULT_OPEN_PAGE = 4;

	public static final String EXTRA_ISSUE = "page_view_activity_extra_issue";
	public static final String EXTRA_PAGE_ID = "com.bririlin.appstudio.activities.PageViewActivity.PAGE_ID";

	/**
	 * Asks whether to download the issue; yes starts the install and shows a toast.
	 */
	public static void showDownloadConfirmDialog(final Activity activity, final Issue issue) {
		new AlertDialog.Builder(activity)
			.setTitle(issue.getTitle())
			.setMessage(R.string.download_issue_confirm_message)
			.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppStudioCore.getInstance().requestInstall(issue.getIdentifier());
					Toast.makeText(activity, R.string.downloading, Toast.LENGTH_SHORT).show();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	/**
	 * Stores the page as the issue's last viewed page, so the page view opens there.
	 */
	public static void saveNoteAsLastViewedPageId(Issue issue, String pageIdentifier) {
		issue.setLastViewedPageId(pageIdentifier);
		try {
			issue.save(AppStudioCore.getInstance().getWritableDatabase());
		} catch (DatabaseException e) {
			Log.e(TAG, "fail to save last viewed page " + e);
		}
	}

	/**
	 * Opens the page view on the issue; it shows the issue's last viewed page.
	 */
	public static void openPageViewActivity(Activity activity, String issueIdentifier) {
		AppStudioCore.getInstance().startPageViewActivity(activity, issueIdentifier, null, false);
	}

	/**
	 * Closes the note or bookmark screen opened from the issue list, once the page view is started.
	 */
	public static void setNoteResultToIssueView(Activity activity) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	/**
	 * Hands the page back to the page view that started the note or bookmark screen, and closes it.
	 */
	public static void setNoteResultToPageView(Activity activity, String pageIdentifier, String issueIdentifier) {
		Intent data = new Intent();
		data.putExtra(EXTRA_PAGE_ID, pageIdentifier);
		data.putExtra(EXTRA_ISSUE, issueIdentifier);
		activity.setResult(RESULT_OPEN_PAGE, data);
		activity.finish();
	}

	/**
	 * Goes to the page of a note or bookmark: asks to download its issue when the issue is not
	 * downloaded; otherwise hands the page back to the page view that opened the activity (its intent
	 * has the issue extra), or opens a page view there.
	 */
	public static void openUserItemPage(Activity activity, Issue issue, String pageIdentifier) {
		try {
			issue.refreshIfLazy(AppStudioCore.getInstance().getReadableDatabase());
		} catch (DatabaseException e) {
			Log.e(TAG, "fail to refresh issue " + e);
			return;
		}

		// state 2 means the issue is downloaded and available
		if (issue.getIssueState() != 2) {
			showDownloadConfirmDialog(activity, issue);
			return;
		}

		saveNoteAsLastViewedPageId(issue, pageIdentifier);
		if (activity.getIntent().getStringExtra(EXTRA_ISSUE) == null) {
			openPageViewActivity(activity, issue.getIdentifier());
			setNoteResultToIssueView(activity);
		} else {
			setNoteResultToPageView(activity, pageIdentifier, issue.getIdentifier());
		}
	}
}
