package com.bririlin.appstudio.view;

import android.content.DialogInterface;

/**
 * Dialog button that only ends the action mode.
 */
class BookmarkListViewAdapter$5
  implements DialogInterface.OnClickListener
{
  final BookmarkListViewAdapter adapter;

  BookmarkListViewAdapter$5(BookmarkListViewAdapter adapter)
  {
    this.adapter = adapter;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    adapter.closeActionMode();
  }
}
