package cc.norsavio.slidelib;

public final class R {
    public static final class attr {
        public static int isSelected=2130903663;
        public static int paintSelectColor=2130903962;

        private attr() {}
    }
    public static final class color {
        public static int appBackground=2131034148;
        public static int ban_tool_icon_color=2131034153;
        public static int color_transparent=2131034174;
        public static int color_transparent_10=2131034178;
        public static int default_theme_color=2131034190;
        public static int default_tool_icon_color=2131034192;
        public static int graph_shape_color=2131034241;
        public static int select_tool_icon_color=2131034929;
        public static int tool_font_color=2131034948;
        public static int tool_icon_color=2131034949;
        public static int white=2131034980;

        private color() {}
    }
    public static final class dimen {
        public static int slide_title_height=2131100493;
        public static int slide_tool_size=2131100494;
        public static int toolbar_defalut_font_size=2131100512;
        public static int toolbar_font_size=2131100513;
        public static int toolbar_height=2131100514;
        public static int toolbar_icon_size=2131100515;
        public static int toolbar_margin=2131100516;
        public static int toolbar_nav_font_size=2131100517;

        private dimen() {}
    }
    public static final class drawable {
        public static int arrow_shape_001=2131165310;
        public static int arrow_shape_002=2131165311;
        public static int arrow_shape_003=2131165312;
        public static int arrow_shape_004=2131165313;
        public static int arrow_shape_005=2131165314;
        public static int arrow_shape_006=2131165315;
        public static int arrow_shape_007=2131165316;
        public static int arrow_shape_008=2131165317;
        public static int arrow_shape_009=2131165318;
        public static int arrow_shape_010=2131165319;
        public static int arrow_shape_011=2131165320;
        public static int arrow_shape_012=2131165321;
        public static int arrow_shape_013=2131165322;
        public static int arrow_shape_014=2131165323;
        public static int arrow_shape_015=2131165324;
        public static int arrow_shape_016=2131165325;
        public static int arrow_shape_017=2131165326;
        public static int arrow_shape_018=2131165327;
        public static int arrow_shape_019=2131165328;
        public static int arrow_shape_020=2131165329;
        public static int arrow_shape_021=2131165330;
        public static int arrow_shape_022=2131165331;
        public static int arrow_shape_023=2131165332;
        public static int arrow_shape_024=2131165333;
        public static int btn_touch_selector=2131165368;
        public static int comm_shape_001=2131165370;
        public static int comm_shape_002=2131165371;
        public static int comm_shape_003=2131165372;
        public static int comm_shape_004=2131165373;
        public static int comm_shape_005=2131165374;
        public static int comm_shape_006=2131165375;
        public static int comm_shape_007=2131165376;
        public static int comm_shape_008=2131165377;
        public static int comm_shape_009=2131165378;
        public static int comm_shape_010=2131165379;
        public static int comm_shape_011=2131165380;
        public static int comm_shape_012=2131165381;
        public static int comm_shape_013=2131165382;
        public static int comm_shape_014=2131165383;
        public static int comm_shape_015=2131165384;
        public static int comm_shape_016=2131165385;
        public static int comm_shape_017=2131165386;
        public static int comm_shape_018=2131165387;
        public static int comm_shape_019=2131165388;
        public static int comm_shape_020=2131165389;
        public static int comm_shape_021=2131165390;
        public static int comm_shape_022=2131165391;
        public static int comm_shape_023=2131165392;
        public static int comm_shape_024=2131165393;
        public static int comm_shape_025=2131165394;
        public static int comm_shape_026=2131165395;
        public static int comm_shape_027=2131165396;
        public static int comm_shape_028=2131165397;
        public static int comm_shape_029=2131165398;
        public static int comm_shape_030=2131165399;
        public static int comm_shape_031=2131165400;
        public static int comm_shape_032=2131165401;
        public static int comm_shape_033=2131165402;
        public static int comm_shape_034=2131165403;
        public static int comm_shape_035=2131165404;
        public static int comm_shape_036=2131165405;
        public static int comm_shape_037=2131165406;
        public static int comm_shape_038=2131165407;
        public static int comm_shape_039=2131165408;
        public static int comm_shape_040=2131165409;
        public static int comm_shape_041=2131165410;
        public static int comm_shape_042=2131165411;
        public static int comm_shape_043=2131165412;
        public static int comm_shape_044=2131165413;
        public static int comm_shape_045=2131165414;
        public static int comm_shape_046=2131165415;
        public static int comm_shape_047=2131165416;
        public static int comm_shape_048=2131165417;
        public static int comm_shape_049=2131165418;
        public static int comm_shape_050=2131165419;
        public static int line_dashed=2131165505;
        public static int line_dashed_arrow_graph=2131165506;
        public static int line_dashed_graph=2131165507;
        public static int line_shape_001=2131165508;
        public static int line_shape_002=2131165509;
        public static int line_shape_003=2131165510;
        public static int line_shape_004=2131165511;
        public static int line_shape_005=2131165512;
        public static int line_shape_006=2131165513;
        public static int line_shape_007=2131165514;
        public static int line_shape_008=2131165515;
        public static int line_shape_015=2131165516;
        public static int line_solid=2131165517;
        public static int line_solid_arrow_graph=2131165518;
        public static int line_solid_graph=2131165519;
        public static int other_shape_001=2131165601;
        public static int other_shape_003=2131165602;
        public static int other_shape_004=2131165603;
        public static int other_shape_005=2131165604;
        public static int rect_shape_001=2131165672;
        public static int rect_shape_002=2131165673;
        public static int rect_shape_003=2131165674;
        public static int rect_shape_004=2131165675;
        public static int rect_shape_005=2131165676;
        public static int rect_shape_006=2131165677;
        public static int rect_shape_007=2131165678;
        public static int rect_shape_008=2131165679;
        public static int rect_shape_009=2131165680;
        public static int rect_shape_010=2131165681;
        public static int slide_toolbar_bg=2131165691;

