package com.dorrovel.bestpractice.tracking;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkTypeHelper {

	/**
	 * Sets the connectivity label used for tracking, mapping the
	 * android.telephony.TelephonyManager network type codes to readable names.
	 */
	public static void setNetworkType(boolean mIsConnected, boolean mIsConnectedByWifi, Context context) {
		if (!mIsConnected) {
			BestPracticeGATracker.NETWORK = "Offline".toUpperCase();
		} else {
			if (mIsConnectedByWifi) {
				BestPracticeGATracker.NETWORK = "Wifi".toUpperCase();
			} else {
				
				// Only reached when connected but not by wifi, so the mobile network type names
				// the link.
				TelephonyManager teleman = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				
				String netType = "Unknown";
				// Any code above 15 keeps the default "Unknown", which is what case 0 also gives.
				switch(teleman.getNetworkType()) {
					case 0:
						netType = "Unknown";
						break;
					case 1:
						netType = "GPRS";
						break;
					case 2:
						netType = "EDGE";
						break;
					case 3:
						netType = "UMTS";
						break;
					case 4:
						netType = "CDMA";
						break;
					case 5:
						netType = "EVDO revision 0";
						break;
					case 6:
						netType = "EVDO revision A";
						break;
					case 7:
						netType = "1xRTT";
						break;
					case 8:
						netType = "HSDPA";
						break;
					case 9:
						netType = "HSUPA";
						break;
					case 10:
						netType = "HSPA";
						break;
					case 11:
						netType = "iDen";
						break;
					case 12:
						netType = "EVDO revision B";
						break;
					case 13:
						netType = "LTE";
						break;
					case 14:
						netType = "eHRPD";
						break;
					case 15:
						netType = "HSPA+";
						break;
					}

				// Labels are upper-cased so, for example, "EVDO revision A" is stored as "EVDO
				// REVISION A", matching the other paths.
				BestPracticeGATracker.NETWORK = netType.toUpperCase();
			}
		}
	}
	
	public static void setNetworkType(String networkName) {
		// The name must be non-null, or toUpperCase throws.
		BestPracticeGATracker.NETWORK = networkName.toUpperCase();
	}
}
