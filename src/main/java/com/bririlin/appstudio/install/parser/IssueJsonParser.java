package com.bririlin.appstudio.install.parser;

import com.bririlin.appstudio.constants.ContentType;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Section;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Reads the JSON file of a downloaded issue into a {@link ParsedIssue}. The file holds the issue's
 * id and title and its sections in reading order; a section holds its contents, and a content its
 * pages, each page an HTML file of the issue in one variant (font size and orientation):
 *
 * <pre>
 * { "id": "...", "title": "...", "subtitle": "...", "fonts": [ { "size": 2, "default": true } ],
 *   "sections": [ { "title": "...", "colour": "#rrggbb",
 *       "contents": [ { "id": "...", "title": "...", "type": "article",
 *           "pages": [ { "id": "...", "file": "a.html", "fontSize": 2, "orientation": "portrait" } ] } ] } ] }
 * </pre>
 *
 * fonts lists the page font sizes offered, one of them the default. subtitle, fonts, colour and
 * type (article or advert; article when left out) are optional. A missing required key throws
 * JSONException.
 */
public class IssueJsonParser {
	private final IssueParserContext mParserContext;

	public IssueJsonParser(IssueParserContext ctx) {
		mParserContext = ctx;
	}

	public Issue parse(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		ParsedIssue issue = new ParsedIssue(mParserContext);
		// getString throws JSONException when the key is missing.
		issue.setIdentifier(root.getString("id"));
		issue.setTitle(root.getString("title"));
		if (root.has("subtitle")) {
			issue.setSubtitle(root.getString("subtitle"));
		}

		// Without a fonts array no font is added. optBoolean defaults to false, so none of the
		// fonts may be marked as the default.
		JSONArray fonts = root.optJSONArray("fonts");
		for (int f = 0; fonts != null && f < fonts.length(); f++) {
			JSONObject fontObject = fonts.getJSONObject(f);
			issue.addFont(fontObject.getInt("size"), fontObject.optBoolean("default"));
		}

		JSONArray sections = root.getJSONArray("sections");
		for (int s = 0; s < sections.length(); s++) {
			JSONObject sectionObject = sections.getJSONObject(s);
			// optString with a null fallback gives null when colour is absent. Sections are looked
			// up by title, so two sections of the same title share one Section.
			Section section = issue.addOrGetSection(sectionObject.getString("title"),
					sectionObject.optString("colour", null));

			JSONArray contents = sectionObject.getJSONArray("contents");
			for (int c = 0; c < contents.length(); c++) {
				JSONObject contentObject = contents.getJSONObject(c);
				// Locale.US keeps "article" as ARTICLE under locales such as Turkish, where the
				// letter i would uppercase to a dotted capital. An unknown type throws
				// IllegalArgumentException, not JSONException.
				ContentType type = ContentType.valueOf(
						contentObject.optString("type", "article").toUpperCase(Locale.US));
				ParsedContent content = issue.addNewContent(type, contentObject.getString("id"));
				content.setTitle(contentObject.getString("title"));

				JSONArray pages = contentObject.getJSONArray("pages");
				for (int p = 0; p < pages.length(); p++) {
					JSONObject pageObject = pages.getJSONObject(p);
					// fontSize is read as a string even though fonts give size as a number.
					// org.json turns a number into its text.
					issue.setCurrentPageFontSize(pageObject.getString("fontSize"));
					issue.setCurrentPageOrientation(pageObject.getString("orientation"));
					ParsedPage page = issue.addNewPage(pageObject.getString("file"));
					page.setIdentifier(pageObject.getString("id"));
					page.setSection(section);
					// Called last: addPage numbers this page among the content's earlier pages of
					// the same variant.
					content.addPage(page);
				}
			}
		}
		return issue;
	}
}
