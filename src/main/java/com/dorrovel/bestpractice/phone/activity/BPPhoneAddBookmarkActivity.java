/*
 * Opens on the page named by the PAGE_ID extra, loads it and its title, and hands the page to an
 * embedded BookmarkView whose list holds only bookmark tags. The view has no save logic of its
 * own: its save and cancel cast the hosting context back to this activity and call saveBookmark or
 * finish. The database, page and view fields are protected and getLayoutResourceId is a hook, so a
 * subclass can reuse onCreate with another layout and work on the same state.
 */
package com.dorrovel.bestpractice.phone.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrovel.bestpractice.R;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.activities.AppStudioActivity;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.UserBookmark;
import com.bririlin.appstudio.db.UserTag;
import com.bririlin.appstudio.util.NoteHelper;
import com.bririlin.appstudio.view.BookmarkNoteBaseView;

import java.util.List;

/**
 * Bookmarks a page (extra PAGE_ID) from the phone reader: shows the bookmark's title and the
 * bookmark tags to give it (a new tag can be created); save adds the bookmark, cancel closes.
 */
public class BPPhoneAddBookmarkActivity extends AppStudioActivity {

	protected SQLiteDatabase db;
	protected Page mPage;
	protected BookmarkView mBookmarkView;

	/**
	 * The tag part of the bookmark page; its save and cancel buttons call the activity.
	 */
	public static class BookmarkView extends BookmarkNoteBaseView {

		public BookmarkView(Context context) {
			super(context);
		}

		public BookmarkView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public BookmarkView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
			initializeView();
			// The tag-creation box makes tags of the "bookmark" kind, so its duplicate check
			// compares a new name only against other bookmark tags.
			tagCreatedView.setTitleText(getContext().getString(R.string.tag_bookmark_uppercase));
			tagCreatedView.setTagProperty("bookmark");
		}

		@Override
		public void initializeTagList() {
			allTagList = UserTag.getAllBookmarkTags();
		}

		/**
		 * Checks the given tags in the list.
		 */
		public void checkTags(List<UserTag> tags) {
			for (UserTag tag : tags) {
				// indexOf relies on UserTag equality; a tag not in the bookmark tag list gives -1
				// and is skipped, and the index in allTagList is used as the list row.
				int position = allTagList.indexOf(tag);
				if (position >= 0) {
					tagListView.setItemChecked(position, true);
				}
			}
		}

		/**
		 * The cast works only while the view is inflated inside this activity or a subclass; any
		 * other host would throw ClassCastException.
		 */
		@Override
		public void save() {
			((BPPhoneAddBookmarkActivity) getContext()).saveBookmark();
		}

		@Override
		public void cancel() {
			((BPPhoneAddBookmarkActivity) getContext()).finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResourceId());
		db = AppStudioCore.getInstance().getWritableDatabase();
		mPage = Page.pageForIdentifier(db, getIntent().getStringExtra(NoteHelper.EXTRA_PAGE_ID), true);

		mBookmarkView = (BookmarkView) findViewById(R.id.phone_bookmark_view);
		mBookmarkView.setCurrentPage(mPage);
		((TextView) findViewById(R.id.bookmark_name)).setText(
				AppStudioCore.getInstance().getUserItemTitleProvider().getUserItemTitle(mPage));
	}

	protected int getLayoutResourceId() {
		return R.layout.phone_add_bookmark_page;
	}

	/**
	 * Adds the bookmark with the checked tags.
	 */
	public void saveBookmark() {
		String title = AppStudioCore.getInstance().getUserItemTitleProvider().getUserItemTitle(mPage);
		// The bookmark is stored first so that each checked tag can be attached to it; its title
		// is the same one shown in the header.
		UserBookmark bookmark = UserBookmark.addUserBookmark(db, mPage, title);
		for (UserTag tag : mBookmarkView.getSelectedItems()) {
			bookmark.addTag(db, tag);
		}
		AppStudioCore.getInstance().getGATracker().trackAddBookmarkEvent(mPage.identifier);
		Toast.makeText(this, R.string.added_to_bookmarks, Toast.LENGTH_SHORT).show();
		finish();
	}
}