        private drawable() {}
    }
    public static final class id {
        public static int colorToolbarView=2131230885;
        public static int expandToolbarView=2131230971;
        public static int fontToolbarView=2131230993;
        public static int fontsSelectToolbarView=2131230994;
        public static int graphToolbarView=2131231007;
        public static int imageToolbarView=2131231056;
        public static int iv1=2131231075;
        public static int ivBorderReduce=2131231088;
        public static int ivFontReduce=2131231097;
        public static int ivFontSpaceReduce=2131231098;
        public static int ivOpacityAdd=2131231105;
        public static int ivOpacityReduce=2131231106;
        public static int ivParagraphSpaceReduce=2131231108;
        public static int ivToolAlbum=2131231119;
        public static int ivToolAlignCenter=2131231120;
        public static int ivToolAlignLeft=2131231121;
        public static int ivToolAlignRight=2131231122;
        public static int ivToolBack=2131231123;
        public static int ivToolBackward=2131231124;
        public static int ivToolBold=2131231126;
        public static int ivToolBorderCancel=2131231127;
        public static int ivToolBorderDashed=2131231128;
        public static int ivToolBorderSolid=2131231129;
        public static int ivToolCamera=2131231130;
        public static int ivToolFontAdd=2131231133;
        public static int ivToolFontColor=2131231134;
        public static int ivToolFontReduce=2131231135;
        public static int ivToolForward=2131231136;
        public static int ivToolFront=2131231137;
        public static int ivToolGraph=2131231138;
        public static int ivToolHandleMune=2131231139;
        public static int ivToolImage=2131231140;
        public static int ivToolItalic=2131231142;
        public static int ivToolKeyboard=2131231143;
        public static int ivToolListI=2131231146;
        public static int ivToolListLetter=2131231147;
        public static int ivToolListNumber=2131231148;
        public static int ivToolListUnorder=2131231149;
        public static int ivToolMune=2131231150;
        public static int ivToolOrderCancel=2131231151;
        public static int ivToolStrike=2131231156;
        public static int ivToolText=2131231158;
        public static int ivToolUnderline=2131231159;
        public static int ivToolUnorder=2131231160;
        public static int ivToolUnorderCancel=2131231161;
        public static int ivToolUnorderNone=2131231162;
        public static int ivToolUnorderSquare=2131231163;
        public static int ivToolbarGraph=2131231165;
        public static int ivToolbarImage=2131231166;
        public static int ivToolbarText=2131231167;
        public static int lineHeightSetToolbarView=2131231206;
        public static int llBgColorContainer=2131231215;
        public static int llBgColors=2131231216;
        public static int llBorderColors=2131231218;
        public static int llCommonColors=2131231226;
        public static int llFontColors=2131231241;
        public static int llFonts=2131231243;
        public static int llGraphs=2131231244;
        public static int llLineHeights=2131231252;
        public static int llLoading=2131231253;
        public static int llMune=2131231256;
        public static int llStandardColors=2131231267;
        public static int llToolBottomExpand=2131231271;
        public static int llToolDefault=2131231272;
        public static int llToolShape=2131231273;
        public static int llToolShapeContainer=2131231274;
        public static int llToolStyle=2131231275;
        public static int llToolText=2131231276;
        public static int llWebContainer=2131231283;
        public static int rlBorderAdd=2131231471;
        public static int rlBorderReduce=2131231472;
        public static int rlBottomExpandToolbar=2131231474;
        public static int rlBottomToolbar=2131231475;
        public static int rlContainer=2131231479;
        public static int rlFontAdd=2131231487;
        public static int rlFontFace=2131231488;
        public static int rlFontReduce=2131231489;
        public static int rlFontSpace=2131231490;
        public static int rlFontSpaceAdd=2131231491;
        public static int rlFontSpaceReduce=2131231492;
        public static int rlLineHeight=2131231494;
        public static int rlOpacityAdd=2131231500;
        public static int rlOpacityContainer=2131231501;
        public static int rlOpacityReduce=2131231502;
        public static int rlParagraphSpace=2131231506;
        public static int rlParagraphSpaceAdd=2131231507;
        public static int rlParagraphSpaceReduce=2131231508;
        public static int rlReplaceImage=2131231514;
        public static int rlReplaceImageContainer=2131231515;
        public static int rlToolAlbum=2131231521;
        public static int rlToolAlignCenter=2131231522;
        public static int rlToolAlignLeft=2131231523;
        public static int rlToolAlignRight=2131231524;
        public static int rlToolBack=2131231525;
        public static int rlToolBackward=2131231527;
        public static int rlToolBgColorMore=2131231528;
        public static int rlToolBold=2131231530;
        public static int rlToolBorderCancel=2131231531;
        public static int rlToolBorderColorMore=2131231532;
        public static int rlToolBorderDashed=2131231533;
        public static int rlToolBorderSolid=2131231534;
        public static int rlToolCamera=2131231535;
        public static int rlToolFontAdd=2131231538;
        public static int rlToolFontColor=2131231539;
        public static int rlToolFontColorMore=2131231540;
        public static int rlToolFontReduce=2131231541;
        public static int rlToolForward=2131231542;
        public static int rlToolFront=2131231543;
        public static int rlToolGraph=2131231544;
        public static int rlToolHandleMune=2131231545;
        public static int rlToolImage=2131231546;
        public static int rlToolIndent=2131231547;
        public static int rlToolItalic=2131231548;
        public static int rlToolKeyboard=2131231549;
        public static int rlToolListI=2131231552;
        public static int rlToolListLetter=2131231553;
        public static int rlToolListNumber=2131231554;
        public static int rlToolListUnorder=2131231555;
        public static int rlToolMune=2131231556;
        public static int rlToolOrderCancel=2131231557;
        public static int rlToolOutdent=2131231559;
        public static int rlToolStrike=2131231562;
        public static int rlToolText=2131231564;
        public static int rlToolUnderline=2131231565;
        public static int rlToolUnorder=2131231566;
        public static int rlToolUnorderCancel=2131231567;
        public static int rlToolUnorderNone=2131231568;
        public static int rlToolUnorderSquare=2131231569;
        public static int rlToolbarGraph=2131231571;
        public static int rlToolbarImage=2131231572;
        public static int rlToolbarText=2131231573;
        public static int shapeSetToolbarView=2131231623;
        public static int slideWebview=2131231635;
        public static int svBottomExpandToolbar=2131231670;
        public static int tvBorderWidth=2131231749;
        public static int tvFontFace=2131231798;
        public static int tvFontSize=2131231799;
        public static int tvFontSpace=2131231800;
        public static int tvLineHeight=2131231813;
        public static int tvLoading=2131231814;
        public static int tvOpacity=2131231827;
        public static int tvParagraphSpaceReduce=2131231831;
        public static int tvToolAdd=2131231873;
        public static int tvToolColorName=2131231874;
        public static int tvToolExt=2131231875;
        public static int tvToolFont=2131231876;
        public static int tvToolShape=2131231877;
        public static int tvToolStyleName=2131231878;
        public static int tvToolWidthName=2131231879;
        public static int viewToolFontColor=2131231947;

