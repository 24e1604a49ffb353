package cc.norsavio.marklib;

public final class R {
  public static final class color {
    public static int appBackground=0x7f050024;
    public static int color_transparent=0x7f05003e;
    public static int color_transparent_10=0x7f050042;
    public static int default_save_blue=0x7f05004a;
    public static int default_save_dark_blue=0x7f05004b;
    public static int default_save_dark_yellow=0x7f05004c;
    public static int default_save_yellow=0x7f05004d;
    public static int default_theme_color=0x7f05004e;
    public static int default_tool_icon_color=0x7f050050;
    public static int white=0x7f050364;
    private color() {}
  }
  public static final class dimen {
    public static int mark_bottom_nav_height=0x7f060220;
    public static int mark_title_height=0x7f060221;
    private dimen() {}
  }
  public static final class drawable {
    public static int btn_mark_menu_selector=0x7f0700a0;
    public static int btn_mark_save_blue_n=0x7f0700a1;
    public static int btn_mark_save_blue_p=0x7f0700a2;
    public static int btn_mark_save_blue_selector=0x7f0700a3;
    public static int btn_mark_save_yellow_n=0x7f0700a4;
    public static int btn_mark_save_yellow_p=0x7f0700a5;
    public static int btn_mark_save_yellow_selector=0x7f0700a6;
    public static int mark_menu_radius_bg=0x7f07015d;
    public static int mark_menu_radius_bg_p=0x7f07015e;
    public static int mark_menu_selected_radius_bg=0x7f07015f;
    public static int mark_statistics_num_bg=0x7f070160;
    public static int mark_toolbar_white_radius_bg=0x7f070161;
    private drawable() {}
  }
  public static final class id {
    public static int ivToolAlbum=0x7f08018f;
    public static int ivToolBlockQuote=0x7f080195;
    public static int ivToolBold=0x7f080196;
    public static int ivToolCamera=0x7f08019a;
    public static int ivToolCenter=0x7f08019b;
    public static int ivToolDraw=0x7f08019c;
    public static int ivToolIndent=0x7f0801a5;
    public static int ivToolItalic=0x7f0801a6;
    public static int ivToolLeft=0x7f0801a8;
    public static int ivToolLine=0x7f0801a9;
    public static int ivToolOrderedList=0x7f0801b0;
    public static int ivToolOutdent=0x7f0801b1;
    public static int ivToolRight=0x7f0801b2;
    public static int ivToolScan=0x7f0801b3;
    public static int ivToolStrike=0x7f0801b4;
    public static int ivToolTaskList=0x7f0801b5;
    public static int ivToolUnderline=0x7f0801b7;
    public static int ivToolUnorderedList=0x7f0801bc;
    public static int llBottomMenu=0x7f0801f4;
    public static int llColorLists=0x7f0801f9;
    public static int llExtNav=0x7f080207;
    public static int llFontSizes=0x7f08020a;
    public static int llLoading=0x7f080215;
    public static int llTopMenu=0x7f08022d;
    public static int llWebContainer=0x7f080233;
    public static int markWebview=0x7f08023d;
    public static int rlAddImage=0x7f0802e4;
    public static int rlBottomToolbar=0x7f0802f3;
    public static int rlBottomToolbarContainer=0x7f0802f4;
    public static int rlContainer=0x7f0802f7;
    public static int rlParagraph=0x7f080311;
    public static int rlSoftKeyboard=0x7f08031e;
    public static int rlToolAlbum=0x7f080321;
    public static int rlToolBackground=0x7f080326;
    public static int rlToolBlockQuote=0x7f080329;
    public static int rlToolBold=0x7f08032a;
    public static int rlToolCamera=0x7f08032f;
    public static int rlToolCenter=0x7f080330;
    public static int rlToolDraw=0x7f080331;
    public static int rlToolIndent=0x7f08033b;
    public static int rlToolItalic=0x7f08033c;
    public static int rlToolLeft=0x7f08033e;
    public static int rlToolLine=0x7f08033f;
    public static int rlToolOrderedList=0x7f080346;
    public static int rlToolOutdent=0x7f080347;
    public static int rlToolRight=0x7f080348;
    public static int rlToolScan=0x7f080349;
    public static int rlToolStrike=0x7f08034a;
    public static int rlToolTaskList=0x7f08034b;
    public static int rlToolUnderline=0x7f08034d;
    public static int rlToolUnorderedList=0x7f080352;
    public static int rlTopAi=0x7f080356;
    public static int rlTopBack=0x7f080357;
    public static int rlTopHistory=0x7f080359;
    public static int rlTopMore=0x7f08035a;
    public static int rlTopRedo=0x7f08035b;
    public static int rlTopUndo=0x7f08035d;
    public static int rlTypeface=0x7f08035f;
    public static int tvLoading=0x7f080446;
    public static int tvSaveMark=0x7f080466;
    public static int tvTitleBody=0x7f08047a;
    public static int tvTitleFive=0x7f08047b;
    public static int tvTitleFour=0x7f08047c;
    public static int tvTitleOne=0x7f08047d;
    public static int tvTitleSix=0x7f08047e;
    public static int tvTitleThree=0x7f08047f;
    public static int tvTitleTwo=0x7f080480;
    public static int tvTopHistory=0x7f080488;
    public static int tvWordsNum=0x7f080497;
    public static int viewToolCamera=0x7f0804c9;
    public static int viewToolDraw=0x7f0804ca;
    public static int viewToolScan=0x7f0804cc;
    private id() {}
  }
  public static final class layout {
    public static int activity_base_mark=0x7f0b0030;
    public static int mark_default_add_image_view=0x7f0b008c;
    public static int mark_default_bottom_view=0x7f0b008d;
    public static int mark_default_paragraph_view=0x7f0b008e;
    public static int mark_default_top_view=0x7f0b008f;
    public static int mark_default_typeface_view=0x7f0b0090;
    private layout() {}
  }
  public static final class mipmap {
    public static int icon_mark_tool_addimage=0x7f0e0036;
    public static int icon_mark_tool_ai=0x7f0e0037;
    public static int icon_mark_tool_album=0x7f0e0038;
    public static int icon_mark_tool_background=0x7f0e0039;
    public static int icon_mark_tool_blockquote=0x7f0e003a;
    public static int icon_mark_tool_bold=0x7f0e003b;
    public static int icon_mark_tool_camera=0x7f0e003c;
    public static int icon_mark_tool_center=0x7f0e003d;
    public static int icon_mark_tool_draw=0x7f0e003e;
    public static int icon_mark_tool_edit=0x7f0e003f;
    public static int icon_mark_tool_indent=0x7f0e0040;
    public static int icon_mark_tool_italic=0x7f0e0041;
    public static int icon_mark_tool_keyboard=0x7f0e0042;
    public static int icon_mark_tool_left=0x7f0e0043;
    public static int icon_mark_tool_line=0x7f0e0044;
    public static int icon_mark_tool_more=0x7f0e0045;
    public static int icon_mark_tool_orderedlist=0x7f0e0046;
    public static int icon_mark_tool_outdent=0x7f0e0047;
    public static int icon_mark_tool_paragraph=0x7f0e0048;
    public static int icon_mark_tool_redo=0x7f0e0049;
    public static int icon_mark_tool_right=0x7f0e004a;
    public static int icon_mark_tool_scan=0x7f0e004b;
    public static int icon_mark_tool_strike=0x7f0e004c;
    public static int icon_mark_tool_tasklist=0x7f0e004d;
    public static int icon_mark_tool_typeface=0x7f0e004e;
    public static int icon_mark_tool_underline=0x7f0e004f;
    public static int icon_mark_tool_undo=0x7f0e0050;
    public static int icon_mark_tool_unorderedlist=0x7f0e0051;
    private mipmap() {}
  }
  public static final class string {
    public static int toolbar_mark_album=0x7f11017b;
    public static int toolbar_mark_body=0x7f11017c;
    public static int toolbar_mark_camera=0x7f11017d;
    public static int toolbar_mark_draw=0x7f11017e;
    public static int toolbar_mark_line=0x7f11017f;
    public static int toolbar_mark_scan=0x7f110180;
    public static int toolbar_mark_title_1=0x7f110181;
    public static int toolbar_mark_title_2=0x7f110182;
    public static int toolbar_mark_title_3=0x7f110183;
    public static int toolbar_mark_title_4=0x7f110184;
    public static int toolbar_mark_title_5=0x7f110185;
    public static int toolbar_mark_title_6=0x7f110186;
    public static int top_restore_history=0x7f110187;
    private string() {}
  }
}
