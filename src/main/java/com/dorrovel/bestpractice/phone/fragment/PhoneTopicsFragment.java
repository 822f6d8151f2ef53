package com.dorrovel.bestpractice.phone.fragment;

import com.dorrovel.bestpractice.R;
import com.dorrovel.bestpractice.tablet.fragment.TopicsFragment;

/**
 * Phone variant of the topic list; it only supplies the page and row layouts used by the base
 * fragment.
 */
public class PhoneTopicsFragment extends TopicsFragment {

	/**
	 * Only the layouts differ; all behaviour comes from TopicsFragment.
	 */
	@Override
	protected int getFragmentLayoutId() {
		return R.layout.phone_topic_list_page;
	}

	@Override
	protected int getTopicRowLayoutId() {
		return R.layout.phone_topic_list_row;
	}

}
