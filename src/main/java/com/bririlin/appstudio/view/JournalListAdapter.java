/*
 * Binds a list of Journal entries to list rows, inflating R.layout.journal_item as a
 * JournalItemView and caching its child views in a ViewHolder kept as the row's tag. getView
 * passes the holder and the journal to JournalItemView.setJournalItemView, which fills the row,
 * and then wires the row's show-more text to showMore. showMore inserts the journals for the
 * tapped entry's published year directly after that entry, in the same list the adapter was built
 * with, and then redraws the list.
 */
package com.bririlin.appstudio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririlin.appstudio.core.R;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Journal;

import java.util.List;

public class JournalListAdapter extends ArrayAdapter<Journal> {

	private List<Journal> mJournals;

	public JournalListAdapter(Context context, int resource, List<Journal> objects) {
		super(context, resource, objects);
		// The same list given to ArrayAdapter is kept, so insertions made through mJournals in
		// showMore change what the adapter counts and returns.
		this.mJournals = objects;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		JournalItemView journalItemView = null;
		// A recycled view of any other type is ignored and a fresh row is inflated, because only a
		// JournalItemView carries the ViewHolder tag read below.
		if (convertView instanceof JournalItemView) {
			journalItemView = (JournalItemView) convertView;
		}
		ViewHolder viewHolder;
		if (journalItemView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			journalItemView = (JournalItemView) inflater.inflate(R.layout.journal_item, parent, false);
			viewHolder.issueTitle = (TextView) journalItemView.findViewById(R.id.issue_title);
			viewHolder.issueDes = (TextView) journalItemView.findViewById(R.id.issue_description);
			viewHolder.publishedYearText = (TextView) journalItemView.findViewById(R.id.published_year);
			viewHolder.headerView = journalItemView.findViewById(R.id.header_view);
			viewHolder.shadowView = journalItemView.findViewById(R.id.shadow_view);
			viewHolder.showMore = (TextView) journalItemView.findViewById(R.id.show_more);
			viewHolder.downloadableImageView  = (ImageView) journalItemView.findViewById(R.id.download_action);
			viewHolder.progressText = (TextView) journalItemView.findViewById(R.id.progress_text);
			viewHolder.progressBar =  (ProgressBar) journalItemView.findViewById(R.id.progress_bar);
			viewHolder.actionText =  (TextView) journalItemView.findViewById(R.id.action_text);
			journalItemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) journalItemView.getTag();
		}
		
		Journal journal = mJournals.get(position);
		final Issue issue = journal.mIssue;
		
		journalItemView.setJournalItemView(viewHolder, journal);
		// The listener is replaced on every bind so that a click uses this row's current position
		// and year, not those of the journal the recycled row showed before.
		viewHolder.showMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 showMore(position, issue.getPublishedYear());
			}
		});
		
		return journalItemView;
	}
	
	public void showMore(int position, int publishedYear) {
		List<Journal> journals = Journal.allJournals(publishedYear);
		// Clearing these flags on the tapped entry hides its shadow and its show-more link when
		// the rows are redrawn.
		mJournals.get(position).isLast = false;
		mJournals.get(position).showMoreEnabled = false;
		// Example: tapping position 2 when three journals come back places them at positions 3 to
		// 5 and moves every later entry down by three.
		mJournals.addAll(position + 1, journals);
		notifyDataSetChanged();
	}
	
	/**
	 * Holds the row's child views so that findViewById runs only when a row is first inflated.
	 */
	public class ViewHolder {
		TextView issueTitle;
		TextView issueDes;
		View headerView;
	    TextView publishedYearText;
	    View shadowView;
	    TextView showMore;
	    ImageView downloadableImageView;
		TextView progressText;
		ProgressBar progressBar;
		TextView actionText;
	}
}
