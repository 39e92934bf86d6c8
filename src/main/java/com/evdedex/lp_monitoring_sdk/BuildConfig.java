package com.evdedex.lp_monitoring_sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  /** Module Version Code */
  public static final int VERSION_CODE = 540;
  /** Module Version Name */
  public static final String VERSION_NAME = "5.4.0";
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.evdedex.lp_monitoring_sdk";
  public static final String BUILD_TYPE = "release";
}
