package com.jalderix.bucksbuddy;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.jalderix.bucksbuddy";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String BASE_URL = System.getProperty("bucksbuddy.base_url", "aHR0cHM6Ly9mcmllbmR2aWxsYS5pbi9zYW1wbGUv");
  public static final String PACKAGE = "Y29tLmZyaWVuZHZpbGxhLmJ1Y2tzYnVkZHk=";
}
