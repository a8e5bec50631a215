/*
 * Holds one public static final int per drawable name, 398 in all, so other code can refer to each
 * image by a fixed name instead of a bare number. The fields run in ASCII order of their names,
 * and each value is one more than the one before it, from 2131230840 at the first to 2131231237 at
 * the last, so no two names share a value. There is no state, method, static initializer or
 * instance here. Reading a field has no ordering requirement and no side effect.
 */
package fr.vallaro.mwallet.app;

/**
 * The class is final and its only constructor is private, so outside code can neither subclass nor
 * instantiate it. Every member is static, so fields are read through the class name or a static
 * import.
 */
public final class R$drawable {
  /**
   * Declaring this constructor stops Java from adding the implicit public no-argument one. Outside
   * code can never build an instance, and nothing inside the class calls it either.
   */
  private R$drawable() {}

  /**
   * Each field is a constant variable in the Java sense: a static final primitive with a constant
   * initializer. javac therefore copies the literal into every class that reads it, and a changed
   * value here reaches those classes only when they are recompiled too. The same rule lets these
   * names serve as switch case labels, and the distinct values keep such labels from colliding.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230840;

  /**
   * One more than the field above: 2131230840 + 1 = 2131230841. A field's zero-based position in
   * this listing is its value minus 2131230840, here 1.
   */
  public static final int abc_action_bar_item_background_material = 2131230841;

  public static final int abc_btn_borderless_material = 2131230842;

  public static final int abc_btn_check_material = 2131230843;

  public static final int abc_btn_check_material_anim = 2131230844;

  /**
   * The trailing 000 and 015 are part of the names, not offsets. This field and the next hold
   * 2131230845 and 2131230846, which are adjacent only because their names sort next to each
   * other.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230845;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230846;

  public static final int abc_btn_colored_material = 2131230847;

  public static final int abc_btn_default_mtrl_shape = 2131230848;

  public static final int abc_btn_radio_material = 2131230849;

  public static final int abc_btn_radio_material_anim = 2131230850;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230851;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230852;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230853;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230854;

  public static final int abc_cab_background_internal_bg = 2131230855;

  public static final int abc_cab_background_top_material = 2131230856;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230857;

  public static final int abc_control_background_material = 2131230858;

  public static final int abc_dialog_material_background = 2131230859;

  public static final int abc_edit_text_material = 2131230860;

  public static final int abc_ic_ab_back_material = 2131230861;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230862;

  public static final int abc_ic_clear_material = 2131230863;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230864;

  public static final int abc_ic_go_search_api_material = 2131230865;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230866;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230867;

  public static final int abc_ic_menu_overflow_material = 2131230868;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230869;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230870;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230871;

  public static final int abc_ic_search_api_material = 2131230872;

  public static final int abc_ic_star_black_16dp = 2131230873;

  public static final int abc_ic_star_black_36dp = 2131230874;

  public static final int abc_ic_star_black_48dp = 2131230875;

  public static final int abc_ic_star_half_black_16dp = 2131230876;

  public static final int abc_ic_star_half_black_36dp = 2131230877;

  public static final int abc_ic_star_half_black_48dp = 2131230878;

  public static final int abc_ic_voice_search_api_material = 2131230879;

  public static final int abc_item_background_holo_dark = 2131230880;

  public static final int abc_item_background_holo_light = 2131230881;

  public static final int abc_list_divider_material = 2131230882;

  public static final int abc_list_divider_mtrl_alpha = 2131230883;

  public static final int abc_list_focused_holo = 2131230884;

  public static final int abc_list_longpressed_holo = 2131230885;

  public static final int abc_list_pressed_holo_dark = 2131230886;

  public static final int abc_list_pressed_holo_light = 2131230887;

  /**
   * The length of a name has no bearing on its value. This field and its _light partner just below
   * differ by one, 2131230888 and 2131230889, because _dark sorts before _light in ASCII.
   */
  public static final int abc_list_selector_background_transition_holo_dark = 2131230888;

