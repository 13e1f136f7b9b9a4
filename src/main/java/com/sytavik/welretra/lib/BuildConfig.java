package com.sytavik.welretra.lib;

/**
 * These are compile-time constants inlined into callers, so changing one needs those callers
 * recompiled. With DEBUG false, code guarded by it is unreachable.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_APPLICATION_ID = "com.sytavik.welretra.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "welretra";
  public static final String FLAVOR_TAG = "formal";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";

  public static final String FLAVOR_VARIANT = "welretraFormal";

  @Deprecated
  public static final String APPLICATION_ID = "com.sytavik.welretra.lib";

  public static final boolean IS_TEST_BUILD = false;
}
