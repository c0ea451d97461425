package com.midator.android_verify;

public final class R {
    public static final class attr {
    }
    public static final class xml {
        public static final int preferences=0x7f060000;
    }
    public static final class style {
        public static final int MidaTorTheme=0x7f0b0000;
        public static final int bottom_bar=0x7f0b0001;
        public static final int bottom_bar_button=0x7f0b0002;
        public static final int bottom_bar_text=0x7f0b0003;
        public static final int capture_button=0x7f0b0004;
        public static final int capture_cancel_button=0x7f0b0005;
        public static final int capture_complete_checkmark=0x7f0b0006;
        public static final int capture_continue_button=0x7f0b0007;
        public static final int capture_counter_text=0x7f0b0008;
        public static final int capture_heading_text=0x7f0b0009;
        public static final int capture_scan_again_button=0x7f0b000a;
        public static final int capture_sub_heading_text=0x7f0b000b;
        public static final int groupid_text=0x7f0b000c;
        public static final int heading_text=0x7f0b000d;
        public static final int instructions_message=0x7f0b000e;
        public static final int instructions_message_text=0x7f0b000f;
        public static final int progress_bar=0x7f0b0010;
        public static final int progress_bar_text=0x7f0b0011;
        public static final int setting_button=0x7f0b0012;
        public static final int splash_copyright=0x7f0b0013;
        public static final int sub_heading_text=0x7f0b0014;
        public static final int title_text=0x7f0b0015;
        public static final int username_text=0x7f0b0016;
        public static final int wide_button=0x7f0b0017;
        public static final int wide_button_left=0x7f0b0018;
        public static final int wide_button_right=0x7f0b0019;
    }
    public static final class string {
        public static final int OK=0x7f080048;
        public static final int app_name=0x7f080049;
        public static final int button_title_cancel=0x7f080000;
        public static final int button_title_continue=0x7f080001;
        public static final int button_title_keep_scanning=0x7f080002;
        public static final int button_title_scan_again=0x7f080003;
        public static final int button_title_start=0x7f080004;
        public static final int capture_cancel_button=0x7f080005;
        public static final int capture_closed_incomplete_message=0x7f080006;
        public static final int capture_continue_button=0x7f080007;
        public static final int capture_enrollment_new_session=0x7f080008;
        public static final int capture_enrollment_new_session_almost_done=0x7f080009;
        public static final int capture_error_background=0x7f08000a;
        public static final int capture_error_chaff=0x7f08000b;
        public static final int capture_error_distance=0x7f08000c;
        public static final int capture_error_enrollment_match=0x7f08000d;
        public static final int capture_error_internet=0x7f08000e;
        public static final int capture_error_low_lighting=0x7f08000f;
        public static final int capture_error_not_enrolled=0x7f080010;
        public static final int capture_error_not_supported=0x7f080011;
        public static final int capture_error_not_verified=0x7f080012;
        public static final int capture_error_quality=0x7f080013;
        public static final int capture_error_system=0x7f080014;
        public static final int capture_license_expired_suggestion=0x7f080015;
        public static final int capture_license_invalid_suggestion=0x7f080016;
        public static final int capture_license_limited_suggestion=0x7f080017;
        public static final int capture_message_align=0x7f080018;
        public static final int capture_message_distance=0x7f080019;
        public static final int capture_noeye_error=0x7f08001a;
        public static final int capture_scan_again_button=0x7f08001b;
        public static final int capture_suggestion_background=0x7f08001c;
        public static final int capture_suggestion_chaff=0x7f08001d;
        public static final int capture_suggestion_distance=0x7f08001e;
        public static final int capture_suggestion_enrollment_match=0x7f08001f;
        public static final int capture_suggestion_enrollment_new_session=0x7f080020;
        public static final int capture_suggestion_internet=0x7f080021;
        public static final int capture_suggestion_low_lighting=0x7f080022;
        public static final int capture_suggestion_no_eye=0x7f080023;
        public static final int capture_suggestion_not_supported=0x7f080024;
        public static final int capture_suggestion_quality=0x7f080025;
        public static final int capture_suggestion_system=0x7f080026;
        public static final int capture_suggestion_wipe_camera=0x7f080027;
        public static final int change_language=0x7f080028;
        public static final int compliance_incompatible_heading=0x7f080029;
        public static final int compliance_incompatible_message=0x7f08002a;
        public static final int compliance_incompatible_view_devices=0x7f08002b;
        public static final int countdown_number=0x7f08004a;
        public static final int enroll_button=0x7f08002c;
        public static final int enroll_completed_message=0x7f08002d;
        public static final int enroll_done_message=0x7f08002e;
        public static final int enroll_heading=0x7f08002f;
        public static final int enroll_incomplete_message=0x7f080030;
        public static final int enroll_retry_message=0x7f080031;
        public static final int enter_pin=0x7f080032;
        public static final int error_empty_license_message=0x7f080033;
        public static final int error_empty_license_title=0x7f08004b;
        public static final int eula_button=0x7f08004c;
        public static final int eula_heading=0x7f08004d;
        public static final int eula_text=0x7f08004e;
        public static final int get_started=0x7f080034;
        public static final int group_id=0x7f08004f;
        public static final int instructions_heading=0x7f080035;
        public static final int instructions_message_1=0x7f080036;
        public static final int instructions_message_2=0x7f080037;
        public static final int instructions_message_3=0x7f080038;
        public static final int instructions_message_4=0x7f080039;
        public static final int instructions_start_button=0x7f08003a;
        public static final int large_notification_or_error=0x7f080050;
        public static final int learn_more=0x7f080051;
        public static final int license_screen_heading=0x7f080052;
        public static final int main_create_button=0x7f08003b;
        public static final int main_enrollment_failure=0x7f08003c;
        public static final int main_enrollment_success=0x7f08003d;
        public static final int main_recreate_button=0x7f08003e;
        public static final int main_verify_failure=0x7f08003f;
        public static final int main_verify_success=0x7f080040;
        public static final int register_button=0x7f080041;
        public static final int request_group_id=0x7f080053;
        public static final int servicePackageId=0x7f080054;
        public static final int settings_button=0x7f080055;
        public static final int small_notification_while_open=0x7f080056;
        public static final int splash_copyright=0x7f080057;
        public static final int submit=0x7f080058;
        public static final int title_activity_group_id=0x7f080059;
        public static final int user_cancel_button=0x7f080042;
        public static final int user_ok_button=0x7f08005a;
        public static final int username_hint=0x7f080043;
        public static final int verify_button=0x7f080044;
        public static final int welcome_continue_button=0x7f080045;
        public static final int welcome_message=0x7f080046;
        public static final int welcome_title=0x7f080047;
    }
    public static final class raw {
        public static final int verified_prompt=0x7f070000;
        public static final int verified_prompt_cn=0x7f070001;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class layout {
        public static final int activity_capture=0x7f040000;
        public static final int activity_group_id=0x7f040001;
        public static final int activity_instructions=0x7f040002;
        public static final int activity_main=0x7f040003;
        public static final int activity_splash=0x7f040004;
        public static final int activity_welcome=0x7f040005;
        public static final int midator_capture_layout=0x7f040006;
    }
    public static final class id {
        public static final int capture_cancel_button=0x7f0c000c;
        public static final int capture_complete_checkmark=0x7f0c0004;
        public static final int capture_continue_button=0x7f0c000d;
        public static final int capture_counter_text=0x7f0c0003;
        public static final int capture_enroll_progress=0x7f0c0006;
        public static final int capture_large_notification_text=0x7f0c0009;
        public static final int capture_notification_text=0x7f0c0007;
        public static final int capture_overlay=0x7f0c0001;
        public static final int capture_progress_and_text=0x7f0c0005;
        public static final int capture_progress_large_notification=0x7f0c0008;
        public static final int capture_scan_again_button=0x7f0c000b;
        public static final int capture_sub_notification_text=0x7f0c000a;
        public static final int capture_target_box=0x7f0c0002;
        public static final int capture_window=0x7f0c0000;
        public static final int eula_button=0x7f0c0015;
        public static final int eula_layout=0x7f0c0014;
        public static final int group_id_field=0x7f0c0010;
        public static final int group_id_field_title_text=0x7f0c000e;
        public static final int group_id_layout=0x7f0c000f;
        public static final int imageView=0x7f0c0017;
        public static final int instructions_start_button=0x7f0c0016;
        public static final int layout_camera_view=0x7f0c001f;
        public static final int learn_more_button=0x7f0c0012;
        public static final int request_group_id_button=0x7f0c0013;
        public static final int submit_button=0x7f0c0011;
        public static final int user_entry_enroll_button=0x7f0c0019;
        public static final int user_entry_language_button=0x7f0c001d;
        public static final int user_entry_setting_button=0x7f0c001b;
        public static final int user_entry_username_field=0x7f0c0018;
        public static final int user_entry_verify_button=0x7f0c001a;
        public static final int user_entry_version_text=0x7f0c001c;
        public static final int welcome_next_button=0x7f0c001e;
    }
    public static final class drawable {
        public static final int capture_button_text_color=0x7f020000;
        public static final int capture_cancel_button_bg=0x7f020001;
        public static final int capture_continue_button_bg=0x7f020002;
        public static final int capture_scan_again_button_bg=0x7f020003;
        public static final int checkmark=0x7f020004;
        public static final int close_button=0x7f020005;
        public static final int close_button_disabled=0x7f020006;
        public static final int close_button_pressed=0x7f020007;
        public static final int complete_checkmark=0x7f020008;
        public static final int complete_checkmark_white=0x7f020009;
        public static final int eye_background=0x7f02000a;
        public static final int eye_background_bw=0x7f02000b;
        public static final int eyeprint_logo_tag=0x7f02000c;
        public static final int midator_logo_tagline=0x7f02000d;
        public static final int gradient_app_background=0x7f02000e;
        public static final int gradient_background=0x7f02000f;
        public static final int instruction_eyes=0x7f020010;
        public static final int left_arrow=0x7f020011;
        public static final int left_arrow_disabled=0x7f020012;
        public static final int left_arrow_pressed=0x7f020013;
        public static final int progress_bar=0x7f020014;
        public static final int right_arrow=0x7f020015;
        public static final int right_arrow_disabled=0x7f020016;
        public static final int right_arrow_pressed=0x7f020017;
        public static final int scan_again=0x7f020018;
        public static final int scan_again_disabled=0x7f020019;
        public static final int scan_again_pressed=0x7f02001a;
        public static final int setting_button_bg=0x7f02001b;
        public static final int volume_off=0x7f02001c;
        public static final int volume_off_disabled=0x7f02001d;
        public static final int volume_off_pressed=0x7f02001e;
        public static final int volume_on=0x7f02001f;
        public static final int volume_on_disabled=0x7f020020;
        public static final int volume_on_pressed=0x7f020021;
        public static final int wide_button_group_id_bg=0x7f020022;
        public static final int wide_button_left_bg=0x7f020023;
        public static final int wide_button_right_bg=0x7f020024;
        public static final int wide_button_text_color=0x7f020025;
        public static final int wide_button_username_v_off_bg=0x7f020026;
        public static final int wide_button_username_v_on_bg=0x7f020027;
    }
    public static final class color {
        public static final int app_background_gradient_bottom=0x7f0a0000;
        public static final int app_background_gradient_top=0x7f0a0001;
        public static final int countdown_number=0x7f0a0002;
        public static final int counter_text_color=0x7f0a0003;
        public static final int ev_background=0x7f0a0004;
        public static final int ev_camera_background=0x7f0a0005;
        public static final int ev_error_text=0x7f0a0006;
        public static final int ev_heading_text_done=0x7f0a0007;
        public static final int ev_heading_text_error=0x7f0a0008;
        public static final int ev_heading_text_message=0x7f0a0009;
        public static final int ev_link_text=0x7f0a000a;
        public static final int ev_message_text=0x7f0a000b;
        public static final int ev_primary_button=0x7f0a000c;
        public static final int ev_progress_background=0x7f0a000d;
        public static final int ev_progress_bar=0x7f0a000e;
        public static final int ev_secondary_button=0x7f0a000f;
        public static final int ev_sub_heading_text=0x7f0a0010;
        public static final int ev_title_text=0x7f0a0011;
        public static final int layout_background=0x7f0a0012;
        public static final int logo_layout=0x7f0a0013;
        public static final int notification_background=0x7f0a0014;
        public static final int notification_text=0x7f0a0015;
        public static final int notification_text_color=0x7f0a0016;
        public static final int notification_text_color_complete=0x7f0a0017;
        public static final int pin_field_background=0x7f0a0018;
        public static final int progress_bar_gradient_left=0x7f0a0019;
        public static final int progress_bar_gradient_right=0x7f0a001a;
        public static final int ridiculously_useless_button_divider=0x7f0a001b;
        public static final int target_box_has_eyes=0x7f0a001c;
        public static final int target_box_no_eyes=0x7f0a001d;
        public static final int translucent_closed_message=0x7f0a001e;
    }
    public static final class bool {
        public static final int showSettings=0x7f090000;
    }
    public static final class anim {
        public static final int left_slide_in=0x7f050000;
        public static final int left_slide_out=0x7f050001;
        public static final int right_slide_in=0x7f050002;
        public static final int right_slide_out=0x7f050003;
    }
}
