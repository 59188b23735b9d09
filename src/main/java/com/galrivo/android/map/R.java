package com.galrivo.android.map;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int galrivo_inaccessible_color = 2131099827;
        public static final int galrivo_map_default_room_background = 2131099828;
        public static final int galrivo_map_default_room_outline = 2131099829;
        public static final int galrivo_map_heading = 2131099830;
        public static final int galrivo_map_indoor_background = 2131099831;
        public static final int galrivo_map_navigation_dots = 2131099832;
        public static final int galrivo_map_outdoor_background = 2131099833;
        public static final int galrivo_map_outline = 2131099834;
        public static final int galrivo_map_position_dot_background = 2131099835;
        public static final int galrivo_map_position_dot_outline = 2131099836;
        public static final int galrivo_map_position_uncertainty_background = 2131099837;
        public static final int galrivo_map_position_uncertainty_outline = 2131099838;
        public static final int galrivo_map_selected_room_background = 2131099839;
        public static final int galrivo_map_selected_room_outline = 2131099840;
        public static final int galrivo_map_text_color = 2131099841;
        public static final int galrivo_map_text_shadow = 2131099842;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int powered_by = 2131231303;
    }

    public static final class plurals {
        private plurals() {
        }

        public static final int maps = 2131623959;
    }

    public static final class raw {
        private raw() {
        }

        public static final int polygon_fragment_shader = 2131689958;
        public static final int polygon_vertex_shader = 2131689959;
        public static final int text_fragment_shader = 2131689960;
        public static final int text_vertex_shader = 2131689961;
        public static final int textured_fragment_shader = 2131689962;
        public static final int textured_vertex_shader = 2131689963;
    }
}
