package com.bririlin.appstudio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.billing.MarketHistory;
import com.bririlin.appstudio.install.IssueTaskState;
import com.bririlin.appstudio.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A topic (issue) of the publication: its catalogue data from the config JSON, where its bundle
 * is, and its download and purchase state. Two issues are equal when their identifiers are.
 */
public class Issue extends ActiveRecord {
	private static final String TAG = "Issue";

	/**
	 * The file inside an unzipped bundle that describes the issue's sections, contents and pages.
	 */
	public static final String ISSUE_JSON_FILE_NAME = "issue.json";

	/**
	 * Compiled once against the first database given and reused for every save.
	 */
	public static SQLiteStatement insertStatement;
	public static SQLiteStatement updateStatement;

	@DbColumn
	public String identifier;

	@DbColumn
	public String title;

	@DbColumn
	public String subtitle;

	@DbColumn
	public String description;

	@DbColumn
	public Date publishedDate;

	/**
	 * The server's last publication date; a later one than the stored value marks the issue
	 * modified.
	 */
	@DbColumn
	public Date lastModified;

	@DbColumn
	public Boolean modified;

	@DbColumn
	public Boolean free;

	@DbColumn
	public String minAppVersion;

	/**
	 * The store SKU of the issue.
	 */
	@DbColumn
	public String purchaseId;

	@DbColumn
	public String displayPrice;

	@DbColumn
	public Boolean isDeleted;

	/**
	 * The bundle (zip) url.
	 */
	@DbColumn
	public String url;

	@DbColumn
	public String retinaBundleUrl;

	@DbColumn
	public String portraitThumbnailImageUrl;

	@DbColumn
	public String landscapeThumbnailImageUrl;

	@DbColumn
	public String portraitPreviewImageUrl;

	@DbColumn
	public String landscapePreviewImageUrl;

	@DbColumn
	public String portraitThumbnailImageAssetsPrefix;

	@DbColumn
	public String landscapeThumbnailImageAssetsPrefix;

	/**
	 * Set when the bundle has been downloaded, unzipped and parsed; null when not installed.
	 */
	@DbColumn
	public Date downloadedDate;

	@DbColumn
	public Long downloadManagerId;

	/**
	 * When the issue was bought, or until when a subscription grants it; null when not purchased.
	 */
	@DbColumn
	public Date purchaseDate;

	/**
	 * One of {@link com.bririlin.appstudio.constants.PurchaseMethods}, or null.
	 */
	@DbColumn
	public Integer purchaseMethod;

	/**
	 * Loaded as a lazy record holding only its _id; refresh it before reading its other fields.
	 */
	@DbColumn
	public ApplicationConfig config;

	/**
	 * Reading direction, "rtl" for right to left.
	 */
	@DbColumn
	public String direction;

	@DbColumn
	public String lastViewedPageId;

	/**
	 * Issue states, as {@link #getIssueState()} reports them.
	 */
	private static final int STATE_DOWNLOADABLE = 0;
	private static final int STATE_INSTALLING = 1;
	private static final int STATE_INSTALLED = 2;
	private static final int STATE_PURCHASABLE = 3;
	private static final int STATE_UNZIPPING = 4;
	private static final int STATE_PARSING = 5;
	private static final int STATE_UPDATING = 6;

	/**
	 * 0 downloadable (free or purchased, not installed), 1 installing, 2 installed, 3 to be
	 * purchased, 4 unzipping, 5 parsing, 6 updating.
	 */
	public int getIssueState() {
		// A running install task outranks everything stored: an installed issue that is being
		// updated reports updating, not installed.
		IssueTaskState taskState = AppStudioCore.getInstance().getInstallManager().getIssueTaskState(identifier);
		if (taskState != null) {
			if (taskState == IssueTaskState.UNZIPPING) {
				return STATE_UNZIPPING;
			} else if (taskState == IssueTaskState.PARSING) {
				return STATE_PARSING;
			} else if (taskState == IssueTaskState.MODIFIED) {
				return STATE_UPDATING;
			}
			// Any other task state counts as installing.
			return STATE_INSTALLING;
		}
		// Installed is decided before purchase, so a downloaded issue reports installed even when
		// it no longer counts as purchased.
		if (downloadedDate != null) {
			return STATE_INSTALLED;
		}
		if (isPurchased()) {
			return STATE_DOWNLOADABLE;
		}
		return STATE_PURCHASABLE;
	}

