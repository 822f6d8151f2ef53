package com.bririlin.appstudio.install.parser;

import android.database.sqlite.SQLiteDatabase;

import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbAugmentedTable;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.PageContent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A page read from an issue's JSON. Saving it also links it to its contents (PageContent rows with
 * its place among each content's pages of its variant) and sets it as the next page of its
 * previous one.
 */
@DbAugmentedTable
public class ParsedPage extends Page {

	/** Content identifier to the page's number within that content (1 for its first page). */
	private Map<String, Integer> mPageOfContents = new LinkedHashMap<String, Integer>();
	/**
	 * Must be set before the first save when the page has contents, because save looks each
	 * content up here. An identifier that is not in the map gives a link with a null content.
	 */
	private Map<String, ParsedContent> mParsedContentMap;
	/** The page parsed just before this one, whatever its variant. */
	private Page mParsedPrevious;
	private boolean mLinksSaved;

	void addContent(String contentIdentifier, int pageOfContent) {
		mPageOfContents.put(contentIdentifier, pageOfContent);
	}

	public void setParsedContentMap(Map<String, ParsedContent> parsedContentMap) {
		mParsedContentMap = parsedContentMap;
	}

	/**
	 * The issue lists its pages in reading order with the variants (font size, orientation) mixed,
	 * so the previous page of this variant is looked for back along the parse order, not only in
	 * the page just before.
	 */
	@Override
	public void setPreviousIfMatchingVariant(Page newPrevious) {
		// The raw previous is kept so that later pages can walk back through this one.
		mParsedPrevious = newPrevious;
		Page candidate = newPrevious;
		// e.g. parse order A(portrait), B(landscape), C(portrait): for C the walk skips B and
		// passes A on. The walk stops at null or at a page that is not a ParsedPage, which is
		// passed on as it is.
		while (candidate instanceof ParsedPage && !isMatchingVariant(candidate)) {
			candidate = ((ParsedPage) candidate).mParsedPrevious;
		}
		super.setPreviousIfMatchingVariant(candidate);
	}

	@Override
	public Long save(SQLiteDatabase db) throws DatabaseException {
		super.save(db);
		// Saved again once the next page exists; the links are written only the first time.
		if (!mLinksSaved) {
			// Set before the saves below, so a save that reaches this page again does not write
			// the links twice.
			mLinksSaved = true;
			if (previous != null) {
				previous.setNext(this);
				// A previous ParsedPage that is already saved skips this block on its second save,
				// so only its row is written.
				previous.save(db);
			}
			for (Map.Entry<String, Integer> entry : mPageOfContents.entrySet()) {
				PageContent pageContent = new PageContent();
				pageContent.page = this;
				pageContent.content = mParsedContentMap.get(entry.getKey());
				pageContent.pageOfContent = entry.getValue();
				pageContent.save(db);
			}
		}
		return _id;
	}
}