  public static final int abc_list_selector_background_transition_holo_light = 2131230889;

  public static final int abc_list_selector_disabled_holo_dark = 2131230890;

  public static final int abc_list_selector_disabled_holo_light = 2131230891;

  public static final int abc_list_selector_holo_dark = 2131230892;

  public static final int abc_list_selector_holo_light = 2131230893;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230894;

  public static final int abc_popup_background_mtrl_mult = 2131230895;

  public static final int abc_ratingbar_indicator_material = 2131230896;

  public static final int abc_ratingbar_material = 2131230897;

  public static final int abc_ratingbar_small_material = 2131230898;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230899;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230900;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230901;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230902;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230903;

  public static final int abc_seekbar_thumb_material = 2131230904;

  public static final int abc_seekbar_tick_mark_material = 2131230905;

  public static final int abc_seekbar_track_material = 2131230906;

  public static final int abc_spinner_mtrl_am_alpha = 2131230907;

  public static final int abc_spinner_textfield_background_material = 2131230908;

  public static final int abc_switch_thumb_material = 2131230909;

  public static final int abc_switch_track_mtrl_alpha = 2131230910;

  public static final int abc_tab_indicator_material = 2131230911;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230912;

  public static final int abc_text_cursor_material = 2131230913;

  /**
   * Left, middle and right handles each come as _dark then _light, giving six consecutive values
   * from 2131230914 to 2131230919.
   */
  public static final int abc_text_select_handle_left_mtrl_dark = 2131230914;

  public static final int abc_text_select_handle_left_mtrl_light = 2131230915;

  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230916;

  public static final int abc_text_select_handle_middle_mtrl_light = 2131230917;

  public static final int abc_text_select_handle_right_mtrl_dark = 2131230918;

  public static final int abc_text_select_handle_right_mtrl_light = 2131230919;

  public static final int abc_textfield_activated_mtrl_alpha = 2131230920;

  public static final int abc_textfield_default_mtrl_alpha = 2131230921;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230922;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230923;

  public static final int abc_textfield_search_material = 2131230924;

  public static final int abc_vector_test = 2131230925;

  public static final int avd_hide_password = 2131230926;

  public static final int avd_show_password = 2131230927;

  /**
   * The 18, 24, 36 and 48 variants of one icon sit on four consecutive values, here 2131230928 to
   * 2131230931, and the white set follows at once from 2131230932. Nothing in the class ties these
   * fields together beyond their separate literals. Code that wants one size should therefore name
   * that field rather than add an offset to a sibling's value.
   */
  public static final int baseline_add_black_18 = 2131230928;

  public static final int baseline_add_black_24 = 2131230929;

  public static final int baseline_add_black_36 = 2131230930;

  public static final int baseline_add_black_48 = 2131230931;

  public static final int baseline_add_white_18 = 2131230932;

  public static final int baseline_add_white_24 = 2131230933;

  public static final int baseline_add_white_36 = 2131230934;

  public static final int baseline_add_white_48 = 2131230935;

  public static final int baseline_arrow_back_white_18 = 2131230936;

  public static final int baseline_arrow_back_white_24 = 2131230937;

  public static final int baseline_arrow_back_white_36 = 2131230938;

  public static final int baseline_arrow_back_white_48 = 2131230939;

  public static final int baseline_camera_front_white_18 = 2131230940;

  public static final int baseline_camera_front_white_24 = 2131230941;

  public static final int baseline_camera_front_white_36 = 2131230942;

  public static final int baseline_camera_front_white_48 = 2131230943;

  public static final int baseline_camera_rear_white_18 = 2131230944;

  public static final int baseline_camera_rear_white_24 = 2131230945;

  public static final int baseline_camera_rear_white_36 = 2131230946;

  public static final int baseline_camera_rear_white_48 = 2131230947;

  public static final int baseline_check_white_18 = 2131230948;

  public static final int baseline_check_white_24 = 2131230949;

  public static final int baseline_check_white_36 = 2131230950;

  public static final int baseline_check_white_48 = 2131230951;

