package com.app.flikcharge;

@SuppressWarnings("all")
public final class R {

    private R() {}

    public static final class color {

        private color() {}

        public static int colorAccent = 2131034163;
        public static int colorGray = 2131034164;
        public static int colorPrimary = 2131034165;
        public static int colorPrimaryDark = 2131034166;
        public static int colorRed = 2131034167;
        public static int colorWhite = 2131034168;
        public static int ic_launcher_background = 2131034228;
    }

    public static final class dimen {

        private dimen() {}

        public static int fab_margin = 2131099794;
    }

    public static final class drawable {

        private drawable() {}

        public static int ic_launcher = 2131165350;
        public static int ic_launcher_background = 2131165351;
        public static int ic_launcher_foreground = 2131165352;
        public static int logo_light = 2131165363;
    }

    public static final class id {

        private id() {}

        public static int imageView = 2131230954;
        public static int progressBar = 2131231099;
        public static int progress_overlay = 2131231102;
        public static int smalltxt = 2131231150;
        public static int webView = 2131231243;
    }

    public static final class layout {

        private layout() {}

        public static int activity_main = 2131427356;
    }

    public static final class menu {

        private menu() {}

        public static int menu_main = 2131558400;
    }

    public static final class mipmap {

        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
    }

    public static final class string {

        private string() {}

        public static int AppCurrVersion = 2131820544;
        public static int AppLoad = 2131820545;
        public static int AppVerHeader = 2131820546;
        public static int CookieSource = 2131820547;
        public static int DeviceXHeader = 2131820548;
        public static int OneSignalKey = 2131820549;
        public static int app_name = 2131820578;
    }

    public static final class style {

        private style() {}

        public static int AppTheme = 2131886091;
        public static int Base_Theme_Clikcharge = 2131886170;
        public static int Base_Theme_Flikcharge = 2131886171;
        public static int SplashTheme = 2131886486;
        public static int Theme_Flikcharge = 2131886640;
    }

    public static final class xml {

        private xml() {}

        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
    }
}
