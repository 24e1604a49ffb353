package cc.norsavio.sheetextlib;

public final class R {

  public static final class string {
    public static int file_damage_not = 2131820628;

    public static int recycle_load_err = 2131820868;

    public static int restore_data_fail = 2131820873;

    public static int restore_data_success = 2131820874;

    public static int save_data_fail = 2131820875;

    public static int sheet_data_load_err = 2131820897;

    public static int sheet_image_upload_fail = 2131820899;

    private string() {}
  }
}
