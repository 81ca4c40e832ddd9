package com.zaltalix;

public final class R {
    private R() {
    }

    public static final class id {
        public static int container = 2131362107;
        public static int fragmentContainer = 2131362252;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_ply_product_activity = 2131558428;
        public static int activity_ply_subscriptions_activity = 2131558429;

        private layout() {
        }
    }

    public static final class style {
        public static int Theme_Fenteno = 2131952602;
        public static int Theme_Fenteno_Fullscreen = 2131952603;
        public static int Theme_Fenteno_Fullscreen_Light = 2131952604;
        public static int TvTheme = 2131952769;

        private style() {
        }
    }
}