  public static final int baseline_close_black_18 = 2131230952;

  public static final int baseline_close_black_24 = 2131230953;

  public static final int baseline_close_black_36 = 2131230954;

  public static final int baseline_close_black_48 = 2131230955;

  public static final int baseline_close_white_18 = 2131230956;

  public static final int baseline_close_white_24 = 2131230957;

  public static final int baseline_close_white_36 = 2131230958;

  public static final int baseline_close_white_48 = 2131230959;

  public static final int baseline_delete_black_18 = 2131230960;

  public static final int baseline_delete_black_24 = 2131230961;

  public static final int baseline_delete_black_36 = 2131230962;

  public static final int baseline_delete_black_48 = 2131230963;

  public static final int baseline_delete_white_18 = 2131230964;

  public static final int baseline_delete_white_24 = 2131230965;

  public static final int baseline_delete_white_36 = 2131230966;

  public static final int baseline_delete_white_48 = 2131230967;

  public static final int baseline_edit_black_18 = 2131230968;

  public static final int baseline_edit_black_24 = 2131230969;

  public static final int baseline_edit_black_36 = 2131230970;

  public static final int baseline_edit_black_48 = 2131230971;

  public static final int baseline_flash_auto_white_18 = 2131230972;

  public static final int baseline_flash_auto_white_24 = 2131230973;

  public static final int baseline_flash_auto_white_36 = 2131230974;

  public static final int baseline_flash_auto_white_48 = 2131230975;

  public static final int baseline_flash_off_white_18 = 2131230976;

  public static final int baseline_flash_off_white_24 = 2131230977;

  public static final int baseline_flash_off_white_36 = 2131230978;

  public static final int baseline_flash_off_white_48 = 2131230979;

  public static final int baseline_flash_on_white_18 = 2131230980;

  public static final int baseline_flash_on_white_24 = 2131230981;

  public static final int baseline_flash_on_white_36 = 2131230982;

  public static final int baseline_flash_on_white_48 = 2131230983;

  public static final int baseline_photo_camera_white_18 = 2131230984;

  public static final int baseline_photo_camera_white_24 = 2131230985;

  public static final int baseline_photo_camera_white_36 = 2131230986;

  public static final int baseline_photo_camera_white_48 = 2131230987;

  public static final int baseline_publish_white_18 = 2131230988;

  public static final int baseline_publish_white_24 = 2131230989;

  public static final int baseline_publish_white_36 = 2131230990;

  public static final int baseline_publish_white_48 = 2131230991;

  public static final int baseline_refresh_white_18 = 2131230992;

  public static final int baseline_refresh_white_24 = 2131230993;

  public static final int baseline_refresh_white_36 = 2131230994;

  public static final int baseline_refresh_white_48 = 2131230995;

  public static final int baseline_remove_red_eye_black_18 = 2131230996;

  public static final int baseline_remove_red_eye_black_24 = 2131230997;

  public static final int baseline_remove_red_eye_black_36 = 2131230998;

  public static final int baseline_remove_red_eye_black_48 = 2131230999;

  /**
   * The digit 2 sorts before the letter b in ASCII, so this colorless name lands at 2131231000.
   * That places it ahead of the black set starting at 2131231001 and the white set starting at
   * 2131231005. Its value is distinct from both baseline_search_black_24 (2131231002) and
   * baseline_search_white_24 (2131231006), so the three are not interchangeable.
   */
  public static final int baseline_search_24 = 2131231000;

  public static final int baseline_search_black_18 = 2131231001;

  public static final int baseline_search_black_24 = 2131231002;

  public static final int baseline_search_black_36 = 2131231003;

  public static final int baseline_search_black_48 = 2131231004;

  public static final int baseline_search_white_18 = 2131231005;

  public static final int baseline_search_white_24 = 2131231006;

  public static final int baseline_search_white_36 = 2131231007;

  public static final int baseline_search_white_48 = 2131231008;

