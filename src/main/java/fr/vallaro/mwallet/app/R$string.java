/*
 * Maps each named string resource of the app package to the int ID that Android lookups such as
 * Context.getString or Resources.getString take. Callers read a field and pass its value to the
 * platform, which returns the text for the current configuration. Every value shares the top bytes
 * 0x7f10, so the low 16 bits carry the entry index, and values climb down the list as names go in
 * ASCII order. Each field is a compile-time constant, so a class that reads one gets its value
 * copied in when that class is compiled.
 */
package fr.vallaro.mwallet.app;

/**
 * Holds only static int constants and no state, so there is nothing to set up and no call order to
 * keep. A value only means something against the resource table packaged with the app. If an ID
 * matches no entry, getString throws Resources.NotFoundException. If it matches a different entry,
 * that entry's text comes back with no error. Because the fields are constant expressions, they
 * can serve as case labels in a switch over an ID, and each case must be a distinct value.
 */
public final class R$string {
    /**
     * Entry index 0 of the block, which is 2131755008 in decimal, the number a log shows when it
     * prints this ID as an int. The three capitalized names come before abc_ because 'A' to 'Z'
     * (65 to 90) sort below 'a' to 'z' (97 to 122). That gives AtoA, AtoC and CtoA indices 0, 1
     * and 2, and abc_ starts at 3.
     */
    public static final int AtoA = 0x7f100000;
    public static final int AtoC = 0x7f100001;
    public static final int CtoA = 0x7f100002;
    /**
     * The abc_ run spans 27 fields, from index 3 to 0x1d (29): 29 - 3 + 1 = 27. Inside the run,
     * abc_action_bar_home_description (3) sorts before abc_action_bar_up_description (4) because
     * 'h' comes before 'u'.
     */
    public static final int abc_action_bar_home_description = 0x7f100003;
    public static final int abc_action_bar_up_description = 0x7f100004;
    public static final int abc_action_menu_overflow_description = 0x7f100005;
    public static final int abc_action_mode_done = 0x7f100006;
    public static final int abc_activity_chooser_view_see_all = 0x7f100007;
    public static final int abc_activitychooserview_choose_application = 0x7f100008;
    public static final int abc_capital_off = 0x7f100009;
    public static final int abc_capital_on = 0x7f10000a;
    public static final int abc_menu_alt_shortcut_label = 0x7f10000b;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f10000c;
    public static final int abc_menu_delete_shortcut_label = 0x7f10000d;
    public static final int abc_menu_enter_shortcut_label = 0x7f10000e;
    public static final int abc_menu_function_shortcut_label = 0x7f10000f;
    public static final int abc_menu_meta_shortcut_label = 0x7f100010;
    public static final int abc_menu_shift_shortcut_label = 0x7f100011;
    public static final int abc_menu_space_shortcut_label = 0x7f100012;
    public static final int abc_menu_sym_shortcut_label = 0x7f100013;
    public static final int abc_prepend_shortcut_label = 0x7f100014;
    public static final int abc_search_hint = 0x7f100015;
    public static final int abc_searchview_description_clear = 0x7f100016;
    public static final int abc_searchview_description_query = 0x7f100017;
    public static final int abc_searchview_description_search = 0x7f100018;
    public static final int abc_searchview_description_submit = 0x7f100019;
    public static final int abc_searchview_description_voice = 0x7f10001a;
    public static final int abc_shareactionprovider_share_with = 0x7f10001b;
    public static final int abc_shareactionprovider_share_with_application = 0x7f10001c;
    public static final int abc_toolbar_collapse_description = 0x7f10001d;
    /**
     * Index 0x1e, or 30, is 2131755038 in decimal. A name that is a prefix of another sorts first,
     * so "about" takes 30 and about_message takes 31. aboutlibrary_lib_version takes 32 because
     * '_' (95) sorts below 'l' (108).
     */
    public static final int about = 0x7f10001e;
    public static final int about_message = 0x7f10001f;
    public static final int aboutlibrary_lib_version = 0x7f100020;
    public static final int accessibility_fingerprint_dialog_help_area = 0x7f100021;
    /**
     * In the account fields, account_statement_no_statements (0x2c) sorts before
     * accounts_details_dedicated_separator_text (0x2d). After the shared "account", '_' (95) is
     * compared with 's' (115). The lower byte wins, so a name with an underscore at that point
     * lands first.
     */
    public static final int account_balance_label = 0x7f100022;
    public static final int account_bank_number_label = 0x7f100023;
    public static final int account_bic_label = 0x7f100024;
    public static final int account_history_button = 0x7f100025;
    public static final int account_iban_label = 0x7f100026;
    public static final int account_identity_label = 0x7f100027;
    public static final int account_statement_button = 0x7f100028;
    public static final int account_statement_from_date_to_date = 0x7f100029;
    public static final int account_statement_generate_at_date = 0x7f10002a;
    public static final int account_statement_list = 0x7f10002b;
    public static final int account_statement_no_statements = 0x7f10002c;
    public static final int accounts_details_dedicated_separator_text = 0x7f10002d;
    public static final int accounts_title = 0x7f10002e;
    public static final int accounts_title_long = 0x7f10002f;
    /**
     * activation_unknown_client (0x39) sorts before activationcodeexplication (0x3a), because '_'
     * (95) is below 'c' (99). As a result the whole activation_ run comes before the run of names
     * that go straight on into letters.
     */
    public static final int activation_app_activating_message = 0x7f100030;
    public static final int activation_confirm_or_correct_country = 0x7f100031;
    public static final int activation_mobile_input_phone_number = 0x7f100032;
    public static final int activation_mobile_phone_number_permission_explanation = 0x7f100033;
    public static final int activation_mobile_select_country = 0x7f100034;
    public static final int activation_mobile_why = 0x7f100035;
    public static final int activation_self_enrollment_message = 0x7f100036;
    public static final int activation_to_self_enroll_message = 0x7f100037;
    public static final int activation_unavailable_message = 0x7f100038;
    public static final int activation_unknown_client = 0x7f100039;
    /**
     * This run covers 0x3a to 0x4f, 22 fields. Within it activationcode... sorts before
     * activationinvalid..., which sorts before activationmobile..., by the letter right after
     * "activation".
     */
    public static final int activationcodeexplication = 0x7f10003a;
    public static final int activationcodemessage = 0x7f10003b;
    public static final int activationcodetitle = 0x7f10003c;
    public static final int activationinvalid_country_dialog_message = 0x7f10003d;
    public static final int activationinvalid_country_dialog_title = 0x7f10003e;
    public static final int activationinvalid_phone_number_dialog_message = 0x7f10003f;
    public static final int activationinvalid_phone_number_dialog_title = 0x7f100040;
    public static final int activationmobile_explication = 0x7f100041;
    public static final int activationmobile_international_message = 0x7f100042;
    public static final int activationmobile_message = 0x7f100043;
    public static final int activationmobile_neutral_message = 0x7f100044;
    public static final int activationmobiletitle = 0x7f100045;
    public static final int activationother_country = 0x7f100046;
    public static final int activationpasscodemessage = 0x7f100047;
    public static final int activationpasscodetitle = 0x7f100048;
    public static final int activationphone_number = 0x7f100049;
    public static final int activationselect_a_country = 0x7f10004a;
    public static final int activationselectserverexplication = 0x7f10004b;
    public static final int activationselectservermessage = 0x7f10004c;
    public static final int activationselectservertitle = 0x7f10004d;
    public static final int activationwelcomemessage = 0x7f10004e;
    public static final int activationwelcometitle = 0x7f10004f;
    /**
     * agent_label (0x50), amount_head_message (0x51) and app_name (0x52) follow one another
     * because 'g' < 'm' < 'p' at the second letter. Their indices are 80, 81 and 82.
     */
    public static final int agent_label = 0x7f100050;
    public static final int amount_head_message = 0x7f100051;
    public static final int app_name = 0x7f100052;
    public static final int appbar_scrolling_view_behavior = 0x7f100053;
    /**
     * The atoa run spans 0x54 to 0x5e. atoamobile_message_with_recipients (0x57) sorts before
     * atoamobileexplication (0x58) because '_' is below 'e' after "atoamobile".
     */
    public static final int atoaamountexplication = 0x7f100054;
    public static final int atoaamountmessage = 0x7f100055;
    public static final int atoaamounttitle = 0x7f100056;
    public static final int atoamobile_message_with_recipients = 0x7f100057;
    public static final int atoamobileexplication = 0x7f100058;
    public static final int atoamobilemessage = 0x7f100059;
    public static final int atoamobiletitle = 0x7f10005a;
    public static final int atoapasscodemessage = 0x7f10005b;
    public static final int atoapasscodeprogressmessage = 0x7f10005c;
    public static final int atoapasscodetitle = 0x7f10005d;
    public static final int atoatickettitle = 0x7f10005e;
    /**
     * This takes 0x5f, right after atoatickettitle at 0x5e. At the fourth character 'a' < 'c'
     * decides, so every atoa name sorts before every atoc name.
     */
    public static final int atoc_list_no_transfer_message = 0x7f10005f;
    public static final int atocamountexplication = 0x7f100060;
    public static final int atocamountmessage = 0x7f100061;
    public static final int atocamounttitle = 0x7f100062;
    /**
     * The "atoch" names sort after the "atoca" names and before the "atocm" names, because 'h'
     * falls between 'a' and 'm' at the fifth character.
     */
    public static final int atochomemessage = 0x7f100063;
    public static final int atochometitle = 0x7f100064;
    public static final int atocmobileexplication = 0x7f100065;
    public static final int atocmobilemessage = 0x7f100066;
    public static final int atocmobiletitle = 0x7f100067;
    public static final int atocpasscodemessage = 0x7f100068;
    public static final int atocpasscodeprogressmessage = 0x7f100069;
    public static final int atocpasscodetitle = 0x7f10006a;
    public static final int atoctickettitle = 0x7f10006b;
    /**
     * The index is 0x6c (108). The names go on with balancehidingtext (0x6d), then "base" (0x6e),
     * then base_nl (0x6f), the shorter prefix first.
     */
    public static final int audio_manager_open_failed_message = 0x7f10006c;
    public static final int balancehidingtext = 0x7f10006d;
    public static final int base = 0x7f10006e;
    public static final int base_nl = 0x7f10006f;
    /**
     * bill_ names take 0x70 to 0x74, ahead of the billamount... names from 0x75, because '_' sorts
     * below 'a'. billtitle ends the bill names at 0x8a.
     */
    public static final int bill_delete_user_reference_confirm = 0x7f100070;
    public static final int bill_favorite = 0x7f100071;
    public static final int bill_incomplete_form = 0x7f100072;
    public static final int bill_incomplete_form_title = 0x7f100073;
    public static final int bill_save_user_reference_question = 0x7f100074;
    public static final int billamountexplication = 0x7f100075;
    public static final int billamountmessage = 0x7f100076;
    public static final int billamounttitle = 0x7f100077;
    public static final int billclientrefexplication = 0x7f100078;
    public static final int billclientrefmessage = 0x7f100079;
    public static final int billclientreftitle = 0x7f10007a;
    public static final int billconfirmexplication = 0x7f10007b;
    public static final int billconfirmtitle = 0x7f10007c;
    public static final int billexplication = 0x7f10007d;
    public static final int billmessage = 0x7f10007e;
    public static final int billpasscodemessage = 0x7f10007f;
    public static final int billpasscodeprogressmessage = 0x7f100080;
    public static final int billpasscodeprogresstitle = 0x7f100081;
    public static final int billpasscodetitle = 0x7f100082;
    public static final int billprovidersexplication = 0x7f100083;
    public static final int billprovidersmessage = 0x7f100084;
    public static final int billproviderstitle = 0x7f100085;
    public static final int billreferenceexplication = 0x7f100086;
    public static final int billreferencetitle = 0x7f100087;
    public static final int billticketexplication = 0x7f100088;
    public static final int billtickettitle = 0x7f100089;
    public static final int billtitle = 0x7f10008a;
    /**
     * Index 0x8b (139), decimal 2131755147. It sits between billtitle (0x8a) and
     * bottom_sheet_behavior (0x8c) because "bi" < "bo".
     */
    public static final int bing = 0x7f10008b;
    /**
     * bottom_sheet_behavior (0x8c) sorts before bottomsheet_action_expand_halfway (0x8d) because
     * '_' is below 's' after "bottom".
     */
    public static final int bottom_sheet_behavior = 0x7f10008c;
    public static final int bottomsheet_action_expand_halfway = 0x7f10008d;
    /**
     * The button_ run spans 0x8e to 0xb7, 42 fields: 183 - 142 + 1 = 42. button_access is
     * 2131755150 in decimal. button_add (0x90) sorts before button_add_from_contacts (0x91)
     * because a prefix comes first.
     */
    public static final int button_access = 0x7f10008e;
    public static final int button_activation = 0x7f10008f;
    public static final int button_add = 0x7f100090;
    public static final int button_add_from_contacts = 0x7f100091;
    public static final int button_add_manually = 0x7f100092;
    public static final int button_back = 0x7f100093;
    public static final int button_call = 0x7f100094;
    public static final int button_cancel = 0x7f100095;
    public static final int button_check = 0x7f100096;
    public static final int button_clear = 0x7f100097;
    public static final int button_close = 0x7f100098;
    public static final int button_confirm = 0x7f100099;
    public static final int button_continue = 0x7f10009a;
    public static final int button_create = 0x7f10009b;
    public static final int button_delete = 0x7f10009c;
    public static final int button_details = 0x7f10009d;
    public static final int button_done = 0x7f10009e;
    public static final int button_goto = 0x7f10009f;
    public static final int button_later = 0x7f1000a0;
    public static final int button_next = 0x7f1000a1;
    public static final int button_no = 0x7f1000a2;
    public static final int button_ok = 0x7f1000a3;
    public static final int button_pick_file = 0x7f1000a4;
    public static final int button_previous = 0x7f1000a5;
    public static final int button_quit = 0x7f1000a6;
    public static final int button_reset = 0x7f1000a7;
    public static final int button_restart = 0x7f1000a8;
    public static final int button_retry = 0x7f1000a9;
    public static final int button_return = 0x7f1000aa;
    public static final int button_save = 0x7f1000ab;
    public static final int button_search_in_contacts = 0x7f1000ac;
    public static final int button_select_all = 0x7f1000ad;
    public static final int button_self_enrollment = 0x7f1000ae;
    public static final int button_send_iban = 0x7f1000af;
    public static final int button_setting = 0x7f1000b0;
    public static final int button_share = 0x7f1000b1;
    public static final int button_take_picture = 0x7f1000b2;
    public static final int button_update = 0x7f1000b3;
    /**
     * button_validate (0xb4) sorts before button_validate_bill (0xb5) by the prefix rule.
     * button_welcome_start (0xb6) comes before button_yes (0xb7) because 'w' < 'y'.
     */
    public static final int button_validate = 0x7f1000b4;
    public static final int button_validate_bill = 0x7f1000b5;
    public static final int button_welcome_start = 0x7f1000b6;
    public static final int button_yes = 0x7f1000b7;
    /**
     * Index 0xb8 (184). The character_counter_ names then take 0xb9 to 0xbb, with
     * content_description before overflowed_content_description before pattern, by 'c' < 'o' <
     * 'p'.
     */
    public static final int cancellation_in_progress_message = 0x7f1000b8;
    public static final int character_counter_content_description = 0x7f1000b9;
    public static final int character_counter_overflowed_content_description = 0x7f1000ba;
    public static final int character_counter_pattern = 0x7f1000bb;
    public static final int chip_text = 0x7f1000bc;
    public static final int clear_text_end_icon_content_description = 0x7f1000bd;
    public static final int click_to_set_date = 0x7f1000be;
    /**
     * code_search_acceptor_button (0xbf) sorts before codeamountexplication (0xc0) because '_' is
     * below 'a' after "code".
     */
    public static final int code_search_acceptor_button = 0x7f1000bf;
    public static final int codeamountexplication = 0x7f1000c0;
    public static final int codeamountmessage = 0x7f1000c1;
    public static final int codeamounttitle = 0x7f1000c2;
    public static final int codecodeexplication = 0x7f1000c3;
    public static final int codecodemessage = 0x7f1000c4;
    public static final int codecodetitle = 0x7f1000c5;
    /**
     * codemessage (0xc6) sits after codecodetitle (0xc5) and before codepasscodemessage (0xc7),
     * because 'c' < 'm' < 'p' after "code". codetitle (0xcb) is last in the code names.
     */
    public static final int codemessage = 0x7f1000c6;
    public static final int codepasscodemessage = 0x7f1000c7;
    public static final int codepasscodeprogressmessage = 0x7f1000c8;
    public static final int codepasscodetitle = 0x7f1000c9;
    public static final int codetickettitle = 0x7f1000ca;
    public static final int codetitle = 0x7f1000cb;
    /**
     * The common_google_play_services_ run spans 0xcc to 0xda, 15 fields: 218 - 204 + 1 = 15. Its
     * names are ordered by their suffix after the shared prefix, not by any grouping of button,
     * text and title.
     */
    public static final int common_google_play_services_enable_button = 0x7f1000cc;
    public static final int common_google_play_services_enable_text = 0x7f1000cd;
    public static final int common_google_play_services_enable_title = 0x7f1000ce;
    public static final int common_google_play_services_install_button = 0x7f1000cf;
    public static final int common_google_play_services_install_text = 0x7f1000d0;
    public static final int common_google_play_services_install_title = 0x7f1000d1;
    public static final int common_google_play_services_notification_channel_name = 0x7f1000d2;
    public static final int common_google_play_services_notification_ticker = 0x7f1000d3;
    public static final int common_google_play_services_unknown_issue = 0x7f1000d4;
    public static final int common_google_play_services_unsupported_text = 0x7f1000d5;
    public static final int common_google_play_services_update_button = 0x7f1000d6;
    public static final int common_google_play_services_update_text = 0x7f1000d7;
    public static final int common_google_play_services_update_title = 0x7f1000d8;
    public static final int common_google_play_services_updating_text = 0x7f1000d9;
    public static final int common_google_play_services_wear_update_text = 0x7f1000da;
    /**
     * common_open_on_phone (0xdb) follows the common_google_ names because 'o' > 'g'. It is
     * followed by common_signin_button_text (0xdc) and then its _long variant (0xdd), the prefix
     * first.
     */
    public static final int common_open_on_phone = 0x7f1000db;
    public static final int common_signin_button_text = 0x7f1000dc;
    public static final int common_signin_button_text_long = 0x7f1000dd;
    /**
     * Index 0xde (222). This name sorts before confirm_device_credential_password (0xdf) and
     * contact_information (0xe0), because "com" < "con" and then 'f' < 't'.
     */
    public static final int compass = 0x7f1000de;
    public static final int confirm_device_credential_password = 0x7f1000df;
    public static final int contact_information = 0x7f1000e0;
    public static final int contact_permission_denied_dialog_message = 0x7f1000e1;
    /**
     * The ctoa run takes 0xe2 to 0xe7 and lands after the contact_ names, because "ct" > "co" at
     * the second character.
     */
    public static final int ctoacodemessage = 0x7f1000e2;
    public static final int ctoacodeprogressmessage = 0x7f1000e3;
    public static final int ctoacodetitle = 0x7f1000e4;
    public static final int ctoahomemessage = 0x7f1000e5;
    public static final int ctoahometitle = 0x7f1000e6;
    public static final int ctoatickettitle = 0x7f1000e7;
    public static final int cyclemap = 0x7f1000e8;
    /**
     * The date_ run is in alphabetical order, not calendar order: last_week (0xe9), this_week
     * (0xea), today (0xeb), week_of (0xec), yesterday (0xed). this_week comes before today because
     * 'h' < 'o' at the second letter.
     */
    public static final int date_last_week = 0x7f1000e9;
    public static final int date_this_week = 0x7f1000ea;
    public static final int date_today = 0x7f1000eb;
    public static final int date_week_of = 0x7f1000ec;
    public static final int date_yesterday = 0x7f1000ed;
    /**
     * Index 0xee (238). default_error_msg sorts before default_web_client_id (0xef) because 'e' <
     * 'w'. The field holds only the resource ID, and the text is fetched at run time through the
     * resource lookup.
     */
    public static final int default_error_msg = 0x7f1000ee;
    public static final int default_web_client_id = 0x7f1000ef;
    /**
     * define_AboutLibraries (0xf0) and define_AndroidIconics (0xf1) come before define_fastadapter
     * (0xf2), which comes before the define_int_ run from 0xf3. The reason is 'A' (65) < 'f' (102)
     * < 'i' (105) after "define_".
     */
    public static final int define_AboutLibraries = 0x7f1000f0;
    public static final int define_AndroidIconics = 0x7f1000f1;
    public static final int define_fastadapter = 0x7f1000f2;
    /**
     * The define_int_ run starts at 0xf3 (243). Its capitalized names, up to
     * define_int_WilliamChart at 0x128, all sort before the first lowercase one, acra, at 0x129.
     * The order is by case-sensitive character codes.
     */
    public static final int define_int_ActionBarPullToRefresh = 0x7f1000f3;
    public static final int define_int_ActionBarSherlock = 0x7f1000f4;
    public static final int define_int_ActiveAndroid = 0x7f1000f5;
    public static final int define_int_AdjustableImageView = 0x7f1000f6;
    public static final int define_int_AndroidRandomColor = 0x7f1000f7;
    public static final int define_int_AndroidTimesSquare = 0x7f1000f8;
    public static final int define_int_AndroidViewPagerIndicator = 0x7f1000f9;
    /**
     * define_int_AppCompat (0xfa) and define_int_appcompat_v7 (0x14b) are separate resources with
     * separate IDs. They differ in the case of their letters, which puts them 81 entries apart in
     * the ordering.
     */
    public static final int define_int_AppCompat = 0x7f1000fa;
    public static final int define_int_Butterknife = 0x7f1000fb;
    public static final int define_int_CircleImageView = 0x7f1000fc;
    public static final int define_int_CircularImageView = 0x7f1000fd;
    public static final int define_int_ClansFloatingActionButton = 0x7f1000fe;
    public static final int define_int_Crashlytics = 0x7f1000ff;
    public static final int define_int_Crouton = 0x7f100100;
    /**
     * define_int_Dagger (0x101) comes directly before define_int_Dagger2 (0x102), because a name
     * that is a prefix of another sorts first.
     */
    public static final int define_int_Dagger = 0x7f100101;
    public static final int define_int_Dagger2 = 0x7f100102;
    public static final int define_int_ErrorView = 0x7f100103;
    public static final int define_int_Eventbus = 0x7f100104;
    public static final int define_int_FButton = 0x7f100105;
    public static final int define_int_Facebook = 0x7f100106;
    public static final int define_int_FloatingActionButton = 0x7f100107;
    public static final int define_int_GooglePlayServices = 0x7f100108;
    public static final int define_int_HoloGraphLibrary = 0x7f100109;
    public static final int define_int_Icepick = 0x7f10010a;
    public static final int define_int_JCIFS = 0x7f10010b;
    public static final int define_int_JavaAesCrypto = 0x7f10010c;
    public static final int define_int_Jsoup = 0x7f10010d;
    public static final int define_int_LeakCanary = 0x7f10010e;
    public static final int define_int_LoganSquare = 0x7f10010f;
    public static final int define_int_MarkView = 0x7f100110;
    public static final int define_int_MaterialRangeBar = 0x7f100111;
    public static final int define_int_MaterialishProgress = 0x7f100112;
    public static final int define_int_NanoTasks = 0x7f100113;
    public static final int define_int_NineOldAndroids = 0x7f100114;
    public static final int define_int_OkHttp = 0x7f100115;
    public static final int define_int_Otto = 0x7f100116;
    public static final int define_int_PagerSlidingTabStrip = 0x7f100117;
    public static final int define_int_Paper = 0x7f100118;
    public static final int define_int_Paralloid = 0x7f100119;
    public static final int define_int_Picasso = 0x7f10011a;
    public static final int define_int_ProcessPhoenix = 0x7f10011b;
    public static final int define_int_QuickReturn = 0x7f10011c;
    public static final int define_int_Realm = 0x7f10011d;
    public static final int define_int_RealmRecyclerView = 0x7f10011e;
    public static final int define_int_RealmSearchView = 0x7f10011f;
    public static final int define_int_RecyclerRenderers = 0x7f100120;
    public static final int define_int_Retrofit = 0x7f100121;
    public static final int define_int_RxBinding = 0x7f100122;
    public static final int define_int_ShowcaseView = 0x7f100123;
    public static final int define_int_SuperRecyclerView = 0x7f100124;
    public static final int define_int_SupportLibrary = 0x7f100125;
    public static final int define_int_Timber = 0x7f100126;
    public static final int define_int_Unsplash = 0x7f100127;
    public static final int define_int_WilliamChart = 0x7f100128;
    /**
     * Index 0x129 (297), decimal 2131755305. This is the first define_int_ name in lowercase, so
     * it follows every capitalized define_int_ name.
     */
    public static final int define_int_acra = 0x7f100129;
    public static final int define_int_ahbottomnavigation = 0x7f10012a;
    public static final int define_int_alexei = 0x7f10012b;
    public static final int define_int_amulyakharetextdrawable = 0x7f10012c;
    /**
     * androidBetterpickers (0x12d), androidIconify (0x12e) and androidStyledDialogs (0x12f) come
     * before the android_ names (0x130 to 0x139), which come before androidannotations (0x13a).
     * After "android", the order is uppercase letters (66, 73, 83), then '_' (95), then lowercase
     * 'a' (97).
     */
    public static final int define_int_androidBetterpickers = 0x7f10012d;
    public static final int define_int_androidIconify = 0x7f10012e;
    public static final int define_int_androidStyledDialogs = 0x7f10012f;
    public static final int define_int_android_advancedrecyclerview = 0x7f100130;
    public static final int define_int_android_floating_action_button = 0x7f100131;
    public static final int define_int_android_gif_drawable = 0x7f100132;
    public static final int define_int_android_image_cropper = 0x7f100133;
    public static final int define_int_android_job = 0x7f100134;
    public static final int define_int_android_maps_utils = 0x7f100135;
    public static final int define_int_android_platlogo = 0x7f100136;
    public static final int define_int_android_shape_imageview = 0x7f100137;
    public static final int define_int_android_textview_linkbuilder = 0x7f100138;
    public static final int define_int_android_upload_service = 0x7f100139;
    public static final int define_int_androidannotations = 0x7f10013a;
    public static final int define_int_androidasyncservice = 0x7f10013b;
    public static final int define_int_androidcountrypicker = 0x7f10013c;
    public static final int define_int_androideasingfunctions = 0x7f10013d;
    public static final int define_int_androidflowlayout = 0x7f10013e;
    public static final int define_int_androidholocolorpicker = 0x7f10013f;
    public static final int define_int_androidin_appbillingv3 = 0x7f100140;
    public static final int define_int_androidmaterialintroscreen = 0x7f100141;
    public static final int define_int_androidroundcornerprogressbar = 0x7f100142;
    public static final int define_int_androidslidinguppanel = 0x7f100143;
    public static final int define_int_androidstrictmodecompat = 0x7f100144;
    public static final int define_int_androidswipelayout = 0x7f100145;
    public static final int define_int_androiduniversalimageloader = 0x7f100146;
    public static final int define_int_androidviewanimations = 0x7f100147;
    public static final int define_int_androidviewhover = 0x7f100148;
    public static final int define_int_anko = 0x7f100149;
    public static final int define_int_apachemina = 0x7f10014a;
    /**
     * Index 0x14b (331). appcompat_v7 is a distinct entry from the capitalized AppCompat one
     * declared earlier, so the two must not be swapped when a lookup expects one of them.
     */
    public static final int define_int_appcompat_v7 = 0x7f10014b;
    public static final int define_int_appintro = 0x7f10014c;
    public static final int define_int_assent = 0x7f10014d;
    public static final int define_int_avatar_view = 0x7f10014e;
    public static final int define_int_bottomsheet = 0x7f10014f;
    public static final int define_int_bridge = 0x7f100150;
    public static final int define_int_caldroid = 0x7f100151;
    public static final int define_int_calligraphy = 0x7f100152;
    public static final int define_int_cardlibrary = 0x7f100153;
    public static final int define_int_cardsuiForAndroid = 0x7f100154;
    public static final int define_int_circleindicator = 0x7f100155;
    public static final int define_int_cloudrail = 0x7f100156;
    public static final int define_int_colorpickercollection = 0x7f100157;
    public static final int define_int_commonscompress = 0x7f100158;
    public static final int define_int_commonscsv = 0x7f100159;
    public static final int define_int_commonsio = 0x7f10015a;
    public static final int define_int_commonslang3 = 0x7f10015b;
    /**
     * concurrenttrees (0x15c) sorts before constraint_layout (0x15d) and context_menu_android
     * (0x15e), because "conc" < "cons" < "cont" at the fourth character.
     */
    public static final int define_int_concurrenttrees = 0x7f10015c;
    public static final int define_int_constraint_layout = 0x7f10015d;
    public static final int define_int_context_menu_android = 0x7f10015e;
    public static final int define_int_customactivityoncrash = 0x7f10015f;
    public static final int define_int_customtabshelper = 0x7f100160;
    public static final int define_int_dbflow = 0x7f100161;
    public static final int define_int_ddplist = 0x7f100162;
    public static final int define_int_design = 0x7f100163;
    public static final int define_int_discreteseekbar = 0x7f100164;
    public static final int define_int_dynamicrecyclerview = 0x7f100165;
    public static final int define_int_earl = 0x7f100166;
    public static final int define_int_easy_pref = 0x7f100167;
    public static final int define_int_easyandroidanimations = 0x7f100168;
    public static final int define_int_encryption = 0x7f100169;
    /**
     * exomedia (0x16a) sorts before exoplayer (0x16b) because 'm' < 'p' after "exo". The same
     * character-by-character rule orders every neighbouring pair in this list.
     */
    public static final int define_int_exomedia = 0x7f10016a;
    public static final int define_int_exoplayer = 0x7f10016b;
    public static final int define_int_fabsmenu = 0x7f10016c;
    public static final int define_int_flexboxlayout = 0x7f10016d;
    public static final int define_int_floatingsearchview = 0x7f10016e;
    public static final int define_int_foursquareAndroidOauth = 0x7f10016f;
    public static final int define_int_ftpserver = 0x7f100170;
    public static final int define_int_glide = 0x7f100171;
    public static final int define_int_gradle_retrolambda = 0x7f100172;
    public static final int define_int_greendao = 0x7f100173;
    public static final int define_int_gson = 0x7f100174;
    public static final int define_int_gsonjodatimeserialisers = 0x7f100175;
    public static final int define_int_guava = 0x7f100176;
    public static final int define_int_hawk = 0x7f100177;
    public static final int define_int_hellocharts = 0x7f100178;
    public static final int define_int_hockeyapp = 0x7f100179;
    public static final int define_int_httpclient_android = 0x7f10017a;
    public static final int define_int_imagepicker = 0x7f10017b;
    public static final int define_int_intellijannotations = 0x7f10017c;
    public static final int define_int_ion = 0x7f10017d;
    public static final int define_int_jackson = 0x7f10017e;
    public static final int define_int_jodaTime = 0x7f10017f;
    public static final int define_int_jodatimeandroid = 0x7f100180;
    public static final int define_int_junrar = 0x7f100181;
    /**
     * Index 0x182 (386). The next field, define_int_kotterknife, takes 0x183, because "kon" <
     * "kot" at the third character.
     */
    public static final int define_int_konfetti = 0x7f100182;


