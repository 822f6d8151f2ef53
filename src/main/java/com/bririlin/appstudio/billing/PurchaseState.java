package com.bririlin.appstudio.billing;

/**
 * The state of a purchase. MarketHistory stores the ordinal, so the order of the values must not
 * change; the first three follow Google Play's purchaseState codes 0, 1 and 2.
 */
public enum PurchaseState {
	PURCHASED,
	CANCELED,
	REFUNDED,
	/**
	 * getStateForGooglePlayStateCode never returns this value or any after it; new values go at
	 * the end.
	 */
	ALREADY_PURCHASED,
	FAILED,
	INVALID_PRODUCT_ID,
	SUBSCRIPTION_EXPIRED;

	/**
	 * Google Play's purchaseState: 0 purchased, 1 canceled, 2 refunded; any other code is FAILED.
	 */
	public static PurchaseState getStateForGooglePlayStateCode(int code) {
		switch (code) {
		case 0:
			return PURCHASED;
		case 1:
			return CANCELED;
		case 2:
			return REFUNDED;
		default:
			return FAILED;
		}
	}
}
