/*
 * Handles a tap on a bookmark view: in CAB mode it goes to the adapter's long-click handling for
 * its position, otherwise the grid view opens the bookmark.
 */
package com.bririlin.appstudio.view;

import android.view.View;

import com.bririlin.appstudio.db.UserBookmark;

class BookmarkViewClickListener implements View.OnClickListener {

	final TabletBookmarkGridViewAdapter	adapter;
	final int 							position;
	final UserBookmark 					bookmark;
	
	BookmarkViewClickListener(TabletBookmarkGridViewAdapter adapter, int position, UserBookmark bookmark) {
		this.adapter = adapter;
		this.position = position;
		this.bookmark = bookmark;
	}
	
	@Override
	public void onClick(View v) {
		if (adapter.isInCABMode) {
			adapter.handleItemLongClick(position);
		} else {
			// The clicked view itself must be the grid view here, or the cast throws.
			TabletBookmarkGridView bgv = (TabletBookmarkGridView)v;
			bgv.handleBookmarkItemClick(bookmark);
		}
	}
}