        /**
         * Index 0x183 (387), decimal 2131755395. It follows konfetti and precedes ldialogs
         * (0x184), because 'k' < 'l'.
         */
        public static final int define_int_kotterknife = 0x7f100183;

        public static final int define_int_ldialogs = 0x7f100184;

        public static final int define_int_libphonenumber = 0x7f100185;

        public static final int define_int_libsuperuser = 0x7f100186;

        public static final int define_int_loadsir = 0x7f100187;

        public static final int define_int_magisterjava = 0x7f100188;

        public static final int define_int_material_tap_target_prompt = 0x7f100189;

        public static final int define_int_materialaboutlibrary = 0x7f10018a;

        public static final int define_int_materialbadgetextview = 0x7f10018b;

        public static final int define_int_materialdesigndimens = 0x7f10018c;

        public static final int define_int_materialdialogs = 0x7f10018d;

        public static final int define_int_materialdrawerkt = 0x7f10018e;

        public static final int define_int_materialedittext = 0x7f10018f;

        public static final int define_int_materialicons = 0x7f100190;

        public static final int define_int_materialmenu = 0x7f100191;

        public static final int define_int_materialprogressbar = 0x7f100192;

        public static final int define_int_materialratingbar = 0x7f100193;

        public static final int define_int_mixpanelandroid = 0x7f100194;

