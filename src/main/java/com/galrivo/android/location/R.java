package com.galrivo.android.location;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int galrivo_logo = 2131231193;
    }

    public static final class plurals {
        private plurals() {
        }

        public static final int maps = 2131623959;
    }
}