        private id() {}
    }
    public static final class layout {
        public static int activity_base_slide=2131427378;
        public static int slide_color_toolbar_view=2131427564;
        public static int slide_expand_toolbar_view=2131427565;
        public static int slide_font_toolbar_view=2131427566;
        public static int slide_fonts_select_toolbar_view=2131427567;
        public static int slide_graph_toolbar_view=2131427568;
        public static int slide_image_toolbar_view=2131427569;
        public static int slide_lineheight_set_toolbar_view=2131427570;
        public static int slide_shape_set_toolbar_view=2131427571;

        private layout() {}
    }
    public static final class mipmap {
        public static int icon_slide_tool_align_center=2131624103;
        public static int icon_slide_tool_align_left=2131624104;
        public static int icon_slide_tool_align_right=2131624105;
        public static int icon_slide_tool_bold=2131624106;
        public static int icon_slide_tool_brush=2131624107;
        public static int icon_slide_tool_camera=2131624108;
        public static int icon_slide_tool_cancel=2131624109;
        public static int icon_slide_tool_color_more=2131624110;
        public static int icon_slide_tool_font=2131624111;
        public static int icon_slide_tool_font_decrease=2131624112;
        public static int icon_slide_tool_font_increase=2131624113;
        public static int icon_slide_tool_graph=2131624114;
        public static int icon_slide_tool_i_list=2131624115;
        public static int icon_slide_tool_image=2131624116;
        public static int icon_slide_tool_indent=2131624117;
        public static int icon_slide_tool_italic=2131624118;
        public static int icon_slide_tool_keyboard=2131624119;
        public static int icon_slide_tool_layer_back=2131624120;
        public static int icon_slide_tool_layer_backward=2131624121;
        public static int icon_slide_tool_layer_forward=2131624122;
        public static int icon_slide_tool_layer_front=2131624123;
        public static int icon_slide_tool_letter_list=2131624124;
        public static int icon_slide_tool_mune=2131624125;
        public static int icon_slide_tool_none_unoreder_list=2131624126;
        public static int icon_slide_tool_number_list=2131624127;
        public static int icon_slide_tool_outdent=2131624128;
        public static int icon_slide_tool_square_unoreder_list=2131624129;
        public static int icon_slide_tool_strike=2131624130;
        public static int icon_slide_tool_text=2131624131;
        public static int icon_slide_tool_underline=2131624132;
        public static int icon_slide_tool_unoreder_list=2131624133;
        public static int icon_slide_toolbar_add=2131624134;
        public static int icon_slide_toolbar_arrow_left=2131624135;
        public static int icon_slide_toolbar_back_arrow=2131624136;
        public static int icon_slide_toolbar_down_arrow=2131624137;
        public static int icon_slide_toolbar_reduce=2131624138;
        public static int icon_slide_toolbar_select=2131624139;

