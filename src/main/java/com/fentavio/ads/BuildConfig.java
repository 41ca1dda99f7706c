package com.fentavio.ads;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fentavio.ads";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "1.4.0";
  // Fields from build type: release
  public static final String API_URL = "https://monetization.advendor.example/api/";
  public static final String API_TEST_URL = "https://monetization.advendor.example/api/test/request";
}
