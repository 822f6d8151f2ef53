package com.dorrovel.bestpractice.phone.activity;

import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.dorrovel.bestpractice.R;
import com.bririlin.appstudio.db.UserBookmark;
import com.bririlin.appstudio.db.UserTag;
import com.bririlin.appstudio.view.BookmarkListViewAdapter;

import java.util.List;

/**
 * Phone list of bookmarks by tag, like the note list: rows "all bookmarks", "not tagged" and one
 * per bookmark tag; choosing a row lists its bookmarks, where a tap goes to the bookmark's page and
 * a long tap selects bookmarks to delete.
 */
public class BPPhoneUserBookmarkTagListActivity extends BPPhoneNoteTagListActivity implements BookmarkListViewAdapter.CABModeListener {

	private UserTag mCurrentTag;
	private boolean mNotTagged;

	@Override
	protected int getTitleResId() {
		return R.string.bookmark_manager;
	}

	@Override
	protected int getAllRowTextId() {
		return R.string.all_bookmarks;
	}

	@Override
	protected List<UserTag> getTagList() {
		return UserTag.getAllBookmarkTags();
	}

	@Override
	protected int getAllNumber() {
		return UserBookmark.getAllBookmarkNumber(db);
	}

	@Override
	protected int getNoCategoryNumber() {
		return UserBookmark.getNoCategoryBookmarks(db).size();
	}

	@Override
	protected int getTagItemNumber(UserTag tag) {
		return tag.getCurrentBookmarks(db).size();
	}

	/**
	 * The base method is not called; this uses its own layout and bookmark queries.
	 */
	@Override
	protected void showItems(UserTag tag, boolean notTagged) {
		// Remembered so finishCABMode can rebuild the same list.
		mCurrentTag = tag;
		mNotTagged = notTagged;
		setContentView(R.layout.phone_user_bookmark_list_page);
		((TextView) findViewById(R.id.header_title)).setText(tag != null ? tag.name : getString(notTagged ? R.string.no_category_text : getAllRowTextId()));

		List<UserBookmark> bookmarks;
		if (tag != null) {
			bookmarks = tag.getCurrentBookmarks(db);
		} else if (notTagged) {
			bookmarks = UserBookmark.getNoCategoryBookmarks(db);
		} else {
			bookmarks = UserBookmark.getAllBookmark();
		}

		findViewById(R.id.empty_text).setVisibility(bookmarks.isEmpty() ? View.VISIBLE : View.GONE);
		ListView bookmarkListView = (ListView) findViewById(R.id.user_bookmark_list_view);
		// This activity is passed both as the context and as the listener for the end of selection
		// mode.
		bookmarkListView.setAdapter(new BookmarkListViewAdapter(this, bookmarks, this));
	}

	/**
	 * After a selection (and maybe a delete) the list is reloaded.
	 */
	@Override
	public void finishCABMode() {
		// Rerunning the query drops deleted bookmarks and refreshes the empty text.
		showItems(mCurrentTag, mNotTagged);
	}
}
