/*
 * Shows user bookmarks as rows and runs two modes from them. A plain tap on a row or on its
 * forward view loads the bookmark's issue from the database, then either opens the page or offers
 * a download. A long tap starts a contextual action mode and toggles the row into
 * mSelectedBookmarks. The action mode, the selection list and mIsInCABMode change together:
 * however the mode ends, onDestroyActionMode empties the selection, clears the flag and tells the
 * CABModeListener. Deleting removes each selected bookmark from the adapter and from the writable
 * database, then ends the mode.
 */
package com.bririlin.appstudio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.UserBookmark;
import com.bririlin.appstudio.theme.ThemeManager;
import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.util.NoteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * List of bookmarks. A tap opens the bookmark's page (or offers to download its issue); a long tap
 * starts a selection action mode whose delete action, once confirmed, deletes the selected
 * bookmarks. The context must be the Activity showing the list.
 */
public class BookmarkListViewAdapter extends ArrayAdapter<UserBookmark> {

	private static final String TAG = "BookmarkListViewAdapter";

	/**
	 * Told when the selection action mode ends.
	 */
	public interface CABModeListener {
		public void finishCABMode();
	}

	/**
	 * The running action mode, or null when none runs; onDestroyActionMode sets it back to null.
	 */
	ActionMode mActionMode;
	/**
	 * Called from onDestroyActionMode each time the mode ends, including after a confirmed delete
	 * or a cancelled one.
	 */
	CABModeListener mCABModeListener;
	/**
	 * True while the selection action mode is on; a tap then toggles selection like a long tap.
	 */
	private boolean mIsInCABMode = false;
	/**
	 * Membership tests use UserBookmark's equals. getView sets each row's checkbox from this list,
	 * so every change here is followed by notifyDataSetChanged.
	 */
	private List<UserBookmark> mSelectedBookmarks = new ArrayList<UserBookmark>();

	public BookmarkListViewAdapter(Context context, List<UserBookmark> bookmarks, CABModeListener cabModeListener) {
		super(context, R.layout.bookmark_list_item_row, bookmarks);
		mCABModeListener = cabModeListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the text, checkbox and listeners are set again on each bind; a
		// reused row never keeps the previous bookmark's state.
		View itemView = convertView;
		if (itemView == null) {
			itemView = LayoutInflater.from(getContext()).inflate(R.layout.bookmark_list_item_row, parent, false);
		}

		UserBookmark bookmark = getItem(position);
		TextView titleText = (TextView) itemView.findViewById(R.id.bookmark_text);
		titleText.setText(bookmark.name);

		CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.bookmark_checkbox);
		// Checkboxes appear only in selection mode and mirror mSelectedBookmarks.
		checkBox.setVisibility(mIsInCABMode ? View.VISIBLE : View.GONE);
		checkBox.setChecked(mSelectedBookmarks.contains(bookmark));

		// The listeners read the bookmark back from the view's tag when tapped, so they follow
		// whichever bookmark the row shows at that moment.
		itemView.setTag(bookmark);
		itemView.setOnClickListener(new RowClickListener(this, itemView));
		itemView.setOnLongClickListener(new ItemLongClickListener(this, itemView));

		// The forward view opens the bookmark directly; unlike the row, its listener does not
		// check the selection mode.
		View openView = itemView.findViewById(R.id.go_forward_action);
		openView.setTag(bookmark);
		openView.setOnClickListener(new ItemClickListener(this));

