package com.bririlin.appstudio.install.parser;

import android.database.sqlite.SQLiteDatabase;

import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbAugmentedTable;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.db.Content;
import com.bririlin.appstudio.db.ContentsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A content read from an issue's JSON, with its pages in reading order. Each page is numbered
 * within the content among the pages of its own variant (font size and orientation), so that
 * the n-th page of a content can be found in every variant.
 */
@DbAugmentedTable
public class ParsedContent extends Content {

	private List<ParsedPage> mPages = new ArrayList<ParsedPage>();

	/**
	 * The context is the one of the issue's parse; a content takes nothing from it.
	 */
	public ParsedContent(IssueParserContext ctx) {
		super();
	}

	/**
	 * Adds the next page of this content and links the page to it.
	 */
	void addPage(ParsedPage page) {
		// e.g. pages added in the order A(2, portrait), B(2, landscape), C(2, portrait): A gets 1,
		// B gets 1, C gets 2.
		int pageOfContent = 1;
		for (ParsedPage earlier : mPages) {
			if (page.isMatchingVariant(earlier)) {
				pageOfContent++;
			}
		}
		mPages.add(page);
		// The content's identifier must already be set, because the page keys its number by it.
		page.addContent(getIdentifier(), pageOfContent);
	}

	/**
	 * Records where this content starts in the given orientation and how many pages it has there
	 * (in its first font size). Nothing is written when the content has no page in that
	 * orientation.
	 */
	public void createContentsInfoForVariation(SQLiteDatabase db, PageOrientation orientation)
			throws DatabaseException {
		ParsedPage first = null;
		int pageCount = 0;
		for (ParsedPage page : mPages) {
			// Only pages of the first matching page's variant are counted. e.g. portrait pages of
			// font sizes 2, 3, 2 give the first size-2 page and pageCount 2.
			if (page.getOrientation() == orientation && (first == null || first.isMatchingVariant(page))) {
				if (first == null) {
					first = page;
				}
				pageCount++;
			}
		}
		if (first != null) {
			ContentsInfo info = new ContentsInfo();
			info.issue = getIssue();
			info.content = this;
			info.page = first;
			info.orientation = orientation.getCode();
			info.pageCount = pageCount;
			// Each call builds a new ContentsInfo, so call this once per orientation for each
			// content.
			info.save(db);
		}
	}
}