  /**
   * The baseline_ run ends here because "bo" sorts after "ba". This name takes 2131231009, right
   * after baseline_search_white_48 at 2131231008.
   */
  public static final int bonuspack_bubble = 2131231009;

  public static final int btn_checkbox_checked_mtrl = 2131231010;

  /**
   * Static and animated states are separate entries. btn_checkbox_checked_mtrl is 2131231010, and
   * this _to_unchecked_mtrl_animation name follows at 2131231011 because m sorts before t. Each
   * state and each transition therefore has its own constant to pass around.
   */
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231011;

  public static final int btn_checkbox_unchecked_mtrl = 2131231012;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231013;

  public static final int btn_moreinfo = 2131231014;

  public static final int btn_radio_off_mtrl = 2131231015;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131231016;

  public static final int btn_radio_on_mtrl = 2131231017;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131231018;

  public static final int button_rect_normal = 2131231019;

  public static final int camera_shutter_button = 2131231020;

  public static final int capture_preview = 2131231021;

  public static final int center = 2131231022;

  public static final int circle = 2131231023;

  public static final int color_background = 2131231024;

  public static final int common_full_open_on_phone = 2131231025;

  /**
   * The eighteen common_google_signin_btn_ entries run from 2131231026 to 2131231043, nine icon_
   * names then nine text_ names. Within each dark or light group, the bare name precedes _focused,
   * _normal and _normal_background. The _disabled entry falls between the dark and light groups
   * because "di" follows "da" and comes before "l".
   */
  public static final int common_google_signin_btn_icon_dark = 2131231026;

  public static final int common_google_signin_btn_icon_dark_focused = 2131231027;

  public static final int common_google_signin_btn_icon_dark_normal = 2131231028;

  public static final int common_google_signin_btn_icon_dark_normal_background = 2131231029;

  public static final int common_google_signin_btn_icon_disabled = 2131231030;

  public static final int common_google_signin_btn_icon_light = 2131231031;

  public static final int common_google_signin_btn_icon_light_focused = 2131231032;

  public static final int common_google_signin_btn_icon_light_normal = 2131231033;

  public static final int common_google_signin_btn_icon_light_normal_background = 2131231034;

  public static final int common_google_signin_btn_text_dark = 2131231035;

  public static final int common_google_signin_btn_text_dark_focused = 2131231036;

  public static final int common_google_signin_btn_text_dark_normal = 2131231037;

  public static final int common_google_signin_btn_text_dark_normal_background = 2131231038;

  public static final int common_google_signin_btn_text_disabled = 2131231039;

  public static final int common_google_signin_btn_text_light = 2131231040;

  public static final int common_google_signin_btn_text_light_focused = 2131231041;

  public static final int common_google_signin_btn_text_light_normal = 2131231042;

  public static final int common_google_signin_btn_text_light_normal_background = 2131231043;

  public static final int default_background = 2131231044;

  public static final int design_bottom_navigation_item_background = 2131231045;

  public static final int design_fab_background = 2131231046;

  public static final int design_ic_visibility = 2131231047;

  public static final int design_ic_visibility_off = 2131231048;

  public static final int design_password_eye = 2131231049;

  public static final int design_snackbar_background = 2131231050;

  public static final int direction_arrow = 2131231051;

  /**
   * error_to_fp sorts before fp_to_error because e comes before f, so the two transitions take
   * 2131231052 and 2131231053 in that order.
   */
  public static final int fingerprint_dialog_error_to_fp = 2131231052;

  public static final int fingerprint_dialog_fp_to_error = 2131231053;

  public static final int googleg_disabled_color_18 = 2131231054;

  public static final int googleg_standard_color_18 = 2131231055;

  /**
   * The ic_ block spans 2131231056 through 2131231155, 100 values in all. Many icons appear at
   * several sizes, such as 24dp, 48dp and 96dp, each as its own constant with no link to its
   * siblings beyond adjacent values.
   */
  public static final int ic_about_48dp = 2131231056;

  public static final int ic_acceptor_code_48dp = 2131231057;

