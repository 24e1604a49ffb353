package cc.norsavio.marklib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "cc.norsavio.marklib";
  public static final String BUILD_TYPE = "release";
}
