package com.bririlin.appstudio.constants;

/**
 * How an issue was obtained, as stored in Issue.purchaseMethod.
 */
public class PurchaseMethods {

    /**
     * Entitled by a third-party subscription service rather than bought in the app; such issues
     * are dropped when the user logs out of that service.
     */
    public static final int THIRD_PARTY = 1;
}
