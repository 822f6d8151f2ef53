package com.bririlin.appstudio.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * A preference that opens a web address in the browser when tapped.
 */
public class BroadcastPreference extends Preference {

	private final String mUrl;

	public BroadcastPreference(Context context, String url) {
		super(context);
		mUrl = url;
	}

	@Override
	protected void onClick() {
		getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
	}
}
