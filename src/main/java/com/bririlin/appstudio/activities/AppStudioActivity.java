package com.bririlin.appstudio.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.util.Constants;

/**
 * Base of the framework's and the app's activities: applies the orientation the build sets for
 * phones (Constants.PHONE_ORIENTATION) or tablets (Constants.TABLET_ORIENTATION).
 */
public class AppStudioActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String orientation = AppStudioCore.getInstance().isSmartPhone()
				? Constants.PHONE_ORIENTATION : Constants.TABLET_ORIENTATION;
		setRequestedOrientation(getRequestedOrientation(orientation));
	}

	private static int getRequestedOrientation(String orientation) {
		if ("portrait".equals(orientation)) {
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if ("landscape".equals(orientation)) {
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if ("sensor".equals(orientation)) {
			return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		}
		return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}

	/**
	 * The orientation the activity is shown in now.
	 */
	public PageOrientation getOrientation() {
		return PageOrientation.getPageOrientation(getResources().getConfiguration().orientation);
	}
}
