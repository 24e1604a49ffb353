package cc.norsavio.lib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cc.norsavio.lib";
  public static final String BUILD_TYPE = "release";
}
