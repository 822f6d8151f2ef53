/*
 * Handles a tap on one bookmark cell: while the adapter is in CAB mode the tap goes to the
 * adapter's long-click handling for the captured position, otherwise the grid view kept in the
 * clicked view's tag opens the bookmark.
 */
package com.bririlin.appstudio.view;

import android.view.View;

import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.UserBookmark;

class BookmarkClickListener implements View.OnClickListener {

	final UserBookmark 					bookmark;
	final TabletBookmarkGridViewAdapter	adapter;
	final int 							position;
	
	BookmarkClickListener (TabletBookmarkGridViewAdapter adapter, int position, UserBookmark bookmark) {
		this.adapter = adapter;
		this.position = position;
		this.bookmark = bookmark;
	}
	
	@Override
	public void onClick(View v) {
		if (adapter.isInCABMode) {
			adapter.handleItemLongClick(position);
		} else {
			// The grid view is stored as a tag on the clicked view
			TabletBookmarkGridView bgv = (TabletBookmarkGridView)v.getTag(R.id.bookmark_image);
			bgv.handleBookmarkItemClick(bookmark);
		}
	}
}
