package fr.vallaro.mwallet.app;

/**
 * Holds Android string resource IDs as int constants. Each value has the layout 0xPPTTEEEE:
 * package byte 0x7f, type byte 0x10 for this class, and a 16-bit entry index. For example,
 * 0x7f100b8e has entry 0x0b8e, which is 2958. Because every field is a static final int
 * initialised with a literal, Java treats it as a compile-time constant and copies the number into
 * each class that reads it. Editing a value here therefore leaves already-built callers holding
 * the old number until they are recompiled. The resource table must map each ID to the same
 * string, or lookups return a different string or fail.
 */
public final class R$string {
    /**
     * Names are in ascending order and each ID is exactly one more than the one before. The
     * mapping stays consistent only if an insertion or removal renumbers every later entry and the
     * resource table at the same time.
     */
    public static final int loans_list_subscription_date_label_with_n_days_inlined=0x7f100b8e;
    public static final int loans_list_title=0x7f100b8f;
    public static final int loans_list_validation_date_label=0x7f100b90;
    public static final int loans_list_validation_date_label_with_n_days_inlined=0x7f100b91;
    /**
     * Keep the local_error and local_error_message IDs distinct, because each ID must resolve to
     * exactly one string. Two constants with one value would make both names show the same text.
     */
    public static final int local_error=0x7f100b92;
    public static final int local_error_message=0x7f100b93;
    public static final int location_activation_message=0x7f100b94;
    public static final int location_fix_task_failure_message=0x7f100b95;
    public static final int location_fix_task_failure_title=0x7f100b96;
    public static final int location_fix_task_message=0x7f100b97;
    public static final int location_fix_task_title=0x7f100b98;
    public static final int location_permission_access=0x7f100b99;
    public static final int location_permission_access_message=0x7f100b9a;
    public static final int map_mode=0x7f100b9b;
    public static final int mapbox=0x7f100b9c;
    public static final int mapnik=0x7f100b9d;
    public static final int mapquest_aerial=0x7f100b9e;
    public static final int mapquest_osm=0x7f100b9f;
    public static final int market_carrousel_text1=0x7f100ba0;
    public static final int market_carrousel_text2=0x7f100ba1;
    public static final int market_carrousel_title=0x7f100ba2;
    public static final int market_carrousel_validate=0x7f100ba3;
    public static final int market_new=0x7f100ba4;
    /**
     * The material_ and mtrl_ entries sit in the same numbering run as the app's own names. Their
     * position comes only from alphabetical order, so a new name that sorts among them shifts
     * their IDs too.
     */
    public static final int material_clock_display_divider=0x7f100ba5;
    public static final int material_clock_toggle_content_description=0x7f100ba6;
    public static final int material_hour_selection=0x7f100ba7;
    public static final int material_hour_suffix=0x7f100ba8;
    public static final int material_minute_selection=0x7f100ba9;
    public static final int material_minute_suffix=0x7f100baa;
    public static final int material_slider_range_end=0x7f100bab;
    public static final int material_slider_range_start=0x7f100bac;
    public static final int material_timepicker_am=0x7f100bad;
    public static final int material_timepicker_clock_mode_description=0x7f100bae;
    public static final int material_timepicker_hour=0x7f100baf;
    public static final int material_timepicker_minute=0x7f100bb0;
    public static final int material_timepicker_pm=0x7f100bb1;
    public static final int material_timepicker_select_time=0x7f100bb2;
    public static final int material_timepicker_text_input_mode_description=0x7f100bb3;
    public static final int merchant_label=0x7f100bb4;
    public static final int microphone_permission_denied_dialog_message=0x7f100bb5;
    public static final int mobile_banking_history=0x7f100bb6;
    public static final int mobile_banking_operation=0x7f100bb7;
    public static final int mobile_banking_to_bank=0x7f100bb8;
    public static final int mobile_banking_to_wallet=0x7f100bb9;
    public static final int mobile_banking_transfer=0x7f100bba;
    public static final int mtrl_badge_numberless_content_description=0x7f100bbb;
    public static final int mtrl_chip_close_icon_content_description=0x7f100bbc;
    public static final int mtrl_exceed_max_badge_number_content_description=0x7f100bbd;
    public static final int mtrl_exceed_max_badge_number_suffix=0x7f100bbe;
    /**
     * Names containing a11y, abbr or similar short forms are used as they stand. Only the name and
     * its ID are tied together here.
     */
    public static final int mtrl_picker_a11y_next_month=0x7f100bbf;
    public static final int mtrl_picker_a11y_prev_month=0x7f100bc0;
    public static final int mtrl_picker_announce_current_selection=0x7f100bc1;
    public static final int mtrl_picker_cancel=0x7f100bc2;
    public static final int mtrl_picker_confirm=0x7f100bc3;
    public static final int mtrl_picker_date_header_selected=0x7f100bc4;
    public static final int mtrl_picker_date_header_title=0x7f100bc5;
    public static final int mtrl_picker_date_header_unselected=0x7f100bc6;
    public static final int mtrl_picker_day_of_week_column_header=0x7f100bc7;
    public static final int mtrl_picker_invalid_format=0x7f100bc8;
    public static final int mtrl_picker_invalid_format_example=0x7f100bc9;
    public static final int mtrl_picker_invalid_format_use=0x7f100bca;
    public static final int mtrl_picker_invalid_range=0x7f100bcb;
    public static final int mtrl_picker_navigate_to_year_description=0x7f100bcc;
    public static final int mtrl_picker_out_of_range=0x7f100bcd;
    public static final int mtrl_picker_range_header_only_end_selected=0x7f100bce;
    public static final int mtrl_picker_range_header_only_start_selected=0x7f100bcf;
    public static final int mtrl_picker_range_header_selected=0x7f100bd0;
    public static final int mtrl_picker_range_header_title=0x7f100bd1;
    public static final int mtrl_picker_range_header_unselected=0x7f100bd2;
    public static final int mtrl_picker_save=0x7f100bd3;
    public static final int mtrl_picker_text_input_date_hint=0x7f100bd4;
    public static final int mtrl_picker_text_input_date_range_end_hint=0x7f100bd5;
    public static final int mtrl_picker_text_input_date_range_start_hint=0x7f100bd6;
    public static final int mtrl_picker_text_input_day_abbr=0x7f100bd7;
    public static final int mtrl_picker_text_input_month_abbr=0x7f100bd8;
    public static final int mtrl_picker_text_input_year_abbr=0x7f100bd9;
    public static final int mtrl_picker_toggle_to_calendar_input_mode=0x7f100bda;
    public static final int mtrl_picker_toggle_to_day_selection=0x7f100bdb;
    public static final int mtrl_picker_toggle_to_text_input_mode=0x7f100bdc;
    public static final int mtrl_picker_toggle_to_year_selection=0x7f100bdd;
    public static final int my_location=0x7f100bde;
    public static final int network_error_message=0x7f100bdf;
    /**
     * Several names are written as one lowercase word with no underscores, such as
     * newpasscodeconfirmmessage. Sorting runs over the whole name, so these interleave with
     * underscored names by plain character order.
     */
    public static final int newpasscodeconfirmmessage=0x7f100be0;
    public static final int newpasscodeconfirmtitle=0x7f100be1;
    public static final int newpasscodemessage=0x7f100be2;
    public static final int newpasscodetitle=0x7f100be3;
    public static final int no_categories=0x7f100be4;
    public static final int no_categories_message=0x7f100be5;
    public static final int no_file_selected=0x7f100be6;
    public static final int no_loans_found=0x7f100be7;
    public static final int no_loans_found_message=0x7f100be8;
    public static final int no_recipients_dialog_message=0x7f100be9;
    public static final int no_recipients_dialog_title=0x7f100bea;
    public static final int no_result_dialog_message=0x7f100beb;
    public static final int no_result_dialog_title=0x7f100bec;
    public static final int no_terms_found_message=0x7f100bed;
    public static final int none_selected=0x7f100bee;
    public static final int notification_ask=0x7f100bef;
    public static final int notification_ask_setting=0x7f100bf0;
    public static final int notification_explain_global=0x7f100bf1;
    public static final int notification_register_failed=0x7f100bf2;
    public static final int notification_register_request_failed=0x7f100bf3;
    public static final int notification_register_succeed=0x7f100bf4;
    public static final int notification_register_waiting=0x7f100bf5;
    public static final int notification_unregister_request_failed=0x7f100bf6;
    public static final int offline=0x7f100bf7;
    public static final int oldpasscodemessage=0x7f100bf8;
    public static final int oldpasscodetitle=0x7f100bf9;
    public static final int operation_cancel_confirm_message=0x7f100bfa;
    public static final int operation_in_progress_message=0x7f100bfb;
    public static final int operation_not_supported=0x7f100bfc;
    /**
     * The numeric suffixes sort as text, not as numbers: 1, 12, 17, 18, 19, 2, 24 and so on. The
     * IDs follow that text order, so osmbonuspack_directions_2 gets a higher ID than _19. Code
     * must not compute an ID from the suffix number.
     */
    public static final int osmbonuspack_directions_1=0x7f100bfd;
    public static final int osmbonuspack_directions_12=0x7f100bfe;
    public static final int osmbonuspack_directions_17=0x7f100bff;
    /**
     * Here the entry index rolls over from 0x0bff to 0x0c00. The next hex digit changes, but the
     * value is still inside the same 16-bit entry field, so the package and type bytes stay 0x7f
     * and 0x10.
     */
    public static final int osmbonuspack_directions_18=0x7f100c00;
    public static final int osmbonuspack_directions_19=0x7f100c01;
    public static final int osmbonuspack_directions_2=0x7f100c02;
    public static final int osmbonuspack_directions_24=0x7f100c03;
    public static final int osmbonuspack_directions_27=0x7f100c04;
    public static final int osmbonuspack_directions_28=0x7f100c05;
    public static final int osmbonuspack_directions_29=0x7f100c06;
    public static final int osmbonuspack_directions_3=0x7f100c07;
    public static final int osmbonuspack_directions_30=0x7f100c08;
    public static final int osmbonuspack_directions_31=0x7f100c09;
    public static final int osmbonuspack_directions_32=0x7f100c0a;
    public static final int osmbonuspack_directions_33=0x7f100c0b;
    public static final int osmbonuspack_directions_34=0x7f100c0c;
    public static final int osmbonuspack_directions_4=0x7f100c0d;
    public static final int osmbonuspack_directions_5=0x7f100c0e;
    public static final int osmbonuspack_directions_6=0x7f100c0f;
    public static final int osmbonuspack_directions_7=0x7f100c10;
    public static final int osmbonuspack_directions_8=0x7f100c11;
    public static final int osmbonuspack_format_distance_kilometers=0x7f100c12;
    public static final int osmbonuspack_format_distance_meters=0x7f100c13;
    public static final int osmbonuspack_format_hours=0x7f100c14;
    public static final int osmbonuspack_format_minutes=0x7f100c15;
    public static final int osmbonuspack_format_seconds=0x7f100c16;
    public static final int otp_head_message=0x7f100c17;
    public static final int passcode_head_message=0x7f100c18;
    public static final int passcodenewconfirmprogressmessage=0x7f100c19;
    public static final int password_toggle_content_description=0x7f100c1a;
    public static final int path_password_eye=0x7f100c1b;
    public static final int path_password_eye_mask_strike_through=0x7f100c1c;
    public static final int path_password_eye_mask_visible=0x7f100c1d;
    public static final int path_password_strike_through=0x7f100c1e;
    public static final int paymentalertmessage=0x7f100c1f;
    public static final int paymentalerttitle=0x7f100c20;
    public static final int paymentconfirmmessage=0x7f100c21;
    public static final int paymentconfirmtitle=0x7f100c22;
    public static final int paymentexplication=0x7f100c23;
    public static final int paymentmessage=0x7f100c24;
    public static final int paymentpasscodemessage=0x7f100c25;
    /**
     * The _with_info, _with_amount and _singular variants are separate entries with their own IDs.
     * Choosing between a variant and its base name happens at the call site, not here.
     */
    public static final int paymentpasscodemessage_with_info=0x7f100c26;
    public static final int paymentpasscodeprogressmessage=0x7f100c27;
    public static final int paymentpasscodetitle=0x7f100c28;
    public static final int paymenttickettitle=0x7f100c29;
    public static final int paymenttitle=0x7f100c2a;
    public static final int permissions_denied_dialog_goto_preferences=0x7f100c2b;
    public static final int permissions_denied_dialog_message=0x7f100c2c;
    public static final int permissions_denied_dialog_quit=0x7f100c2d;
    public static final int permissions_denied_dialog_title=0x7f100c2e;
    public static final int positive_root_check_message=0x7f100c2f;
    /**
     * Like every other entry, project_id holds only a lookup ID. The text it stands for is
     * resolved at runtime from the resource table, not read from this number.
     */
    public static final int project_id=0x7f100c30;
    public static final int public_transport=0x7f100c31;
    public static final int recipient_available_transfer_types_label=0x7f100c32;
    public static final int recipient_details_atoa=0x7f100c33;
    public static final int recipient_details_atoc=0x7f100c34;
    public static final int recipient_details_name=0x7f100c35;
    public static final int recipient_details_number=0x7f100c36;
    public static final int recipient_details_rename=0x7f100c37;
    public static final int recipient_head_message=0x7f100c38;
    public static final int recipient_head_message_with_amount=0x7f100c39;
    public static final int recipient_mobile_head_message=0x7f100c3a;
    public static final int recipient_mobile_head_message_with_amount=0x7f100c3b;
    public static final int recipient_name_label=0x7f100c3c;
    public static final int recipient_phone_country=0x7f100c3d;
    public static final int recipient_phone_label=0x7f100c3e;
    public static final int recipients_fetch_dialog_message=0x7f100c3f;
    public static final int reload_in_progress_message=0x7f100c40;
    public static final int roads_nl=0x7f100c41;
    public static final int samples=0x7f100c42;
    public static final int screen_message_self_enrollment_passcode_conf=0x7f100c43;
    public static final int screen_message_self_enrollment_passcode_ini=0x7f100c44;
    public static final int screen_title_self_enrollment_confirm=0x7f100c45;
    public static final int screen_title_self_enrollment_mobile=0x7f100c46;
    public static final int screen_title_self_enrollment_otp=0x7f100c47;
    public static final int screen_title_self_enrollment_passcode=0x7f100c48;
    public static final int screen_title_self_enrollment_select_server=0x7f100c49;
    public static final int search_button_another_place=0x7f100c4a;
    public static final int search_by_address_placeholder=0x7f100c4b;
    public static final int search_cant_use_acceptor_no_code_text=0x7f100c4c;
    public static final int search_configure_filters_button=0x7f100c4d;
    public static final int search_current_location=0x7f100c4e;
    public static final int search_details_image=0x7f100c4f;
    public static final int search_dialog_no_place_message=0x7f100c50;
    public static final int search_dialog_no_position_message=0x7f100c51;
    public static final int search_dialog_no_position_title=0x7f100c52;
    public static final int search_dialog_no_selection_message=0x7f100c53;
    public static final int search_dialog_no_selection_title=0x7f100c54;
    public static final int search_location_label=0x7f100c55;
    public static final int search_menu_title=0x7f100c56;
    public static final int search_on_map_button_text=0x7f100c57;
    public static final int search_permissions_explanation=0x7f100c58;
    public static final int search_results_title=0x7f100c59;
    public static final int search_settings_around_me_text=0x7f100c5a;
    public static final int search_settings_auth_location=0x7f100c5b;
    public static final int search_settings_cancel_search=0x7f100c5c;
    public static final int search_settings_choose_position=0x7f100c5d;
    public static final int search_settings_describe=0x7f100c5e;
    public static final int search_settings_do_search=0x7f100c5f;
    public static final int search_settings_last_position=0x7f100c60;
    public static final int search_settings_need_location=0x7f100c61;
    public static final int search_settings_new_search=0x7f100c62;
    public static final int search_settings_return_to_me=0x7f100c63;
    public static final int search_settings_select_multiple_types=0x7f100c64;
    public static final int search_settings_title=0x7f100c65;
    public static final int search_settings_where=0x7f100c66;
    public static final int search_show_results_list_button=0x7f100c67;
    public static final int search_title=0x7f100c68;
    public static final int search_use_acceptor_code_button=0x7f100c69;
    public static final int search_use_acceptor_code_button_short=0x7f100c6a;
    public static final int server_error=0x7f100c6b;
    public static final int server_error_message=0x7f100c6c;
    public static final int service_provider_not_available_text=0x7f100c6d;
    public static final int set_mode_hide_me=0x7f100c6e;
    public static final int set_mode_offline=0x7f100c6f;
    public static final int set_mode_online=0x7f100c70;
    public static final int set_mode_show_me=0x7f100c71;
    public static final int setting=0x7f100c72;
    public static final int setting_about_app=0x7f100c73;
    public static final int setting_about_show_libraries_button=0x7f100c74;
    public static final int setting_add_recipient_choice_header_text=0x7f100c75;
    public static final int setting_add_recipient_choice_header_text_special=0x7f100c76;
    public static final int setting_add_recipient_choice_middle_text=0x7f100c77;
    public static final int setting_confidentiality=0x7f100c78;
    public static final int setting_confidentiality_activate_button=0x7f100c79;
    public static final int setting_confidentiality_deactivate_button=0x7f100c7a;
    public static final int setting_confidentiality_is_activated=0x7f100c7b;
    public static final int setting_confidentiality_is_deactivated=0x7f100c7c;
    public static final int setting_confidentiality_no_enrolled_fingerprints=0x7f100c7d;
    public static final int setting_confidentiality_no_fingerprint_hardware=0x7f100c7e;
    public static final int setting_confidentiality_should_change_to_off=0x7f100c7f;
    public static final int setting_confidentiality_should_change_to_on=0x7f100c80;
    public static final int setting_confidentiality_why=0x7f100c81;
    public static final int setting_installid=0x7f100c82;
    public static final int setting_manage_recipients=0x7f100c83;
    public static final int setting_manage_recipients_title=0x7f100c84;
    public static final int setting_notification_activate_button=0x7f100c85;
    public static final int setting_notification_deactivate_button=0x7f100c86;
    public static final int setting_notification_management=0x7f100c87;
    public static final int setting_notification_not_available_text=0x7f100c88;
    public static final int setting_notification_text=0x7f100c89;
    public static final int setting_notification_title=0x7f100c8a;
    public static final int setting_phone_confirm=0x7f100c8b;
    public static final int setting_phone_confirm_btn1=0x7f100c8c;
    public static final int setting_phone_confirm_btn2=0x7f100c8d;
    public static final int setting_phone_confirm_describe1=0x7f100c8e;
    public static final int setting_phone_confirm_describe2=0x7f100c8f;
    public static final int setting_phone_confirm_succeed=0x7f100c90;
    public static final int setting_phone_confirmation=0x7f100c91;
    public static final int setting_phone_notification_ask_btn1=0x7f100c92;
    public static final int setting_phone_notification_ask_describe=0x7f100c93;
    public static final int setting_phone_notification_no_granted=0x7f100c94;
    public static final int setting_phone_notification_settings_btn1=0x7f100c95;
    public static final int setting_phone_notification_settings_describe=0x7f100c96;
    public static final int setting_platform=0x7f100c97;
    public static final int setting_recipient_add_cancel_message=0x7f100c98;
    public static final int setting_recipient_add_cancel_title=0x7f100c99;
    public static final int setting_recipient_add_code_message=0x7f100c9a;
    public static final int setting_recipient_add_code_title=0x7f100c9b;
    public static final int setting_recipient_add_error_name_label=0x7f100c9c;
    public static final int setting_recipient_add_error_phone_label=0x7f100c9d;
    public static final int setting_recipient_add_failed_exists_message=0x7f100c9e;
    public static final int setting_recipient_add_message=0x7f100c9f;
    public static final int setting_recipient_add_title=0x7f100ca0;
    /**
     * setting_recipient_delete_success_toast and its _singular form are two separate IDs. Plural
     * and singular wording is picked by choosing a constant, not by a quantity lookup on one ID.
     */
    public static final int setting_recipient_delete_success_toast=0x7f100ca1;
    public static final int setting_recipient_delete_success_toast_singular=0x7f100ca2;
    public static final int setting_recipient_deletion_disclaimer_message=0x7f100ca3;
    public static final int setting_recipient_deletion_disclaimer_message_singular=0x7f100ca4;
    public static final int setting_recipient_deletion_disclaimer_title=0x7f100ca5;
    public static final int setting_recipient_deletion_message=0x7f100ca6;
    public static final int setting_recipient_deletion_result_failure=0x7f100ca7;
    public static final int setting_recipient_deletion_result_failure_singular=0x7f100ca8;
    public static final int setting_recipient_deletion_title=0x7f100ca9;
    public static final int setting_recipient_edit_title=0x7f100caa;
    public static final int setting_recipient_save_failed_message=0x7f100cab;
    public static final int setting_recipient_save_failed_unknown_message=0x7f100cac;
    public static final int setting_recipient_save_message=0x7f100cad;
    public static final int setting_recipient_save_success_toast=0x7f100cae;
    public static final int setting_share_with_friend=0x7f100caf;
    public static final int settingchangepasscodebutton=0x7f100cb0;
    public static final int settinglanguebutton=0x7f100cb1;
    public static final int settingresetconfigbutton=0x7f100cb2;
    public static final int settingresetmessage=0x7f100cb3;
    public static final int settingresettitle=0x7f100cb4;
    public static final int settingselectlanguemessage=0x7f100cb5;
    public static final int settingselectlanguetitle=0x7f100cb6;
    public static final int settingtitle=0x7f100cb7;
    public static final int settingversion=0x7f100cb8;
    /**
     * The share_ entries list placeholders in their names, such as date, reference and code. Call
     * sites must pass format arguments in the order the resolved string expects; the ID alone
     * carries no argument count.
     */
    public static final int share_atoc_with_date_reference_code=0x7f100cb9;
    public static final int share_code_with_date_code_agentcode=0x7f100cba;
    public static final int share_histo_with_date_description=0x7f100cbb;
    public static final int share_histo_with_date_description_amount=0x7f100cbc;
    public static final int share_info_with_url=0x7f100cbd;
    public static final int share_search_result=0x7f100cbe;
    public static final int show_map_button_text=0x7f100cbf;
    public static final int snack_message_capture_failed=0x7f100cc0;
    public static final int snack_page_auto_detect_success=0x7f100cc1;
    public static final int snack_page_auto_face_detect_success=0x7f100cc2;
    public static final int snack_page_auto_text_detect_success=0x7f100cc3;
    public static final int status_bar_notification_info_overflow=0x7f100cc4;
    public static final int term_details_amount=0x7f100cc5;
    public static final int term_details_date=0x7f100cc6;
    public static final int term_details_reference=0x7f100cc7;
    public static final int term_list_description=0x7f100cc8;
    public static final int terms_and_conditions_text=0x7f100cc9;
    /**
     * The test_ entries get IDs in the same run as user-facing strings. Removing them would
     * renumber every later constant through welcome_url_text.
     */
    public static final int test_full_lorem_ipsum=0x7f100cca;
    public static final int test_item_list_description=0x7f100ccb;
    public static final int test_item_list_title=0x7f100ccc;
    public static final int test_preview_text=0x7f100ccd;
    public static final int text_check_clear_texts=0x7f100cce;
    public static final int text_check_client_face_clear=0x7f100ccf;
    public static final int text_check_visible_corners=0x7f100cd0;
    public static final int text_no_document_in_list=0x7f100cd1;
    public static final int text_page_index_error=0x7f100cd2;
    public static final int text_page_no_capture=0x7f100cd3;
    public static final int text_page_with_number=0x7f100cd4;
    public static final int title_documents_list=0x7f100cd5;
    public static final int title_templates_list=0x7f100cd6;
    public static final int toast_auto_detect_failed=0x7f100cd7;
    public static final int toast_page_crop_failure=0x7f100cd8;
    public static final int topo=0x7f100cd9;
    public static final int transaction_account_balance_after_transaction_label=0x7f100cda;
    public static final int transaction_additional_info_title=0x7f100cdb;
    public static final int transaction_code_list_no_codes=0x7f100cdc;
    public static final int transaction_detail_total_amount=0x7f100cdd;
    public static final int transaction_detailed_amounts=0x7f100cde;
    public static final int transfer_from_account_section=0x7f100cdf;
    public static final int transfer_from_cash_menu=0x7f100ce0;
    public static final int transfer_recipient_add_text=0x7f100ce1;
    public static final int transfer_select_recipient=0x7f100ce2;
    public static final int transfer_to_account_menu=0x7f100ce3;
    public static final int transfer_to_account_section=0x7f100ce4;
    public static final int transfer_to_cash_menu=0x7f100ce5;
    public static final int transfermessage=0x7f100ce6;
    public static final int transfertitle=0x7f100ce7;
    public static final int unable_to_authenticate_user=0x7f100ce8;
    public static final int unknown=0x7f100ce9;
    public static final int unknown_error=0x7f100cea;
    public static final int unknown_error_message=0x7f100ceb;
    public static final int unsupported_version_title=0x7f100cec;
    public static final int update_version_message=0x7f100ced;
    public static final int user_service_configuration_head_message=0x7f100cee;
    public static final int user_service_configuration_no_item=0x7f100cef;
    public static final int version=0x7f100cf0;
    public static final int warningtitle=0x7f100cf1;
    public static final int welcome_catchphrase_1=0x7f100cf2;
    public static final int welcome_catchphrase_2=0x7f100cf3;
    public static final int welcome_catchphrase_3=0x7f100cf4;
    public static final int welcome_catchphrase_4=0x7f100cf5;
    /**
     * This is the last and highest entry in the run, 0x7f100cf6. A name sorting after it would
     * take 0x7f100cf7 and leave all earlier IDs unchanged.
     */
    public static final int welcome_url_text=0x7f100cf6;

    /**
     * The private constructor stops anyone from creating an instance. The class only serves as a
     * namespace for the constants, and with `final` it also cannot be subclassed.
     */
    private R$string() {}
}