	/**
	 * Free, bought, or published while a subscription covering its publication was running.
	 */
	private boolean isPurchased() {
		// Any stored purchaseDate counts, whatever its value, including a subscription end that is
		// already past.
		if (isFree() || purchaseDate != null) {
			return true;
		}
		// An issue without a config is checked with a null config id.
		Long configId = config == null ? null : config._id;
		return publishedDate != null && MarketHistory.isUnderSubscription(publishedDate, configId);
	}

	public void markAsPurchased() {
		try {
			// The purchase date is now. A failed save is only logged.
			markAsPurchased(AppStudioCore.getInstance().getWritableDatabase(), new Date());
		} catch (DatabaseException e) {
			Log.w(TAG, "Failed to mark issue " + identifier + " as purchased", e);
		}
	}

	public void markAsPurchased(SQLiteDatabase db, Date date) throws DatabaseException {
		// The date is set before saving, so after a failed save this instance still looks
		// purchased even though the row does not.
		purchaseDate = date;
		save(db);
	}

	/**
	 * The directory of the unzipped bundle: the files directory plus
	 * {@link #identifierAsDirectoryName()}. The bundle zip sits next to it, with ".zip" added.
	 */
	public String baseIssuePath(Context context) {
		File filesDir = AppStudioCore.getInstance().getAppStudioFilesDirectory(null);
		return filesDir.getAbsolutePath() + File.separator + identifierAsDirectoryName();
	}

	public String issueJsonPath(Context context) {
		return baseIssuePath(context) + File.separator + ISSUE_JSON_FILE_NAME;
	}

