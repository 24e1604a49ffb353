package cc.norsavio.sharelib;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "cc.norsavio.sharelib";
  public static final String buildType = "release";
}
