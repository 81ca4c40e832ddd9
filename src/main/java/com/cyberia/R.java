package com.cyberia;

public final class R {
    private R() {
    }

    public static final class id {
        public static int container = 2131362107;
        public static int fragment_container = 2131362253;
        public static int message = 2131362497;
        public static int reader = 2131362647;

        private id() {
        }
    }

    public static final class layout {
        public static int reader_activity = 2131558769;
        public static int reader_fragment = 2131558770;

        private layout() {
        }
    }
}
