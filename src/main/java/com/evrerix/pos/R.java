package com.evrerix.pos;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_background = 0x7f0c0001;
        public static int ic_launcher_foreground = 0x7f0c0002;
        public static int ic_launcher_round = 0x7f0c0003;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0e0020;
        public static int enter_code = 0x7f0e0000;
        public static int gcm_defaultSenderId = 0x7f0e0043;
        public static int google_api_key = 0x7f0e0044;
        public static int google_app_id = 0x7f0e0045;
        public static int google_crash_reporting_api_key = 0x7f0e0046;
        public static int google_storage_bucket = 0x7f0e0047;
        public static int project_id = 0x7f0e008e;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f070075;
        public static int ic_launcher_foreground = 0x7f070076;
        public static int pint_full = 0x7f070088;
        public static int pint_half = 0x7f070089;
        public static int splash_image = 0x7f07008a;
        public static int top_logo = 0x7f07008e;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f110000;
        public static int data_extraction_rules = 0x7f110001;
        public static int device_filter = 0x7f110002;
        public static int update_paths = 0x7f110004;
    }

    public static final class color {
        private color() {}
        public static int black = 0x7f050021;
        public static int purple_200 = 0x7f05005b;
        public static int purple_500 = 0x7f05005c;
        public static int purple_700 = 0x7f05005d;
        public static int teal_200 = 0x7f05006a;
        public static int teal_700 = 0x7f05006b;
        public static int white = 0x7f050070;
    }

    public static final class style {
        private style() {}
        public static int Theme_BarSync = 0x7f0f0115;
        public static int Theme_BarSync_Starting = 0x7f0f0116;
    }
}
