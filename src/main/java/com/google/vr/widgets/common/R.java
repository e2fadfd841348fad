package com.google.vr.widgets.common;

public final class R {

    public static final class style {
        public static final int ControlButton = 2131296457;
    }
    public static final class layout {
        public static final int ui_view_embed = 2130968693;
    }
    public static final class id {
        public static final int control_layout = 2131624394;
        public static final int fullscreen_back_button = 2131624392;
        public static final int fullscreen_button = 2131624396;
        public static final int info_button = 2131624393;
        public static final int vr_mode_button = 2131624395;
        public static final int vrwidget_inner_view = 2131623948;
    }
    public static final class drawable {
        public static final int quantum_ic_cardboard_white_24 = 2130837627;
        public static final int quantum_ic_close_white_24 = 2130837628;
        public static final int quantum_ic_fullscreen_white_24 = 2130837629;
        public static final int quantum_ic_info_white_24 = 2130837630;
    }
    public static final class dimen {
        public static final int button_padding = 2131230805;
    }
}
