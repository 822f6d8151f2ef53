package com.bririlin.appstudio.activities;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.UserBookmark;
import com.bririlin.appstudio.db.UserTag;
import com.bririlin.appstudio.util.ActivityConstants;
import com.bririlin.appstudio.view.BookmarkListViewAdapter;
import com.bririlin.appstudio.view.TabletBookmarkGridViewAdapter;

import java.util.List;

/**
 * Tablet bookmark manager: the bookmark tag list (the fragment declared in tablet_bookmark_page) on
 * the left and the chosen tag's bookmarks as a grid on the right. Tapping a bookmark opens its
 * page; a long tap selects bookmarks for deletion. When started from a page view, the intent
 * carries the issue extra and the page is returned to that page view.
 */
public class TabletBookmarkActivity extends FragmentActivity
		implements TabletTagsFragment.OnTagSelectedListener, BookmarkListViewAdapter.CABModeListener {

	/**
	 * Fetched when the activity object is constructed, before onCreate runs.
	 */
	protected SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
	protected UserTag mCurrentTag;
	private GridView mBookmarkGrid;
	private TextView mEmptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks the bookmark manager as the current top-level screen.
		AppStudioCore.mCurrentTopLevelActivityIndex = ActivityConstants.BOOKMARK_INDEX;
		setContentView(R.layout.tablet_bookmark_page);
		setTitle(R.string.bookmark_manager);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		mBookmarkGrid = (GridView) findViewById(R.id.item_grid_view);
		mEmptyText = (TextView) findViewById(R.id.empty_text);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected TabletTagsFragment getTagsFragment() {
		// The tag list is declared in the layout, so it can be found once setContentView has run.
		return (TabletTagsFragment) getSupportFragmentManager().findFragmentById(R.id.listContainer);
	}

	/**
	 * Shows the bookmarks of the chosen tag, or for a null tag those of the chosen fixed row
	 * ("not tagged" or "all").
	 */
	public void notifyRefreshView(UserTag tag) {
		mCurrentTag = tag;
		List<UserBookmark> bookmarks;
		// A tag without a name counts as a fixed row, the same as a null tag.
		if (tag == null || tag.name == null) {
			TabletTagsFragment tagsFragment = getTagsFragment();
			// -2 selects the "not tagged" row. Any other row, or a missing tag list, shows all
			// bookmarks.
			if (tagsFragment != null && tagsFragment.getSelectedRow() == -2) {
				bookmarks = UserBookmark.getNoCategoryBookmarks(db);
			} else {
				bookmarks = UserBookmark.getAllBookmark();
			}
		} else {
			bookmarks = tag.getCurrentBookmarks(db);
		}

		// An empty result shows the empty text but still sets an adapter with no items.
		mEmptyText.setVisibility(bookmarks.isEmpty() ? View.VISIBLE : View.GONE);
		// A new adapter is built on every refresh. This activity is both its context and its
		// selection listener.
		mBookmarkGrid.setAdapter(new TabletBookmarkGridViewAdapter(this, bookmarks, this));
	}

	/**
	 * After a selection (and maybe a delete) ends, the counts and the grid are refreshed.
	 */
	@Override
	public void finishCABMode() {
		// The tag counts are refreshed before the grid, so both leave out deleted bookmarks.
		getTagsFragment().refreshView();
		notifyRefreshView(mCurrentTag);
	}
}