		return itemView;
	}

	/**
	 * Opens the bookmark's page: back in the page view that opened this list, or in a new page view.
	 * When the issue is not downloaded it offers to download it.
	 */
	void handleBookmarkItemClick(UserBookmark bookmark) {
		// The bookmark's issue is filled from the readable database first. A database failure is
		// logged and the tap does nothing.
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		Issue issue = bookmark.issue;
		try {
			issue.refreshIfLazy(db);
		} catch (DatabaseException e) {
			Log.e(TAG, "fail to refresh issue " + e);
			return;
		}

		// state 2 means the issue is downloaded and available
		if (issue.getIssueState() != 2) {
			// The dialog shows the issue's title. Choosing download starts the install and shows a
			// toast; the page is not opened from here.
			new AlertDialog.Builder(getContext())
				.setTitle(issue.getTitle())
				.setMessage(R.string.download_issue_confirm_message)
				.setPositiveButton(R.string.download, new DownloadIssueClickListener(this, issue))
				.setNegativeButton(R.string.cancel, null)
				.show();
			return;
		}

		// The context is cast to Activity, so the adapter must be built with one.
		Activity activity = (Activity) getContext();
		// The bookmark's page is stored as the issue's last viewed page before either branch below
		// runs.
		NoteHelper.saveNoteAsLastViewedPageId(issue, bookmark.pageIdentifier);
		// When the launching intent has no issue extra, the list was not opened from a page view,
		// so a page view is started for the issue. Otherwise the result carries the page and issue
		// identifiers back to the page view that opened the list.
		if (activity.getIntent().getStringExtra(NoteHelper.EXTRA_ISSUE) == null) {
			NoteHelper.openPageViewActivity(activity, issue.getIdentifier());
			NoteHelper.setNoteResultToIssueView(activity);
		} else {
			NoteHelper.setNoteResultToPageView(activity, bookmark.pageIdentifier, issue.getIdentifier());
		}
	}

	/**
	 * Toggles the bookmark's selection, starting the selection action mode first if it is off; the
	 * mode ends when nothing is left selected.
	 */
	void handleItemLongClick(UserBookmark bookmark, View itemView) {
		// The first long tap starts the mode. If startActionMode returns null, the flag is still
		// set, and only the checkboxes mark the selection.
		if (!mIsInCABMode) {
			mIsInCABMode = true;
			mActionMode = ((Activity) getContext()).startActionMode(new SelectionActionModeCallback(this));
		}

		if (mSelectedBookmarks.contains(bookmark)) {
			mSelectedBookmarks.remove(bookmark);
		} else {
			mSelectedBookmarks.add(bookmark);
		}

		// Deselecting the last bookmark ends the mode. For example, select A, then tap A again:
		// the list empties, and finish runs onDestroyActionMode, which clears the flag. Otherwise
		// invalidate reruns onPrepareActionMode, which refreshes the count in the title.
		if (mSelectedBookmarks.isEmpty()) {
			closeActionMode();
		} else if (mActionMode != null) {
			mActionMode.invalidate();
		}
		notifyDataSetChanged();
	}

	void closeActionMode() {
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	void showDeleteConfirmDialog() {
		new AlertDialog.Builder(getContext())
			.setMessage(R.string.remove_bookmark_confirm_text)
			.setPositiveButton(R.string.delete, new DeleteClickListener(this))
			.setNegativeButton(R.string.cancel, new CancelDeleteClickListener(this))
			.show();
	}

	void deleteSelectedBookmarks() {
		SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
		// Iterates over a copy of the selection; the selection itself is emptied only when
		// closeActionMode below ends the mode. Each bookmark leaves the adapter before it is
		// deleted from the database.
		for (UserBookmark bookmark : new ArrayList<UserBookmark>(mSelectedBookmarks)) {
			remove(bookmark);
			bookmark.deleteUserBookmark(db);
		}
		closeActionMode();
	}

	/**
	 * Run by onDestroyActionMode; redrawing the rows hides every checkbox.
	 */
	void clearSelectedBookmarks() {
		mSelectedBookmarks.clear();
		mIsInCABMode = false;
		notifyDataSetChanged();
	}

	void setCABTitle() {
		if (mActionMode != null) {
			// The title is the count followed by the selected string; for example, three bookmarks
			// give "3 " and then that string.
			mActionMode.setTitle(mSelectedBookmarks.size() + " " + getContext().getString(R.string.selected));
		}
	}

	static class ItemClickListener
	  implements View.OnClickListener
	{
	  final BookmarkListViewAdapter adapter;

	  ItemClickListener(BookmarkListViewAdapter adapter)
	  {
	    this.adapter = adapter;
	  }

	  public void onClick(View view)
	  {
	    adapter.handleBookmarkItemClick((UserBookmark)view.getTag());
	  }
	}

	static class ItemLongClickListener
	  implements View.OnLongClickListener
	{
	  final BookmarkListViewAdapter adapter;
	  final View itemView;

	  ItemLongClickListener(BookmarkListViewAdapter adapter, View itemView)
	  {
	    this.adapter = adapter;
	    this.itemView = itemView;
	  }

	  public boolean onLongClick(View view)
	  {
	    adapter.handleItemLongClick((UserBookmark)view.getTag(), itemView);
	    return true;
	  }
	}

	static class RowClickListener
	  implements View.OnClickListener
	{
	  final BookmarkListViewAdapter adapter;
	  final View itemView;

	  RowClickListener(BookmarkListViewAdapter adapter, View itemView)
	  {
	    this.adapter = adapter;
	    this.itemView = itemView;
	  }

	  public void onClick(View view)
	  {
	    if (adapter.mIsInCABMode)
	    {
	      adapter.handleItemLongClick((UserBookmark)view.getTag(), itemView);
	      return;
	    }
	    // Outside selection mode, the row turns light blue while the bookmark opens, and the
	    // highlight is cleared one second later.
	    itemView.setBackgroundColor(adapter.getContext().getResources().getColor(R.color.light_blue));
	    adapter.handleBookmarkItemClick((UserBookmark)view.getTag());
	    itemView.postDelayed(new ClearHighlightRunnable(this), 1000L);
	  }
	}

	static class ClearHighlightRunnable
	  implements Runnable
	{
	  final RowClickListener clickListener;

	  ClearHighlightRunnable(RowClickListener clickListener)
	  {
	    this.clickListener = clickListener;
	  }

	  public void run()
	  {
	    // Sets the highlighted row's background back to transparent.
	    clickListener.itemView.setBackgroundColor(clickListener.adapter.getContext().getResources().getColor(android.R.color.transparent));
	  }
	}

	static class DownloadIssueClickListener
	  implements DialogInterface.OnClickListener
	{
	  final BookmarkListViewAdapter adapter;
	  final Issue issue;

	  DownloadIssueClickListener(BookmarkListViewAdapter adapter, Issue issue)
	  {
	    this.adapter = adapter;
	    this.issue = issue;
	  }

	  public void onClick(DialogInterface dialog, int which)
	  {
	    // Only asks for the install; the tapped bookmark's page is not opened.
	    AppStudioCore.getInstance().requestInstall(issue.getIdentifier());
	    Toast.makeText(adapter.getContext(), R.string.downloading, Toast.LENGTH_SHORT).show();
	  }
	}

	static class CancelDeleteClickListener
	  implements DialogInterface.OnClickListener
	{
	  final BookmarkListViewAdapter adapter;

	  CancelDeleteClickListener(BookmarkListViewAdapter adapter)
	  {
	    this.adapter = adapter;
	  }

	  public void onClick(DialogInterface dialog, int which)
	  {
	    // Cancelling the delete also ends the mode, which drops the whole selection.
	    adapter.closeActionMode();
	  }
	}

	static class DeleteClickListener
	  implements DialogInterface.OnClickListener
	{
	  final BookmarkListViewAdapter adapter;

	  DeleteClickListener(BookmarkListViewAdapter adapter)
	  {
	    this.adapter = adapter;
	  }

	  public void onClick(DialogInterface dialog, int which)
	  {
	    adapter.deleteSelectedBookmarks();
	  }
	}

	static class SelectionActionModeCallback
	  implements ActionMode.Callback
	{
	  final BookmarkListViewAdapter adapter;

	  SelectionActionModeCallback(BookmarkListViewAdapter adapter)
	  {
	    this.adapter = adapter;
	  }

	  public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	  {
	    // Only the delete item does anything, but every item click is reported as handled.
	    if (item.getItemId() == R.id.menu_bookmark_delete)
	      adapter.showDeleteConfirmDialog();
	    return true;
	  }

	  public boolean onCreateActionMode(ActionMode mode, Menu menu)
	  {
	    // Inflates the bookmark menu that holds the delete item and passes it to ThemeManager to
	    // clear its color filters.
	    mode.getMenuInflater().inflate(R.menu.tablet_bookmark_menu, menu);
	    ThemeManager.clearMenuItemColorFilter(menu);
	    return true;
	  }

	  public void onDestroyActionMode(ActionMode mode)
	  {
	    // Every way the mode ends goes through here, so the selection, the flag and mActionMode
	    // are reset together.
	    adapter.clearSelectedBookmarks();
	    adapter.mActionMode = null;
	    adapter.mCABModeListener.finishCABMode();
	  }

	  public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	  {
	    adapter.setCABTitle();
	    // Only refreshes the title; returning false tells the framework the menu itself did not
	    // change.
	    return false;
	  }
	}
}
