package com.braritia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.braritia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "braritia";
  public static final int VERSION_CODE = 1072;
  public static final String VERSION_NAME = "3.0.14";
  public static final String DEEP_LINK = "braritia";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean IS_HERMES_ENABLED = true;
}
