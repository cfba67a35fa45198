/*
 * Compile-time constants describing the release build: debugging off, the application id, the
 * build type, an empty flavor, and the version code and name.
 */
package com.example.online;

public final class AppConfig {
  // Fields from build type: release
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.online";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 276;
  public static final String VERSION_NAME = "2.7.6";
}
