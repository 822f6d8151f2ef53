package com.dorrovel.bestpractice.tablet.activity;

import com.dorrovel.bestpractice.db.Category;

/**
 * Implemented by the activity hosting a TopicsFragment; supplies the category the topic list is
 * filtered by.
 */
public interface TopicFilterCategoryProvider {

	/**
	 * Returns the selected category, or null when all topics are shown.
	 */
	Category getSelectedCategory();
}
