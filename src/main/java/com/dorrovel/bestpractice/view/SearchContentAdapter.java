/*
 * Array-backed adapter for content search results: each row shows "issue title : section title"
 * and an extract around the query, with matches highlighted in blue. Rows reuse inflated views
 * through a ViewHolder kept in the view tag. Issue and section data are lazily refreshed from the
 * readable database before the title is set.
 */
package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorrovel.bestpractice.BestPractice;
import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.util.BPSearchManager;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.Section;
import com.bririlin.appstudio.util.Log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchContentAdapter extends ArrayAdapter<Page> {
	private int mLayoutId;
	private List<Page> mPages;
	private String mQuery;
	/**
	 * The database handle and search manager are fetched once when the adapter is created and
	 * shared by every getView call.
	 */
	private SQLiteDatabase db = BestPractice.getInstance()
			.getReadableDatabase();
	private BPSearchManager manager = BestPractice.getBestPractice()
			.getBPSearchManager();

	public SearchContentAdapter(Context context, int resource,
			List<Page> objects, String query) {
		super(context, resource, objects);
		mLayoutId = resource;
		mPages = objects;
		mQuery = query;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			convertView = vi.inflate(mLayoutId, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_section);
			viewHolder.bodyTextView = (TextView) convertView.findViewById(R.id.body_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Page page = mPages.get(position);
		Issue issue = page.getIssue();
		Section section = page.getSection();
		// If a refresh fails the error is only logged and the title is not set, so a recycled row
		// keeps its previous title.
		try {
			issue.refreshIfLazy(db);
			section.refreshIfLazy(db);
			viewHolder.titleTextView.setText(issue.getTitle() + " : " + section.title);
		} catch (DatabaseException e) {
			Log.w("SearchContentAdapter", "fail to refresh " + e);
		}

		// The extract is fetched again on every getView call; nothing is cached per position.
		String rawText = manager.getExtractText(page.getIdentifier(), mQuery, getContext());
		// highlight the query text, matched literally and case-insensitively
		String formattedText = rawText.replaceAll("(?i)" + Pattern.quote(String.valueOf(mQuery)),
				Matcher.quoteReplacement("<font color='#2A6DBA'>" + mQuery + "</font>"));
		// Each match is replaced with mQuery itself, so it takes the query's casing: the query
		// "fever" turns "Fever" into a highlighted "fever".
		viewHolder.bodyTextView.setText(Html.fromHtml(formattedText));
		return convertView;
	}

	private class ViewHolder {
		TextView titleTextView;
		TextView bodyTextView;
	}
}
