package com.bririlin.appstudio.view;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.theme.ThemeManager;

/**
 * Action mode for bookmark selection, offering a single delete action.
 */
class BookmarkListViewAdapter$7
  implements ActionMode.Callback
{
  final BookmarkListViewAdapter adapter;

  BookmarkListViewAdapter$7(BookmarkListViewAdapter adapter)
  {
    this.adapter = adapter;
  }

  public boolean onActionItemClicked(ActionMode mode, MenuItem item)
  {
    if (item.getItemId() == R.id.menu_bookmark_delete)
      adapter.showDeleteConfirmDialog();
    // Every item counts as handled, including ids other than delete.
    return true;
  }

  public boolean onCreateActionMode(ActionMode mode, Menu menu)
  {
    mode.getMenuInflater().inflate(R.menu.tablet_bookmark_menu, menu);
    ThemeManager.clearMenuItemColorFilter(menu);
    return true;
  }

  public void onDestroyActionMode(ActionMode mode)
  {
    // Tear-down clears the selection, drops the mode reference and tells the listener, so a new
    // mode can start.
    adapter.clearSelectedBookmarks();
    adapter.mActionMode = null;
    adapter.mCABModeListener.finishCABMode();
  }

  public boolean onPrepareActionMode(ActionMode mode, Menu menu)
  {
    adapter.setCABTitle();
    // False tells the framework the menu itself was not changed; only the title is refreshed.
    return false;
  }
}
