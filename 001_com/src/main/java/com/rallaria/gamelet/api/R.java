package com.rallaria.gamelet.api;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int px_no_change_default = 2130772001;
        public static final int px_push_bottom_in = 2130772002;
        public static final int px_push_bottom_out = 2130772003;

        private anim() {
        }
    }
    
    public static final class id {
        public static final int px_edit_text_delegate = 2131296434;

        private id() {
        }
    }

    public static final class layout {
        public static final int px_soft_input_delegate = 2131492925;

        private layout() {
        }
    }

    public static final class style {
        public static final int PxNoTitleDialogTheme = 2131689667;
        public static final int px_view_component_bottom_animation = 2131689857;

        private style() {
        }
    }
}
