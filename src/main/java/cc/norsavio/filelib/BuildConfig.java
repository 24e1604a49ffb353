package cc.norsavio.filelib;

public final class BuildConfig {
  public static final String APPLICATION_ID = "cc.norsavio.filelib";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
}