	/**
	 * The identifier with every character other than letters, digits, '.', '-' and '_' replaced by
	 * '_', so that it can name a file.
	 */
	public String identifierAsDirectoryName() {
		// For example, "news 3/2" becomes "news_3_2". A null identifier throws.
		return identifier.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/**
	 * Removes the issue's pages from the full-text search index.
	 */
	public void deleteSearchData() {
		// Without a search helper there is no index to clean, and nothing is done.
		SearchDatabaseHelper helper = AppStudioCore.getInstance().getSearchDatabaseHelper();
		if (helper != null) {
			helper.deleteRecordsById(identifier);
		}
	}

	public void deleteBookmarks(SQLiteDatabase db) {
		// Requires a saved issue: a null _id throws here, and the same holds for the other delete
		// methods.
		db.delete("BookMarks", "issue=?", new String[] { _id.toString() });
	}

	/**
	 * Deletes the rows parsed from the bundle: contents info, pages and contents (their page and
	 * tag links follow by cascade). Sections are shared between issues and stay.
	 */
	public void deleteContentsAndPages(SQLiteDatabase db) {
		String[] args = new String[] { _id.toString() };
		// One transaction, so either all three tables lose the issue's rows or, on a failure, none
		// do.
		db.beginTransaction();
		try {
			db.delete("ContentsInfo", "issue=?", args);
			db.delete("Page", "issue=?", args);
			db.delete("Content", "issue=?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void deleteUserBookmarks(SQLiteDatabase db) {
		db.delete("UserBookmark", "issue=?", new String[] { _id.toString() });
	}

	public void deleteUserNotes(SQLiteDatabase db) {
		db.delete("UserNote", "issue=?", new String[] { _id.toString() });
	}

	public int getPublishedYear() {
		Calendar calendar = Calendar.getInstance();
		// Requires publishedDate, since a null date throws. The year is taken in the default time
		// zone, so an issue published at the turn of a year can report either year.
		calendar.setTime(publishedDate);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * Null when no issue has the identifier. With refreshIfLazy the issue's config is loaded too.
	 */
	public static Issue issueForIdentifier(SQLiteDatabase db, String identifier, boolean refreshIfLazy) {
		Issue issue = issueWhere(db, "identifier=?", identifier);
		// Only the config is loaded; a failure is logged, and the issue is still returned with its
		// config lazy.
		if (issue != null && refreshIfLazy && issue.config != null) {
			try {
				issue.config.refreshIfLazy(db);
			} catch (DatabaseException e) {
				Log.w(TAG, "Failed to load the config of issue " + identifier, e);
			}
		}
		return issue;
	}

	/**
	 * The issue sold under the given store SKU, or null.
	 */
	public static Issue issueForPurchaseId(String purchaseId) {
		return issueWhere(AppStudioCore.getInstance().getReadableDatabase(), "purchaseId=?", purchaseId);
	}

	private static Issue issueWhere(SQLiteDatabase db, String where, String arg) {
		Issue issue = null;
		// rawQuery does not accept null bind arguments, so a null value returns null without
		// querying.
		if (arg != null) {
			Cursor cursor = null;
			try {
				// The where text is put into the SQL as it is, so only this class's fixed
				// conditions are passed; the value goes as a bind argument.
				cursor = db.rawQuery("SELECT * FROM Issue WHERE " + where + " LIMIT 1", new String[] { arg });
				if (cursor.moveToFirst()) {
					issue = new Issue();
					issue.populateFromCursor(db, cursor);
				}
			} catch (Throwable t) {
				// Any failure is logged and reads as no issue found.
				Log.w(TAG, "Failed to find an issue with " + where + " " + arg, t);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return issue;
	}

	private static List<Issue> issuesForQuery(SQLiteDatabase db, String sql, String[] args) {
		List<Issue> issues = new ArrayList<Issue>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				Issue issue = new Issue();
				issue.populateFromCursor(db, cursor);
				// A failure partway through returns the issues read so far, not an empty list.
				issues.add(issue);
			}
		} catch (Throwable t) {
			Log.w(TAG, "Failed to query issues", t);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return issues;
	}

	/**
	 * Every issue of the given config, deleted ones included; with a null config, the issues that
	 * have none.
	 */
	public static List<Issue> allIssuesForPublication(SQLiteDatabase db, ApplicationConfig config) {
		// A config not saved yet (null _id) is treated like no config.
		if (config == null || config._id == null) {
			return issuesForQuery(db, "SELECT * FROM Issue WHERE config IS NULL", null);
		}
		return issuesForQuery(db, "SELECT * FROM Issue WHERE config=?", new String[] { config._id.toString() });
	}

	/**
	 * Issues not deleted that have a store SKU and are not free.
	 */
	public static List<Issue> allPurchasableIssues(SQLiteDatabase db) {
		// Booleans are stored as 0/1. A NULL free counts as not free, as it does in isFree().
		return issuesForQuery(db, "SELECT * FROM Issue WHERE isDeleted='0' AND purchaseId IS NOT NULL"
				+ " AND (free IS NULL OR free='0') ORDER BY publishedDate DESC", null);
	}

	/**
	 * Issues not deleted, newest first.
	 */
	public static List<Issue> allIssuesByPublishedDate(SQLiteDatabase db) {
		return issuesForQuery(db, "SELECT * FROM Issue WHERE isDeleted='0' ORDER BY publishedDate DESC", null);
	}

	/**
	 * Stores the store's display price of the issue sold under the SKU.
	 */
	public static void savePrice(String purchaseId, String price) {
		SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
		// Every issue with the SKU gets the price; an unknown or null SKU changes nothing.
		db.execSQL("UPDATE Issue SET displayPrice=? WHERE purchaseId=?", new Object[] { price, purchaseId });
	}

	/**
	 * A subscription starting at the date also grants the issue that was current then: the most
	 * recent one published on or before the date.
	 */
	public static void setMostRecentBeforeDateAsPurchased(Date date, String productId) {
		setMostRecentBeforeDateAsPurchased(date, Subscription.subscriptionForIdentifier(productId, true));
	}

	/**
	 * As {@link #setMostRecentBeforeDateAsPurchased(Date, String)}, among the issues the
	 * subscription covers (every issue for a null subscription).
	 */
	public static void setMostRecentBeforeDateAsPurchased(Date date, Subscription subscription) {
		SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
		// publishedDate is stored as epoch milliseconds, so the date is bound in the same unit.
		// Newest first makes the first covered row the most recent.
		List<Issue> issues = issuesForQuery(db, "SELECT * FROM Issue WHERE isDeleted='0' AND publishedDate<=?"
				+ " ORDER BY publishedDate DESC", new String[] { Long.toString(date.getTime()) });
		for (Issue issue : issues) {
			Long configId = issue.config == null ? null : issue.config._id;
			// Issues outside the subscription's coverage are skipped until the first covered one.
			if (subscription == null || subscription.coversContentForConfigId(configId)) {
				// An issue already purchased keeps its earlier date.
				if (issue.purchaseDate == null) {
					try {
						issue.markAsPurchased(db, date);
					} catch (DatabaseException e) {
						Log.w(TAG, "Failed to mark issue " + issue.identifier + " as purchased", e);
					}
				}
				// Only one issue is ever considered: the loop stops at the first covered issue
				// even when it was already purchased.
				break;
			}
		}
	}

	/**
	 * Column names to sort issues by.
	 */
	public static String getPublishedDateField() {
		// These must stay equal to the column names used in COLUMNS and in the queries.
		return "publishedDate";
	}

	public static String getDownloadedDateField() {
		return "downloadedDate";
	}

	@Override
	public Long save(SQLiteDatabase db) throws DatabaseException {
		SQLiteStatement statement;
		if (_id == null) {
			statement = getInsertStatement(db);
		} else {
			statement = getUpdateStatement(db);
		}
		// The statements are shared, so bindings of the previous save are cleared first. The
		// indexes follow the column order of both statements; the update's WHERE _id is 27.
		statement.clearBindings();
		DbHelper.bindString(statement, 1, identifier);
		DbHelper.bindString(statement, 2, title);
		DbHelper.bindString(statement, 3, subtitle);
		DbHelper.bindString(statement, 4, description);
		DbHelper.bindDate(statement, 5, publishedDate);
		DbHelper.bindDate(statement, 6, lastModified);
		DbHelper.bindBoolean(statement, 7, modified);
		DbHelper.bindBoolean(statement, 8, free);
		DbHelper.bindString(statement, 9, minAppVersion);
		DbHelper.bindString(statement, 10, purchaseId);
		DbHelper.bindString(statement, 11, displayPrice);
		// Never stored as NULL: the queries select issues with isDeleted='0'.
		DbHelper.bindBoolean(statement, 12, isDeleted());
		DbHelper.bindString(statement, 13, url);
		DbHelper.bindString(statement, 14, retinaBundleUrl);
		DbHelper.bindString(statement, 15, portraitThumbnailImageUrl);
		DbHelper.bindString(statement, 16, landscapeThumbnailImageUrl);
		DbHelper.bindString(statement, 17, portraitPreviewImageUrl);
		DbHelper.bindString(statement, 18, landscapePreviewImageUrl);
		DbHelper.bindString(statement, 19, portraitThumbnailImageAssetsPrefix);
		DbHelper.bindString(statement, 20, landscapeThumbnailImageAssetsPrefix);
		DbHelper.bindDate(statement, 21, downloadedDate);
		DbHelper.bindLong(statement, 22, downloadManagerId);
		DbHelper.bindDate(statement, 23, purchaseDate);
		DbHelper.bindInteger(statement, 24, purchaseMethod);
		DbHelper.bindActiveRecord(statement, 25, config);
		DbHelper.bindString(statement, 26, direction);
		DbHelper.bindString(statement, 27, lastViewedPageId);
		if (_id != null) {
			// The update's WHERE _id takes the index after the 27 columns.
			DbHelper.bindLong(statement, 28, _id);
			statement.execute();
		} else {
			// The new row id is kept, so a later save of this instance updates the row instead of
			// inserting it again.
			_id = statement.executeInsert();
		}
		return _id;
	}

	/**
	 * 27 columns, in bind order. Adding one needs another placeholder in the insert and another
	 * bind index in save, and moves the update's _id index up by one.
	 */
	private static final String COLUMNS = "identifier, title, subtitle, description, publishedDate, "
			+ "lastModified, modified, free, minAppVersion, purchaseId, displayPrice, isDeleted, url, "
			+ "retinaBundleUrl, portraitThumbnailImageUrl, landscapeThumbnailImageUrl, "
			+ "portraitPreviewImageUrl, landscapePreviewImageUrl, portraitThumbnailImageAssetsPrefix, "
			+ "landscapeThumbnailImageAssetsPrefix, downloadedDate, downloadManagerId, purchaseDate, "
			+ "purchaseMethod, config, direction, lastViewedPageId";

	public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
		if (insertStatement == null) {
			// One ? for each entry of COLUMNS, 27 in all.
			insertStatement = db.compileStatement("INSERT INTO Issue (" + COLUMNS
					+ ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		}
		return insertStatement;
	}

	public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
		if (updateStatement == null) {
			// Every comma gains "=?" and "=?" is appended after the last name, so "identifier,
			// title" becomes "identifier=?, title=?".
			updateStatement = db.compileStatement("UPDATE Issue SET " + COLUMNS.replace(",", "=?,")
					+ "=? WHERE _id=?");
		}
		return updateStatement;
	}

	@Override
	public void populateFromCursor(SQLiteDatabase db, Cursor cursor) throws DatabaseException {
		// Columns the cursor lacks read as null, so a narrower SELECT leaves those fields null.
		_id = DbHelper.longFromCursor(cursor, "_id");
		identifier = DbHelper.stringFromCursor(cursor, "identifier");
		title = DbHelper.stringFromCursor(cursor, "title");
		subtitle = DbHelper.stringFromCursor(cursor, "subtitle");
		description = DbHelper.stringFromCursor(cursor, "description");
		publishedDate = DbHelper.dateFromCursor(cursor, "publishedDate");
		lastModified = DbHelper.dateFromCursor(cursor, "lastModified");
		modified = DbHelper.booleanFromCursor(cursor, "modified");
		free = DbHelper.booleanFromCursor(cursor, "free");
		minAppVersion = DbHelper.stringFromCursor(cursor, "minAppVersion");
		purchaseId = DbHelper.stringFromCursor(cursor, "purchaseId");
		displayPrice = DbHelper.stringFromCursor(cursor, "displayPrice");
		isDeleted = DbHelper.booleanFromCursor(cursor, "isDeleted");
		url = DbHelper.stringFromCursor(cursor, "url");
		retinaBundleUrl = DbHelper.stringFromCursor(cursor, "retinaBundleUrl");
		portraitThumbnailImageUrl = DbHelper.stringFromCursor(cursor, "portraitThumbnailImageUrl");
		landscapeThumbnailImageUrl = DbHelper.stringFromCursor(cursor, "landscapeThumbnailImageUrl");
		portraitPreviewImageUrl = DbHelper.stringFromCursor(cursor, "portraitPreviewImageUrl");
		landscapePreviewImageUrl = DbHelper.stringFromCursor(cursor, "landscapePreviewImageUrl");
		portraitThumbnailImageAssetsPrefix = DbHelper.stringFromCursor(cursor, "portraitThumbnailImageAssetsPrefix");
		landscapeThumbnailImageAssetsPrefix = DbHelper.stringFromCursor(cursor, "landscapeThumbnailImageAssetsPrefix");
		downloadedDate = DbHelper.dateFromCursor(cursor, "downloadedDate");
		downloadManagerId = DbHelper.longFromCursor(cursor, "downloadManagerId");
		purchaseDate = DbHelper.dateFromCursor(cursor, "purchaseDate");
		purchaseMethod = DbHelper.integerFromCursor(cursor, "purchaseMethod");
		direction = DbHelper.stringFromCursor(cursor, "direction");
		lastViewedPageId = DbHelper.stringFromCursor(cursor, "lastViewedPageId");

		// The config is left as a lazy record holding only its _id.
		config = null;
		Long configId = DbHelper.longFromCursor(cursor, "config");
		if (configId != null) {
			config = new ApplicationConfig();
			config._id = configId;
			config.setLazy(true);
		}
	}

	/**
	 * Issues are the same issue when their identifiers are equal, whichever rows or queries they
	 * came from.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Issue)) {
			return false;
		}
		String other = ((Issue) o).identifier;
		// Two issues with null identifiers count as equal.
		return identifier == null ? other == null : identifier.equals(other);
	}

	@Override
	public int hashCode() {
		// Hashes only the identifier, to agree with equals. Changing the identifier of an issue
		// kept in a hash set or used as a map key makes it unfindable there.
		return identifier == null ? 0 : identifier.hashCode();
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(Date publishedDate) {
		this.publishedDate = publishedDate;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * Takes a primitive, so modified cannot be set back to null through this setter.
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isFree() {
		// A null free counts as not free.
		return free != null && free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public String getMinAppVersion() {
		return minAppVersion;
	}

	public void setMinAppVersion(String minAppVersion) {
		this.minAppVersion = minAppVersion;
	}

	public String getPurchaseId() {
		return purchaseId;
	}

	public void setPurchaseId(String purchaseId) {
		this.purchaseId = purchaseId;
	}

	public boolean isDeleted() {
		// A null isDeleted counts as not deleted; save stores it as 0.
		return isDeleted != null && isDeleted;
	}

	public void setDeleted(boolean deleted) {
		this.isDeleted = deleted;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRetinaBundleUrl() {
		return retinaBundleUrl;
	}

	public void setRetinaBundleUrl(String retinaBundleUrl) {
		this.retinaBundleUrl = retinaBundleUrl;
	}

	public String getPortraitThumbnailImageUrl() {
		return portraitThumbnailImageUrl;
	}

	public void setPortraitThumbnailImageUrl(String url) {
		this.portraitThumbnailImageUrl = url;
	}

	public String getLandscapeThumbnailImageUrl() {
		return landscapeThumbnailImageUrl;
	}

	public void setLandscapeThumbnailImageUrl(String url) {
		this.landscapeThumbnailImageUrl = url;
	}

	public String getPortraitPreviewImageUrl() {
		return portraitPreviewImageUrl;
	}

	public void setPortraitPreviewImageUrl(String url) {
		this.portraitPreviewImageUrl = url;
	}

	public String getLandscapePreviewImageUrl() {
		return landscapePreviewImageUrl;
	}

	public void setLandscapePreviewImageUrl(String url) {
		this.landscapePreviewImageUrl = url;
	}

	public String getPortraitThumbnailImageAssetsPrefix() {
		return portraitThumbnailImageAssetsPrefix;
	}

	public String getLandscapeThumbnailImageAssetsPrefix() {
		return landscapeThumbnailImageAssetsPrefix;
	}

	public Date getDownloadedDate() {
		return downloadedDate;
	}

	public void setDownloadedDate(Date downloadedDate) {
		this.downloadedDate = downloadedDate;
	}

	public void setDownloadManagerId(Long downloadManagerId) {
		this.downloadManagerId = downloadManagerId;
	}

	public Date getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(Date purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public Integer getPurchaseMethod() {
		return purchaseMethod;
	}

	public void setPurchaseMethod(Integer purchaseMethod) {
		this.purchaseMethod = purchaseMethod;
	}

	public String getLastViewedPageId() {
		return lastViewedPageId;
	}

	public void setLastViewedPageId(String lastViewedPageId) {
		this.lastViewedPageId = lastViewedPageId;
	}
}
