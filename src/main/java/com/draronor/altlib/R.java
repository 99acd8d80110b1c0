package com.draronor.altlib;

public final class R {
    public static final class color {
        public static final int booking_text_color=0x7f060030;
        public static final int yellow=0x7f0600fe;
    }
    public static final class drawable {
        public static final int alert_dialog_bg=0x7f080060;
        public static final int ic_launcher=0x7f0800e5;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f07004a;
        public static final int activity_vertical_margin=0x7f07004b;
    }
    public static final class id {
        public static final int action_settings=0x7f09001c;
    }
    public static final class layout {
        public static final int activity_main=0x7f0b001d;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class string {
        public static final int action_settings=0x7f0e001d;
        public static final int app_name=0x7f0e0022;
        public static final int logout=0x7f0e0063;
        public static final int logout_text=0x7f0e0064;
        public static final int text_call=0x7f0e00a9;
        public static final int text_no=0x7f0e010a;
        public static final int text_ok=0x7f0e010e;
        public static final int text_yes=0x7f0e0151;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0f0006;
        public static final int AppTheme=0x7f0f0007;
        public static final int ProgressAlertDialogTheme=0x7f0f00cb;
        public static final int ProgressTheme=0x7f0f00cc;
    }
}
