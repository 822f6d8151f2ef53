/*
 * Sets the connectivity label that BestPracticeGATracker sends as its connectivity dimension, by
 * writing that class's static NETWORK field, always upper-cased.
 */
package com.dorrovel.bestpractice.tracking;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkTypeHelper {

	/**
	 * Sets the connectivity label used for tracking, mapping the
	 * android.telephony.TelephonyManager network type codes to readable names.
	 */
	public static void setNetworkType(boolean isConnected, boolean isConnectedByWifi, Context context) {
		// Offline takes priority over Wi-Fi, and the mobile network type is read only when
		// connected without Wi-Fi.
		if (!isConnected) {
			BestPracticeGATracker.NETWORK = "Offline".toUpperCase();
		} else {
			if (isConnectedByWifi) {
				BestPracticeGATracker.NETWORK = "Wifi".toUpperCase();
			} else {
				
				TelephonyManager teleman = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				
				// Codes not listed below keep "Unknown"; every name is upper-cased afterwards, so
				// "iDen" is stored as "IDEN" and "eHRPD" as "EHRPD".
				String netType = "Unknown";
				switch(teleman.getNetworkType()) {
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						netType = "Unknown";
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						netType = "GPRS";
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						netType = "EDGE";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						netType = "UMTS";
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						netType = "CDMA";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						netType = "EVDO revision 0";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						netType = "EVDO revision A";
						break;
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						netType = "1xRTT";
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						netType = "HSDPA";
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						netType = "HSUPA";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						netType = "HSPA";
						break;
					case TelephonyManager.NETWORK_TYPE_IDEN:
						netType = "iDen";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						netType = "EVDO revision B";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						netType = "LTE";
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						netType = "eHRPD";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						netType = "HSPA+";
						break;
					}

				BestPracticeGATracker.NETWORK = netType.toUpperCase();
			}
		}
	}
	
	/**
	 * For callers that already have a name; it is upper-cased the same way, e.g. "Ethernet"
	 * becomes "ETHERNET".
	 */
	public static void setNetworkType(String networkName) {
		BestPracticeGATracker.NETWORK = networkName.toUpperCase();
	}
}
