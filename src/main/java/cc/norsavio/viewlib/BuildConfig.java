package cc.norsavio.viewlib;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cc.norsavio.viewlib";
    public static final String BUILD_TYPE = "release";
}
