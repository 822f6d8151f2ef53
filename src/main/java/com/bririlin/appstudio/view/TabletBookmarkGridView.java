package com.bririlin.appstudio.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bririlin.appstudio.db.UserBookmark;
import com.bririlin.appstudio.util.NoteHelper;

/**
 * One bookmark's cell in the bookmark manager's grid (the root of tablet_bookmark_item). Tapping
 * it opens the bookmark's page.
 */
public class TabletBookmarkGridView extends LinearLayout {

	public TabletBookmarkGridView(Context context) {
		super(context);
	}

	public TabletBookmarkGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabletBookmarkGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Opens the bookmark's page, or offers to download its issue.
	 */
	public void handleBookmarkItemClick(UserBookmark bookmark) {
		// The cast needs the cell to be inflated with an Activity context, as
		// TabletBookmarkGridViewAdapter requires of its own context.
		NoteHelper.openUserItemPage((Activity) getContext(), bookmark.issue, bookmark.pageIdentifier);
	}
}
