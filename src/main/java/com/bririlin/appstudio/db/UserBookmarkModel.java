/*
 * Groups bookmarks into one model for each consecutive run of bookmarks whose issues share an
 * identifier, after loading each lazily stored bookmark and its issue from the readable database.
 * Each model takes its issue and page identifier from the first bookmark of its run and keeps that
 * run's bookmarks in input order.
 */
package com.bririlin.appstudio.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;

import java.util.ArrayList;
import java.util.List;

public class UserBookmarkModel extends UserItemModel {
	
	private List<UserBookmark> userBookmarkList = new ArrayList<UserBookmark>();
	
	public static List<UserBookmarkModel> getUserBookmarkModels(List<UserBookmark> userBookmarkList){
		List<UserBookmarkModel> userBookmarkModelList = new ArrayList<UserBookmarkModel>();
		UserBookmark preBookmark = null;
		for (UserBookmark bookmark : userBookmarkList){
			//The bookmark dao is "lazy" so it does not populate the issue related to the object. We need to refresh
			//it in order to get the "real" issue object from db.
			try {
				SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
				bookmark.refreshIfLazy(db);
				bookmark.issue.refreshIfLazy(db);
			} catch (DatabaseException e) {
				Log.e("UserBookmarkModel", " fail to refresh bookmark "+ e);
			}
			
			// Only neighbours are merged: bookmarks for issues A, A, B, A give three models
			// holding 2, 1 and 1 bookmarks.
			if (preBookmark == null || !bookmark.issue.getIdentifier().equals(preBookmark.issue.getIdentifier())){
				UserBookmarkModel userBookmarkModel = new UserBookmarkModel();
				userBookmarkModel.issue = bookmark.issue;
				// Later bookmarks in the run keep their own page identifiers; the model records
				// only the first.
				userBookmarkModel.pageIdentifier = bookmark.pageIdentifier;					
				userBookmarkModel.getUserBookmarkList().add(bookmark);
				userBookmarkModelList.add(userBookmarkModel);
			}else if(bookmark.issue.getIdentifier().equals(preBookmark.issue.getIdentifier())){
				// The run's model is always the last one added to the list.
				userBookmarkModelList.get(userBookmarkModelList.size() - 1).getUserBookmarkList().add(bookmark);
			}
			
			preBookmark = bookmark;
		}
		return userBookmarkModelList;
	}
	
	public List<UserBookmark> getUserBookmarkList() {
		return userBookmarkList;
	}
}
