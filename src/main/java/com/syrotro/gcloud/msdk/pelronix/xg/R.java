package com.syrotro.gcloud.msdk.pelronix.xg;

public final class R {
    private R() {
    }


    public static final class color {

        private color() {
        }

        public static final int emui_color_gray_1 = 2131034165;
        public static final int emui_color_gray_10 = 2131034166;
        public static final int emui_color_gray_7 = 2131034167;

    }


    public static final class drawable {

        private drawable() {
        }

        public static final int stat_sys_third_app_notify = 2131165341;

    }


    public static final class layout {

        private layout() {
        }

        public static final int activity_endisable_service = 2131361820;

        public static final int hwpush_trans_activity = 2131361824;

    }


    public static final class id {

        private id() {
        }

        public static final int enable_service_text = 2131230774;

    }


    public static final class string {

        private string() {
        }

        public static final int app_name = 2131492908;

        public static final int hms_apk_not_installed_hints = 2131492918;

        public static final int hms_bindfaildlg_message = 2131492919;

        public static final int hms_bindfaildlg_title = 2131492920;

        public static final int hms_confirm = 2131492921;

        public static final int hms_is_spoof = 2131492922;

        public static final int hms_push_channel = 2131492923;

        public static final int hms_spoof_hints = 2131492924;

        public static final int push_cat_body = 2131492968;

        public static final int push_cat_head = 2131492969;

    }


    public static final class style {

        private style() {
        }

        public static final int Base_Translucent = 2131558561;

    }

}