  public static final int ic_acceptor_code_96dp = 2131231058;

  public static final int ic_acceptor_search_48dp = 2131231059;

  public static final int ic_acceptor_search_96dp = 2131231060;

  public static final int ic_add_black_24dp = 2131231061;

  public static final int ic_add_white_24dp = 2131231062;

  public static final int ic_bank_24dp = 2131231063;

  public static final int ic_bank_48dp = 2131231064;

  public static final int ic_bank_96dp = 2131231065;

  public static final int ic_bar_history_24dp = 2131231066;

  public static final int ic_bar_home_24dp = 2131231067;

  public static final int ic_bar_settings_24dp = 2131231068;

  public static final int ic_bill_24dp = 2131231069;

  public static final int ic_bill_48dp = 2131231070;

  public static final int ic_bill_96dp = 2131231071;

  public static final int ic_capture_auto_24dp = 2131231072;

  public static final int ic_capture_auto_48dp = 2131231073;

  public static final int ic_capture_manual_24dp = 2131231074;

  public static final int ic_capture_manual_48dp = 2131231075;

  public static final int ic_check_black_48dp = 2131231076;

  public static final int ic_check_white_48dp = 2131231077;

  public static final int ic_clock_black_24dp = 2131231078;

  public static final int ic_close_black_48dp = 2131231079;

  public static final int ic_confidentiality_24dp = 2131231080;

  public static final int ic_confidentiality_48dp = 2131231081;

  public static final int ic_contact_48dp = 2131231082;

  public static final int ic_delete_black_24dp = 2131231083;

  public static final int ic_delete_white_24dp = 2131231084;

  public static final int ic_disconnect_48dp = 2131231085;

  public static final int ic_disconnect_96dp = 2131231086;

  public static final int ic_document_24dp = 2131231087;

  public static final int ic_done_black_24dp = 2131231088;

  public static final int ic_done_white_24dp = 2131231089;

  public static final int ic_exchange_24dp = 2131231090;

  public static final int ic_exchange_48dp = 2131231091;

  public static final int ic_exchange_96dp = 2131231092;

  public static final int ic_expand_less_black_24dp = 2131231093;

  public static final int ic_expand_more_black_24dp = 2131231094;

  public static final int ic_fingerprint_black_24dp = 2131231095;

  public static final int ic_fingerprint_black_48dp = 2131231096;

  public static final int ic_help_12dp = 2131231097;

  public static final int ic_help_24dp = 2131231098;

  public static final int ic_help_48dp = 2131231099;

  public static final int ic_keyboard_black_24dp = 2131231100;

  public static final int ic_language_24dp = 2131231101;

  public static final int ic_language_48dp = 2131231102;

  public static final int ic_loans_24dp = 2131231103;

  public static final int ic_loans_48dp = 2131231104;

  public static final int ic_loans_96dp = 2131231105;

  public static final int ic_marker_48dp = 2131231106;

  public static final int ic_menu_compass = 2131231107;

  public static final int ic_menu_mapmode = 2131231108;

  public static final int ic_menu_mylocation = 2131231109;

  public static final int ic_menu_offline = 2131231110;

  public static final int ic_money_24dp = 2131231111;

  public static final int ic_money_48dp = 2131231112;

  public static final int ic_money_96dp = 2131231113;

  public static final int ic_mtrl_checked_circle = 2131231114;

  public static final int ic_mtrl_chip_checked_black = 2131231115;

  public static final int ic_mtrl_chip_checked_circle = 2131231116;

  public static final int ic_mtrl_chip_close_circle = 2131231117;

  public static final int ic_my_location_black_48dp = 2131231118;

  public static final int ic_my_location_white_48dp = 2131231119;

  public static final int ic_other_function_48dp = 2131231120;

  public static final int ic_other_function_96dp = 2131231121;

  public static final int ic_otp_24dp = 2131231122;

  public static final int ic_otp_48dp = 2131231123;

  public static final int ic_password_24dp = 2131231124;

  public static final int ic_password_48dp = 2131231125;

