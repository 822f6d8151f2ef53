package com.bririlin.appstudio.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.activities.AppStudioSettingsActivity;
import com.bririlin.appstudio.db.ApplicationConfig;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.view.FeaturedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the issues of a publication for the store and library screens, and drops entitlements.
 */
public class PublicationHelper {

	private static final String TAG = PublicationHelper.class.getSimpleName();

	/**
	 * The issues of the publication that are not deleted, as featured items, in the order the user
	 * chose in the settings (newest first by published or downloaded date).
	 *
	 * @param config the publication; null for every publication
	 * @param isLibrary true for the library: installed issues only
	 */
	public static List<FeaturedItem> getPublicationItems(ApplicationConfig config, boolean isLibrary) {
		String sortField = SharedPreferencesHelper.getUsersSettingsPreferences(AppStudioCore.getAppContext())
				.getString(AppStudioSettingsActivity.SORTING_ORDER, AppStudioSettingsActivity.DEFAULT_SORTING_ORDER);
		if (!Issue.getDownloadedDateField().equals(sortField)) {
			sortField = Issue.getPublishedDateField();
		}
		StringBuilder sql = new StringBuilder("SELECT * FROM Issue WHERE isDeleted='0'");
		List<String> args = new ArrayList<String>();
		if (config != null && config._id != null) {
			sql.append(" AND config=?");
			args.add(config._id.toString());
		}
		if (isLibrary) {
			sql.append(" AND downloadedDate IS NOT NULL");
		}
		sql.append(" ORDER BY ").append(sortField).append(" DESC");

		List<FeaturedItem> items = new ArrayList<FeaturedItem>();
		for (Issue issue : queryIssues(sql.toString(), args.toArray(new String[args.size()]))) {
			items.add(new FeaturedItem(issue, null));
		}
		return items;
	}

	/**
	 * The issues of the publication that are sold in the store (not free, with a store SKU).
	 */
	public static List<Issue> getPurchasableItemsFromPublication(ApplicationConfig config) {
		return queryIssues("SELECT * FROM Issue WHERE isDeleted='0' AND purchaseId IS NOT NULL"
				+ " AND (free IS NULL OR free='0') AND config=? ORDER BY publishedDate DESC",
				new String[] { String.valueOf(config._id) });
	}

	/**
	 * Takes back the entitlement of every issue obtained by the given purchase method (see
	 * PurchaseMethods), e.g. after logging out of a third-party subscription.
	 */
	public static void removeEntitledIssues(int purchaseMethod) {
		SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
		db.execSQL("UPDATE Issue SET purchaseDate=NULL, purchaseMethod=NULL WHERE purchaseMethod=?",
				new Object[] { purchaseMethod });
	}

	private static List<Issue> queryIssues(String sql, String[] args) {
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		List<Issue> issues = new ArrayList<Issue>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				Issue issue = new Issue();
				issue.populateFromCursor(db, cursor);
				issues.add(issue);
			}
		} catch (Throwable t) {
			Log.w(TAG, "Failed to query issues", t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return issues;
	}
}
