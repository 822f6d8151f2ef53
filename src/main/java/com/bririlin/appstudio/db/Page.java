/*
 * Maps one row of the Page table, holding a page's file and thumbnail names, font size,
 * orientation code, its links to the next and previous pages, and its owning issue and section.
 * save writes the fields into compiled insert or update statements that all instances share, and
 * populateFromCursor reads them back. It turns each foreign key into a lazy stub that holds only
 * _id. The path methods refresh a lazy issue before joining its base path to a file name.
 * getPageForVariation goes through PageContent and Content to find the page shown for another
 * orientation, and caches each one it finds.
 */
package com.bririlin.appstudio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevio.android.db.ActiveRecord;
import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbColumn;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Page extends ActiveRecord {
	private static final String TAG = "Page";

	@DbColumn
	public String identifier;
	
	@DbColumn
	public String pageAbstract;
	
	@DbColumn
	public String fileUrl;
	
	@DbColumn
	public Integer fontSize;
	
	@DbColumn
	public Integer issuePosition;

	@DbColumn
	public Integer orientation;
	
	@DbColumn
	public String thumbnailImageUrl;

	@DbColumn(cascadeSetNull  = true)
	public Page next;

	@DbColumn(cascadeSetNull  = true)
	public Page previous;
	
	@DbColumn
	public Issue issue;
	
	@DbColumn
	public Section section;
	
	@DbColumn
	public String stateData;
	
	/**
	 * Per-instance cache of pages for other orientations. A value is stored only when a lookup
	 * succeeds, so an orientation with no match is queried again on every call.
	 */
	private Map<PageOrientation, Page> variations = new HashMap<PageOrientation, Page>();
	
	/**
	 * Returns the page for the given orientation, reading from the cache first. Otherwise it asks
	 * each Content linked to this page through PageContent for its variant and keeps the first
	 * non-null answer. It returns null if nothing matches or if no id can be found.
	 */
	public Page getPageForVariation(SQLiteDatabase db, PageOrientation variation)
			throws DatabaseException {
		Page page = variations.get(variation);
		if (page == null) {
			Long id = _id;
			
			// Just in case this page doesn't have an ID, try to get it again
			if (_id == null) {
				// Falls back to the row returned by selectOne and uses its _id only for the query
				// below. The _id of this instance stays null.
				Page thisPage = (Page) selectOne(db);
				if (thisPage != null) {
					id = thisPage._id;
				}
			}
			if (id != null) {
				final String sql = "SELECT c.*, pc.pageOfContent FROM " +
				        "Content AS c INNER JOIN PageContent AS pc ON pc.content=c._id " +
				        "WHERE pc.page=?";
				Cursor cursor = db.rawQuery(sql, new String[] {
					id.toString()
				});
				try {
					// The null test on page ends the scan as soon as one content yields a variant.
					while (cursor.moveToNext() && page == null) {
						Content c = new Content();
						c.populateFromCursor(db, cursor);

						// A NULL pageOfContent is treated as page 1 of that content.
						int pageOfContent = 1;
			            int pageOfContentIndex = cursor.getColumnIndex("pageOfContent");
						if (!cursor.isNull(pageOfContentIndex)) {
							pageOfContent = cursor.getInt(pageOfContentIndex);
						}
						
						page = c.getPageForVariation(db, variation, pageOfContent);
					}
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
			if (page != null) {
				variations.put(variation, page);
			}
		}
		return page;
	}


	public String getPagePath(Context context, SQLiteDatabase db) throws DatabaseException {
		return getPagePath(context, db, issue);
	}

	/**
	 * A lazy Issue built by populateFromCursor holds only its _id, so it is refreshed before
	 * baseIssuePath reads it. For example, base "/files/i7" and fileUrl "p1.html" give
	 * "/files/i7/p1.html".
	 */
	public String getPagePath(Context context, SQLiteDatabase db, Issue issue) throws DatabaseException {
		if (issue.isLazy()) {
			issue.refresh(db);
		}
		return issue.baseIssuePath(context) + File.separator + getFileUrl();
	}
	
	/**
	 * Resolves against the folder holding the page file. For example, page
	 * "/files/i7/pages/p1.html" and relative "img/a.png" give "/files/i7/pages/img/a.png". The
	 * string is joined as is, with no normalising of ".." parts.
	 */
	public String resolveRelativePath(String relativePathFromThisPage, Context context, SQLiteDatabase db) throws DatabaseException {
		String pagePath = getPagePath(context, db);
		File pageFile = new File(pagePath);
		File parentDir = pageFile.getParentFile();
		return parentDir.getAbsolutePath() + File.separator + relativePathFromThisPage;
	}

	/**
	 * Works the same as getPagePath, but always uses this page's own issue and joins
	 * thumbnailImageUrl.
	 */
	public String getThumbnailPath(Context context, SQLiteDatabase db) throws DatabaseException {
		if (issue.isLazy()) {
			issue.refresh(db);
		}
		return issue.baseIssuePath(context) + File.separator + getThumbnailImageUrl();
	}
	
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getPageAbstract() {
		return pageAbstract;
	}

	public void setPageAbstract(String pageAbstract) {
		this.pageAbstract = pageAbstract;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String url) {
		this.fileUrl = url;
	}

	public Integer getFontSize() {
		return fontSize;
	}

	public void setFontSize(Integer fontSize) {
		this.fontSize = fontSize;
	}

	public Integer getIssuePosition() {
		return issuePosition;
	}

	public void setIssuePosition(Integer issuePosition) {
		this.issuePosition = issuePosition;
	}

	/**
	 * The orientation is stored as its integer code. setOrientation writes getCode and this method
	 * maps the code back through orientationForCode.
	 */
	public PageOrientation getOrientation() {
		return PageOrientation.orientationForCode(orientation);
	}

	public void setOrientation(PageOrientation orientation) {
		this.orientation = orientation.getCode();
	}


	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	public void setThumbnailImageUrl(String thumbnailImageUrl) {
		this.thumbnailImageUrl = thumbnailImageUrl;
	}

	public Page getNext() {
		return next;
	}

	public void setNext(Page next) {
		this.next = next;
	}

	/**
	 * Links the pages only when both share the same font size and orientation, so each next and
	 * previous chain stays within one variant.
	 */
	public void setNextIfMatchingVariant(Page newNext) {
		if (isMatchingVariant(newNext)) {
			this.next = newNext;
		}
	}
	
	public Page getPrevious() {
		return previous;
	}

	public void setPrevious(Page previous) {
		this.previous = previous;
	}

	public void setPreviousIfMatchingVariant(Page newPrevious) {
		if (isMatchingVariant(newPrevious)) {
			this.setPrevious(newPrevious);
		}
	}

	/**
	 * Caches the result of getFirstContent. It stays null when a page has no content, so such
	 * pages are queried again on each call.
	 */
	private Content firstContent;

	public String getFirstContentTitle(SQLiteDatabase db) {
		String title = null;
		Content content = getFirstContent(db);
		if (content != null) {
			title = content.getTitle();
		}
		return title;
	}

	/**
	 * Loads the record if it is lazy, then takes one content through PageContent. With LIMIT 1 and
	 * no ORDER BY, SQLite decides which linked row is "first". A DatabaseException is logged and
	 * leaves the result null.
	 */
	public Content getFirstContent(SQLiteDatabase db) {
		if (firstContent == null) {
			Cursor cursor = null;
			try {
				refreshIfLazy(db);
				final String sql = "SELECT c.* FROM Content AS c INNER JOIN PageContent AS pc "
						+ "ON pc.content=c._id WHERE pc.page=? LIMIT 1";
				cursor = db.rawQuery(sql, new String[] { _id.toString() });

				if (cursor.moveToFirst()) {
					firstContent = new Content();
					firstContent.populateFromCursor(db, cursor);
				}
			} catch (DatabaseException e) {
				Log.w(TAG, "Failed to get page content", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return firstContent;
	}

	/**
	 * Gathers the tags of every content on this page. The query has no DISTINCT, so a tag attached
	 * to two contents appears twice. On a DatabaseException the tags read so far are returned.
	 */
	public List<Tag> getPageTags(SQLiteDatabase db) {
		List<Tag> modelTagList = new ArrayList<Tag>();
		Cursor cursor = null;
		try {
			refreshIfLazy(db);
			final String sql = "SELECT tag.* FROM Tag AS tag INNER JOIN ContentTags AS ct "
					+ "ON ct.tag=tag._id  INNER JOIN PageContent as pc ON pc.content=ct.content " 
					+ "WHERE pc.page=?";
			cursor = db.rawQuery(sql, new String[] { _id.toString() });

			while (cursor.moveToNext()) {
				Tag tag = new Tag();
				tag.populateFromCursor(db, cursor);
				modelTagList.add(tag);
			}
		} catch (DatabaseException e) {
			Log.w(TAG, "Failed to get page tag ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return modelTagList;
	}

	/**
	 * Two pages match when fontSize and orientation are each equal or both null, and a null
	 * candidate never matches. For example, (12, 1) against (12, 1) is true, while (12, 1) against
	 * (null, 1) is false.
	 */
	public boolean isMatchingVariant(Page candidate) {
		boolean matches = false;
		if (candidate != null) {
			if (fontSize == null) {
				matches = candidate.fontSize == null;
			} else {
				matches = fontSize.equals(candidate.fontSize);
			}
			if (matches) {
				if (orientation == null) {
					matches = candidate.orientation == null;
				} else {
					matches = orientation.equals(candidate.orientation);
				}
			}
		}
		return matches;
	}

	public Issue getIssue() {
		return issue;
	}

	public void setIssue(Issue issue) {
		this.issue = issue;
	}

	public Section getSection() {
		return section;
	}

	public void setSection(Section section) {
		this.section = section;
	}


    public static Page pageForIdentifier(SQLiteDatabase db, String identifier, boolean refreshIfLazy) {
        return pageForIdentifier(db, identifier);
    }
    
	/**
	 * Returns the first row with this identifier. It returns null for a null identifier, for no
	 * matching row, or for any error thrown, which is logged.
	 */
	public static Page pageForIdentifier(SQLiteDatabase db, String identifier) {
		Page page = null;
		if (identifier != null) {
			Cursor cursor = null;
			try {
				String sql = "SELECT * FROM Page WHERE identifier=? " +
						"LIMIT 1";
				cursor = db.rawQuery(sql, new String[] {
					identifier
				});

				if (cursor.moveToFirst()) {
					page = new Page();
					page.populateFromCursor(db, cursor);
				}

			} catch (Throwable t) {
				Log.w(TAG, "Error trying to find a page with identifier "
						+ identifier, t);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return page;
	}
	
	/**
	 * Returns an open cursor over all pages of the issue, which the caller must close. The issue
	 * needs a non-null _id.
	 */
	public static Cursor pagesForIssue(SQLiteDatabase db, Issue issue) {
		String sql = "SELECT * FROM Page WHERE issue=?";
		return db.rawQuery(sql, new String[]{issue._id.toString()});
	}
	/**
	 * Same as above, but also filters on the orientation's integer code, passed as a string.
	 */
	public static Cursor pagesForIssue(SQLiteDatabase db, Issue issue, PageOrientation ori) {
		String sql = "SELECT * FROM Page WHERE issue=? AND orientation=?";
		return db.rawQuery(sql, new String[]{issue._id.toString(),""+ori.getCode()});
	}

	/**
	 * Shared by all Page instances. They are compiled once, against the database passed on first
	 * use, and reused after that.
	 */
	public static SQLiteStatement insertStatement;
	public static SQLiteStatement updateStatement;


	/**
	 * Inserts when _id is null and updates otherwise. Positions 1 to 12 follow the column order of
	 * both compiled statements, and the update binds _id at position 13 for its WHERE clause.
	 * executeInsert returns the new row id, which is stored in _id so later saves update that row.
	 */
	@Override
	public Long save(SQLiteDatabase db) throws DatabaseException {

		SQLiteStatement statement = null;

		if (_id == null) {
			statement = getInsertStatement(db);
		} else {
			statement = getUpdateStatement(db);
		}

		// The statements are shared between saves, so bindings left from an earlier save are
		// cleared before rebinding.
		statement.clearBindings();
		DbHelper.bindString(statement, 1, identifier);
		DbHelper.bindString(statement, 2, pageAbstract);
		DbHelper.bindString(statement, 3, fileUrl);
		DbHelper.bindInteger(statement, 4, fontSize);
		DbHelper.bindInteger(statement, 5, issuePosition);
		DbHelper.bindInteger(statement, 6, orientation);
		DbHelper.bindString(statement, 7, thumbnailImageUrl);
		DbHelper.bindActiveRecord(statement, 8, next);
		DbHelper.bindActiveRecord(statement, 9, previous);
		DbHelper.bindActiveRecord(statement, 10, issue);
		DbHelper.bindActiveRecord(statement, 11, section);
		DbHelper.bindString(statement, 12, stateData);

		if (_id != null) {
			DbHelper.bindLong(statement, 13, _id);
			statement.execute();
		} else {
			_id = statement.executeInsert();
		}

		return _id;
	}

	/**
	 * Reads each column by name, so column order in the cursor does not matter. The next,
	 * previous, issue and section keys become lazy stubs that must be refreshed before their other
	 * fields are used.
	 */
	@Override
	public void populateFromCursor(SQLiteDatabase db, Cursor cursor) throws DatabaseException {
		_id = DbHelper.longFromCursor(cursor, "_id");
		identifier = DbHelper.stringFromCursor(cursor, "identifier");
		pageAbstract = DbHelper.stringFromCursor(cursor, "pageAbstract");
		fileUrl = DbHelper.stringFromCursor(cursor, "fileUrl");
		fontSize = DbHelper.integerFromCursor(cursor, "fontSize");
		issuePosition = DbHelper.integerFromCursor(cursor, "issuePosition");
		orientation = DbHelper.integerFromCursor(cursor, "orientation");
		thumbnailImageUrl = DbHelper.stringFromCursor(cursor, "thumbnailImageUrl");
		
		Long id = DbHelper.longFromCursor(cursor, "next");
		if (id != null) {
			this.next = new Page();
			this.next._id = id;
			this.next.setLazy(true);
		}
		id = DbHelper.longFromCursor(cursor, "previous");
		if (id != null) {
			this.previous = new Page();
			this.previous._id = id;
			this.previous.setLazy(true);
		}
		id = DbHelper.longFromCursor(cursor, "issue");
		if (id != null) {
			this.issue = new Issue();
			this.issue._id = id;
			this.issue.setLazy(true);
		}
		id = DbHelper.longFromCursor(cursor, "section");
		if (id != null) {
			this.section = new Section();
			this.section._id = id;
			this.section.setLazy(true);
		}
		stateData = DbHelper.stringFromCursor(cursor, "stateData");

		handleOneToManyRelationships(db);
	}
	
	/**
	 * Compiled on first call. The order of its columns must stay in step with the bind positions
	 * in save.
	 */
	public static SQLiteStatement getInsertStatement(SQLiteDatabase db) {
		if (insertStatement == null) {
			insertStatement = db.compileStatement("INSERT INTO Page (identifier, pageAbstract, "
					+ "fileUrl, fontSize, issuePosition, orientation, thumbnailImageUrl, next, "
					+ "previous, issue, section, stateData"
					+ ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
		}
		return insertStatement;
	}

	public static SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
		if (updateStatement == null) {
			updateStatement = db.compileStatement("UPDATE Page SET identifier=?, pageAbstract=?, "
					+ "fileUrl=?, fontSize=?, issuePosition=?, orientation=?, thumbnailImageUrl=?, "
					+ "next=?, previous=?, issue=?, section=?, stateData=? WHERE _id=?");
		}
		return updateStatement;
	}

	/**
	 * Two pages are equal when their identifiers are equal; no other field is compared.
	 */
	@Override
	public boolean equals(Object o) {
		return identifier.equals(((Page) o).getIdentifier());
	}
	/**
	 * Sets stateData and saves through the app's writable database. Failures are logged, not
	 * thrown, and the new value stays in memory either way.
	 */
	public void saveState(String data){
		SQLiteDatabase db = AppStudioCore.getInstance().getWritableDatabase();
		stateData = data;
		try{
			save(db);
		}catch (Throwable t){
			Log.w(TAG, "Failed to save page state", t);
 		}
	}

	/**
	 * Each check is separate, so a database older than both versions, say version 10, gets both
	 * columns added in order.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
		if (oldVersion < 16) {
			db.execSQL("ALTER TABLE Page ADD COLUMN stateData STRING");
		}

		if (oldVersion < 21) {
			db.execSQL("ALTER TABLE Page ADD COLUMN accelerated INTEGER");
		}
	}
}
