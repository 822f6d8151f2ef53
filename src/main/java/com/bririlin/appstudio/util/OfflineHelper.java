package com.bririlin.appstudio.util;

import android.widget.Toast;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.core.R;

public class OfflineHelper {

	public static void showOfflineMessage() {
		// Uses the application context so the toast does not tie itself to an activity that may be
		// closing.
		Toast.makeText(AppStudioCore.getAppContext(), AppStudioCore.getAppContext().getString(R.string.no_network_details), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Checks if the app is currently offline; if so, calls
	 * <code>showOfflineMessage()</code> and returns true.
	 *
	 * @return true if offline, false if online
	 */
	public static boolean isOffline() {
		// Checking has a side effect: whenever this returns true it has already shown the toast,
		// so callers must not show their own.
		boolean offline = false;
		if (!AppStudioCore.getInstance().isConnected()) {
			OfflineHelper.showOfflineMessage();
			offline = true;
		}
		return offline;
	}
}
