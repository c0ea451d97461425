package com.midator;

public final class R {
    public static final class string {
        public static final int button_title_cancel = 2131230720;
        public static final int button_title_continue = 2131230721;
        public static final int button_title_keep_scanning = 2131230722;
        public static final int button_title_scan_again = 2131230723;
        public static final int button_title_start = 2131230724;
        public static final int capture_enrollment_new_session = 2131230728;
        public static final int capture_error_background = 2131230730;
        public static final int capture_error_chaff = 2131230731;
        public static final int capture_error_distance = 2131230732;
        public static final int capture_error_enrollment_match = 2131230733;
        public static final int capture_error_internet = 2131230734;
        public static final int capture_error_low_lighting = 2131230735;
        public static final int capture_error_not_enrolled = 2131230736;
        public static final int capture_error_not_verified = 2131230738;
        public static final int capture_error_quality = 2131230739;
        public static final int capture_error_system = 2131230740;
        public static final int capture_license_expired_suggestion = 2131230741;
        public static final int capture_license_invalid_suggestion = 2131230742;
        public static final int capture_license_limited_suggestion = 2131230743;
        public static final int capture_message_align = 2131230744;
        public static final int capture_message_distance = 2131230745;
        public static final int capture_noeye_error = 2131230746;
        public static final int capture_suggestion_background = 2131230748;
        public static final int capture_suggestion_chaff = 2131230749;
        public static final int capture_suggestion_distance = 2131230750;
        public static final int capture_suggestion_enrollment_match = 2131230751;
        public static final int capture_suggestion_enrollment_new_session = 2131230752;
        public static final int capture_suggestion_internet = 2131230753;
        public static final int capture_suggestion_low_lighting = 2131230754;
        public static final int capture_suggestion_no_eye = 2131230755;
        public static final int capture_suggestion_quality = 2131230757;
        public static final int capture_suggestion_system = 2131230758;
        public static final int capture_suggestion_wipe_camera = 2131230759;
        public static final int compliance_incompatible_heading = 2131230761;
        public static final int compliance_incompatible_message = 2131230762;
        public static final int compliance_incompatible_view_devices = 2131230763;
        public static final int countdown_number = 2131230794;
        public static final int enroll_completed_message = 2131230765;
        public static final int enroll_done_message = 2131230766;
        public static final int enroll_incomplete_message = 2131230768;
        public static final int enroll_retry_message = 2131230769;
        public static final int enter_pin = 2131230770;
        public static final int get_started = 2131230772;
        public static final int instructions_heading = 2131230773;
        public static final int instructions_message_1 = 2131230774;
        public static final int instructions_message_2 = 2131230775;
        public static final int instructions_message_3 = 2131230776;
        public static final int instructions_message_4 = 2131230777;
        public static final int large_notification_or_error = 2131230800;
        public static final int small_notification_while_open = 2131230806;
        public static final int welcome_message = 2131230790;
        public static final int welcome_title = 2131230791;
    }

    public static final class layout {
        public static final int midator_capture_layout = 2130968582;
    }

    public static final class id {
        public static final int layout_camera_view = 2131492895;
    }

    public static final class color {
        public static final int countdown_number = 2131361794;
        public static final int ev_background = 2131361796;
        public static final int ev_camera_background = 2131361797;
        public static final int ev_error_text = 2131361798;
        public static final int ev_heading_text_done = 2131361799;
        public static final int ev_heading_text_error = 2131361800;
        public static final int ev_heading_text_message = 2131361801;
        public static final int ev_link_text = 2131361802;
        public static final int ev_message_text = 2131361803;
        public static final int ev_primary_button = 2131361804;
        public static final int ev_progress_background = 2131361805;
        public static final int ev_progress_bar = 2131361806;
        public static final int ev_secondary_button = 2131361807;
        public static final int ev_sub_heading_text = 2131361808;
        public static final int ev_title_text = 2131361809;
        public static final int layout_background = 2131361810;
        public static final int logo_layout = 2131361811;
        public static final int notification_background = 2131361812;
        public static final int notification_text = 2131361813;
        public static final int pin_field_background = 2131361816;
        public static final int ridiculously_useless_button_divider = 2131361819;
        public static final int translucent_closed_message = 2131361822;
    }
}