  /**
   * Digits sort before letters, so ic_payment_24dp, _32dp, _48dp and _96dp take 2131231126 to
   * 2131231129, ahead of ic_payment_history_24dp at 2131231130. Among the ic_ names, only this
   * icon has a 32dp entry.
   */
  public static final int ic_payment_24dp = 2131231126;

  public static final int ic_payment_32dp = 2131231127;

  public static final int ic_payment_48dp = 2131231128;

  public static final int ic_payment_96dp = 2131231129;

  public static final int ic_payment_history_24dp = 2131231130;

  public static final int ic_payment_history_48dp = 2131231131;

  public static final int ic_payment_history_96dp = 2131231132;

  public static final int ic_phone_24dp = 2131231133;

  public static final int ic_phone_48dp = 2131231134;

  public static final int ic_photo_album_black_24dp = 2131231135;

  public static final int ic_photo_camera_black_24dp = 2131231136;

  public static final int ic_push_notifications_48dp = 2131231137;

  public static final int ic_safe_24dp = 2131231138;

  public static final int ic_safe_48dp = 2131231139;

  public static final int ic_safe_96dp = 2131231140;

  public static final int ic_safe_in_24dp = 2131231141;

  public static final int ic_safe_in_48dp = 2131231142;

  public static final int ic_safe_in_96dp = 2131231143;

  public static final int ic_safe_out_24dp = 2131231144;

  public static final int ic_safe_out_48dp = 2131231145;

  public static final int ic_safe_out_96dp = 2131231146;

  public static final int ic_send_atoa_92dp = 2131231147;

  public static final int ic_send_atoc_92dp = 2131231148;

  public static final int ic_send_ctoa_92dp = 2131231149;

  public static final int ic_settings_48dp = 2131231150;

  public static final int ic_settings_96dp = 2131231151;

  public static final int ic_share_24dp = 2131231152;

  public static final int ic_share_48dp = 2131231153;

  public static final int ic_users_24dp = 2131231154;

  public static final int ic_users_48dp = 2131231155;

  public static final int img = 2131231156;

  public static final int keyboard_button = 2131231157;

  public static final int loan_situation_gradient = 2131231158;

  public static final int marker_cluster = 2131231159;

  public static final int marker_default = 2131231160;

  public static final int marker_default_focused_base = 2131231161;

  public static final int material_cursor_drawable = 2131231162;

  /**
   * The material_ic_ entries follow material_cursor_drawable. The four keyboard_arrow names take
   * 2131231166 to 2131231169 in the order left, next, previous, right, which is alphabetical
   * rather than by direction.
   */
  public static final int material_ic_calendar_black_24dp = 2131231163;

  public static final int material_ic_clear_black_24dp = 2131231164;

  public static final int material_ic_edit_black_24dp = 2131231165;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231166;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231167;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231168;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231169;

  public static final int material_ic_menu_arrow_down_black_24dp = 2131231170;

  public static final int material_ic_menu_arrow_up_black_24dp = 2131231171;

  public static final int moreinfo_arrow = 2131231172;

  public static final int moreinfo_arrow_pressed = 2131231173;

  public static final int move_anchor = 2131231174;

  public static final int mtrl_dialog_background = 2131231175;

  public static final int mtrl_dropdown_arrow = 2131231176;

  public static final int mtrl_ic_arrow_drop_down = 2131231177;

  public static final int mtrl_ic_arrow_drop_up = 2131231178;

  public static final int mtrl_ic_cancel = 2131231179;

  public static final int mtrl_ic_error = 2131231180;

  public static final int mtrl_popupmenu_background = 2131231181;

  public static final int mtrl_popupmenu_background_dark = 2131231182;

  public static final int mtrl_tabs_default_indicator = 2131231183;

  public static final int navigation_empty_icon = 2131231184;

  public static final int navto_small = 2131231185;

  /**
   * next at 2131231186 and previous at 2131231208 are 22 apart, because every name sorting between
   * them lies in that range. Nearness of values says nothing about related use.
   */
  public static final int next = 2131231186;