        public static final int define_int_moshi = 0x7f100195;

        public static final int define_int_mpandroidchart = 0x7f100196;

        public static final int define_int_multidex = 0x7f100197;

        public static final int define_int_narrate_android = 0x7f100198;

        public static final int define_int_observablescrollview = 0x7f100199;

        public static final int define_int_okio = 0x7f10019a;

        public static final int define_int_ollie = 0x7f10019b;

        public static final int define_int_parallaxscroll = 0x7f10019c;

        public static final int define_int_paymill = 0x7f10019d;

        public static final int define_int_permissionsdispatcher = 0x7f10019e;

        public static final int define_int_photoview = 0x7f10019f;

        public static final int define_int_priorityjobqueue = 0x7f1001a0;

        public static final int define_int_qcircledesigntemplate = 0x7f1001a1;

        public static final int define_int_qslide = 0x7f1001a2;

        public static final int define_int_reactivenetwork = 0x7f1001a3;

        public static final int define_int_rebound = 0x7f1001a4;

        /**
         * recyclerview_v7 (0x1a5) sorts before recyclerviewanimators (0x1a6) because '_' is below
         * 'a' after "recyclerview".
         */
        public static final int define_int_recyclerview_v7 = 0x7f1001a5;

        public static final int define_int_recyclerviewanimators = 0x7f1001a6;

