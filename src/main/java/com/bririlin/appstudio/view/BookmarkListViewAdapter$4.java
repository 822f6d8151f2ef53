package com.bririlin.appstudio.view;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Issue;

/**
 * Dialog button that starts the install of the bound issue and shows a toast.
 */
class BookmarkListViewAdapter$4
  implements DialogInterface.OnClickListener
{
  final BookmarkListViewAdapter adapter;
  final Issue issue;

  BookmarkListViewAdapter$4(BookmarkListViewAdapter adapter, Issue issue)
  {
    this.adapter = adapter;
    this.issue = issue;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    AppStudioCore.getInstance().requestInstall(issue.getIdentifier());
    // 0 is Toast.LENGTH_SHORT.
    Toast.makeText(adapter.getContext(), R.string.downloading, 0).show();
  }
}
