package cc.norsavio.baselib;

public final class R {
    public static final class color {
        private color() {}

        public static int color999 = 2131034170;

        public static int colorAAA = 2131034171;

        public static int colorBBB = 2131034172;
    }

    public static final class dimen {
        private dimen() {}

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
    }

    public static final class drawable {
        private drawable() {}

        public static int add_pic_border_bg = 2131165303;

        public static int common_border_bg = 2131165420;
    }

    public static final class id {
        private id() {}

        public static int btnSumbit = 2131230848;

        public static int etContact = 2131230953;

        public static int etContactNo = 2131230954;

        public static int etReportDesc = 2131230965;

        public static int ivUploadImgOne = 2131231175;

        public static int ivUploadImgOneClear = 2131231176;

        public static int ivUploadImgThree = 2131231177;

        public static int ivUploadImgThreeClear = 2131231178;

        public static int ivUploadImgTwo = 2131231179;

        public static int ivUploadImgTwoClear = 2131231180;

        public static int llUploadImages = 2131231281;

        public static int loadingView = 2131231288;

        public static int progressBar = 2131231417;

        public static int rlAddPicture = 2131231461;

        public static int rlUploadImgOne = 2131231584;

        public static int rlUploadImgThree = 2131231585;

        public static int rlUploadImgTwo = 2131231586;

        public static int rlUploadPicture = 2131231587;

        public static int topTitleView = 2131231719;

        public static int tv1 = 2131231732;

        public static int tv2 = 2131231733;

        public static int tv3 = 2131231734;

        public static int tvReportWordNum = 2131231844;

        public static int webBrowse = 2131231963;
    }

    public static final class layout {
        private layout() {}

        public static int activity_report = 2131427399;

        public static int activity_web_browse = 2131427411;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int icon_add_pic = 2131623944;

        public static int icon_not_null = 2131624022;

        public static int icon_upload = 2131624181;
    }

    public static final class string {
        private string() {}

        public static int my_report = 2131820774;
    }
}
