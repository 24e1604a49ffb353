package cc.norsavio.oslib;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "cc.norsavio.oslib";
  public static final String buildType = "release";
}
