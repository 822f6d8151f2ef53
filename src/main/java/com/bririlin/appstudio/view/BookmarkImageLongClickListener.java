/*
 * Forwards a long press to the adapter's long-click handling for the captured position and returns
 * true so the press counts as consumed.
 */
package com.bririlin.appstudio.view;

import android.view.View;

class BookmarkImageLongClickListener implements View.OnLongClickListener {
	
	final TabletBookmarkGridViewAdapter	adapter;
	final int 							position;
	
	BookmarkImageLongClickListener (TabletBookmarkGridViewAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public boolean onLongClick(View v) {
		adapter.handleItemLongClick(position);
		return true;
	}
}
