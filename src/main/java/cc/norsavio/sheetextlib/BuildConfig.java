package cc.norsavio.sheetextlib;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "cc.norsavio.sheetextlib";
  public static final String buildType = "release";
}