        public static final int define_int_retrolambda = 0x7f1001a7;

        public static final int define_int_robotocalendarview = 0x7f1001a8;

        /**
         * rxJavaAndroid (0x1a9) sorts before rxandroid (0x1aa) and rxjava (0x1ab), because
         * uppercase 'J' (74) is below lowercase 'a' (97) at the third character.
         */
        public static final int define_int_rxJavaAndroid = 0x7f1001a9;

        public static final int define_int_rxandroid = 0x7f1001aa;

        public static final int define_int_rxjava = 0x7f1001ab;

        public static final int define_int_rxkotlin = 0x7f1001ac;

        public static final int define_int_rxlifecycle = 0x7f1001ad;

        public static final int define_int_seismic = 0x7f1001ae;

        public static final int define_int_side_menu_android = 0x7f1001af;

        public static final int define_int_simpleratingview = 0x7f1001b0;

        public static final int define_int_slf4j = 0x7f1001b1;

        public static final int define_int_smarttablayout = 0x7f1001b2;

        public static final int define_int_smsverifycatcher = 0x7f1001b3;

        public static final int define_int_snackbar = 0x7f1001b4;

        public static final int define_int_spongycastle = 0x7f1001b5;

        public static final int define_int_sshj = 0x7f1001b6;

        public static final int define_int_sticky_headers_recyclerview = 0x7f1001b7;

        public static final int define_int_stickylistheaders = 0x7f1001b8;

        public static final int define_int_stream = 0x7f1001b9;

        public static final int define_int_subsamplingscaleimageview = 0x7f1001ba;

        public static final int define_int_sugarorm = 0x7f1001bb;

        /**
         * The support_ names take 0x1bc to 0x1bf: annotations, cardview, gridlayout, v4. They
         * follow 'a' < 'c' < 'g' < 'v' after "support_".
         */
        public static final int define_int_support_annotations = 0x7f1001bc;

        public static final int define_int_support_cardview = 0x7f1001bd;

        public static final int define_int_support_gridlayout = 0x7f1001be;

        public static final int define_int_support_v4 = 0x7f1001bf;

        public static final int define_int_swipemenulistview = 0x7f1001c0;

        public static final int define_int_systembartint = 0x7f1001c1;

        public static final int define_int_tablayouthelper = 0x7f1001c2;

        public static final int define_int_textdrawable = 0x7f1001c3;

        public static final int define_int_useravatarspack = 0x7f1001c4;

        public static final int define_int_volley = 0x7f1001c5;

        public static final int define_int_volleyplus = 0x7f1001c6;

        /**
         * The define_license_ run spans 0x1c7 to 0x1d0, 10 fields. Apache_2_0 and SIL_OFL_1_1 sort
         * ahead of bsd_2 because their capital first letters have lower codes. bsd_2 (0x1c9) comes
         * before bsd_3 (0x1ca) by comparing '2' with '3'.
         */
        public static final int define_license_Apache_2_0 = 0x7f1001c7;

        public static final int define_license_SIL_OFL_1_1 = 0x7f1001c8;

        public static final int define_license_bsd_2 = 0x7f1001c9;

        public static final int define_license_bsd_3 = 0x7f1001ca;

        public static final int define_license_cc0_10 = 0x7f1001cb;

        public static final int define_license_cc30 = 0x7f1001cc;

        public static final int define_license_cc40 = 0x7f1001cd;

        public static final int define_license_lgpl_2_1 = 0x7f1001ce;

        public static final int define_license_lgpl_3_0 = 0x7f1001cf;

        public static final int define_license_mit = 0x7f1001d0;

        /**
         * The dialog_ run starts here at index 0x1d1 (465), decimal 2131755473. It runs through
         * dialog_trx_cancel_confirmation_title at 0x1ff.
         */
        public static final int dialog_activation_code_progress_message = 0x7f1001d1;

        public static final int dialog_activation_mobile_progress_message = 0x7f1001d2;

        public static final int dialog_bill_confirm_message = 0x7f1001d3;

        public static final int dialog_bill_getoptions_message = 0x7f1001d4;

        public static final int dialog_bill_gettypes_message = 0x7f1001d5;

        /**
         * dialog_biometric_prompt_title (0x1d6) sorts before dialog_connect_failed_message (0x1d7)
         * because 'b' < 'c'. Among the connect names, "message" comes before "title".
         */
        public static final int dialog_biometric_prompt_title = 0x7f1001d6;

        public static final int dialog_connect_failed_message = 0x7f1001d7;

        public static final int dialog_connect_failed_title = 0x7f1001d8;

        public static final int dialog_connectivity_check_message = 0x7f1001d9;

        /**
         * dialog_deny (0x1da) and dialog_grant (0x1e1) are seven entries apart, because names
         * starting with 'e' and 'f' fall between 'd' and 'g'.
         */
        public static final int dialog_deny = 0x7f1001da;

        public static final int dialog_error_crop_validation = 0x7f1001db;

        public static final int dialog_fetch_loans_message = 0x7f1001dc;

        public static final int dialog_fetch_search_categories_message = 0x7f1001dd;

        public static final int dialog_fetch_search_categories_title = 0x7f1001de;

        public static final int dialog_file_pick_another_document = 0x7f1001df;

        public static final int dialog_file_pick_finish_confirm = 0x7f1001e0;

        public static final int dialog_grant = 0x7f1001e1;

        public static final int dialog_incomplete_input_message = 0x7f1001e2;

