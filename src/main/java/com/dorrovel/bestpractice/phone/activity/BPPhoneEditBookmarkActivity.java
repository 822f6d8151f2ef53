/*
 * Builds on the add screen: the parent onCreate inflates the edit layout through the overridden
 * getLayoutResourceId and loads the page. This class then finds the page's stored bookmark, checks
 * its tags, and overrides saveBookmark to apply only the differences. Removing goes through a
 * confirmation dialog.
 */
package com.dorrovel.bestpractice.phone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorrovel.bestpractice.R;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.db.UserBookmark;
import com.bririlin.appstudio.db.UserTag;
import com.bririlin.appstudio.util.Log;

import java.util.List;

/**
 * Edits the bookmark of a page (extra PAGE_ID) from the phone reader: its tags can be changed and
 * saved, or the bookmark removed after a confirmation.
 */
public class BPPhoneEditBookmarkActivity extends BPPhoneAddBookmarkActivity {

	private UserBookmark mBookmark;
	private List<UserTag> mCurrentTags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The example passed to selectOne carries just the issue and page identifier of the
		// current page.
		UserBookmark example = new UserBookmark();
		example.issue = mPage.issue;
		example.pageIdentifier = mPage.identifier;
		try {
			mBookmark = (UserBookmark) example.selectOne(db);
		} catch (DatabaseException e) {
			Log.e("BPPhoneEditBookmarkActivity", "fail to load bookmark " + e);
		}
		// Null both when no bookmark was found and when loading failed; returning here keeps
		// mCurrentTags from being read off a missing bookmark.
		if (mBookmark == null) {
			finish();
			return;
		}

		mCurrentTags = mBookmark.getUserTags(db);
		mBookmarkView.checkTags(mCurrentTags);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.phone_edit_bookmark_page;
	}

	/**
	 * Saves the changed tags: adds those newly checked, removes those unchecked.
	 */
	@Override
	public void saveBookmark() {
		// Diff against the tags loaded in onCreate: with current {A, B} and checked {B, C}, C is
		// added, A is removed and B is left alone.
		List<UserTag> selectedTags = mBookmarkView.getSelectedItems();
		for (UserTag tag : selectedTags) {
			if (!mCurrentTags.contains(tag)) {
				mBookmark.addTag(db, tag);
			}
		}
		for (UserTag tag : mCurrentTags) {
			if (!selectedTags.contains(tag)) {
				mBookmark.removeTag(db, tag);
			}
		}
		Toast.makeText(this, R.string.bookmark_is_edited, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Button "remove" (onClick in the layout).
	 */
	public void removeBookmark(View v) {
		new AlertDialog.Builder(this)
			.setMessage(R.string.phone_remove_bookmark_confirm_text)
			.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Runs only on the positive button; the negative button has no listener and
					// just closes the dialog.
					mBookmark.deleteUserBookmark(db);
					Toast.makeText(BPPhoneEditBookmarkActivity.this, R.string.removed_from_bookmarks, Toast.LENGTH_SHORT).show();
					finish();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}
}
