package cc.norsavio.doc.base;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "cc.norsavio.doc.base";
  public static final String BUILD_TYPE = "release";
}
