package com.bririlin.appstudio.view;

import android.content.DialogInterface;

/**
 * Dialog button that deletes the selected bookmarks.
 */
class BookmarkListViewAdapter$6
  implements DialogInterface.OnClickListener
{
  final BookmarkListViewAdapter adapter;

  BookmarkListViewAdapter$6(BookmarkListViewAdapter adapter)
  {
    this.adapter = adapter;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    adapter.deleteSelectedBookmarks();
  }
}
