/*
 * Rows are filled from cursor columns named in BPSearchDatabaseHelper: the title joins the issue
 * and section titles, and the body is an extract around the query with matches highlighted.
 * bindView caches each position's page identifier and formatted body in SparseArrays. getItem
 * reads the identifier cache and loads the Page from the readable database. Both caches are keyed
 * only by list position and last as long as the adapter.
 */
package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.db.BPSearchDatabaseHelper;
import com.dorrovel.bestpractice.util.BPSearchManager;
import com.bririlin.appstudio.db.Page;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cursor-backed adapter for search-by-content results.
 */
public class SearchContentCursorAdapter extends CursorAdapter {
    private String mQuery;
    /**
     * Formatted bodies by position, written once on a position's first bind.
     */
    private SparseArray<Spanned> mBodyTexts;
    /**
     * Page identifiers by position, rewritten on each bind and read by getItem.
     */
    private SparseArray<String> mPageIdentifiers;
    private BPSearchManager manager = BestPractice.getBestPractice().getBPSearchManager();

    public SearchContentCursorAdapter(Context context, Cursor cursor, String query) {
        // false turns off auto-requery, so the cursor is not re-queried when its data changes.
        super(context, cursor, false);
        mBodyTexts = new SparseArray<Spanned>();
        mPageIdentifiers = new SparseArray<String>();
        mQuery = query;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater vi = LayoutInflater.from(context);
        View result = vi.inflate(R.layout.search_by_content_row, parent, false);

        if (result != null) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView) result.findViewById(R.id.title_section);
            viewHolder.bodyTextView = (TextView) result.findViewById(R.id.body_text);
            result.setTag(viewHolder);
        }

        return result;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // CursorAdapter moves the cursor to the row before calling bindView, so this is the row's
        // list position.
        int position = cursor.getPosition();

        // Page identifiers and formatted bodies are cached by list position,
        // so the page can be looked up later and bodies are only built once.

        String pageIdentifier = cursor.getString(BPSearchDatabaseHelper.PAGE_IDENTIFIER_COLUMN);
        mPageIdentifiers.put(position, pageIdentifier);

        String bookName = cursor.getString(BPSearchDatabaseHelper.ISSUE_TITLE_COLUMN);
        String chapterName = cursor.getString(BPSearchDatabaseHelper.SECTION_TITLE_COLUMN);
        viewHolder.titleTextView.setText(bookName + " : " + chapterName);

        Spanned body = mBodyTexts.get(position);
        // Only the first bind of a position builds the body; scrolling back to row 5 reuses the
        // Spanned stored under 5.
        if (body == null) {
            String bodyText = cursor.getString(BPSearchDatabaseHelper.BODY_TEXT_COLUMN);
            // Unlike SearchContentAdapter, the extract is taken from body text already in the
            // cursor rather than looked up by page identifier.
            String rawText = manager.getExtractText(mQuery, bodyText);
            // highlight the query text, matched literally and case-insensitively
            String formattedText = rawText.replaceAll("(?i)" + Pattern.quote(String.valueOf(mQuery)),
                    Matcher.quoteReplacement("<font color='#2A6DBA'>" + mQuery + "</font>"));
            body = Html.fromHtml(formattedText);
            mBodyTexts.put(position, body);
        }
        viewHolder.bodyTextView.setText(body);
    }

    // returns the Page shown at the given list position
    @Override
    public Object getItem(int position) {
        // A position not yet bound has no cached identifier, so null is passed to
        // Page.pageForIdentifier.
        String pageIdentifier = mPageIdentifiers.get(position);
        SQLiteDatabase db = BestPractice.getInstance().getReadableDatabase();
        return Page.pageForIdentifier(db, pageIdentifier);
    }

    /**
     * Holds the row's two TextViews so that bindView can skip findViewById.
     */
    private class ViewHolder {
        TextView titleTextView;
        TextView bodyTextView;
    }
}
