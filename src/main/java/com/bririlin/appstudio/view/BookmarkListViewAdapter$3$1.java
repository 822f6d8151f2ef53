package com.bririlin.appstudio.view;

/**
 * Runnable that clears the row highlight after a tap.
 */
class BookmarkListViewAdapter$3$1
  implements Runnable
{
  final BookmarkListViewAdapter$3 clickListener;

  BookmarkListViewAdapter$3$1(BookmarkListViewAdapter$3 clickListener)
  {
    this.clickListener = clickListener;
  }

  public void run()
  {
    // Resets to transparent, undoing the light blue set on tap.
    clickListener.itemView.setBackgroundColor(clickListener.adapter.getContext().getResources().getColor(android.R.color.transparent));
  }
}
