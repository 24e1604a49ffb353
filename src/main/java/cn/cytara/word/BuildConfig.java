package cn.cytara.word;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.cytara.word";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 239;
  public static final String VERSION_NAME = "2.3.9";
}
