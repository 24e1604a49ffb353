package cc.norsavio.sharelib;

public final class R {

    public static final class color {
        public static int color_transparent = 2131034174;
        public static int color_transparent_10 = 2131034178;

        private color() {}
    }

    public static final class drawable {
        public static int btn_share_selector = 2131165356;
        public static int share_gray_circle_border = 2131165683;
        public static int white_bottom_dialog_bg = 2131165732;

        private drawable() {}
    }

    public static final class id {
        public static int llShareMenu = 2131231266;
        public static int tvShareTitle = 2131231852;
        public static int viewSeize = 2131231942;

        private id() {}
    }

    public static final class layout {
        public static int share_doc_view = 2131427551;
        public static int share_link_view = 2131427552;

        private layout() {}
    }

    public static final class mipmap {
        public static int icon_share_dingding = 2131624041;
        public static int icon_share_docs = 2131624042;
        public static int icon_share_mail = 2131624043;
        public static int icon_share_mobimail = 2131624044;
        public static int icon_share_more = 2131624045;
        public static int icon_share_qq = 2131624046;
        public static int icon_share_qq_mail = 2131624047;
        public static int icon_share_tim = 2131624048;
        public static int icon_share_wework = 2131624049;
        public static int icon_share_wps = 2131624050;
        public static int icon_share_wx = 2131624051;
        public static int icon_share_wxcircle = 2131624052;
        public static int icon_share_zone = 2131624053;

        private mipmap() {}
    }

    public static final class xml {
        public static int file_paths = 2132017154;

        private xml() {}
    }
}
