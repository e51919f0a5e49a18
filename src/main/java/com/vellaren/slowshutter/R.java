package com.vellaren.slowshutter;

public final class R {

    public static final class raw {
        public static final int amaro = 2130968576;
        public static final int beep_sound = 2130968577;
        public static final int camera_shutter = 2130968578;
        public static final int hudson = 2130968579;
        public static final int mayfair = 2130968580;
        public static final int nashville = 2130968581;
        public static final int past1997 = 2130968582;
        public static final int valencia = 2130968583;
    }

    public static final class id {
        public static final int action_settings = 2131296278;
        public static final int back_ImageButton = 2131296270;
        public static final int button_cameramenu = 2131296273;
        public static final int button_share = 2131296275;
        public static final int button_trigger = 2131296267;
        public static final int imageView1 = 2131296269;
        public static final int imageview_filter = 2131296268;
        public static final int imageview_share = 2131296274;
        public static final int img_close_button = 2131296266;
        public static final int img_setting_button = 2131296265;
        public static final int img_switch_camera = 2131296258;
        public static final int item_image = 2131296276;
        public static final int item_text = 2131296277;
        public static final int layout_time_canvas = 2131296260;
        public static final int listview = 2131296272;
        public static final int lyt_bottom = 2131296261;
        public static final int next_imageButton = 2131296271;
        public static final int parentView = 2131296256;
        public static final int seekBar = 2131296264;
        public static final int surfaceView = 2131296257;
        public static final int textView1 = 2131296262;
        public static final int textview_count = 2131296259;
        public static final int textview_timeduration = 2131296263;
    }

    public static final class layout {
        public static final int activity_camera = 2130903040;
        public static final int activity_filter = 2130903041;
        public static final int activity_main = 2130903042;
        public static final int activity_share = 2130903043;
        public static final int activity_splash = 2130903044;
        public static final int grid_layout = 2130903045;
    }

    public static final class drawable {
        public static final int amaro_filter = 2130837504;
        public static final int back_button = 2130837505;
        public static final int bt_flip = 2130837506;
        public static final int close = 2130837507;
        public static final int filter_past = 2130837508;
        public static final int grey_filter = 2130837509;
        public static final int hudson_filter = 2130837510;
        public static final int ic_action_settings = 2130837511;
        public static final int ic_launcher = 2130837512;
        public static final int icon = 2130837513;
        public static final int logo = 2130837514;
        public static final int mayfair = 2130837515;
        public static final int mayfair_filter = 2130837516;
        public static final int nashville_filter = 2130837517;
        public static final int navigationbar = 2130837518;
        public static final int normal_filter = 2130837519;
        public static final int right_button = 2130837520;
        public static final int round_time_canvas = 2130837521;
        public static final int round_trigger_button = 2130837522;
        public static final int splash = 2130837523;
        public static final int splash_landscape = 2130837524;
        public static final int trigger = 2130837525;
        public static final int valencia_filter = 2130837526;
    }

    public static final class attr {
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }

    public static final class string {
        public static final int action_settings = 2131099649;
        public static final int app_name = 2131099648;
        public static final int hello_world = 2131099650;
        public static final int open_camera = 2131099651;
    }

    public static final class menu {
        public static final int main = 2131230720;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
    }
}