  public static final int notification_action_background = 2131231187;

  public static final int notification_bg = 2131231188;

  public static final int notification_bg_low = 2131231189;

  public static final int notification_bg_low_normal = 2131231190;

  public static final int notification_bg_low_pressed = 2131231191;

  public static final int notification_bg_normal = 2131231192;

  public static final int notification_bg_normal_pressed = 2131231193;

  public static final int notification_icon_background = 2131231194;

  public static final int notification_template_icon_bg = 2131231195;

  public static final int notification_template_icon_low_bg = 2131231196;

  public static final int notification_tile_bg = 2131231197;

  public static final int notify_panel_notification_icon_bg = 2131231198;

  /**
   * osm_ic_follow_me and osm_ic_follow_me_on are separate values, 2131231200 and 2131231201. As
   * elsewhere, the shorter name that is a prefix of the longer one sorts first.
   */
  public static final int osm_ic_center_map = 2131231199;

  public static final int osm_ic_follow_me = 2131231200;

  public static final int osm_ic_follow_me_on = 2131231201;

  public static final int osm_ic_ic_map_ortho = 2131231202;

  public static final int passcode = 2131231203;

  public static final int passcode_empty = 2131231204;

  /**
   * passcode, passcode_empty and this field hold 2131231203, 2131231204 and 2131231205. The prefix
   * name comes first, then the suffixes in letter order.
   */
  public static final int passcode_full = 2131231205;

  public static final int payment_animated_icon = 2131231206;

  public static final int person = 2131231207;

  public static final int previous = 2131231208;

  public static final int rounded_rect = 2131231209;

  public static final int rounded_rect_no_padding = 2131231210;

  public static final int rounded_rect_pressed = 2131231211;

  /**
   * rounded_rect, rounded_rect_no_padding, rounded_rect_pressed and this selector take 2131231209
   * to 2131231212. Referring to the selector yields a different integer from each of the other
   * three.
   */
  public static final int rounded_rect_selector = 2131231212;

  public static final int semi_rounded_bottom_rect = 2131231213;

  public static final int semi_rounded_left_rect = 2131231214;

  public static final int semi_rounded_right_rect = 2131231215;

  public static final int semi_rounded_top_rect = 2131231216;

  public static final int splashscreen = 2131231217;

  public static final int test_custom_background = 2131231218;

  public static final int ticket_recu_bottom = 2131231219;

  public static final int ticket_recu_center = 2131231220;

  public static final int ticket_recu_top = 2131231221;

  public static final int tooltip_frame_dark = 2131231222;

  public static final int tooltip_frame_light = 2131231223;

  public static final int user_location = 2131231224;

  /**
   * The double underscore is part of the name and is used as it stands. The seven vpi__tab_
   * entries hold 2131231225 to 2131231231. Within the selected and unselected groups, the focused
   * variant comes before the plain holo one, which comes before pressed, since f sorts before h
   * and h before p.
   */
  public static final int vpi__tab_indicator = 2131231225;

  public static final int vpi__tab_selected_focused_holo = 2131231226;

  public static final int vpi__tab_selected_holo = 2131231227;

  public static final int vpi__tab_selected_pressed_holo = 2131231228;

  public static final int vpi__tab_unselected_focused_holo = 2131231229;

  public static final int vpi__tab_unselected_holo = 2131231230;

  public static final int vpi__tab_unselected_pressed_holo = 2131231231;

  public static final int welcome_ecommerce = 2131231232;

  public static final int welcome_factureeco = 2131231233;

  public static final int welcome_transfert = 2131231234;

  public static final int welcome_wallet = 2131231235;

  public static final int zoom_in = 2131231236;

  /**
   * This is the last and largest value: 2131231237 − 2131230840 = 397, so this field is at
   * position 397 counting from zero, the 398th field. Every value lies below Integer.MAX_VALUE
   * (2147483647), so each one is a positive int.
   */
  public static final int zoom_out = 2131231237;
}
