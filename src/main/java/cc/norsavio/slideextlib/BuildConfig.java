package cc.norsavio.slideextlib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cc.norsavio.slideextlib";
  public static final String BUILD_TYPE = "release";
}
