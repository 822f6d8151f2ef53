package com.selvevio.android.db;

public final class R {

    public static final class drawable {
        public static final int icon = 2130837586;
    }

    public static final class id {
        public static final int doReverse = 2131427423;
        public static final int message = 2131427422;
        public static final int page = 2131427567;
        public static final int reversedMessage = 2131427568;
    }

    public static final class layout {
        public static final int main = 2130903077;
        public static final int reverse = 2130903134;
    }

    public static final class string {
        public static final int app_name = 2131623959;
        public static final int hello_message = 2131624047;
    }
}
