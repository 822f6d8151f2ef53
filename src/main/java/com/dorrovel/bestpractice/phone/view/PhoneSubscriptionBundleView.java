package com.dorrovel.bestpractice.phone.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.dorrovel.bestpractice.phone.activity.PhoneBundleTopicActivity;
import com.dorrovel.bestpractice.tablet.view.SubscriptionBundleView;

/**
 * Phone row of the bundle list (root of phone_subscription_bundle_row); the bundle's preview is a
 * screen of its own.
 */
public class PhoneSubscriptionBundleView extends SubscriptionBundleView {

	public PhoneSubscriptionBundleView(Context context) {
		super(context);
	}

	public PhoneSubscriptionBundleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void openTopics() {
		Intent intent = new Intent(getContext(), PhoneBundleTopicActivity.class);
		// Needs the bundle already set on mModelManager; only its subscription identifier is
		// passed on.
		intent.putExtra(PhoneBundleTopicActivity.EXTRA_KEY_SUBSCRIPTION_ID, mModelManager.getBundle().subscription.identifier);
		getContext().startActivity(intent);
	}
}
