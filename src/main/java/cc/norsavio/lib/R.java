package cc.norsavio.lib;

public final class R {

    public static final class color {
        public static int appBackground = 2131034148;
        public static int barBackground = 2131034154;
        public static int color444 = 2131034167;
        public static int color555 = 2131034168;
        public static int color888 = 2131034169;
        public static int color999 = 2131034170;
        public static int colorBBB = 2131034172;
        public static int color_transparent = 2131034174;
        public static int color_transparent_10 = 2131034178;

        private color() {
        }
    }

    public static final class dimen {
        public static int dp_0 = 2131099793;
        public static int line = 2131099809;
        public static int panding_1 = 2131100447;
        public static int panding_10 = 2131100448;
        public static int panding_11 = 2131100449;
        public static int panding_12 = 2131100450;
        public static int panding_13 = 2131100451;
        public static int panding_14 = 2131100452;
        public static int panding_15 = 2131100453;
        public static int panding_16 = 2131100454;
        public static int panding_17 = 2131100455;
        public static int panding_18 = 2131100456;
        public static int panding_19 = 2131100457;
        public static int panding_2 = 2131100458;
        public static int panding_20 = 2131100459;
        public static int panding_21 = 2131100460;
        public static int panding_22 = 2131100461;
        public static int panding_23 = 2131100462;
        public static int panding_24 = 2131100463;
        public static int panding_25 = 2131100464;
        public static int panding_26 = 2131100465;
        public static int panding_27 = 2131100466;
        public static int panding_28 = 2131100467;
        public static int panding_3 = 2131100468;
        public static int panding_30 = 2131100469;
        public static int panding_32 = 2131100470;
        public static int panding_33 = 2131100471;
        public static int panding_34 = 2131100472;
        public static int panding_35 = 2131100473;
        public static int panding_37 = 2131100474;
        public static int panding_4 = 2131100475;
        public static int panding_40 = 2131100476;
        public static int panding_41 = 2131100477;
        public static int panding_42 = 2131100478;
        public static int panding_43 = 2131100479;
        public static int panding_45 = 2131100480;
        public static int panding_46 = 2131100481;
        public static int panding_47 = 2131100482;
        public static int panding_48 = 2131100483;
        public static int panding_5 = 2131100484;
        public static int panding_50 = 2131100485;
        public static int panding_55 = 2131100486;
        public static int panding_6 = 2131100487;
        public static int panding_60 = 2131100488;
        public static int panding_7 = 2131100489;
        public static int panding_8 = 2131100490;
        public static int panding_9 = 2131100491;
        public static int textsize_10 = 2131100495;
        public static int textsize_11 = 2131100496;
        public static int textsize_12 = 2131100497;
        public static int textsize_13 = 2131100498;
        public static int textsize_14 = 2131100499;
        public static int textsize_15 = 2131100500;
        public static int textsize_16 = 2131100501;
        public static int textsize_17 = 2131100502;
        public static int textsize_18 = 2131100503;
        public static int textsize_19 = 2131100504;
        public static int textsize_20 = 2131100505;
        public static int textsize_28 = 2131100506;
        public static int textsize_9 = 2131100507;
        public static int title_height = 2131100511;

        private dimen() {
        }
    }

    public static final class id {
        public static int loadingView = 2131231288;
        public static int topTitleView = 2131231719;

        private id() {
        }
    }

    public static final class mipmap {
        public static int defalut_template_bg = 2131623937;
        public static int defalut_template_cover_bg = 2131623938;
        public static int ico_loading_ic = 2131623942;
        public static int icon_default_user_avatar = 2131623962;
        public static int icon_detalut_avatar = 2131623963;

        private mipmap() {
        }
    }
}
