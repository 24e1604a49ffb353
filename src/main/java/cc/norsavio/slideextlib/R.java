package cc.norsavio.slideextlib;

public final class R {

    /**
     * Resource type {@code dimen}
     */
    public static final class dimen {
        private dimen() {
        }

        public static int max_height = 2131100231;
        public static int max_width = 2131100232;
        public static int min_height = 2131100233;
        public static int min_width = 2131100234;
    }

    /**
     * Resource type {@code drawable}
     */
    public static final class drawable {
        private drawable() {
        }

        public static int generate_bg = 2131165431;
        public static int generate_bottom_bg = 2131165432;
        public static int generate_edit_selector = 2131165433;
        public static int generate_focus = 2131165434;
        public static int generate_normal = 2131165435;
        public static int icon_generate_oval = 2131165454;
        public static int icon_generate_oval_empty = 2131165455;
        public static int loading_generate_bg = 2131165520;
        public static int preview_grey_oval_normal = 2131165607;
        public static int preview_selector = 2131165608;
    }

    /**
     * Resource type {@code id}
     */
    public static final class id {
        private id() {
        }

        public static int etContentDesc = 2131230955;
        public static int etContentTitle = 2131230956;
        public static int etContents = 2131230957;
        public static int ivTemplateSelect = 2131231117;
        public static int ivThemeEdit = 2131231118;
        public static int llBottomHandle = 2131231219;
        public static int llContents = 2131231227;
        public static int llContentsList = 2131231228;
        public static int llLoadingGenerate = 2131231254;
        public static int recyclerGenerates = 2131231442;
        public static int rlContent = 2131231480;
        public static int rlContents = 2131231481;
        public static int rlTemplateSelect = 2131231519;
        public static int rlThemeEdit = 2131231520;
        public static int topTitleView = 2131231719;
        public static int tvAiGenerateRemind = 2131231743;
        public static int tvContentSpace = 2131231760;
        public static int tvContents = 2131231761;
        public static int tvContentsList = 2131231762;
        public static int tvContentsTitle = 2131231763;
        public static int tvDialogCancel = 2131231779;
        public static int tvDialogContent = 2131231780;
        public static int tvDialogOk = 2131231781;
        public static int tvDialogTitle = 2131231782;
        public static int tvLoadingGenerate = 2131231815;
        public static int tvTemplateSelect = 2131231859;
        public static int tvThemeEdit = 2131231861;
        public static int viewSpace = 2131231943;
    }

    /**
     * Resource type {@code layout}
     */
    public static final class layout {
        private layout() {
        }

        public static int activity_base_generate = 2131427374;
        public static int dialog_view = 2131427437;
        public static int generate_item = 2131427449;
    }

    /**
     * Resource type {@code mipmap}
     */
    public static final class mipmap {
        private mipmap() {
        }

        public static int icon_ai_remind = 2131623946;
        public static int icon_generate_edit = 2131623976;
        public static int icon_generate_ppt = 2131623977;
    }

    /**
     * Resource type {@code string}
     */
    public static final class string {
        private string() {
        }

        public static int file_damage_not = 2131820628;
        public static int generate_edit_template = 2131820636;
        public static int generate_select_template = 2131820637;
        public static int generate_theme_edit = 2131820638;
        public static int image_add_fail = 2131820643;
        public static int image_replace_fail = 2131820644;
        public static int loading_generate = 2131820665;
        public static int recycle_load_err = 2131820868;
        public static int save_data_fail = 2131820875;
        public static int slide_export_fail = 2131820902;
        public static int slide_export_success = 2131820903;
        public static int text_generate = 2131820911;
    }
}
