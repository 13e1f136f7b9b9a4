package com.welretra.radella;

/**
 * Build constants for the release "formal" flavor.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welretra.radella";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR_NAME = "welretraFormal";
  /**
   * Sent as versioncode in the upgrade request made by UpgradeCheck.
   */
  public static final int VERSION_CODE = 690002;
  public static final String VERSION_NAME = "6.9.0.2";
  public static final String BRAND = "welretra";
  public static final String ENVIRONMENT = "formal";
  public static final String FAQ_URL = "http://share.help-center.example/faq/moment/index.html";
  public static final boolean IS_TEST = false;
  public static final boolean IS_PRODUCTION = true;
  public static final boolean IS_BETA = false;
}
