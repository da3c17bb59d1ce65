package com.example.testandroidbuild;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2131165365;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131623984;
        public static final int hello_world = 2131624074;

        private string() {
        }
    }

    private R() {
    }
}
