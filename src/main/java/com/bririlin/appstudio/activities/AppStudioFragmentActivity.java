package com.bririlin.appstudio.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.util.Constants;

/**
 * Base of the framework's fragment screens: like AppStudioActivity, it applies the orientation the
 * build sets for phones (Constants.PHONE_ORIENTATION) or tablets (Constants.TABLET_ORIENTATION).
 */
public class AppStudioFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String orientation = AppStudioCore.getInstance().isSmartPhone()
				? Constants.PHONE_ORIENTATION : Constants.TABLET_ORIENTATION;
		if ("portrait".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ("landscape".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if ("sensor".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
}
