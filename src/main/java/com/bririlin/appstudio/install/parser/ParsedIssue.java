/*
 * Builds an issue in memory during parsing, collecting contents, pages, fonts and sections in the
 * order the parser adds them, then writes the whole tree to the database in one transaction on the
 * first save. Parser callbacks append items through addNewContent, addNewPage and addFont, and use
 * currentContent and currentPage to reach the item added most recently. setCurrentPageFontSize and
 * setCurrentPageOrientation set values that are stamped onto pages added after them. Sections and
 * issue primary keys are looked up in the IssueParserContext, which can be shared by several
 * parsed issues.
 */
package com.bririlin.appstudio.install.parser;

import android.database.sqlite.SQLiteDatabase;

import com.selvevio.android.db.DatabaseException;
import com.selvevio.android.db.DbAugmentedTable;
import com.bririlin.appstudio.constants.ContentType;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.db.Font;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Section;
import com.bririlin.appstudio.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DbAugmentedTable
public class ParsedIssue extends Issue {
    private static final String TAG = "ParsedIssue";

    // This is used internally during db synchronizing to know to construct
    // object from parser, rather then db.
    private boolean builtByParser = true;

    /**
     * The lists keep insertion order: the last element is what currentContent or currentPage
     * returns, and pages are saved in this order so that each one can link to the page before it.
     */
    private List<ParsedContent> parsedContents = new ArrayList<ParsedContent>();
    private List<ParsedPage> parsedPages = new ArrayList<ParsedPage>();
    private List<Font> parsedFonts = new ArrayList<Font>();

    // For model creation time convenience
    private Integer currentPageFontSize;
    private PageOrientation currentPageOrientation;

    // Sections added by this issue
    protected Map<String, Section> mSections = new HashMap<String, Section>();

    private IssueParserContext mParserContext;

    public ParsedIssue(IssueParserContext ctx) {
        mParserContext = ctx;
    }

    public ParsedContent addNewContent(ContentType contentType, String identifier) {
        ParsedContent result = new ParsedContent(mParserContext);
        result.setIdentifier(identifier);
        result.setContentType(contentType);

        parsedContents.add(result);
        return result;
    }

    /**
     * Returns null when no content has been added yet.
     */
    public ParsedContent currentContent() {
        ParsedContent result = null;
        int size = parsedContents.size();
        if (size > 0)
            result = parsedContents.get(size - 1);

        return result;
    }

    public Section addOrGetSection(String title, String color) {
        Section result;

        // A null title returns null and creates nothing.
        if (title == null)
            return null;

        // Sections are shared across the parser context
        result = mParserContext.mSections.get(title);
        // A title already in the context returns that existing Section and ignores the given
        // color. Only a newly created Section goes into this issue's own map, so save writes only
        // the sections this issue introduced.
        if (result == null) {
            result = new Section();
            result.title = title;
            result.colour = color;
            mParserContext.mSections.put(title, result);
            mSections.put(title, result);
        }
        return result;
    }

    public ParsedPage addNewPage(String url) {
        ParsedPage result = new ParsedPage();
        result.setFileUrl(url);
        result.setFontSize(currentPageFontSize);
        result.setOrientation(currentPageOrientation);
        parsedPages.add(result);
        return result;
    }

    public void addFont(Integer size, boolean isDefault) {
        Font font = new Font();
        font.size = size;
        font.isDefault = isDefault;
        parsedFonts.add(font);
    }

    public ParsedPage currentPage() {
        ParsedPage result = null;

        int size = parsedPages.size();
        if (size > 0)
            result = parsedPages.get(size - 1);

        return result;
    }

    public void setCurrentPageFontSize(String fontSize) {
        // The size is cleared first, so an unparseable value such as "12pt" makes Integer.valueOf
        // throw and leaves the size null instead of keeping the previous page's size.
        currentPageFontSize = null;
        try {
            currentPageFontSize = Integer.valueOf(fontSize);
        } catch (NumberFormatException nfe) {
            Log.w(TAG, "Failed to set current font size to '" + fontSize + "'", nfe);
        }
    }