        public static final int dialog_incomplete_input_title = 0x7f1001e3;

        public static final int dialog_loan_states_fetch_message = 0x7f1001e4;

        public static final int dialog_locale_download_message = 0x7f1001e5;

        /**
         * The dialog_message_ names span 0x1e6 to 0x1f8.
         * dialog_message_document_page_delete_confirmation (0x1eb) sorts after
         * dialog_message_document_delete_confirmation (0x1ea) because 'p' > 'd' after "document_".
         */
        public static final int dialog_message_capture_finalization = 0x7f1001e6;

        public static final int dialog_message_detection_error = 0x7f1001e7;

        public static final int dialog_message_document_capture_discard_confirmation = 0x7f1001e8;

        public static final int dialog_message_document_capture_validation_confirmation = 0x7f1001e9;

        public static final int dialog_message_document_delete_confirmation = 0x7f1001ea;

        public static final int dialog_message_document_page_delete_confirmation = 0x7f1001eb;

        public static final int dialog_message_fingerprint_acquisition = 0x7f1001ec;

        public static final int dialog_message_no_camera = 0x7f1001ed;

        public static final int dialog_message_no_storage_permission = 0x7f1001ee;

        public static final int dialog_message_page_capture_discard_confirmation = 0x7f1001ef;

        public static final int dialog_message_pincode_mismatch = 0x7f1001f0;

        public static final int dialog_message_self_enrollment_cancel_confirm = 0x7f1001f1;

        public static final int dialog_message_self_enrollment_invalid_content = 0x7f1001f2;

        public static final int dialog_message_self_enrollment_need_reload = 0x7f1001f3;

        public static final int dialog_message_self_enrollment_success = 0x7f1001f4;

        public static final int dialog_message_self_enrollment_unavailable = 0x7f1001f5;

        public static final int dialog_message_session_cancel_confirmation = 0x7f1001f6;

        public static final int dialog_message_session_end_confirmation = 0x7f1001f7;

        public static final int dialog_message_template_data_error = 0x7f1001f8;

        /**
         * dialog_notification_optin_message (0x1f9) follows the dialog_message_ names because "n"
         * > "m" after "dialog_".
         */
        public static final int dialog_notification_optin_message = 0x7f1001f9;

        public static final int dialog_search_in_progress_message = 0x7f1001fa;

        public static final int dialog_self_enroll_confirm_message = 0x7f1001fb;

        public static final int dialog_share_title = 0x7f1001fc;

        public static final int dialog_title_pick_file = 0x7f1001fd;

        public static final int dialog_trx_cancel_confirmation_message = 0x7f1001fe;

        public static final int dialog_trx_cancel_confirmation_title = 0x7f1001ff;

        /**
         * Index 0x200, which is 512 in decimal, so the full ID is 2131755520. It sits between
         * dialog_trx_cancel_confirmation_title (0x1ff) and distance_desc_generic (0x201), because
         * "dif" < "dis".
         */
        public static final int diffnewpasscode = 0x7f100200;

        public static final int distance_desc_generic = 0x7f100201;

        /**
         * The error_ names take 0x202 to 0x205. errorserver (0x206) follows them because '_' is
         * below 's' after "error".
         */
        public static final int error_icon_content_description = 0x7f100202;

        public static final int error_input_is_required_message = 0x7f100203;

        public static final int error_no_loan_states_message = 0x7f100204;

        public static final int error_recipient_not_available = 0x7f100205;

        public static final int errorserver = 0x7f100206;

        public static final int exposed_dropdown_menu_content_description = 0x7f100207;

        /**
         * Index 0x208 (520). The next names, fab_transformation_scrim_behavior (0x209) and
         * fab_transformation_sheet_behavior (0x20a), are ordered by "sc" < "sh".
         */
        public static final int ext_support_lib_version = 0x7f100208;

        public static final int fab_transformation_scrim_behavior = 0x7f100209;

        public static final int fab_transformation_sheet_behavior = 0x7f10020a;

        /**
         * failed_secure_connection (0x20b) sorts before fastadapter_lib_version (0x20c) because
         * 'i' < 's' at the third character.
         */
        public static final int failed_secure_connection = 0x7f10020b;

        public static final int fastadapter_lib_version = 0x7f10020c;

        public static final int fcm_fallback_notification_channel_label = 0x7f10020d;

        public static final int fiets_nl = 0x7f10020e;

        /**
         * The fingerprint_ run takes 0x20f to 0x215. dialog comes before error_..., which comes
         * before not_recognized, by 'd' < 'e' < 'n' after "fingerprint_".
         */
        public static final int fingerprint_dialog_touch_sensor = 0x7f10020f;

        public static final int fingerprint_error_hw_not_available = 0x7f100210;

        public static final int fingerprint_error_hw_not_present = 0x7f100211;

        public static final int fingerprint_error_lockout = 0x7f100212;

        public static final int fingerprint_error_no_fingerprints = 0x7f100213;

        public static final int fingerprint_error_user_canceled = 0x7f100214;

        public static final int fingerprint_not_recognized = 0x7f100215;

        /**
         * Index 0x216 (534). The constant is only the resource ID. Any text it refers to is read
         * at run time through the resource lookup and is not part of this field.
         */
        public static final int firebase_database_url = 0x7f100216;

        public static final int first_fix_message = 0x7f100217;

        /**
         * The format_distance_ variants run feet, kilometers, meters, miles, nautical_miles (0x218
         * to 0x21c). That order is alphabetical, not by unit size. meters comes before miles
         * because 'e' < 'i'.
         */
        public static final int format_distance_feet = 0x7f100218;

        public static final int format_distance_kilometers = 0x7f100219;

        public static final int format_distance_meters = 0x7f10021a;

        public static final int format_distance_miles = 0x7f10021b;

        public static final int format_distance_nautical_miles = 0x7f10021c;

        public static final int format_search_number_of_results = 0x7f10021d;

        /**
         * The name mixes case, so it must be referenced exactly as spelled. Index 0x21e (542) puts
         * it before generic_error_user_canceled (0x21f), because "gc" < "ge".
         */
        public static final int gcm_defaultSenderId = 0x7f10021e;

        public static final int generic_error_user_canceled = 0x7f10021f;

        /**
         * The google_ names take 0x220 to 0x224. google_api_key sorts before google_app_id because
         * 'i' < 'p' after "google_ap". As with every field here, only the int ID is held, not the
         * string.
         */
        public static final int google_api_key = 0x7f100220;

        public static final int google_app_id = 0x7f100221;

        public static final int google_crash_reporting_api_key = 0x7f100222;

        public static final int google_maps_key = 0x7f100223;

        public static final int google_storage_bucket = 0x7f100224;

        public static final int hide_bottom_view_on_scroll_behavior = 0x7f100225;

        public static final int hills = 0x7f100226;

        /**
         * histo_diagram_opening (0x227) and histo_no_transaction_for_account_message (0x228) sort
         * before history (0x229), because '_' is below 'r' after "histo". histotickettitle (0x22b)
         * comes after historytitle (0x22a) because 't' > 'r'.
         */
        public static final int histo_diagram_opening = 0x7f100227;

        public static final int histo_no_transaction_for_account_message = 0x7f100228;

        public static final int history = 0x7f100229;

        public static final int historytitle = 0x7f10022a;

        public static final int histotickettitle = 0x7f10022b;

        /**
         * "home" (0x22c) comes before its home_ extensions (0x22d to 0x22f), which come before
         * homebill (0x230). The shorter prefix goes first, then '_' before letters.
         */
        public static final int home = 0x7f10022c;

        public static final int home_add_bill = 0x7f10022d;

        public static final int home_remove_bill = 0x7f10022e;

        public static final int home_tagloan = 0x7f10022f;

        public static final int homebill = 0x7f100230;

        public static final int homecode = 0x7f100231;

        public static final int homelasttransaction = 0x7f100232;

        public static final int homemobilebanking = 0x7f100233;

        public static final int homepay = 0x7f100234;

        public static final int homesearch = 0x7f100235;

        public static final int homesend = 0x7f100236;

        public static final int homesolde = 0x7f100237;

        public static final int hometitle = 0x7f100238;

        /**
         * icon_content_description (0x239), infotitle (0x23a) and item_view_role_description
         * (0x23b) are ordered by the second letter: 'c' < 'n' < 't'.
         */
        public static final int icon_content_description = 0x7f100239;

        public static final int infotitle = 0x7f10023a;

        public static final int item_view_role_description = 0x7f10023b;

        /**
         * The label_ names take 0x23c to 0x241. label_face_detected_hold (0x23d) sorts before
         * label_face_detection_in_progress (0x23e) because '_' is below 'i' after "detect" plus
         * "ed" versus "ion": 'e' < 'i'.
         */
        public static final int label_detection_in_progress = 0x7f10023c;

        public static final int label_face_detected_hold = 0x7f10023d;

        public static final int label_face_detection_in_progress = 0x7f10023e;

        public static final int label_manual_capture = 0x7f10023f;

        public static final int label_text_detected_hold = 0x7f100240;

        public static final int label_text_detection_in_progress = 0x7f100241;

        /**
         * The library_ run starts at index 0x242 (578), decimal 2131755586. Each library owns a
         * block of attribute names. This library has 11, from 0x242 to 0x24c, ordered by attribute
         * name: author, authorWebsite, isOpenSource, and so on up to year.
         */
        public static final int library_AboutLibraries_author = 0x7f100242;

        public static final int library_AboutLibraries_authorWebsite = 0x7f100243;

        public static final int library_AboutLibraries_isOpenSource = 0x7f100244;

        public static final int library_AboutLibraries_libraryDescription = 0x7f100245;

        public static final int library_AboutLibraries_libraryName = 0x7f100246;

        public static final int library_AboutLibraries_libraryVersion = 0x7f100247;

        public static final int library_AboutLibraries_libraryWebsite = 0x7f100248;

        public static final int library_AboutLibraries_licenseId = 0x7f100249;

        public static final int library_AboutLibraries_owner = 0x7f10024a;

