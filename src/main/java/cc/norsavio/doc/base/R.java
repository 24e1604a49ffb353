package cc.norsavio.doc.base;

public final class R {

  public static final class drawable {
    private drawable() {}

    public static int norsavio_footer_loading=2131165694;
  }

  public static final class id {
    private id() {}

    public static int emptyView=2131230946;
    public static int ivIcon=2131231100;
    public static int ivLoading=2131231103;
    public static int llLoading=2131231253;
    public static int loadingView=2131231288;
    public static int recyclerHistorys=2131231443;
    public static int rlDocItem=2131231485;
    public static int rlLoading=2131231495;
    public static int swipeHistoryRefresh=2131231671;
    public static int topTitleView=2131231719;
    public static int tvCycleTime=2131231769;
    public static int tvDocInfo=2131231784;
    public static int tvDocName=2131231786;
    public static int tvLoading=2131231814;
    public static int viewLine=2131231941;
  }

  public static final class layout {
    private layout() {}

    public static int activity_history_doc=2131427385;
    public static int history_doc_item=2131427452;
    public static int norsavio_footer_loading=2131427572;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int icon_norsavio_docx=2131624140;
    public static int icon_norsavio_empty=2131624141;
    public static int icon_norsavio_loading_001=2131624142;
    public static int icon_norsavio_loading_002=2131624143;
    public static int icon_norsavio_loading_003=2131624144;
    public static int icon_norsavio_loading_004=2131624145;
    public static int icon_norsavio_loading_005=2131624146;
    public static int icon_norsavio_loading_006=2131624147;
    public static int icon_norsavio_loading_007=2131624148;
    public static int icon_norsavio_loading_008=2131624149;
    public static int icon_norsavio_loading_009=2131624150;
    public static int icon_norsavio_loading_010=2131624151;
    public static int icon_norsavio_loading_011=2131624152;
    public static int icon_norsavio_loading_012=2131624153;
    public static int icon_norsavio_loading_013=2131624154;
    public static int icon_norsavio_loading_014=2131624155;
    public static int icon_norsavio_loading_015=2131624156;
    public static int icon_norsavio_loading_016=2131624157;
    public static int icon_norsavio_loading_017=2131624158;
    public static int icon_norsavio_markdown=2131624159;
    public static int icon_norsavio_outline=2131624160;
    public static int icon_norsavio_pdf=2131624161;
    public static int icon_norsavio_pic=2131624162;
    public static int icon_norsavio_pptx=2131624163;
    public static int icon_norsavio_txt=2131624164;
    public static int icon_norsavio_unknown=2131624165;
    public static int icon_norsavio_xlsx=2131624166;
  }

  public static final class string {
    private string() {}

    public static int data_load_err=2131820608;
    public static int data_load_fail=2131820609;
    public static int history_doc=2131820640;
    public static int history_empty_doc=2131820641;
  }
}