    public void setCurrentPageOrientation(String orientation) {
        currentPageOrientation = PageOrientation.orientationForName(orientation);
    }

    @Override
    public Long save(SQLiteDatabase db) throws DatabaseException {
        // After a successful parsed save the flag is false, and later calls go straight to the
        // plain Issue save, so the tree is not written twice.
        if (!builtByParser) {
            return super.save(db);
        }

        // The flag is cleared before the work starts; the catch below sets it back to true so that
        // a failed transaction can be saved again with the parsed tree.
        builtByParser = false;

        if (getIdentifier() == null)
            throw new DatabaseException("Cannot save an Issue without an <id> element.");

        db.beginTransaction();
        try {
            // Update PK of the instance
            this._id = mParserContext.mIssuesIdentifiers.get(this.identifier);

            super.save(db); // save or update this Issue as needed.

            // Update or save our Sections
            updateOrSaveSections(db);

            // Update or save our Contents
            Map<String, ParsedContent> parsedContentsMap = updateOrSaveContents(db);

            // Update or save our Pages
            updateOrSavePages(db, parsedContentsMap);

            // Replace the font sizes this issue offered before
            db.delete("Font", "issueIdentifier=?", new String[] { getIdentifier() });
            for (Font font : parsedFonts) {
                font.issueIdentifier = getIdentifier();
                font.save(db);
            }

            // Runs only after contents and pages are saved, once for portrait and then once for
            // landscape.
            for (ParsedContent parsedContent : parsedContents) {
                parsedContent.createContentsInfoForVariation(db, PageOrientation.PORTRAIT);
                parsedContent.createContentsInfoForVariation(db, PageOrientation.LANDSCAPE);
            }

            db.setTransactionSuccessful();
        } catch (Throwable t) {
            builtByParser = true;
            throw new DatabaseException("Failed to save parsed issue " + this.getIdentifier(), t);
        } finally {
            db.endTransaction();
        }
        return _id;
    }

    /**
     * Logs the milliseconds elapsed since start at error level under the TIMING tag; a start 250
     * ms ago with msg "pages" logs "pages 250ms".
     */
    void logTime(long start, String msg) {
        long now = System.currentTimeMillis();
        Log.e("TIMING", msg + " " + (now - start) + "ms");
    }

    /**
     * For internal use by {@link #save(SQLiteDatabase)} Don't use directly.
     */
    private void updateOrSaveSections(SQLiteDatabase db) throws DatabaseException {
        Collection<Section> sectionSet = mSections.values();

        for (Section section : sectionSet) {
            section.save(db);
        }
    }

    /**
     * For internal use by {@link #save(SQLiteDatabase)} Don't use directly.
     */
    private Map<String, ParsedContent> updateOrSaveContents(SQLiteDatabase db) throws DatabaseException {
        HashMap<String, ParsedContent> result = new HashMap<String, ParsedContent>();

        for (ParsedContent parsedContent : parsedContents) {
            parsedContent.setIssue(this);
            parsedContent.save(db);
            // The map is keyed by content identifier; when two contents share an identifier, both
            // are saved but the map keeps the later one.
            result.put(parsedContent.getIdentifier(), parsedContent);
        }
        return result;
    }

    /**
     * For internal use by {@link #save(SQLiteDatabase)} Don't use directly.
     */
    private void updateOrSavePages(SQLiteDatabase db, Map<String, ParsedContent> parsedContents) throws DatabaseException {
        ParsedPage previousPage = null;

        for (ParsedPage parsedPage : this.parsedPages) {
            parsedPage.setParsedContentMap(parsedContents);
            parsedPage.setIssue(this);
            // previousPage is the page saved just before this one, null for the first;
            // setPreviousIfMatchingVariant decides whether it is linked.
            parsedPage.setPreviousIfMatchingVariant(previousPage);
            parsedPage.save(db); // saves the Page and all it's information
            previousPage = parsedPage;
        }
    }

}
