package cc.norsavio.sheetlib;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int appBackground=0x7f050024;

    public static int color_transparent_0B=0x7f050041;

    public static int color_warn=0x7f050047;

    public static int default_blue_theme_selected_color=0x7f050048;

    public static int default_green_theme_selected_color=0x7f050049;

    public static int default_theme_color=0x7f05004e;

    public static int default_tool_color=0x7f05004f;

    public static int default_tool_un_color=0x7f050051;

    public static int white=0x7f050364;
  }

  public static final class dimen {
    private dimen() {}

    public static int sheet_title_height=0x7f06034c;
  }

  public static final class drawable {
    private drawable() {}

    public static int btn_sheet_done_n=0x7f0700ad;

    public static int btn_sheet_done_p=0x7f0700ae;

    public static int btn_sheet_done_selector=0x7f0700af;

    public static int btn_sheet_formalu_selector=0x7f0700b0;

    public static int sheet_border=0x7f0701f4;

    public static int sheet_edit_text_border=0x7f0701f5;

    public static int sheet_formula_cancel_border=0x7f0701f6;

    public static int sheet_formula_edit_bg=0x7f0701f7;

    public static int sheet_formula_n=0x7f0701f8;

    public static int sheet_formula_p=0x7f0701f9;

    public static int sheet_zoom_bg=0x7f0701fa;
  }

  public static final class id {
    private id() {}

    public static int etCell=0x7f0800e7;

    public static int etNumber1=0x7f0800f1;

    public static int etNumber2=0x7f0800f2;

    public static int ibtnBackground=0x7f08012e;

    public static int ibtnBold=0x7f08012f;

    public static int ibtnBorderAll=0x7f080130;

    public static int ibtnBorderBottom=0x7f080131;

    public static int ibtnBorderInside=0x7f080132;

    public static int ibtnBorderLeft=0x7f080133;

    public static int ibtnBorderNone=0x7f080134;

    public static int ibtnBorderOutline=0x7f080135;

    public static int ibtnBorderRight=0x7f080136;

    public static int ibtnBorderTop=0x7f080137;

    public static int ibtnBottom=0x7f080138;

    public static int ibtnCellImg=0x7f080139;

    public static int ibtnCellSetting=0x7f08013a;

    public static int ibtnCellStyle=0x7f08013b;

    public static int ibtnCenter=0x7f08013c;

    public static int ibtnEnter=0x7f08013e;

    public static int ibtnFont=0x7f08013f;

    public static int ibtnFormula=0x7f080140;

    public static int ibtnItalic=0x7f080141;

    public static int ibtnKeyboard=0x7f080142;

    public static int ibtnLeft=0x7f080143;

    public static int ibtnMidden=0x7f080144;

    public static int ibtnRight=0x7f080146;

    public static int ibtnStrike=0x7f080147;

    public static int ibtnTop=0x7f080148;

    public static int ibtnUnderline=0x7f080149;

    public static int ivHelp=0x7f08017b;

    public static int ivTopRedo=0x7f0801c2;

    public static int ivTopSaveOrBack=0x7f0801c3;

    public static int ivTopUndo=0x7f0801c4;

    public static int llAddCol=0x7f0801ea;

    public static int llAddRow=0x7f0801eb;

    public static int llBottomMenu=0x7f0801f4;

    public static int llCellBorderColors=0x7f0801f8;

    public static int llDelCol=0x7f080201;

    public static int llDelPhoto=0x7f080202;

    public static int llDelRow=0x7f080203;

    public static int llExtNav=0x7f080207;

    public static int llFontColors=0x7f080209;

    public static int llFontSizes=0x7f08020a;

    public static int llMerge=0x7f080217;

    public static int llTopMenu=0x7f08022d;

    public static int llTopNav=0x7f08022e;

    public static int llWebContainer=0x7f080233;

    public static int lvFormulas=0x7f08023a;

    public static int recyclerSheets=0x7f0802d6;

    public static int rlAddSheet=0x7f0802e6;

    public static int rlAddSheetContainer=0x7f0802e7;

    public static int rlBottomToolbar=0x7f0802f3;

    public static int rlBottomToolbarContainer=0x7f0802f4;

    public static int rlContainer=0x7f0802f7;

    public static int rlItem=0x7f080305;

    public static int rlSheetItem=0x7f08031d;

    public static int rlTopClose=0x7f080358;

    public static int rlTopHistory=0x7f080359;

    public static int rlTopMore=0x7f08035a;

    public static int rlTopRedo=0x7f08035b;

    public static int rlTopSaveOrBack=0x7f08035c;

    public static int rlTopUndo=0x7f08035d;

    public static int rlWebView=0x7f080364;

    public static int sheetWebview=0x7f08038a;

    public static int topTitleView=0x7f0803e7;

    public static int tvAddColLeft=0x7f0803f9;

    public static int tvAddColRight=0x7f0803fa;

    public static int tvAddRowAbove=0x7f0803fb;

    public static int tvAddRowBelow=0x7f0803fc;

    public static int tvCameraPhoto=0x7f080409;

    public static int tvCancel=0x7f08040a;

    public static int tvDelCol=0x7f08041c;

    public static int tvDelPhoto=0x7f08041d;

    public static int tvDelRow=0x7f08041e;

    public static int tvDesc=0x7f08041f;

    public static int tvDescTitle=0x7f080420;

    public static int tvDottedLine=0x7f08042b;

    public static int tvExample=0x7f08042d;

    public static int tvExampleTitle=0x7f08042e;

    public static int tvExplain=0x7f080430;

    public static int tvExplainTitle=0x7f080431;

    public static int tvFormulaName=0x7f08043a;

    public static int tvMergeCellAndCancel=0x7f080449;

    public static int tvName=0x7f08044d;

    public static int tvOk=0x7f080452;

    public static int tvSelectPhoto=0x7f080469;

    public static int tvSheetText=0x7f08046d;

    public static int tvThickLine=0x7f080476;

    public static int tvThinLine=0x7f080477;

    public static int tvTopHistory=0x7f080488;

    public static int tvTopTitle=0x7f08048a;

    public static int tvZoomScale=0x7f080498;

    public static int viewCellImg=0x7f0804bd;

    public static int viewCellSetting=0x7f0804be;

    public static int viewCellStyle=0x7f0804bf;

    public static int viewFont=0x7f0804c3;

    public static int viewKeyboard=0x7f0804c4;

    public static int viewLine=0x7f0804c5;
  }

  public static final class layout {
    private layout() {}

    public static int activity_base_sheet=0x7f0b0031;

    public static int activity_sheet_formula=0x7f0b004e;

    public static int activity_sheet_formula_intro=0x7f0b004f;

    public static int sheet_default_add_img_view=0x7f0b00e1;

    public static int sheet_default_bottom_view=0x7f0b00e2;

    public static int sheet_default_cell_setting_view=0x7f0b00e3;

    public static int sheet_default_cell_style_view=0x7f0b00e4;

    public static int sheet_default_font_style_view=0x7f0b00e5;

    public static int sheet_default_input_view=0x7f0b00e6;

    public static int sheet_default_item=0x7f0b00e7;

    public static int sheet_default_list_view=0x7f0b00e8;

    public static int sheet_default_top_view=0x7f0b00e9;

    public static int sheet_formula_item=0x7f0b00ea;

    public static int sheet_formula_view=0x7f0b00eb;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int icon_sheet_formula_help=0x7f0e0076;

    public static int icon_sheet_tool_add_column_left=0x7f0e0077;

    public static int icon_sheet_tool_add_column_right=0x7f0e0078;

    public static int icon_sheet_tool_add_row_above=0x7f0e0079;

    public static int icon_sheet_tool_add_row_below=0x7f0e007a;

    public static int icon_sheet_tool_album=0x7f0e007b;

    public static int icon_sheet_tool_align_bottom=0x7f0e007c;

    public static int icon_sheet_tool_align_center=0x7f0e007d;

    public static int icon_sheet_tool_align_left=0x7f0e007e;

    public static int icon_sheet_tool_align_midden=0x7f0e007f;

    public static int icon_sheet_tool_align_right=0x7f0e0080;

    public static int icon_sheet_tool_align_top=0x7f0e0081;

    public static int icon_sheet_tool_back=0x7f0e0082;

    public static int icon_sheet_tool_background=0x7f0e0083;

    public static int icon_sheet_tool_bold=0x7f0e0084;

    public static int icon_sheet_tool_border_all=0x7f0e0085;

    public static int icon_sheet_tool_border_bottom=0x7f0e0086;

    public static int icon_sheet_tool_border_inside=0x7f0e0087;

    public static int icon_sheet_tool_border_left=0x7f0e0088;

    public static int icon_sheet_tool_border_none=0x7f0e0089;

    public static int icon_sheet_tool_border_outline=0x7f0e008a;

    public static int icon_sheet_tool_border_right=0x7f0e008b;

    public static int icon_sheet_tool_border_top=0x7f0e008c;

    public static int icon_sheet_tool_camera=0x7f0e008d;

    public static int icon_sheet_tool_cell_format=0x7f0e008e;

    public static int icon_sheet_tool_close=0x7f0e008f;

    public static int icon_sheet_tool_delete_column=0x7f0e0090;

    public static int icon_sheet_tool_delete_img=0x7f0e0091;

    public static int icon_sheet_tool_delete_row=0x7f0e0092;

    public static int icon_sheet_tool_edit=0x7f0e0093;

    public static int icon_sheet_tool_enter=0x7f0e0094;

    public static int icon_sheet_tool_font=0x7f0e0095;

    public static int icon_sheet_tool_fx=0x7f0e0096;

    public static int icon_sheet_tool_img=0x7f0e0097;

    public static int icon_sheet_tool_italic=0x7f0e0098;

    public static int icon_sheet_tool_keyboard=0x7f0e0099;

    public static int icon_sheet_tool_merge_cancel=0x7f0e009a;

    public static int icon_sheet_tool_merge_cancel_no=0x7f0e009b;

    public static int icon_sheet_tool_merge_cell=0x7f0e009c;

    public static int icon_sheet_tool_merge_cell_no=0x7f0e009d;

    public static int icon_sheet_tool_more=0x7f0e009e;

    public static int icon_sheet_tool_redo=0x7f0e009f;

    public static int icon_sheet_tool_save=0x7f0e00a0;

    public static int icon_sheet_tool_selected=0x7f0e00a1;

    public static int icon_sheet_tool_settings=0x7f0e00a2;

    public static int icon_sheet_tool_sheet_add=0x7f0e00a3;

    public static int icon_sheet_tool_strike=0x7f0e00a4;

    public static int icon_sheet_tool_underline=0x7f0e00a5;

    public static int icon_sheet_tool_undo=0x7f0e00a6;
  }

  public static final class string {
    private string() {}

    public static int add_col_left=0x7f11001f;

    public static int add_col_right=0x7f110020;

    public static int add_row_above=0x7f110021;

    public static int add_row_below=0x7f110022;

    public static int delete_col=0x7f110044;

    public static int delete_img=0x7f110045;

    public static int delete_row=0x7f110046;

    public static int insert_album=0x7f110066;

    public static int insert_camera=0x7f110067;

    public static int merge_cell=0x7f1100a2;

    public static int merge_cell_cancel=0x7f1100a3;

    public static int replace_album=0x7f110145;

    public static int replace_camera=0x7f110146;

    public static int sheet_formula=0x7f110162;

    public static int top_restore_history=0x7f110187;
  }
}
