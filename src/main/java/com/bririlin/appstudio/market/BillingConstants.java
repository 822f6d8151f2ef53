package com.bririlin.appstudio.market;

/**
 * Constants of the store's billing API.
 */
public class BillingConstants {

    /**
     * The store's response codes, in the order of their numeric values (RESULT_OK is 0), so that
     * ordinal() gives the code the store sends.
     */
    public enum ResponseCode {
        /**
         * e.g. RESULT_ITEM_ALREADY_OWNED.ordinal() is 7. Inserting or reordering constants shifts
         * every later code.
         */
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR,
        RESULT_ITEM_ALREADY_OWNED,
        RESULT_ITEM_NOT_OWNED
    }
}
