/*
 * The selection is a list of positions shared by getView, which shows and checks the boxes,
 * handleItemLongClick, which toggles entries, and deleteSelectedBookmarks. The action mode's
 * destroy callback is the one place that empties the selection, clears the mode flag and tells the
 * CABModeListener, so ending the mode by emptying the selection, by deleting or from the system
 * all reset the same way.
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

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.UserBookmark;
import com.bririlin.appstudio.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the bookmark manager's grid. A tap on a cell opens its bookmark; a long tap starts a
 * selection action mode (then a tap toggles a cell) whose delete action, once confirmed, deletes
 * the selected bookmarks. The context must be the Activity showing the grid.
 */
public class TabletBookmarkGridViewAdapter extends ArrayAdapter<UserBookmark> {

	/**
	 * Read by getView to show the checkboxes; set before the action mode starts.
	 */
	boolean isInCABMode = false;
	private ActionMode mActionMode;
	/**
	 * Holds positions, not bookmarks, so it is only valid while the list is unchanged.
	 */
	private List<Integer> mSelectedPositions = new ArrayList<Integer>();
	private BookmarkListViewAdapter.CABModeListener mCABModeListener;

	public TabletBookmarkGridViewAdapter(Context context, List<UserBookmark> bookmarks,
			BookmarkListViewAdapter.CABModeListener cabModeListener) {
		super(context, R.layout.tablet_bookmark_item, bookmarks);
		mCABModeListener = cabModeListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are cast directly, so this adapter's grid must only hand back cells it
		// inflated.
		TabletBookmarkGridView cell = (TabletBookmarkGridView) convertView;
		if (cell == null) {
			cell = (TabletBookmarkGridView) LayoutInflater.from(getContext()).inflate(R.layout.tablet_bookmark_item, parent, false);
		}

		UserBookmark bookmark = getItem(position);
		((TextView) cell.findViewById(R.id.bookmark_text)).setText(bookmark.name);

		CheckBox checkBox = (CheckBox) cell.findViewById(R.id.bookmark_item_checkbox);
		checkBox.setVisibility(isInCABMode ? View.VISIBLE : View.GONE);
		checkBox.setChecked(mSelectedPositions.contains(position));

		// Listeners are set again on each bind because a recycled cell would otherwise keep the
		// position and bookmark of the item it showed before.
		cell.setOnClickListener(new BookmarkViewClickListener(this, position, bookmark));
		cell.setOnLongClickListener(new PositionLongClickListener(this, position));

		View image = cell.findViewById(R.id.bookmark_image);
		// Stores the cell on the image under the bookmark_image key, so code given only the image
		// view can reach its cell.
		image.setTag(R.id.bookmark_image, cell);
		image.setOnClickListener(new BookmarkClickListener(this, position, bookmark));
		image.setOnLongClickListener(new BookmarkImageLongClickListener(this, position));

		return cell;
	}

	/**
	 * Toggles the cell's selection, starting the selection action mode first if it is off; the mode
	 * ends when nothing is left selected.
	 */
	void handleItemLongClick(int position) {
		// The mode is started before toggling, so mActionMode exists when the title is set or the
		// mode is finished below.
		if (!isInCABMode) {
			isInCABMode = true;
			mActionMode = ((Activity) getContext()).startActionMode(mActionModeCallback);
		}

		if (mSelectedPositions.contains(position)) {
			// Integer.valueOf makes this List.remove(Object), removing the value; remove(int)
			// would remove the entry at that index instead.
			mSelectedPositions.remove(Integer.valueOf(position));
		} else {
			mSelectedPositions.add(position);
		}

		// For example, a long press on cell 2 gives [2] and the title "1 selected"; a second long
		// press on it empties the list and ends the mode.
		if (mSelectedPositions.isEmpty()) {
			mActionMode.finish();
		} else {
			mActionMode.setTitle(mSelectedPositions.size() + " " + getContext().getString(R.string.selected));
		}
		notifyDataSetChanged();
	}

	private void deleteSelectedBookmarks() {
		SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
		// Items are collected before any removal because remove shifts later positions: with [1,
		// 3] selected, removing item 1 moves the old item 3 to position 2.
		List<UserBookmark> selected = new ArrayList<UserBookmark>();
		for (int position : mSelectedPositions) {
			selected.add(getItem(position));
		}
		for (UserBookmark bookmark : selected) {
			remove(bookmark);
			bookmark.deleteUserBookmark(db);
		}
		// Finishing the mode runs onDestroyActionMode, which empties the now stale positions.
		mActionMode.finish();
	}

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.tablet_bookmark_menu, menu);
			ThemeManager.clearMenuItemColorFilter(menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False tells the framework the menu needs no update.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getItemId() == R.id.menu_bookmark_delete) {
				new AlertDialog.Builder(getContext())
					.setMessage(R.string.remove_bookmark_confirm_text)
					.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteSelectedBookmarks();
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
			}
			// Every action item is reported as handled; only delete does anything, and only after
			// the dialog is confirmed.
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing here covers every way the mode can end, so no checkbox stays checked into
			// the next selection.
			mSelectedPositions.clear();
			isInCABMode = false;
			mActionMode = null;
			notifyDataSetChanged();
			mCABModeListener.finishCABMode();
		}
	};
}
