package cc.norsavio.baselib;

public final class BuildConfig {
  public static final boolean debug = Boolean.parseBoolean(null);
  public static final String applicationId = "cc.norsavio.baselib";
  public static final String buildType = "release";
}
