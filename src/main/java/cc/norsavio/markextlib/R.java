package cc.norsavio.markextlib;

public final class R {
    public static final class string {
        private string() {
        }

        public static int file_damage_not = 0x7f110054;

        public static int mark_data_load_err = 0x7f11008a;
        public static int mark_image_upload_fail = 0x7f11008b;

        public static int recycle_load_err = 0x7f110144;
        public static int restore_data_fail = 0x7f110149;
        public static int restore_data_success = 0x7f11014a;
        public static int save_data_fail = 0x7f11014b;

    }
}
