package com.dorrovel.bestpractice;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorrovel.bestpractice.ca";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ca";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "";
  public static final String MARKET_KEY = "";
  public static final String ALL_TOPICS_ID = "com.bmj.bp.renewable.all";
  public static final String UA_DEBUG_KEY = "";
  public static final String UA_DEBUG_SECRET = "";
  public static final String UA_PROD_KEY = "UA_PRODUCTION_KEY_PLACEHOLDER";
  public static final String UA_PROD_SECRET = "UA_PRODUCTION_SECRET_PLACEHOLDER";
  public static final boolean UA_PROD_MODE = true;
  public static final String UA_SENDER = "GCM_SENDER_ID_PLACEHOLDER";
}
