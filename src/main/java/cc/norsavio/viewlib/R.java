package cc.norsavio.viewlib;

public final class R {
    public static final class attr {
        public static int bgcolor = 2130903178;
        public static int blinkInterval = 2130903180;
        public static int borderColor = 2130903181;
        public static int cursorColor = 2130903416;
        public static int cursorHeight = 2130903418;
        public static int cursorWidth = 2130903419;
        public static int flChildSpacing = 2130903540;
        public static int flChildSpacingForLastRow = 2130903541;
        public static int flFlow = 2130903542;
        public static int flMaxRows = 2130903543;
        public static int flMinChildSpacing = 2130903544;
        public static int flRowSpacing = 2130903545;
        public static int flRowVerticalGravity = 2130903546;
        public static int flRtl = 2130903547;
        public static int iconBack = 2130903625;
        public static int iconClear = 2130903626;
        public static int iconColor = 2130903627;
        public static int iconEmpty = 2130903628;
        public static int iconHeight = 2130903631;
        public static int iconLoading = 2130903632;
        public static int iconMore = 2130903633;
        public static int iconWidth = 2130903639;
        public static int indicatorColor = 2130903650;
        public static int indicatorName = 2130903654;
        public static int isEnabled = 2130903658;
        public static int isSelected = 2130903663;
        public static int maxHeight = 2130903858;
        public static int maxWidth = 2130903863;
        public static int minHeight = 2130903869;
        public static int minWidth = 2130903873;
        public static int more = 2130903880;
        public static int moreColor = 2130903881;
        public static int moreSize = 2130903882;
        public static int paintColor = 2130903961;
        public static int text = 2130904167;
        public static int textColor = 2130904211;
        public static int textSize = 2130904229;
        public static int title = 2130904262;
        public static int titleBold = 2130904263;
        public static int titleColor = 2130904266;
        public static int titleSize = 2130904275;

        private attr() {
        }
    }

    public static final class color {
        public static int appBackground = 2131034148;
        public static int color_transparent = 2131034174;
        public static int color_transparent_08 = 2131034176;
        public static int color_transparent_0B = 2131034177;
        public static int color_transparent_10 = 2131034178;
        public static int emptyText = 2131034236;
        public static int notNetWork = 2131034868;
        public static int themeBlue = 2131034940;
        public static int titleBlack = 2131034946;
        public static int titleMore = 2131034947;
        public static int white = 2131034980;

        private color() {
        }
    }

    public static final class dimen {
        public static int cornerRadius = 2131099741;
        public static int line = 2131099809;
        public static int lrMargin = 2131099810;
        public static int titleHeight = 2131100508;
        public static int titleMoreSize = 2131100509;
        public static int titleSize = 2131100510;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int btn_tag_selector = 2131165366;
        public static int btn_touch_selector = 2131165368;
        public static int tag_border = 2131165695;
        public static int tag_border_pressed = 2131165696;
        public static int white_bottom_dialog_bg = 2131165732;
        public static int white_dialog_bg = 2131165734;

        private drawable() {
        }
    }

    public static final class id {
        public static int align = 2131230793;
        public static int auto = 2131230806;
        public static int bottom = 2131230824;
        public static int btnComply = 2131230838;
        public static int btnUpgrade = 2131230849;
        public static int cardMsg = 2131230859;
        public static int cardPermission = 2131230860;
        public static int center = 2131230864;
        public static int ivAppBack = 2131231082;
        public static int ivAppIcon = 2131231083;
        public static int ivAppLogo = 2131231084;
        public static int ivAppMore = 2131231085;
        public static int ivCustomerAvatar = 2131231092;
        public static int ivEmptyIcon = 2131231095;
        public static int ivLoading = 2131231103;
        public static int ivLoadingIcon = 2131231104;
        public static int llDropDownFitter = 2131231237;
        public static int llHandleList = 2131231245;
        public static int llNoWifi = 2131231259;
        public static int rlAppBack = 2131231466;
        public static int rlAppMore = 2131231467;
        public static int rlAppTitle = 2131231469;
        public static int rlLoading = 2131231495;
        public static int top = 2131231717;
        public static int tvAppMore = 2131231746;
        public static int tvAppName = 2131231747;
        public static int tvAppTitle = 2131231748;
        public static int tvCustomerName = 2131231768;
        public static int tvDeclarationDesc = 2131231770;
        public static int tvDeclarationTitle = 2131231771;
        public static int tvEmptyTxt = 2131231788;
        public static int tvHandleCancel = 2131231804;
        public static int tvHandleTitle = 2131231805;
        public static int tvMsgContent = 2131231819;
        public static int tvPermissionHint = 2131231832;
        public static int tvPermissionTitle = 2131231833;
        public static int tvReason = 2131231840;
        public static int tvSeeMsg = 2131231848;

