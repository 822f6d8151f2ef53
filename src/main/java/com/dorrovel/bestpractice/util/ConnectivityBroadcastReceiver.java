/*
 * Hands every broadcast it receives, whatever the intent, to the application's
 * handleConnectivityChange.
 */
package com.dorrovel.bestpractice.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrovel.bestpractice.BestPractice;

public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		BestPractice bp = BestPractice.getBestPractice();
		bp.handleConnectivityChange();
	}

}