        private mipmap() {}
    }
    public static final class string {
        public static int common_color=2131820605;
        public static int font_color=2131820632;
        public static int font_face=2131820633;
        public static int font_size=2131820634;
        public static int font_space=2131820635;
        public static int line_height=2131820664;
        public static int paragraph_space=2131820783;
        public static int paste_no_content=2131820785;
        public static int replace_image=2131820871;
        public static int shape_bgcolor=2131820884;
        public static int shape_border_color=2131820885;
        public static int shape_border_style=2131820886;
        public static int shape_border_width=2131820887;
        public static int shape_line_color=2131820888;
        public static int shape_line_style=2131820889;
        public static int shape_line_width=2131820890;
        public static int shape_opacity=2131820891;
        public static int shape_order=2131820892;
        public static int shape_order_back=2131820893;
        public static int shape_order_backward=2131820894;
        public static int shape_order_forward=2131820895;
        public static int shape_order_front=2131820896;
        public static int standard_color=2131820904;
        public static int tool_add=2131820915;
        public static int tool_album=2131820916;
        public static int tool_camera=2131820917;
        public static int tool_image=2131820918;
        public static int tool_level=2131820919;
        public static int tool_line=2131820920;
        public static int tool_shape=2131820921;
        public static int tool_text=2131820922;

        private string() {}
    }
    public static final class styleable {
        public static int[] CircleShapView = {
            2130903663, 2130903962
        };
        public static int CircleShapView_isSelected = 0;
        public static int CircleShapView_paintSelectColor = 1;

        private styleable() {}
    }
}
