package com.dorrovel.bestpractice.tablet.activity;

import com.dorrovel.bestpractice.db.Category;

/**
 * Implemented by the activity hosting a CategoryListFragment; told which category row was chosen.
 */
public interface OnCategoryListItemSelectedListener {

	void notifyCategoryListItemSelected(Category category);
}
