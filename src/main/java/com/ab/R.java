package com.ab;

/**
 * 自动生成，请勿改动
 *
 */
public final class R {

    public static final class drawable {
        public static final int ic_launcher = 0x7f020043;
        public static final int ic_pulltorefresh_arrow_ = 0x7f020046;
        public static final int ic_pulltorefresh_arrow_up_ = 0x7f020048;
        public static final int ic_pulltorefresh_arrow = 0x7f020045;
        public static final int ic_pulltorefresh_arrow_up = 0x7f020047;
    }

    public static final class id {
        public static final int pull_to_refresh_header = 0x7f0a00d6;
        public static final int pull_to_refresh_progress = 0x7f0a00da;
        public static final int pull_to_load_progress = 0x7f0a00d7;
        public static final int pull_to_load_image = 0x7f0a00d8;
        public static final int pull_to_load_text = 0x7f0a00d9;
        public static final int pull_to_refresh_image = 0x7f0a00db;
        public static final int pull_to_refresh_text = 0x7f0a00dc;
        public static final int pull_to_refresh_updated_at = 0x7f0a00dd;
    }

    public static final class layout {
        public static final int refresh_footer = 0x7f030033;
        public static final int refresh_header = 0x7f030034;
    }

    public static final class string {

        public static final int app_name = 0x7f080002;

        public static final int pull_to_refresh_pull_label = 0x7f08000e;
        public static final int pull_to_refresh_refreshing_label = 0x7f08000f;
        public static final int pull_to_refresh_release_label = 0x7f080010;
        public static final int pull_to_refresh_update_date = 0x7f080011;

        public static final int pull_to_refresh_footer_pull_label = 0x7f08000b;
        public static final int pull_to_refresh_footer_refreshing_label = 0x7f08000c;
        public static final int pull_to_refresh_footer_release_label = 0x7f08000d;
    }
}