        public static final int library_AboutLibraries_repositoryLink = 0x7f10024b;

        public static final int library_AboutLibraries_year = 0x7f10024c;

        /**
         * Here the attributes are not the same set as for the library above: a classPath field is
         * present and no authorWebsite field. Only the attribute names declared here exist, so
         * asking for an absent one does not compile. This block runs from 0x24d to 0x257.
         */
        public static final int library_ActionBarPullToRefresh_author = 0x7f10024d;

        public static final int library_ActionBarPullToRefresh_classPath = 0x7f10024e;

        public static final int library_ActionBarPullToRefresh_isOpenSource = 0x7f10024f;

        public static final int library_ActionBarPullToRefresh_libraryDescription = 0x7f100250;

        public static final int library_ActionBarPullToRefresh_libraryName = 0x7f100251;

        public static final int library_ActionBarPullToRefresh_libraryVersion = 0x7f100252;

        public static final int library_ActionBarPullToRefresh_libraryWebsite = 0x7f100253;

        public static final int library_ActionBarPullToRefresh_licenseId = 0x7f100254;

        public static final int library_ActionBarPullToRefresh_owner = 0x7f100255;

        public static final int library_ActionBarPullToRefresh_repositoryLink = 0x7f100256;

        public static final int library_ActionBarPullToRefresh_year = 0x7f100257;

        /**
         * This block has 13 attributes, from 0x258 to 0x264, and includes licenseVersion (0x261).
         * That field sorts right after licenseId because "licenseI" < "licenseV".
         */
        public static final int library_ActionBarSherlock_author = 0x7f100258;

        public static final int library_ActionBarSherlock_authorWebsite = 0x7f100259;

        public static final int library_ActionBarSherlock_classPath = 0x7f10025a;

        public static final int library_ActionBarSherlock_isOpenSource = 0x7f10025b;

        public static final int library_ActionBarSherlock_libraryDescription = 0x7f10025c;

        public static final int library_ActionBarSherlock_libraryName = 0x7f10025d;

        public static final int library_ActionBarSherlock_libraryVersion = 0x7f10025e;

        public static final int library_ActionBarSherlock_libraryWebsite = 0x7f10025f;

        public static final int library_ActionBarSherlock_licenseId = 0x7f100260;

        public static final int library_ActionBarSherlock_licenseVersion = 0x7f100261;

        public static final int library_ActionBarSherlock_owner = 0x7f100262;

        public static final int library_ActionBarSherlock_repositoryLink = 0x7f100263;

        public static final int library_ActionBarSherlock_year = 0x7f100264;

        public static final int library_ActiveAndroid_author = 0x7f100265;

        public static final int library_ActiveAndroid_authorWebsite = 0x7f100266;

        public static final int library_ActiveAndroid_classPath = 0x7f100267;

        public static final int library_ActiveAndroid_isOpenSource = 0x7f100268;

        public static final int library_ActiveAndroid_libraryDescription = 0x7f100269;

        public static final int library_ActiveAndroid_libraryName = 0x7f10026a;

        public static final int library_ActiveAndroid_libraryVersion = 0x7f10026b;

        public static final int library_ActiveAndroid_libraryWebsite = 0x7f10026c;

        public static final int library_ActiveAndroid_licenseId = 0x7f10026d;

        public static final int library_ActiveAndroid_owner = 0x7f10026e;

        public static final int library_ActiveAndroid_repositoryLink = 0x7f10026f;

        public static final int library_ActiveAndroid_year = 0x7f100270;

        public static final int library_AdjustableImageView_author = 0x7f100271;

        public static final int library_AdjustableImageView_authorWebsite = 0x7f100272;

        public static final int library_AdjustableImageView_classPath = 0x7f100273;

        public static final int library_AdjustableImageView_isOpenSource = 0x7f100274;

        public static final int library_AdjustableImageView_libraryDescription = 0x7f100275;

        public static final int library_AdjustableImageView_libraryName = 0x7f100276;

        public static final int library_AdjustableImageView_libraryVersion = 0x7f100277;

        public static final int library_AdjustableImageView_libraryWebsite = 0x7f100278;

        public static final int library_AdjustableImageView_licenseId = 0x7f100279;

        /**
         * This block ends at repositoryLink (0x27a) with no owner or year field. The next
         * library's author field takes 0x27b, right after it.
         */
        public static final int library_AdjustableImageView_repositoryLink = 0x7f10027a;

        public static final int library_AndroidIconics_author = 0x7f10027b;

        public static final int library_AndroidIconics_authorWebsite = 0x7f10027c;

        public static final int library_AndroidIconics_isOpenSource = 0x7f10027d;

        public static final int library_AndroidIconics_libraryDescription = 0x7f10027e;

        public static final int library_AndroidIconics_libraryName = 0x7f10027f;

        public static final int library_AndroidIconics_libraryVersion = 0x7f100280;

        public static final int library_AndroidIconics_libraryWebsite = 0x7f100281;

        public static final int library_AndroidIconics_licenseId = 0x7f100282;

        public static final int library_AndroidIconics_owner = 0x7f100283;

        public static final int library_AndroidIconics_repositoryLink = 0x7f100284;

        public static final int library_AndroidIconics_year = 0x7f100285;

        public static final int library_AndroidRandomColor_author = 0x7f100286;

        public static final int library_AndroidRandomColor_authorWebsite = 0x7f100287;

        public static final int library_AndroidRandomColor_classPath = 0x7f100288;

        public static final int library_AndroidRandomColor_isOpenSource = 0x7f100289;

        public static final int library_AndroidRandomColor_libraryDescription = 0x7f10028a;

        public static final int library_AndroidRandomColor_libraryName = 0x7f10028b;

        public static final int library_AndroidRandomColor_libraryVersion = 0x7f10028c;

        public static final int library_AndroidRandomColor_libraryWebsite = 0x7f10028d;

        public static final int library_AndroidRandomColor_licenseId = 0x7f10028e;

        /**
         * The block ends at repositoryLink (0x28f). AndroidTimesSquare starts at 0x290 because
         * "AndroidT" > "AndroidR".
         */
        public static final int library_AndroidRandomColor_repositoryLink = 0x7f10028f;

        public static final int library_AndroidTimesSquare_author = 0x7f100290;

        public static final int library_AndroidTimesSquare_classPath = 0x7f100291;

        public static final int library_AndroidTimesSquare_isOpenSource = 0x7f100292;

        public static final int library_AndroidTimesSquare_libraryDescription = 0x7f100293;

        public static final int library_AndroidTimesSquare_libraryName = 0x7f100294;

        public static final int library_AndroidTimesSquare_libraryVersion = 0x7f100295;

        public static final int library_AndroidTimesSquare_libraryWebsite = 0x7f100296;

        public static final int library_AndroidTimesSquare_licenseId = 0x7f100297;

        public static final int library_AndroidTimesSquare_owner = 0x7f100298;

        public static final int library_AndroidTimesSquare_repositoryLink = 0x7f100299;

        public static final int library_AndroidTimesSquare_year = 0x7f10029a;

        public static final int library_AndroidViewPagerIndicator_author = 0x7f10029b;

        public static final int library_AndroidViewPagerIndicator_authorWebsite = 0x7f10029c;

        public static final int library_AndroidViewPagerIndicator_classPath = 0x7f10029d;

        public static final int library_AndroidViewPagerIndicator_isOpenSource = 0x7f10029e;

        public static final int library_AndroidViewPagerIndicator_libraryDescription = 0x7f10029f;

        public static final int library_AndroidViewPagerIndicator_libraryName = 0x7f1002a0;

        public static final int library_AndroidViewPagerIndicator_libraryVersion = 0x7f1002a1;

        public static final int library_AndroidViewPagerIndicator_libraryWebsite = 0x7f1002a2;

        public static final int library_AndroidViewPagerIndicator_licenseId = 0x7f1002a3;

        public static final int library_AndroidViewPagerIndicator_owner = 0x7f1002a4;

        public static final int library_AndroidViewPagerIndicator_repositoryLink = 0x7f1002a5;

        public static final int library_AndroidViewPagerIndicator_year = 0x7f1002a6;

        /**
         * This block has 10 fields, 0x2a7 to 0x2b0, with no libraryVersion entry. libraryName
         * (0x2ab) is followed directly by libraryWebsite (0x2ac).
         */
        public static final int library_AppCompat_author = 0x7f1002a7;

        public static final int library_AppCompat_authorWebsite = 0x7f1002a8;

        public static final int library_AppCompat_isOpenSource = 0x7f1002a9;

        public static final int library_AppCompat_libraryDescription = 0x7f1002aa;

        public static final int library_AppCompat_libraryName = 0x7f1002ab;

        public static final int library_AppCompat_libraryWebsite = 0x7f1002ac;

        public static final int library_AppCompat_licenseId = 0x7f1002ad;

        public static final int library_AppCompat_owner = 0x7f1002ae;

        public static final int library_AppCompat_repositoryLink = 0x7f1002af;

        public static final int library_AppCompat_year = 0x7f1002b0;

        public static final int library_Butterknife_author = 0x7f1002b1;

        public static final int library_Butterknife_classPath = 0x7f1002b2;

        public static final int library_Butterknife_isOpenSource = 0x7f1002b3;

        public static final int library_Butterknife_libraryDescription = 0x7f1002b4;

        public static final int library_Butterknife_libraryName = 0x7f1002b5;

        public static final int library_Butterknife_libraryVersion = 0x7f1002b6;

        public static final int library_Butterknife_libraryWebsite = 0x7f1002b7;

        public static final int library_Butterknife_licenseId = 0x7f1002b8;

        public static final int library_Butterknife_owner = 0x7f1002b9;

        public static final int library_Butterknife_repositoryLink = 0x7f1002ba;

        public static final int library_Butterknife_year = 0x7f1002bb;

        public static final int library_CircleImageView_author = 0x7f1002bc;

        public static final int library_CircleImageView_authorWebsite = 0x7f1002bd;

        public static final int library_CircleImageView_classPath = 0x7f1002be;

