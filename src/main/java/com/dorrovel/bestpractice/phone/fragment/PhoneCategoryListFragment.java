package com.dorrovel.bestpractice.phone.fragment;

import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.tablet.fragment.CategoryListFragment;

/**
 * Phone variant of the category list, shown in the content screen's drawer.
 */
public class PhoneCategoryListFragment extends CategoryListFragment {

	@Override
	public int getFragmentLayoutId() {
		return R.layout.phone_category_list;
	}

	@Override
	public void handleListItemClick(int position) {
		// The selected position is stored before the redraw so the adapter can highlight it.
		currentSelected = position;
		adapter.notifyDataSetChanged();
		// The listener gets the category at the tapped position after the redraw.
		itemSelectedListener.notifyCategoryListItemSelected(categoryList.get(position));
	}

}
