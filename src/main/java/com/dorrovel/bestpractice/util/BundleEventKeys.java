/*
 * Names the events sent through the app's event centre and the keys of the android.os.Bundle
 * extras that go with them. In the shown code, BundleExpiryManager sends SUBSCRIPTION_EXPIRY_EVENT
 * with SUBSCRIPTION_ID and SUBSCRIPTION_TITLE. BundleIssueTaskManager sends
 * BUNDLE_INSTALL_COMPLETE and BUNDLE_INSTALL_PROCESS_ENDED, each with SUBSCRIPTION_ID. Senders and
 * listeners match on the string values, so changing a value breaks every listener that uses it.
 */
package com.dorrovel.bestpractice.util;

public interface BundleEventKeys {
  public static final String SUBSCRIPTION_EXPIRY_EVENT = "SUBSCRIPTION_EXPIRY_EVENT";
  public static final String CONNECTIVITY_LOST = "CONNECTIVITY_LOST";
  public static final String CONNECTIVITY_RESUMED = "CONNECTIVITY_RESUMED";
  public static final String BUNDLE_UNINSTALL_STARTED = "BUNDLE_UNINSTALL_STARTED";
  public static final String BUNDLE_UNINSTALL_COMPLETE = "BUNDLE_UNINSTALL_COMPLETE";
  public static final String BUNDLE_INSTALL_STARTED = "BUNDLE_INSTALL_STARTED";
  public static final String BUNDLE_INSTALL_COMPLETE = "BUNDLE_INSTALL_COMPLETE";
  /**
   * Its value, "BUNDLE_INSTALL_ENDED", differs from the constant's name; anything matching on the
   * raw string must use the value.
   */
  public static final String BUNDLE_INSTALL_PROCESS_ENDED = "BUNDLE_INSTALL_ENDED";
  public static final String ISSUE_UNINSTALL_COMPLETE = "ISSUE_UNINSTALL_COMPLETE";
  public static final String ISSUE_INSTALL_COMPLETE = "ISSUE_INSTALL_COMPLETE";
  public static final String ISSUE_INSTALL_ENDED = "ISSUE_INSTALL_ENDED";
  /**
   * The constants from here to HTTP_STATUS_CODE are used as extra keys inside event payloads, not
   * as event names.
   */
  public static final String SUBSCRIPTION_ID = "SUBSCRIPTION_ID";
  public static final String SUBSCRIPTION_TITLE = "SUBSCRIPTION_TITLE";
  public static final String ISSUE_ID = "ISSUE_ID";
  public static final String IS_LAST_ISSUE = "IS_LAST_ISSUE";
  public static final String HTTP_STATUS_MESSAGE = "HTTP_STATUS_MESSAGE";
  public static final String HTTP_STATUS_CODE = "HTTP_STATUS_CODE";
  public static final String CONTINUE_PURCHASE_EVENT = "CONTINUE_PURCHASE_EVENT";
  public static final String SUBSCRIPTION_PURCHASE_EVENT = "SUBSCRIPTION_PURCHASE_EVENT";
  public static final String BILLED_SUBSCRIPTION_PURCHASE_EVENT = "BILLED_SUBSCRIPTION_PURCHASE_EVENT";
  public static final String SUBSCRIPTION_DETAILS_EVENT = "SUBSCRIPTION_DETAILS_EVENT";
  public static final String SUBSCRIPTION_BILLING_NOT_SUPPORTED = "SUBSCRIPTION_BILLING_NOT_SUPPORTED";
  public static final String ICS_INSTITUTION_CODE_AUTH_SUCCESS = "ICS_INSTITUTION_CODE_AUTH_SUCCESS";
  public static final String ICS_INSTITUTION_CODE_AUTH_FAIL = "ICS_INSTITUTION_CODE_AUTH_FAIL";
  public static final String ICS_LOGIN_STATE_CHANGED = "ICS_LOGIN_STATE_CHANGED";
  public static final String ICS_LOGIN_AUTH_RESULTS = "ICS_LOGIN_AUTH_RESULTS";
  public static final String ICS_INITIATE_LOGIN = "ICS_INITIATE_LOGIN";
  public static final String CONFIRM_DOWNLOAD_PERMISSION = "CONFIRM_DOWNLOAD_PERMISSION";
}