        public static final int library_CircleImageView_isOpenSource = 0x7f1002bf;

        public static final int library_CircleImageView_libraryDescription = 0x7f1002c0;

        public static final int library_CircleImageView_libraryName = 0x7f1002c1;

        public static final int library_CircleImageView_libraryVersion = 0x7f1002c2;

        public static final int library_CircleImageView_libraryWebsite = 0x7f1002c3;

        public static final int library_CircleImageView_licenseId = 0x7f1002c4;

        public static final int library_CircleImageView_repositoryLink = 0x7f1002c5;

        /**
         * CircularImageView starts at 0x2c6, after CircleImageView ends at 0x2c5, because "Circl"
         * < "Circu".
         */
        public static final int library_CircularImageView_author = 0x7f1002c6;

        public static final int library_CircularImageView_authorWebsite = 0x7f1002c7;

        public static final int library_CircularImageView_classPath = 0x7f1002c8;

        public static final int library_CircularImageView_isOpenSource = 0x7f1002c9;

        public static final int library_CircularImageView_libraryDescription = 0x7f1002ca;

        public static final int library_CircularImageView_libraryName = 0x7f1002cb;

        public static final int library_CircularImageView_libraryVersion = 0x7f1002cc;

        public static final int library_CircularImageView_libraryWebsite = 0x7f1002cd;

        public static final int library_CircularImageView_licenseId = 0x7f1002ce;

        public static final int library_CircularImageView_repositoryLink = 0x7f1002cf;

        /**
         * Index 0x2d0, which is 720, so the full ID is 2131755728.
         */
        public static final int library_ClansFloatingActionButton_author = 0x7f1002d0;

