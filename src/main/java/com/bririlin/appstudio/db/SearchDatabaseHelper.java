/*
 * Abstract base for full-text search over issue pages. Subclasses implement the queries, the page
 * inserts and the deletes by issue id. Loading the class loads a native library, which also
 * supplies two rank function pointers. createSearchDatabaseHelper builds the configured subclass
 * by reflection through a constructor that takes a Context.
 */
package com.bririlin.appstudio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bririlin.appstudio.util.Constants;

import java.lang.reflect.Constructor;

public abstract class SearchDatabaseHelper {
	private static final String TAG = SearchDatabaseHelper.class
			.getSimpleName();

	/**
	 * Column and key names shared with the subclasses.
	 */
	public static final String ISSUE_ID = "ISSUE_ID";
	public static final String KEY_ID = "KEY_ID";
	public static final String KEY_DATA = "KEY_DATA";
	public static final String ORIENTATION = "ORIENTATION";

	/**
	 * Implemented in the native library loaded below.
	 */
	public native int getAppStudioRankFunctionPointer();
	public native int getBPRankFunctionPointer();
	public abstract Cursor getRecordMatchesPastIssues(String query, String issueId, String columns);
	public abstract Cursor getRecordMatchesCurrentIssue(String query, String issueId, String columns);
	public abstract Cursor getRecordMatches(String query, String issueId, String[] columns);
	public abstract Cursor getRecordMatches(String query, String issueId,
			String[] columns, String table);
	public abstract Cursor getRecord(String rowId, String[] columns);
	public abstract long insertRecord(Context context, SQLiteDatabase db,
			Issue issue, Page page);
	public abstract long deleteRecordsById(String issueId);

	static {
		// Runs once when the class is initialised. If the library cannot be found,
		// UnsatisfiedLinkError makes initialising the class fail.
		System.loadLibrary("appstudio-jni");
	}

	/**
	 * Creates the configured SearchDatabaseHelper subclass through reflection.
	 * 
	 * @param ctx The context passed to the helper's constructor
	 * @return The helper instance, or null if it could not be created
	 */
	public static SearchDatabaseHelper createSearchDatabaseHelper(Context ctx){
		SearchDatabaseHelper searchDatabaseHelper = null; 
		try {
			// The configured class must declare a constructor taking exactly one Context. Any
			// failure, such as a missing constructor, an exception thrown inside it or a failed
			// cast, is logged and gives null.
			Class<?> clazz = Constants.getSearchDatabaseHelperClass();
			Constructor<?> constr = clazz.getDeclaredConstructor(Context.class);
			searchDatabaseHelper = (SearchDatabaseHelper)constr.newInstance(ctx);
		} catch (Throwable t) {
			Log.e(TAG, "Failed to create search db helper.", t);
		}
		return searchDatabaseHelper;
	}
}
