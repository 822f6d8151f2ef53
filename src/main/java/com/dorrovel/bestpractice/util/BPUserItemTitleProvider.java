/*
 * Builds a user item's title as "<issue title> : <first content title>", reading both from the
 * app's readable database.
 */
package com.dorrovel.bestpractice.util;

import android.database.sqlite.SQLiteDatabase;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.util.UserItemTitleProvider;

public class BPUserItemTitleProvider implements
    UserItemTitleProvider {
  @Override
  public String getUserItemTitle(Page nodeData) {
    SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
    Issue issue = nodeData.issue;
    try {
      // Fills in a lazily loaded issue so that getTitle has data. A database error is only logged,
      // and the title is built from whatever the issue already holds.
      issue.refreshIfLazy(db);
    } catch (DatabaseException e) {
      Log.w("BPUserItemTitleProvider", "refresh error " + e);
    }
    return issue.getTitle() + " : " + nodeData.getFirstContentTitle(db);
  }
}
