package com.bririlin.appstudio.view;

import android.view.View;

import com.bririlin.appstudio.db.UserBookmark;

/**
 * Click listener that opens the bookmark stored as the clicked view's tag.
 */
class BookmarkListViewAdapter$1
  implements View.OnClickListener
{
  final BookmarkListViewAdapter adapter;

  BookmarkListViewAdapter$1(BookmarkListViewAdapter adapter)
  {
    this.adapter = adapter;
  }

  public void onClick(View view)
  {
    // The tag must hold a UserBookmark, or the cast throws.
    adapter.handleBookmarkItemClick((UserBookmark)view.getTag());
  }
}
