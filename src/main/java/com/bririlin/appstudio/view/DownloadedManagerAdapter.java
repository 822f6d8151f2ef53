/*
 * Lists downloaded issues and lets the user pick several of them and delete them through a
 * contextual action bar. A long press turns on edit mode and toggles the pressed row; while edit
 * mode is on, plain clicks toggle rows too. Each toggle recolours the row and updates the bar
 * title with the selected count. Delete asks for confirmation, then runs one background task per
 * selected issue on a shared pool and shows a progress dialog until all of them report back.
 * Ending the action mode clears every selection flag, leaves edit mode and redraws the list.
 */
package com.bririlin.appstudio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.theme.ThemeManager;
import com.bririlin.appstudio.util.issues.DeleteIssueTask;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DownloadedManagerAdapter extends FeaturedManagerAdapter
{
  /**
   * Shared by every adapter instance, so no more than two issue deletions run at the same time,
   * however many issues are selected.
   */
  public static Executor sDeleteExecutor = Executors.newFixedThreadPool(2);
  private ActionMode mActionMode;
  private ActionMode.Callback mActionModeCallback = new ActionMode.Callback()
  {
    // Routes the bar's delete and select-all items and returns true so the click is treated as
    // handled.
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
      int itemId = item.getItemId();
      if (itemId == R.id.menu_delete)
        DownloadedManagerAdapter.this.showDeleteConfirmDialog();
      else if (itemId == R.id.menu_select_all)
        DownloadedManagerAdapter.this.selectAll();
      return true;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
      mode.getMenuInflater().inflate(R.menu.downloaded_menu, menu);
      ThemeManager.clearMenuItemColorFilter(menu);
      return true;
    }

    // Runs however the mode ends. Nulling mActionMode lets the next selection start a fresh mode,
    // and the list refresh removes the highlight from rows that were selected.
    public void onDestroyActionMode(ActionMode mode)
    {
      DownloadedManagerAdapter.this.clearSelectedItems();
      DownloadedManagerAdapter.this.mActionMode = null;
      DownloadedManagerAdapter.this.mIsInEditMode = false;
      DownloadedManagerAdapter.this.notifyDataSetChanged();
    }

    // Refreshes the count in the title; returning false reports that the menu itself was not
    // changed.
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
      DownloadedManagerAdapter.this.setCABTitle();
      return false;
    }
  };
  /**
   * Number of deletions already reported in the current delete run, compared with that run's
   * total.
   */
  private int mCount;
  /**
   * Set by a long press; while it is false, plain clicks on rows are ignored.
   */
  private boolean mIsInEditMode;
  private List<FeaturedItem> mItems;
  private int mPressedColor;
  private ProgressDialog mProgressDialog;

  public DownloadedManagerAdapter(Context context, List<FeaturedItem> items, boolean showPublications, boolean isEdit)
  {
    super(context, items, showPublications, isEdit);
    // Keeps the same list that is handed to the superclass; the selection flags are read from and
    // written to these items.
    this.mItems = items;
    this.mPressedColor = ThemeManager.getPrimaryActionColor();
  }

  /**
   * finish() leads to onDestroyActionMode, which clears the selection and edit mode.
   */
  public void closeActionMode()
  {
    if (this.mActionMode != null)
      this.mActionMode.finish();
  }

  /**
   * Walks the list once and starts a task for each selected item. The selection flags are read
   * synchronously here, so this must run before the action mode is closed and the flags are
   * cleared.
   */
  public void deleteIssues()
  {
    showProgressDialog();
    this.mCount = 0;
    // Taken before any task starts, so it fixes how many reports this run waits for.
    final int total = getSelectedItemsSize();
    // Looked up once; if a selected item has the same identifier, a dismiss event is sent so the
    // open reading view can close.
    final Issue currentIssue = getCurrentReadingIssue();
    Iterator<FeaturedItem> iterator = this.mItems.iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      final FeaturedItem item = iterator.next();
      if (item.mIsSelected)
      {
        DeleteIssueTask deleteTask = new DeleteIssueTask(false)
        {
          protected void onProgressUpdate(Void... values)
          {
            super.onProgressUpdate(values);
            // Each update counts as one finished deletion and removes that issue's row. With three
            // issues selected, the dialog closes on the third update.
            DownloadedManagerAdapter.this.mCount++;
            DownloadedManagerAdapter.this.removeFeaturedItem(item.mIssue);
            // dismiss the progress dialog once every selected issue has been deleted
            if (total == DownloadedManagerAdapter.this.mCount)
              DownloadedManagerAdapter.this.dismissProgressDialog();
          }
        };
        // The task takes its issues as varargs, so a one-element array deletes exactly this issue.
        Issue[] issues = new Issue[1];
        issues[0] = item.mIssue;
        deleteTask.executeOnExecutor(sDeleteExecutor, issues);
        if ((currentIssue != null) && (item.getItemIdentifier().equals(currentIssue.getIdentifier())))
          notifyCurrentReadingDismiss();
      }
    }
  }

  public void dismissProgressDialog()
  {
    if (this.mProgressDialog != null)
      this.mProgressDialog.dismiss();
  }

  public Issue getCurrentReadingIssue()
  {
    return AppStudioCore.getInstance().getApplicationConfigManager().getAvailableLastViewedIssue(getContext());
  }

  public int getItemView()
  {
    return R.layout.downloaded_item;
  }

  /**
   * Recounted by a full scan on every call, so the number always reflects the current flags.
   */
  public int getSelectedItemsSize()
  {
    int size = 0;
    Iterator<FeaturedItem> iterator = this.mItems.iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return size;
      if (iterator.next().mIsSelected)
        size++;
    }
  }

  /**
   * The first toggle starts the action mode. Colour 0 is transparent, which restores the row's
   * unselected look without refreshing the whole list.
   */
  public void handleItemClick(FeaturedItem item, View view)
  {
    item.mIsSelected = (!item.mIsSelected);
    if (this.mActionMode == null)
      this.mActionMode = ((Activity)getContext()).startActionMode(this.mActionModeCallback);
    view.setBackgroundColor(item.mIsSelected ? this.mPressedColor : 0);
    setCABTitle();
  }

  public void notifyCurrentReadingDismiss()
  {
    AppStudioCore.getEventCentre().send("DISMISS_CURRENT_READING_VIEW");
  }

  /**
   * Only sets flags, so the list refresh is what repaints every row as selected.
   */
  public void selectAll()
  {
    Iterator<FeaturedItem> iterator = this.mItems.iterator();
    while (true)
    {
      if (!iterator.hasNext())
      {
        setCABTitle();
        notifyDataSetChanged();
        return;
      }
      iterator.next().mIsSelected = true;
    }
  }

  public void setCABTitle()
  {
    if (this.mActionMode != null)
      this.mActionMode.setTitle(getSelectedItemsSize() + " " + getContext().getString(R.string.selected));
  }

  public void setCurrentView(final FeaturedItemView view, FeaturedItem item, FeaturedViewHolder viewHolder)
  {
    // Rows are recycled, so the background is reset from the bound item's flag each time a row is
    // bound.
    view.setBackgroundColor(item.mIsSelected ? this.mPressedColor : 0);
    // The tag holds the item currently bound to the row, so the listeners act on that item rather
    // than on the one bound when they were created.
    viewHolder.mFeaturedContainer.setTag(item);
    viewHolder.mFeaturedContainer.setOnLongClickListener(new View.OnLongClickListener()
    {
      public boolean onLongClick(View clickedView)
      {
        DownloadedManagerAdapter.this.mIsInEditMode = true;
        DownloadedManagerAdapter.this.handleItemClick((FeaturedItem)clickedView.getTag(), view);
        return true;
      }
    });
    viewHolder.mFeaturedContainer.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        if (DownloadedManagerAdapter.this.mIsInEditMode)
          DownloadedManagerAdapter.this.handleItemClick((FeaturedItem)clickedView.getTag(), view);
      }
    });
  }

  public void showDeleteConfirmDialog()
  {
    // With nothing selected, only a warning is shown and the action mode stays open.
    if (getSelectedItemsSize() == 0)
    {
      Toast.makeText(getContext(), R.string.no_checked_item_warning, Toast.LENGTH_SHORT).show();
      return;
    }
    if ((getContext() == null) || (((Activity)getContext()).isFinishing()))
      return;
    TypedValue typedValue = new TypedValue();
    // Resolves the theme's alert icon attribute to a resource id for the dialog.
    getContext().getTheme().resolveAttribute(android.R.attr.alertDialogIcon, typedValue, true);
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setIcon(typedValue.resourceId);
    builder.setTitle(R.string.issue_manager_confirm_delete_title);
    builder.setMessage(R.string.issue_manager_confirm_delete_message);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        // Deletion goes first because closing the action mode clears the selection it reads.
        DownloadedManagerAdapter.this.deleteIssues();
        DownloadedManagerAdapter.this.closeActionMode();
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        DownloadedManagerAdapter.this.closeActionMode();
      }
    });
    builder.create().show();
  }

  public void showProgressDialog()
  {
    // A new dialog is created on each call and replaces the stored reference.
    this.mProgressDialog = new ProgressDialog(getContext());
    this.mProgressDialog.setMessage(getContext().getString(R.string.deleting_issue));
    this.mProgressDialog.show();
  }

  /**
   * Clears flags only; the caller must refresh the list to repaint the rows.
   */
  public void clearSelectedItems()
  {
    Iterator<FeaturedItem> iterator = this.mItems.iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      iterator.next().mIsSelected = false;
    }
  }
}
