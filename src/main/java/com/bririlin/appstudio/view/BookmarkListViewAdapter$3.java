package com.bririlin.appstudio.view;

import android.view.View;

import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.UserBookmark;

/**
 * Row click listener: in selection mode a tap toggles selection, otherwise it opens the bookmark
 * with brief highlight feedback.
 */
class BookmarkListViewAdapter$3
  implements View.OnClickListener
{
  final BookmarkListViewAdapter adapter;
  final View itemView;

  BookmarkListViewAdapter$3(BookmarkListViewAdapter adapter, View itemView)
  {
    this.adapter = adapter;
    this.itemView = itemView;
  }

  public void onClick(View view)
  {
    // When this flag is set, a tap behaves like a long press and does not open the bookmark.
    if (BookmarkListViewAdapter.access$000(adapter))
    {
      adapter.handleItemLongClick((UserBookmark)view.getTag(), itemView);
      return;
    }
    // The highlight is set before the open call so it shows at once.
    itemView.setBackgroundColor(adapter.getContext().getResources().getColor(R.color.light_blue));
    adapter.handleBookmarkItemClick((UserBookmark)view.getTag());
    // Clears the highlight 1000 ms later; it only runs while the row stays attached.
    itemView.postDelayed(new BookmarkListViewAdapter$3$1(this), 1000L);
  }
}
