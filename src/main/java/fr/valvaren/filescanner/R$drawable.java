/*
 * Holds a flat table of int constants, one per drawable name, in the shape of an Android drawable
 * resource-id class. Each field is a fixed value, and nothing is computed at run time. Callers
 * read a field such as capture_preview and pass the number on; the class keeps no state and has no
 * methods. Every value starts with 0x7f08, and the values rise strictly in declaration order,
 * which follows the sorted order of the names. The fields are static final ints with constant
 * initializers, so Java copies each literal into the classes that use it. A changed value reaches
 * those classes only when they are recompiled.
 */
package fr.valvaren.filescanner;

/**
 * Being final, the class cannot be subclassed, so these names cannot be shadowed or extended
 * through inheritance. Together with the private constructor, it works only as a namespace for
 * static constants.
 */
public final class R$drawable {

    /**
     * The constructor is private and nothing in the class calls it, so no instance ever exists;
     * every field is static and is read straight from the class.
     */
    private R$drawable() {
    }

    /**
     * The first block runs without a break from here through abc_vector_test: 86 names take
     * 0x7f080078 through 0x7f0800cd, since 0xcd minus 0x78 is 85. These fields are constant
     * expressions, so they can also serve as case labels in a switch over an int id.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080078;
    public static final int abc_action_bar_item_background_material = 0x7f080079;
    public static final int abc_btn_borderless_material = 0x7f08007a;
    public static final int abc_btn_check_material = 0x7f08007b;
    /**
     * The _anim entry sits just before the _to_on_ entries only because the names are sorted. No
     * code here links them, so callers that need them together must name each field and not step
     * from one value to the next.
     */
    public static final int abc_btn_check_material_anim = 0x7f08007c;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08007d;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08007e;
    public static final int abc_btn_colored_material = 0x7f08007f;
    public static final int abc_btn_default_mtrl_shape = 0x7f080080;
    public static final int abc_btn_radio_material = 0x7f080081;
    public static final int abc_btn_radio_material_anim = 0x7f080082;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080083;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080084;
    /**
     * The suffixes _00001 and _00012 are plain parts of the names and carry no numeric meaning in
     * this class. The two ids are simply 0x7f080085 and 0x7f080086, one apart like their
     * neighbours.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080085;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080086;
    public static final int abc_cab_background_internal_bg = 0x7f080087;
    public static final int abc_cab_background_top_material = 0x7f080088;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080089;
    public static final int abc_control_background_material = 0x7f08008a;
    public static final int abc_dialog_material_background = 0x7f08008b;
    public static final int abc_edit_text_material = 0x7f08008c;
    public static final int abc_ic_ab_back_material = 0x7f08008d;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08008e;
    public static final int abc_ic_clear_material = 0x7f08008f;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080090;
    public static final int abc_ic_go_search_api_material = 0x7f080091;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080092;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080093;
    public static final int abc_ic_menu_overflow_material = 0x7f080094;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080095;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080096;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080097;
    public static final int abc_ic_search_api_material = 0x7f080098;
    public static final int abc_ic_star_black_16dp = 0x7f080099;
    public static final int abc_ic_star_black_36dp = 0x7f08009a;
    public static final int abc_ic_star_black_48dp = 0x7f08009b;
    public static final int abc_ic_star_half_black_16dp = 0x7f08009c;
    public static final int abc_ic_star_half_black_36dp = 0x7f08009d;
    public static final int abc_ic_star_half_black_48dp = 0x7f08009e;
    public static final int abc_ic_voice_search_api_material = 0x7f08009f;
    public static final int abc_item_background_holo_dark = 0x7f0800a0;
    public static final int abc_item_background_holo_light = 0x7f0800a1;
    public static final int abc_list_divider_material = 0x7f0800a2;
    public static final int abc_list_divider_mtrl_alpha = 0x7f0800a3;
    public static final int abc_list_focused_holo = 0x7f0800a4;
    public static final int abc_list_longpressed_holo = 0x7f0800a5;
    public static final int abc_list_pressed_holo_dark = 0x7f0800a6;
    public static final int abc_list_pressed_holo_light = 0x7f0800a7;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f0800a8;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f0800a9;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f0800aa;
    public static final int abc_list_selector_disabled_holo_light = 0x7f0800ab;
    public static final int abc_list_selector_holo_dark = 0x7f0800ac;
    public static final int abc_list_selector_holo_light = 0x7f0800ad;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f0800ae;
    public static final int abc_popup_background_mtrl_mult = 0x7f0800af;
    public static final int abc_ratingbar_indicator_material = 0x7f0800b0;
    public static final int abc_ratingbar_material = 0x7f0800b1;
    public static final int abc_ratingbar_small_material = 0x7f0800b2;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f0800b3;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f0800b4;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f0800b5;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f0800b6;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f0800b7;
    public static final int abc_seekbar_thumb_material = 0x7f0800b8;
    public static final int abc_seekbar_tick_mark_material = 0x7f0800b9;
    public static final int abc_seekbar_track_material = 0x7f0800ba;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f0800bb;
    public static final int abc_spinner_textfield_background_material = 0x7f0800bc;
    public static final int abc_switch_thumb_material = 0x7f0800bd;
    public static final int abc_switch_track_mtrl_alpha = 0x7f0800be;
    public static final int abc_tab_indicator_material = 0x7f0800bf;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f0800c0;
    public static final int abc_text_cursor_material = 0x7f0800c1;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f0800c2;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f0800c3;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f0800c4;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f0800c5;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f0800c6;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f0800c7;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f0800c8;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f0800c9;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f0800ca;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f0800cb;
    public static final int abc_textfield_search_material = 0x7f0800cc;
    /**
     * This is the last entry of the abc-prefixed names. Its value 0x7f0800cd is followed directly
     * by 0x7f0800ce on the next line, so the unbroken run continues into the following groups.
     */
    public static final int abc_vector_test = 0x7f0800cd;
    /**
     * The hide and show pair are adjacent, 0x7f0800ce and 0x7f0800cf, with hide first only because
     * it sorts first.
     */
    public static final int avd_hide_password = 0x7f0800ce;
    public static final int avd_show_password = 0x7f0800cf;
    /**
     * Each baseline name comes in four suffixes, 18, 24, 36 and 48, at consecutive ids. For
     * example, add_black_18 is 0x7f0800d0 and add_black_48 is 0x7f0800d3, three higher. Offset
     * arithmetic happens to work inside this block today, but a rename or a new entry that sorts
     * earlier shifts every later value, so callers should refer to the named field.
     */
    public static final int baseline_add_black_18 = 0x7f0800d0;
    public static final int baseline_add_black_24 = 0x7f0800d1;
    public static final int baseline_add_black_36 = 0x7f0800d2;
    public static final int baseline_add_black_48 = 0x7f0800d3;
    /**
     * The white set of add follows the black set directly: 0x7f0800d4 is 0x7f0800d0 plus four, one
     * slot past add_black_48.
     */
    public static final int baseline_add_white_18 = 0x7f0800d4;
    public static final int baseline_add_white_24 = 0x7f0800d5;
    public static final int baseline_add_white_36 = 0x7f0800d6;
    public static final int baseline_add_white_48 = 0x7f0800d7;
    public static final int baseline_arrow_back_white_18 = 0x7f0800d8;
    public static final int baseline_arrow_back_white_24 = 0x7f0800d9;
    public static final int baseline_arrow_back_white_36 = 0x7f0800da;
    public static final int baseline_arrow_back_white_48 = 0x7f0800db;
    public static final int baseline_camera_front_white_18 = 0x7f0800dc;
    public static final int baseline_camera_front_white_24 = 0x7f0800dd;
    public static final int baseline_camera_front_white_36 = 0x7f0800de;
    public static final int baseline_camera_front_white_48 = 0x7f0800df;
    public static final int baseline_camera_rear_white_18 = 0x7f0800e0;
    public static final int baseline_camera_rear_white_24 = 0x7f0800e1;
    public static final int baseline_camera_rear_white_36 = 0x7f0800e2;
    public static final int baseline_camera_rear_white_48 = 0x7f0800e3;
    public static final int baseline_check_white_18 = 0x7f0800e4;
    public static final int baseline_check_white_24 = 0x7f0800e5;
    public static final int baseline_check_white_36 = 0x7f0800e6;
    public static final int baseline_check_white_48 = 0x7f0800e7;
    public static final int baseline_close_black_18 = 0x7f0800e8;
    public static final int baseline_close_black_24 = 0x7f0800e9;
    public static final int baseline_close_black_36 = 0x7f0800ea;
    public static final int baseline_close_black_48 = 0x7f0800eb;
    public static final int baseline_close_white_18 = 0x7f0800ec;
    public static final int baseline_close_white_24 = 0x7f0800ed;
    public static final int baseline_close_white_36 = 0x7f0800ee;
    public static final int baseline_close_white_48 = 0x7f0800ef;
    public static final int baseline_delete_black_18 = 0x7f0800f0;
    public static final int baseline_delete_black_24 = 0x7f0800f1;
    public static final int baseline_delete_black_36 = 0x7f0800f2;
    public static final int baseline_delete_black_48 = 0x7f0800f3;
    public static final int baseline_delete_white_18 = 0x7f0800f4;
    public static final int baseline_delete_white_24 = 0x7f0800f5;
    public static final int baseline_delete_white_36 = 0x7f0800f6;
    public static final int baseline_delete_white_48 = 0x7f0800f7;
    public static final int baseline_edit_black_18 = 0x7f0800f8;
    public static final int baseline_edit_black_24 = 0x7f0800f9;
    public static final int baseline_edit_black_36 = 0x7f0800fa;
    public static final int baseline_edit_black_48 = 0x7f0800fb;
    /**
     * The flash names take twelve consecutive ids from 0x7f0800fc to 0x7f080107, in the order
     * auto, off, on, each with its four suffixes.
     */
    public static final int baseline_flash_auto_white_18 = 0x7f0800fc;
    public static final int baseline_flash_auto_white_24 = 0x7f0800fd;
    public static final int baseline_flash_auto_white_36 = 0x7f0800fe;
    public static final int baseline_flash_auto_white_48 = 0x7f0800ff;
    public static final int baseline_flash_off_white_18 = 0x7f080100;
    public static final int baseline_flash_off_white_24 = 0x7f080101;
    public static final int baseline_flash_off_white_36 = 0x7f080102;
    public static final int baseline_flash_off_white_48 = 0x7f080103;
    public static final int baseline_flash_on_white_18 = 0x7f080104;
    public static final int baseline_flash_on_white_24 = 0x7f080105;
    public static final int baseline_flash_on_white_36 = 0x7f080106;
    public static final int baseline_flash_on_white_48 = 0x7f080107;
    public static final int baseline_photo_camera_white_18 = 0x7f080108;
    public static final int baseline_photo_camera_white_24 = 0x7f080109;
    public static final int baseline_photo_camera_white_36 = 0x7f08010a;
    public static final int baseline_photo_camera_white_48 = 0x7f08010b;
    public static final int baseline_publish_white_18 = 0x7f08010c;
    public static final int baseline_publish_white_24 = 0x7f08010d;
    public static final int baseline_publish_white_36 = 0x7f08010e;
    public static final int baseline_publish_white_48 = 0x7f08010f;
    public static final int baseline_refresh_white_18 = 0x7f080110;
    public static final int baseline_refresh_white_24 = 0x7f080111;
    public static final int baseline_refresh_white_36 = 0x7f080112;
    public static final int baseline_refresh_white_48 = 0x7f080113;
    /**
     * The remove_red_eye set holds the last four ids of the unbroken run that began at 0x7f080078.
     * It ends at 0x7f080117 on baseline_remove_red_eye_black_48.
     */
    public static final int baseline_remove_red_eye_black_18 = 0x7f080114;
    public static final int baseline_remove_red_eye_black_24 = 0x7f080115;
    public static final int baseline_remove_red_eye_black_36 = 0x7f080116;
    public static final int baseline_remove_red_eye_black_48 = 0x7f080117;
    /**
     * The run breaks here: 0x7f080122 minus 0x7f080117 is 11. Adding one to the last baseline id
     * therefore does not give this field, and no range check from the first to the last constant
     * can assume every number in between has a name.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f080122;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080123;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f080124;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080125;
    /**
     * The step from btn_checkbox_unchecked_to_checked_mtrl_animation at 0x7f080125 to this field
     * at 0x7f080127 is two, not one. The checkbox and radio groups cannot be iterated as one
     * sequence.
     */
    public static final int btn_radio_off_mtrl = 0x7f080127;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080128;
    public static final int btn_radio_on_mtrl = 0x7f080129;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08012a;
    /**
     * camera_shutter_button and capture_preview hold adjacent ids, 0x7f08012c and 0x7f08012d, even
     * though their names share no prefix. Neighbouring values say nothing about related meaning.
     */
    public static final int camera_shutter_button = 0x7f08012c;
    public static final int capture_preview = 0x7f08012d;
    /**
     * From here to common_google_signin_btn_text_light_normal_background, 19 names take contiguous
     * ids 0x7f080131 through 0x7f080143. Within each icon or text family the sorted order puts
     * dark, its focused, normal and normal_background variants, then disabled, then light with the
     * same variants.
     */
    public static final int common_full_open_on_phone = 0x7f080131;
    public static final int common_google_signin_btn_icon_dark = 0x7f080132;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f080133;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f080134;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f080135;
    public static final int common_google_signin_btn_icon_disabled = 0x7f080136;
    public static final int common_google_signin_btn_icon_light = 0x7f080137;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f080138;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f080139;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f08013a;
    public static final int common_google_signin_btn_text_dark = 0x7f08013b;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f08013c;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f08013d;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f08013e;
    public static final int common_google_signin_btn_text_disabled = 0x7f08013f;
    public static final int common_google_signin_btn_text_light = 0x7f080140;
    public static final int common_google_signin_btn_text_light_focused = 0x7f080141;
    public static final int common_google_signin_btn_text_light_normal = 0x7f080142;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f080143;
    /**
     * The six design-prefixed names take 0x7f080145 through 0x7f08014a in sorted order, with the
     * two visibility entries next to each other.
     */
    public static final int design_bottom_navigation_item_background = 0x7f080145;
    public static final int design_fab_background = 0x7f080146;
    public static final int design_ic_visibility = 0x7f080147;
    public static final int design_ic_visibility_off = 0x7f080148;
    public static final int design_password_eye = 0x7f080149;
    public static final int design_snackbar_background = 0x7f08014a;
    /**
     * The two googleg entries are adjacent, 0x7f08014e and 0x7f08014f, after a step of four from
     * design_snackbar_background.
     */
    public static final int googleg_disabled_color_18 = 0x7f08014e;
    public static final int googleg_standard_color_18 = 0x7f08014f;
    /**
     * The capture icons take 0x7f080160 through 0x7f080163: auto before manual, with the 24dp
     * suffix before 48dp in each.
     */
    public static final int ic_capture_auto_24dp = 0x7f080160;
    public static final int ic_capture_auto_48dp = 0x7f080161;
    public static final int ic_capture_manual_24dp = 0x7f080162;
    public static final int ic_capture_manual_48dp = 0x7f080163;
    public static final int ic_clock_black_24dp = 0x7f080166;
    /**
     * The step from ic_clock_black_24dp at 0x7f080166 to this field at 0x7f08017c is 22. The
     * ic-prefixed names do not form one contiguous range.
     */
    public static final int ic_keyboard_black_24dp = 0x7f08017c;
    public static final int ic_mtrl_checked_circle = 0x7f08018a;
    public static final int ic_mtrl_chip_checked_black = 0x7f08018b;
    public static final int ic_mtrl_chip_checked_circle = 0x7f08018c;
    public static final int ic_mtrl_chip_close_circle = 0x7f08018d;
    /**
     * This value, 0x7f0801b4, is 39 above ic_mtrl_chip_close_circle at 0x7f08018d, the widest step
     * in the table.
     */
    public static final int img = 0x7f0801b4;
    public static final int material_ic_calendar_black_24dp = 0x7f0801bb;
    public static final int material_ic_clear_black_24dp = 0x7f0801bc;
    public static final int material_ic_edit_black_24dp = 0x7f0801bd;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0801be;
    /**
     * The left and right arrow entries differ by three, 0x7f0801be and 0x7f0801c1, so a
     * directional pair is not always a pair of neighbouring values.
     */
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0801c1;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0801c2;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0801c3;
    /**
     * From move_anchor through navigation_empty_icon, eleven names take contiguous ids 0x7f0801c6
     * through 0x7f0801d0. They span the move, mtrl and navigation prefixes.
     */
    public static final int move_anchor = 0x7f0801c6;
    public static final int mtrl_dialog_background = 0x7f0801c7;
    public static final int mtrl_dropdown_arrow = 0x7f0801c8;
    public static final int mtrl_ic_arrow_drop_down = 0x7f0801c9;
    public static final int mtrl_ic_arrow_drop_up = 0x7f0801ca;
    public static final int mtrl_ic_cancel = 0x7f0801cb;
    public static final int mtrl_ic_error = 0x7f0801cc;
    public static final int mtrl_popupmenu_background = 0x7f0801cd;
    public static final int mtrl_popupmenu_background_dark = 0x7f0801ce;
    public static final int mtrl_tabs_default_indicator = 0x7f0801cf;
    public static final int navigation_empty_icon = 0x7f0801d0;
    /**
     * The twelve notification and notify entries run without a break from 0x7f0801d3 to
     * 0x7f0801de. The plain, low and normal background names sort before the icon, template and
     * tile names.
     */
    public static final int notification_action_background = 0x7f0801d3;
    public static final int notification_bg = 0x7f0801d4;
    public static final int notification_bg_low = 0x7f0801d5;
    public static final int notification_bg_low_normal = 0x7f0801d6;
    public static final int notification_bg_low_pressed = 0x7f0801d7;
    public static final int notification_bg_normal = 0x7f0801d8;
    public static final int notification_bg_normal_pressed = 0x7f0801d9;
    public static final int notification_icon_background = 0x7f0801da;
    public static final int notification_template_icon_bg = 0x7f0801db;
    public static final int notification_template_icon_low_bg = 0x7f0801dc;
    public static final int notification_tile_bg = 0x7f0801dd;
    public static final int notify_panel_notification_icon_bg = 0x7f0801de;
    /**
     * This value is 20 above notify_panel_notification_icon_bg, since 0x1f2 minus 0x1de is 20.
     */
    public static final int test_custom_background = 0x7f0801f2;
    /**
     * The tooltip pair closes the table at 0x7f0801f6 and 0x7f0801f7, the largest value here. It
     * is still below Integer.MAX_VALUE, so every id in the class is a positive int, and a negative
     * or zero value can never match any of these fields.
     */
    public static final int tooltip_frame_dark = 0x7f0801f6;
    public static final int tooltip_frame_light = 0x7f0801f7;
}
