/*
 * Picks one of three banner layouts from the orientation and the device type, fills its three text
 * views and returns it for the caller to attach.
 */
package com.bririlin.appstudio.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;

/**
 * A subscription offer in the featured screens' header: title, description and a price button,
 * laid out horizontally (one or two columns) or vertically (three columns).
 */
public class SubscriptionBanner {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private final int mOrientation;

	public SubscriptionBanner(int orientation) {
		mOrientation = orientation;
	}

	public ViewGroup getLayout(LayoutInflater inflater, String title, String description, String price) {
		int layout;
		// Any orientation other than VERTICAL is laid out horizontally.
		if (mOrientation == VERTICAL) {
			layout = R.layout.featured_subscription_item_vertical;
		} else if (AppStudioCore.getInstance().isSmartPhone()) {
			layout = R.layout.featured_subscription_item_horizontal;
		} else {
			layout = R.layout.featured_subscription_item_horizontal_tablet;
		}
		// Inflated without a parent, so the caller decides where the banner goes.
		ViewGroup banner = (ViewGroup) inflater.inflate(layout, null);
		((TextView) banner.findViewById(R.id.feature_subscription_title)).setText(title);
		((TextView) banner.findViewById(R.id.feature_subscription_description)).setText(description);
		TextView action = (TextView) banner.findViewById(R.id.feature_subscription_action);
		// With no price known, the button shows the generic subscribe label instead.
		if (price != null) {
			action.setText(price);
		} else {
			action.setText(R.string.subscribe);
		}
		return banner;
	}
}
