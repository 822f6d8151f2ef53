/*
 * Fills each list row with the title of the Issue at that position, using the layout passed to the
 * constructor and reusing rows the list recycles. A ViewHolder stored as the row's tag keeps the
 * title TextView, so findViewById runs once per inflated row instead of on every bind.
 */
package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorrovel.bestpractice.R;
import com.bririlin.appstudio.db.Issue;

import java.util.List;

/**
 * List adapter over the topics found by a title or synonym search; each row shows the topic's
 * title.
 */
public class SearchTopicsAdapter extends ArrayAdapter<Issue> {
	private int mLayoutId;

	public SearchTopicsAdapter(Context context, int resource, List<Issue> objects) {
		super(context, resource, objects);
		// The layout must contain a view with id topic_title, which getView casts to TextView.
		mLayoutId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.topic_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.titleTextView.setText(getItem(position).getTitle());
		return convertView;
	}

	private class ViewHolder {
		TextView titleTextView;
	}
}
