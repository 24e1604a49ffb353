package cc.norsavio.kdoclib;

public final class BuildConfig {
  public static final String APPLICATION_ID = "cc.norsavio.kdoclib";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
}
