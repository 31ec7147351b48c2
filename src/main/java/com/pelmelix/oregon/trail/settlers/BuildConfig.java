package com.pelmelix.oregon.trail.settlers;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelmelix.oregon.trail.settlers";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3496;
  public static final String VERSION_NAME = "1.53.7";
}
