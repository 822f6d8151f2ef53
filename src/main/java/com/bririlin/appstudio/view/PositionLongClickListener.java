/*
 * Forwards a long press to the adapter's long-click handling for the captured position, returning
 * true so the press is consumed.
 */
package com.bririlin.appstudio.view;

import android.view.View;

class PositionLongClickListener implements View.OnLongClickListener {
	
	final TabletBookmarkGridViewAdapter	adapter;
	final int 							position;
	
	PositionLongClickListener (TabletBookmarkGridViewAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public boolean onLongClick(View v) {
		adapter.handleItemLongClick(position);
		return true;
	}
}
