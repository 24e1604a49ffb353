package cc.norsavio.slidelib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cc.norsavio.slidelib";
  public static final String BUILD_TYPE = "release";
}
