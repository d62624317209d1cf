package android.support.transition;

public final class R {

    public final static class id {
        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_text = 2131296281;
        public static final int actions = 2131296282;
        public static final int async = 2131296294;
        public static final int blocking = 2131296301;
        public static final int chronometer = 2131296319;
        public static final int forever = 2131296385;
        public static final int ghost_view = 2131296388;
        public static final int icon = 2131296391;
        public static final int icon_group = 2131296393;
        public static final int info = 2131296397;
        public static final int italic = 2131296398;
        public static final int line1 = 2131296405;
        public static final int line3 = 2131296406;
        public static final int normal = 2131296437;
        public static final int notification_background = 2131296438;
        public static final int notification_main_column = 2131296439;
        public static final int notification_main_column_container = 2131296440;
        public static final int parent_matrix = 2131296444;
        public static final int right_icon = 2131296467;
        public static final int right_side = 2131296468;
        public static final int save_image_matrix = 2131296471;
        public static final int save_non_transition_alpha = 2131296472;
        public static final int save_scale_type = 2131296473;
        public static final int tag_transition_group = 2131296518;
        public static final int text = 2131296521;
        public static final int text2 = 2131296522;
        public static final int time = 2131296529;
        public static final int title = 2131296530;
        public static final int transition_current_scene = 2131296538;
        public static final int transition_layout_save = 2131296539;
        public static final int transition_position = 2131296540;
        public static final int transition_scene_layoutid_cache = 2131296541;
        public static final int transition_transform = 2131296542;
    }
}
