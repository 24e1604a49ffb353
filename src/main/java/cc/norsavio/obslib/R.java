package cc.norsavio.obslib;

public final class R {
  public static final class xml {
    private xml() {}

    public static int network_security_config = 2132017156;
  }
}