    /**
     * Index 0xb8e (2958), decimal 2131757966. The loans_list_ names are ordered by their suffix,
     * so subscription_date_label_with_n_days_inlined comes before title, and title comes before
     * validation_date_label.
     */
    public static final int loans_list_subscription_date_label_with_n_days_inlined=0x7f100b8e;
    public static final int loans_list_title=0x7f100b8f;
    /**
     * loans_list_validation_date_label (0xb90) comes before its _with_n_days_inlined extension
     * (0xb91) by the prefix rule.
     */
    public static final int loans_list_validation_date_label=0x7f100b90;
    public static final int loans_list_validation_date_label_with_n_days_inlined=0x7f100b91;
    /**
     * local_error (0xb92) comes before local_error_message (0xb93). "local" then sorts before
     * location_... (0xb94) because '_' is below 'i' after "locat" versus "local": 'l' < 't'.
     */
    public static final int local_error=0x7f100b92;
    public static final int local_error_message=0x7f100b93;
    /**
     * The location_ names span 0xb94 to 0xb9a. location_fix_task_failure_... sorts before
     * location_fix_task_message because 'f' < 'm'.
     */
    public static final int location_activation_message=0x7f100b94;
    public static final int location_fix_task_failure_message=0x7f100b95;
    public static final int location_fix_task_failure_title=0x7f100b96;
    public static final int location_fix_task_message=0x7f100b97;
    public static final int location_fix_task_title=0x7f100b98;
    public static final int location_permission_access=0x7f100b99;
    public static final int location_permission_access_message=0x7f100b9a;
    /**
     * map_mode (0xb9b) sorts before mapbox (0xb9c), mapnik and mapquest_..., because '_' is below
     * the letters that follow "map" in the others.
     */
    public static final int map_mode=0x7f100b9b;
    public static final int mapbox=0x7f100b9c;
    public static final int mapnik=0x7f100b9d;
    public static final int mapquest_aerial=0x7f100b9e;
    public static final int mapquest_osm=0x7f100b9f;
    /**
     * The market_carrousel_ names (0xba0 to 0xba3) sort before market_new (0xba4) because 'c' <
     * 'n'.
     */
    public static final int market_carrousel_text1=0x7f100ba0;
    public static final int market_carrousel_text2=0x7f100ba1;
    public static final int market_carrousel_title=0x7f100ba2;
    public static final int market_carrousel_validate=0x7f100ba3;
    public static final int market_new=0x7f100ba4;
    /**
     * The material_ names span 0xba5 to 0xbb3. material_clock_ comes before material_hour_, and
     * material_timepicker_am before material_timepicker_clock_mode_description, by 'a' < 'c'.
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
    /**
     * merchant_label (0xbb4), then microphone_permission_denied_dialog_message, then the
     * mobile_banking_ names up to 0xbba, ordered by "me" < "mi" < "mo".
     */
    public static final int merchant_label=0x7f100bb4;
    public static final int microphone_permission_denied_dialog_message=0x7f100bb5;
    public static final int mobile_banking_history=0x7f100bb6;
    public static final int mobile_banking_operation=0x7f100bb7;
    public static final int mobile_banking_to_bank=0x7f100bb8;
    public static final int mobile_banking_to_wallet=0x7f100bb9;
    public static final int mobile_banking_transfer=0x7f100bba;
    /**
     * The mtrl_ names span 0xbbb to 0xbdd. mtrl_badge_ comes before mtrl_chip_, before
     * mtrl_exceed_, before mtrl_picker_, by the first letter after "mtrl_".
     */
    public static final int mtrl_badge_numberless_content_description=0x7f100bbb;
    public static final int mtrl_chip_close_icon_content_description=0x7f100bbc;
    public static final int mtrl_exceed_max_badge_number_content_description=0x7f100bbd;
    public static final int mtrl_exceed_max_badge_number_suffix=0x7f100bbe;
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
    /**
     * Index 0xbde (3038). network_error_message follows at 0xbdf because 'm' < 'n'.
     */
    public static final int my_location=0x7f100bde;
    public static final int network_error_message=0x7f100bdf;
    /**
     * The newpasscode names order as confirmmessage, confirmtitle, message, title. The letter
     * after "newpasscode" decides first ('c' < 'm' < 't'), then "message" < "title" within
     * confirm.
     */
    public static final int newpasscodeconfirmmessage=0x7f100be0;
    public static final int newpasscodeconfirmtitle=0x7f100be1;
    public static final int newpasscodemessage=0x7f100be2;
    public static final int newpasscodetitle=0x7f100be3;
    /**
     * no_categories (0xbe4) comes before no_categories_message (0xbe5). The no_ names run to
     * no_terms_found_message (0xbed), and none_selected (0xbee) follows them because '_' is below
     * 'e'.
     */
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
    /**
     * The notification_ names take 0xbef to 0xbf6. notification_register_... sorts before
     * notification_unregister_request_failed because 'r' < 'u'.
     */
    public static final int notification_ask=0x7f100bef;
    public static final int notification_ask_setting=0x7f100bf0;
    public static final int notification_explain_global=0x7f100bf1;
    public static final int notification_register_failed=0x7f100bf2;
    public static final int notification_register_request_failed=0x7f100bf3;
    public static final int notification_register_succeed=0x7f100bf4;
    public static final int notification_register_waiting=0x7f100bf5;
    public static final int notification_unregister_request_failed=0x7f100bf6;
    /**
     * "offline" (0xbf7) sorts before oldpasscodemessage (0xbf8) and the operation_ names because
     * "of" < "ol" < "op".
     */
    public static final int offline=0x7f100bf7;
    public static final int oldpasscodemessage=0x7f100bf8;
    public static final int oldpasscodetitle=0x7f100bf9;
    public static final int operation_cancel_confirm_message=0x7f100bfa;
    public static final int operation_in_progress_message=0x7f100bfb;
    public static final int operation_not_supported=0x7f100bfc;
    /**
     * The suffixes are compared as characters, not as numbers. So _1 (0xbfd), _12, _17, _18, _19
     * come before _2 (0xc02), and _24 through _34 come before _4 (0xc0d). An ID therefore cannot
     * be computed from a direction number by adding an offset. The named field has to be used.
     */
    public static final int osmbonuspack_directions_1=0x7f100bfd;
    public static final int osmbonuspack_directions_12=0x7f100bfe;
    public static final int osmbonuspack_directions_17=0x7f100bff;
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
    /**
     * The osmbonuspack_format_ names take 0xc12 to 0xc16. kilometers comes before meters, and
     * hours before minutes before seconds, all by first letter.
     */
    public static final int osmbonuspack_format_distance_kilometers=0x7f100c12;
    public static final int osmbonuspack_format_distance_meters=0x7f100c13;
    public static final int osmbonuspack_format_hours=0x7f100c14;
    public static final int osmbonuspack_format_minutes=0x7f100c15;
    public static final int osmbonuspack_format_seconds=0x7f100c16;
    /**
     * otp_head_message (0xc17) comes before passcode_head_message (0xc18), which comes before
     * passcodenewconfirmprogressmessage (0xc19), because '_' is below 'n' after "passcode".
     */
    public static final int otp_head_message=0x7f100c17;
    public static final int passcode_head_message=0x7f100c18;
    public static final int passcodenewconfirmprogressmessage=0x7f100c19;
    /**
     * password_toggle_content_description (0xc1a) sorts before the path_password_ names (0xc1b to
     * 0xc1e) because 's' < 't' at the third character.
     */
    public static final int password_toggle_content_description=0x7f100c1a;
    public static final int path_password_eye=0x7f100c1b;
    public static final int path_password_eye_mask_strike_through=0x7f100c1c;
    public static final int path_password_eye_mask_visible=0x7f100c1d;
    public static final int path_password_strike_through=0x7f100c1e;
    /**
     * The payment names span 0xc1f to 0xc2a. paymentpasscodemessage (0xc25) is followed by its
     * _with_info extension (0xc26), then by paymentpasscodeprogressmessage (0xc27), because '_' is
     * below 'p'.
     */
    public static final int paymentalertmessage=0x7f100c1f;
    public static final int paymentalerttitle=0x7f100c20;
    public static final int paymentconfirmmessage=0x7f100c21;
    public static final int paymentconfirmtitle=0x7f100c22;
    public static final int paymentexplication=0x7f100c23;
    public static final int paymentmessage=0x7f100c24;
    public static final int paymentpasscodemessage=0x7f100c25;
    public static final int paymentpasscodemessage_with_info=0x7f100c26;
    public static final int paymentpasscodeprogressmessage=0x7f100c27;
    public static final int paymentpasscodetitle=0x7f100c28;
    public static final int paymenttickettitle=0x7f100c29;
    public static final int paymenttitle=0x7f100c2a;
    /**
     * The four permissions_denied_dialog_ names take 0xc2b to 0xc2e, ordered goto_preferences,
     * message, quit, title by 'g' < 'm' < 'q' < 't'.
     */
    public static final int permissions_denied_dialog_goto_preferences=0x7f100c2b;
    public static final int permissions_denied_dialog_message=0x7f100c2c;
    public static final int permissions_denied_dialog_quit=0x7f100c2d;
    public static final int permissions_denied_dialog_title=0x7f100c2e;
    /**
     * positive_root_check_message (0xc2f), project_id (0xc30) and public_transport (0xc31) are
     * ordered by the second letter: 'o' < 'r' < 'u'.
     */
    public static final int positive_root_check_message=0x7f100c2f;
    public static final int project_id=0x7f100c30;
    public static final int public_transport=0x7f100c31;
    /**
     * The recipient_ names span 0xc32 to 0xc3e. recipients_fetch_dialog_message (0xc3f) comes
     * after them because '_' is below 's' after "recipient". recipient_head_message (0xc38) comes
     * before its _with_amount extension (0xc39).
     */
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
    /**
     * reload_in_progress_message (0xc40), roads_nl (0xc41) and samples (0xc42) are ordered "re" <
     * "ro" < "sa".
     */
    public static final int reload_in_progress_message=0x7f100c40;
    public static final int roads_nl=0x7f100c41;
    public static final int samples=0x7f100c42;
    /**
     * The screen_ names take 0xc43 to 0xc49. screen_message_ sorts before screen_title_, and
     * passcode_conf before passcode_ini because 'c' < 'i'.
     */
    public static final int screen_message_self_enrollment_passcode_conf=0x7f100c43;
    public static final int screen_message_self_enrollment_passcode_ini=0x7f100c44;
    public static final int screen_title_self_enrollment_confirm=0x7f100c45;
    public static final int screen_title_self_enrollment_mobile=0x7f100c46;
    public static final int screen_title_self_enrollment_otp=0x7f100c47;
    public static final int screen_title_self_enrollment_passcode=0x7f100c48;
    public static final int screen_title_self_enrollment_select_server=0x7f100c49;
    /**
     * The search_ names span 0xc4a to 0xc6a. search_use_acceptor_code_button (0xc69) comes before
     * its _short extension (0xc6a).
     */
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
    /**
     * server_error (0xc6b) comes before server_error_message (0xc6c).
     * service_provider_not_available_text (0xc6d) follows because "serve" < "servi".
     */
    public static final int server_error=0x7f100c6b;
    public static final int server_error_message=0x7f100c6c;
    public static final int service_provider_not_available_text=0x7f100c6d;
    /**
     * The set_mode_ names (0xc6e to 0xc71) sort before "setting" (0xc72) because '_' is below 't'
     * after "set".
     */
    public static final int set_mode_hide_me=0x7f100c6e;
    public static final int set_mode_offline=0x7f100c6f;
    public static final int set_mode_online=0x7f100c70;
    public static final int set_mode_show_me=0x7f100c71;
    /**
     * Index 0xc72 (3186), decimal 2131758194. The setting_ names follow up to
     * setting_share_with_friend at 0xcaf. The names that run straight into letters start after
     * them at 0xcb0.
     */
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
    /**
     * The setting_notification_ names take 0xc85 to 0xc8a, ordered activate_button,
     * deactivate_button, management, not_available_text, text, title.
     */
    public static final int setting_notification_activate_button=0x7f100c85;
    public static final int setting_notification_deactivate_button=0x7f100c86;
    public static final int setting_notification_management=0x7f100c87;
    public static final int setting_notification_not_available_text=0x7f100c88;
    public static final int setting_notification_text=0x7f100c89;
    public static final int setting_notification_title=0x7f100c8a;
    /**
     * setting_phone_confirm (0xc8b) leads, then its _btn1, _btn2, _describe1, _describe2 and
     * _succeed extensions. setting_phone_confirmation (0xc91) comes last, because after "confirm"
     * '_' is below 'a'.
     */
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
    /**
     * Among the setting_recipient_ names, each _singular variant directly follows its base name.
     * For example, delete_success_toast is 0xca1 and delete_success_toast_singular is 0xca2.
     */
    public static final int setting_recipient_add_cancel_message=0x7f100c98;
    public static final int setting_recipient_add_cancel_title=0x7f100c99;
    public static final int setting_recipient_add_code_message=0x7f100c9a;
    public static final int setting_recipient_add_code_title=0x7f100c9b;
    public static final int setting_recipient_add_error_name_label=0x7f100c9c;
    public static final int setting_recipient_add_error_phone_label=0x7f100c9d;
    public static final int setting_recipient_add_failed_exists_message=0x7f100c9e;
    public static final int setting_recipient_add_message=0x7f100c9f;
    public static final int setting_recipient_add_title=0x7f100ca0;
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
    /**
     * The names that go straight from "setting" into letters span 0xcb0 to 0xcb8, ordered by the
     * letter after "setting": c, l, r, s, t, v.
     */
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
     * The share_ names take 0xcb9 to 0xcbe. share_histo_with_date_description (0xcbb) comes before
     * share_histo_with_date_description_amount (0xcbc) by the prefix rule.
     */
    public static final int share_atoc_with_date_reference_code=0x7f100cb9;
    public static final int share_code_with_date_code_agentcode=0x7f100cba;
    public static final int share_histo_with_date_description=0x7f100cbb;
    public static final int share_histo_with_date_description_amount=0x7f100cbc;
    public static final int share_info_with_url=0x7f100cbd;
    public static final int share_search_result=0x7f100cbe;
    public static final int show_map_button_text=0x7f100cbf;
    /**
     * The snack_ names take 0xcc0 to 0xcc3. snack_message_capture_failed sorts before the
     * snack_page_ names because 'm' < 'p'.
     */
    public static final int snack_message_capture_failed=0x7f100cc0;
    public static final int snack_page_auto_detect_success=0x7f100cc1;
    public static final int snack_page_auto_face_detect_success=0x7f100cc2;
    public static final int snack_page_auto_text_detect_success=0x7f100cc3;
    /**
     * Index 0xcc4 (3268), decimal 2131758276. It sits between the snack_ names and
     * term_details_amount (0xcc5), because "sn" < "st" < "te".
     */
    public static final int status_bar_notification_info_overflow=0x7f100cc4;
    /**
     * term_ names (0xcc5 to 0xcc8) come before terms_and_conditions_text (0xcc9) because '_' is
     * below 's' after "term".
     */
    public static final int term_details_amount=0x7f100cc5;
    public static final int term_details_date=0x7f100cc6;
    public static final int term_details_reference=0x7f100cc7;
    public static final int term_list_description=0x7f100cc8;
    public static final int terms_and_conditions_text=0x7f100cc9;
    /**
     * The test_ names take 0xcca to 0xccd, and the text_ names follow from 0xcce, because "tes" <
     * "tex".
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
    /**
     * title_documents_list (0xcd5) and title_templates_list (0xcd6) come before the toast_ names
     * and topo (0xcd9), by "ti" < "to" and then "toa" < "top".
     */
    public static final int title_documents_list=0x7f100cd5;
    public static final int title_templates_list=0x7f100cd6;
    public static final int toast_auto_detect_failed=0x7f100cd7;
    public static final int toast_page_crop_failure=0x7f100cd8;
    public static final int topo=0x7f100cd9;
    /**
     * The transaction_ names (0xcda to 0xcde) sort before the transfer_ names (0xcdf to 0xce5)
     * because "transa" < "transf".
     */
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
    /**
     * transfermessage (0xce6) and transfertitle (0xce7) come after the transfer_ names because '_'
     * is below 'm' and 't'.
     */
    public static final int transfermessage=0x7f100ce6;
    public static final int transfertitle=0x7f100ce7;
    /**
     * unable_to_authenticate_user (0xce8) comes before "unknown" (0xce9), then unknown_error and
     * unknown_error_message, each shorter name ahead of its extension.
     */
    public static final int unable_to_authenticate_user=0x7f100ce8;
    public static final int unknown=0x7f100ce9;
    public static final int unknown_error=0x7f100cea;
    public static final int unknown_error_message=0x7f100ceb;
    /**
     * unsupported_version_title (0xcec), update_version_message (0xced) and
     * user_service_configuration_head_message (0xcee) are ordered "un" < "up" < "us".
     */
    public static final int unsupported_version_title=0x7f100cec;
    public static final int update_version_message=0x7f100ced;
    public static final int user_service_configuration_head_message=0x7f100cee;
    public static final int user_service_configuration_no_item=0x7f100cef;
    /**
     * Index 0xcf0 (3312). warningtitle (0xcf1) follows because 'v' < 'w'.
     */
    public static final int version=0x7f100cf0;
    public static final int warningtitle=0x7f100cf1;
    /**
     * The catchphrase suffixes here are single digits, so index order matches numeric order from
     * 0xcf2 to 0xcf5. A suffix such as _10 would sort between _1 and _2.
     */
    public static final int welcome_catchphrase_1=0x7f100cf2;
    public static final int welcome_catchphrase_2=0x7f100cf3;
    public static final int welcome_catchphrase_3=0x7f100cf4;
    public static final int welcome_catchphrase_4=0x7f100cf5;
    /**
     * Index 0xcf6 (3318), decimal 2131758326, the highest value in the class. welcome_url_text
     * follows the catchphrase names because 'u' > 'c'.
     */
    public static final int welcome_url_text=0x7f100cf6;

    /**
     * The private constructor means no instance can be created from outside this class. Combined
     * with final, the class serves only as a holder for its static constants.
     */
    private R$string() {}
}
