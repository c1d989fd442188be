package com.seldeno.next.app.vs;

public final class R {
    public static final class id {
        public static final int activity_main = 0x10070000;
    }

    public static final class color {
        public static final int colorAccent = 0x10060000;
        public static final int colorPrimary = 0x10060001;
        public static final int colorPrimaryDark = 0x10060002;
    }

    public static final class style {
        public static final int AppTheme = 0x10050000;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x10040000;
        public static final int activity_vertical_margin = 0x10040001;
    }

    public static final class layout {
        public static final int activity_main = 0x10030000;
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x10020000;
    }
}
