/*
 * Supplies the tablet page and row layouts that the abstract topic list fragment inflates.
 */
package com.dorrovel.bestpractice.tablet.fragment;

import com.dorrovel.bestpractice.R;

public class TabletTopicsFragment extends TopicsFragment{
	
	@Override
	protected int getFragmentLayoutId() {
		return R.layout.tablet_topic_list_page;
	}

	@Override
	protected int getTopicRowLayoutId() {
		return R.layout.tablet_topic_list_row;
	}

}
