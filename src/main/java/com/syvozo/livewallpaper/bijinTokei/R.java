package com.syvozo.livewallpaper.bijinTokei;

public final class R {
    public static final class array {
        public static final int interval_array=0x7f050001;
        public static final int interval_value=0x7f050003;
        public static final int region_array=0x7f050000;
        public static final int region_value=0x7f050002;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int loading=0x7f020001;
        public static final int no_image=0x7f020002;
    }
    public static final class id {
        public static final int button_close=0x7f070004;
        public static final int button_takeme=0x7f070003;
        public static final int howto_linearlayout=0x7f070002;
        public static final int no_more=0x7f070000;
        public static final int ok=0x7f070001;
        public static final int upgrade_link=0x7f070005;
    }
    public static final class layout {
        public static final int alert=0x7f030000;
        public static final int howto=0x7f030001;
        public static final int howto_landscape=0x7f030002;
        public static final int howto_nosupport=0x7f030003;
    }
    public static final class string {
        public static final int alert=0x7f06001b;
        public static final int app_name=0x7f060000;
        public static final int autoReadSd_off=0x7f060008;
        public static final int autoReadSd_on=0x7f060007;
        public static final int autoReadSd_title=0x7f060006;
        public static final int canDouble_off=0x7f06000f;
        public static final int canDouble_on=0x7f06000e;
        public static final int canDouble_title=0x7f06000d;
        public static final int fullscreen_off=0x7f060005;
        public static final int fullscreen_on=0x7f060004;
        public static final int fullscreen_title=0x7f060003;
        public static final int howto_close=0x7f060024;
        public static final int howto_getdonation=0x7f060022;
        public static final int howto_nosupport=0x7f060025;
        public static final int howto_nosupport_title=0x7f060026;
        public static final int howto_takeme=0x7f060023;
        public static final int howto_text1=0x7f06001d;
        public static final int howto_text2=0x7f06001e;
        public static final int howto_text3=0x7f06001f;
        public static final int howto_text4=0x7f060020;
        public static final int howto_text5=0x7f060021;
        public static final int howto_title=0x7f06001c;
        public static final int interval_sumary=0x7f06000c;
        public static final int interval_title=0x7f06000b;
        public static final int more_summary=0x7f060017;
        public static final int more_title=0x7f060016;
        public static final int nomore=0x7f060019;
        public static final int ok=0x7f06001a;
        public static final int photoFrame_off=0x7f060012;
        public static final int photoFrame_on=0x7f060011;
        public static final int photoFrame_title=0x7f060010;
        public static final int region_sumary=0x7f06000a;
        public static final int region_title=0x7f060009;
        public static final int saveBmp_off=0x7f060015;
        public static final int saveBmp_on=0x7f060014;
        public static final int saveBmp_title=0x7f060013;
        public static final int tips=0x7f060018;
        public static final int wallpaper_author=0x7f060001;
        public static final int wallpaper_desc=0x7f060002;
    }
    public static final class xml {
        public static final int livewallpaper=0x7f040000;
        public static final int setting=0x7f040001;
    }
}
