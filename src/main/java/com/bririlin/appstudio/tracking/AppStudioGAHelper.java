/*
 * Builds analytics labels for a Page by reading the app's readable database. Each method takes
 * that database from AppStudioCore and calls refreshIfLazy on the page, section, first content or
 * issue before reading from it. DatabaseException is caught and logged, so callers get a fallback
 * value ("na" or null) instead of an exception. AppStudioGATracker uses these results to build
 * page paths and event labels.
 */
package com.bririlin.appstudio.tracking;

import android.database.sqlite.SQLiteDatabase;

import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.constants.ContentType;
import com.bririlin.appstudio.db.Content;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.Section;
import com.bririlin.appstudio.util.Log;

public class AppStudioGAHelper {

    public static final String TAG = AppStudioGAHelper.class.getSimpleName();

	/**
	 * Returns the page's section title. It returns "na" when the page has no section, the section
	 * has no title, or a database error occurs. newPage must be non-null because it is refreshed
	 * before any check.
	 */
	public String getPageSection(Page newPage) {
		
		String title = "na";
		SQLiteDatabase database = AppStudioCore.getInstance().getReadableDatabase();
        try {
            newPage.refreshIfLazy(database);
            Section section = newPage.getSection();
            if (section != null) {
                section.refreshIfLazy(database);
                if (section.getTitle() != null) {
                    title = section.getTitle();
                }
            }
        } catch (DatabaseException e) {
            Log.e(TAG, "getActionBarTitle " + e);
        }
        return title;
	}

	/**
	 * Returns "Advert" when the first content's type is ContentType.ADVERT and "Article" for any
	 * other type. It returns null for a null page, a page with no first content, or a database
	 * error.
	 */
	public String getContentType(Page page) {
		SQLiteDatabase database = AppStudioCore.getInstance().getReadableDatabase();
		String contentType = null;
		try {
			if (page != null) {
				page.refreshIfLazy(database);
				Content content = page.getFirstContent(database);
				if (content != null) {
					content.refreshIfLazy(database);
					ContentType type = content.getContentType();
					if (ContentType.ADVERT == type) {
						contentType = "Advert";
					} else {
						contentType = "Article";
					}
				}
			}
		} catch (DatabaseException e) {
			Log.e(TAG, "fail to get content type" + e);
		}

		return contentType;
	}
	
	/**
	 * Returns the identifier of the page's first content, which is loaded first. The page itself
	 * is not refreshed here, unlike in getContentType. It returns null for a null page, missing
	 * content or a database error.
	 */
	public String getArticleId(Page page){
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		if (page != null) {
			try {
				Content content = page.getFirstContent(db);
				if (content != null) {
					content.refreshIfLazy(db);
					return content.getIdentifier();
				}
			} catch (DatabaseException e) {
				Log.e(TAG, "getArticleId refresh error" + e);
			}
		}
		return null;
	}
	
	/**
	 * page must be non-null; there is no guard or error handling here.
	 */
	public String getArticleTitle(Page page){
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		return page.getFirstContentTitle(db);
	}
	
	
	public Page getPage(String pageIdentifier){
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		return Page.pageForIdentifier(db, pageIdentifier);
	}
	
	/**
	 * Depends on getIssueByPage returning a non-null issue for the page.
	 */
	public String getIssueIdByPage(Page page){
		return getIssueByPage(page).getIdentifier();
	}
	
	/**
	 * If the refresh fails, the error is logged and the issue is still returned, possibly without
	 * its fields loaded. page must be non-null.
	 */
	public Issue getIssueByPage(Page page){
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		Issue issue = page.getIssue();
		try {
			issue.refreshIfLazy(db);
		} catch (DatabaseException e) {
			Log.e(TAG, "getIssueByPage refresh error" + e);
		}
		return issue;
	}
	
}
