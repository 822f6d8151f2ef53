/*
 * Tablet category list: supplies its layout and, on a tap, marks the row selected, redraws it and
 * passes the category to the selection listener.
 */
package com.dorrovel.bestpractice.tablet.fragment;

import com.dorrovel.bestpractice.R;

public class TabletCategoryListFragment extends CategoryListFragment {

	@Override
	public int getFragmentLayoutId() {
		return R.layout.tablet_category_list;
	}
	
	@Override
	public void handleListItemClick(int position) {
		currentSelected = position;
		adapter.notifyDataSetChanged();
		itemSelectedListener.notifyCategoryListItemSelected(categoryList.get(position));
	}
	
}