        private id() {
        }
    }

    public static final class layout {
        public static int bottom_handle_list_view = 2131427414;
        public static int declaration_use_view = 2131427420;
        public static int drop_down_fitter_view = 2131427441;
        public static int empty_view = 2131427442;
        public static int loading_view = 2131427460;
        public static int permission_view = 2131427525;
        public static int top_msg_view = 2131427577;
        public static int top_title_view = 2131427578;
        public static int upgrade_app_view = 2131427588;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_search_clear = 2131623941;
        public static int icon_back = 2131623950;
        public static int icon_customer_avatar = 2131623961;
        public static int icon_fitter_selected = 2131623973;
        public static int icon_loading_ic = 2131623987;
        public static int icon_loading_outer = 2131623988;
        public static int icon_more = 2131624018;
        public static int icon_no_wifi = 2131624021;

        private mipmap() {
        }
    }

    public static final class style {
        public static int LoadingIndicatorView = 2131886372;

        private style() {
        }
    }

    public static final class styleable {
        public static int BlinkingCursorTextView_blinkInterval;
        public static int BlinkingCursorTextView_cursorColor = 1;
        public static int BlinkingCursorTextView_cursorHeight = 2;
        public static int BlinkingCursorTextView_cursorWidth = 3;
        public static int ClearEditText_iconClear;
        public static int ColorCircleShapView_borderColor;
        public static int ColorCircleShapView_isEnabled = 1;
        public static int ColorCircleShapView_isSelected = 2;
        public static int ColorCircleShapView_paintColor = 3;
        public static int EmptyView_iconEmpty;
        public static int EmptyView_iconHeight = 1;
        public static int EmptyView_iconWidth = 2;
        public static int EmptyView_text = 3;
        public static int EmptyView_textColor = 4;
        public static int EmptyView_textSize = 5;
        public static int FlowLayout_android_gravity;
        public static int FlowLayout_flChildSpacing = 1;
        public static int FlowLayout_flChildSpacingForLastRow = 2;
        public static int FlowLayout_flFlow = 3;
        public static int FlowLayout_flMaxRows = 4;
        public static int FlowLayout_flMinChildSpacing = 5;
        public static int FlowLayout_flRowSpacing = 6;
        public static int FlowLayout_flRowVerticalGravity = 7;
        public static int FlowLayout_flRtl = 8;
        public static int FlowLayout_itemSpacing = 9;
        public static int FlowLayout_lineSpacing = 10;
        public static int LoadingIndicatorView_indicatorColor;
        public static int LoadingIndicatorView_indicatorName = 1;
        public static int LoadingIndicatorView_maxHeight = 2;
        public static int LoadingIndicatorView_maxWidth = 3;
        public static int LoadingIndicatorView_minHeight = 4;
        public static int LoadingIndicatorView_minWidth = 5;
        public static int LoadingView_iconLoading;
        public static int TopTitleView_bgcolor;
        public static int TopTitleView_iconBack = 1;
        public static int TopTitleView_iconColor = 2;
        public static int TopTitleView_iconMore = 3;
        public static int TopTitleView_more = 4;
        public static int TopTitleView_moreColor = 5;
        public static int TopTitleView_moreSize = 6;
        public static int TopTitleView_title = 7;
        public static int TopTitleView_titleBold = 8;
        public static int TopTitleView_titleColor = 9;
        public static int TopTitleView_titleSize = 10;
        public static int[] BlinkingCursorTextView = {2130903180, 2130903416, 2130903418, 2130903419};
        public static int[] ClearEditText = {2130903626};
        public static int[] ColorCircleShapView = {2130903181, 2130903658, 2130903663, 2130903961};
        public static int[] EmptyView = {2130903628, 2130903631, 2130903639, 2130904167, 2130904211, 2130904229};
        public static int[] FlowLayout = {16842927, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544,
                2130903545, 2130903546, 2130903547, 2130903685, 2130903782};
        public static int[] LoadingIndicatorView = {2130903650, 2130903654, 2130903858, 2130903863, 2130903869,
                2130903873};
        public static int[] LoadingView = {2130903632};
        public static int[] TopTitleView = {2130903178, 2130903625, 2130903627, 2130903633, 2130903880, 2130903881,
                2130903882, 2130904262, 2130904263, 2130904266, 2130904275};

        private styleable() {
        }
    }
}
