package com.bririlin.appstudio.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.util.Log;
import com.urbanairship.push.PushManager;

/**
 * Receives the intents Urban Airship sends for push notifications. Opening a notification starts
 * the app at AppStudioCore.getNotificationLaunchActivityClass().
 */
public class UAIntentReceiver extends BroadcastReceiver {

	private static final String TAG = UAIntentReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
			Log.i(TAG, "Push received: " + intent.getStringExtra(PushManager.EXTRA_ALERT));
		} else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Log.i(TAG, "Notification opened: " + intent.getStringExtra(PushManager.EXTRA_ALERT));
			Intent launch = new Intent(context,
					AppStudioCore.getInstance().getNotificationLaunchActivityClass());
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(launch);
		} else if (PushManager.ACTION_REGISTRATION_FINISHED.equals(action)) {
			Log.i(TAG, "Registered for push, APID: " + intent.getStringExtra(PushManager.EXTRA_APID));
		}
	}
}
