package com.bririlin.appstudio.view;

import android.view.View;

import com.bririlin.appstudio.db.UserBookmark;

/**
 * Long-click listener that passes the tagged bookmark and its row view to the adapter.
 */
class BookmarkListViewAdapter$2
  implements View.OnLongClickListener
{
  final BookmarkListViewAdapter adapter;
  final View itemView;

  BookmarkListViewAdapter$2(BookmarkListViewAdapter adapter, View itemView)
  {
    this.adapter = adapter;
    this.itemView = itemView;
  }

  public boolean onLongClick(View view)
  {
    adapter.handleItemLongClick((UserBookmark)view.getTag(), itemView);
    // Returning true consumes the long press, so no ordinary click follows it.
    return true;
  }
}
