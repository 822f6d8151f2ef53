/*
 * Each row view is a horizontal LinearLayout with one fixed cell per column, built once and
 * reused. getView asks the wrapped adapter for each cell's item view, offering the cell's current
 * child for reuse, and hides cells past the last item. An observer registered in the constructor
 * passes the wrapped adapter's change and invalidation events on, so the rows rebuild whenever it
 * does.
 */
package com.bririlin.appstudio.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows another adapter's items in rows of a given number of columns: row r holds the items
 * r * columns ... r * columns + columns - 1, each cell of equal width, with the margin around them.
 * Changes of the wrapped adapter show at once.
 */
public class MultiItemRowListAdapter extends BaseAdapter {

	private final Context mContext;
	private final ListAdapter mAdapter;
	private final int mNumColumns;
	private final int mMargin;

	public MultiItemRowListAdapter(Context context, ListAdapter adapter, int numColumns, int margin) {
		mContext = context;
		mAdapter = adapter;
		// Column counts below 1 become 1, so getCount never divides by zero and each row then
		// holds one item.
		mNumColumns = Math.max(1, numColumns);
		mMargin = margin;
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public int getCount() {
		// Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, the last holding a
		// single item.
		return (mAdapter.getCount() + mNumColumns - 1) / mNumColumns;
	}

	/**
	 * The row's first item.
	 */
	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position * mNumColumns);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		// The tag marks rows built by this adapter, so a recycled view from elsewhere, with a
		// different cell count, is never reused here.
		if (convertView instanceof LinearLayout && convertView.getTag() == this) {
			row = (LinearLayout) convertView;
		} else {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setTag(this);
			// Half the margin as row padding plus half as cell margin: with margin 10, outer edges
			// get 5 + 5 = 10 and neighbouring cells 5 + 5 = 10 between them.
			row.setPadding(mMargin / 2, mMargin / 2, mMargin / 2, mMargin / 2);
			for (int i = 0; i < mNumColumns; i++) {
				LinearLayout cell = new LinearLayout(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				params.setMargins(mMargin / 2, mMargin / 2, mMargin / 2, mMargin / 2);
				row.addView(cell, params);
			}
		}
		for (int i = 0; i < mNumColumns; i++) {
			LinearLayout cell = (LinearLayout) row.getChildAt(i);
			int itemPosition = position * mNumColumns + i;
			View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
			if (itemPosition < mAdapter.getCount()) {
				View itemView = mAdapter.getView(itemPosition, old, cell);
				// The cell's child is swapped only when the wrapped adapter built a new view
				// instead of rebinding the one offered.
				if (itemView != old) {
					cell.removeAllViews();
					cell.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				cell.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the empty cell's weight, so a short last row
				// still lines up with the columns above.
				cell.setVisibility(View.INVISIBLE);
			}
		}
		return row;
	}
}
