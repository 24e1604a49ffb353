package cc.norsavio.kdoclib;

public final class R {

  public static final class id {
    public static int topTitleView = 2131231719;
    public static int webKdoc = 2131231965;

    private id() {}
  }

  public static final class layout {
    public static int activity_base_kdoc = 2131427375;

    private layout() {}
  }

  public static final class string {
    public static int kdoc_auth_fail = 2131820649;
    public static int kdoc_auth_success = 2131820650;
    public static int kdoc_cloud_auth = 2131820651;
    public static int kdoc_convert_err = 2131820652;
    public static int kdoc_convert_success = 2131820653;
    public static int kdoc_create_err = 2131820654;
    public static int kdoc_export_err = 2131820655;
    public static int kdoc_export_success = 2131820656;
    public static int kdoc_internal_testing = 2131820657;
    public static int kdoc_load_err = 2131820658;
    public static int kdoc_load_fail = 2131820659;
    public static int kdoc_my_report = 2131820660;
    public static int kdoc_pdf_export_err = 2131820661;
    public static int kdoc_recycle_err = 2131820662;
    public static int kdoc_save_fail = 2131820663;

    private string() {}
  }
}
