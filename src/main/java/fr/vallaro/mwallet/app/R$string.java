package fr.vallaro.mwallet.app;

/**
 * Each constant is a string resource ID that must match the resource table packaged with the app,
 * because Resources.getString and similar calls resolve strings by this number alone. The top byte
 * 0x7f is the application package ID, the next byte 0x10 is the string type, and the low 16 bits
 * are the entry index within that type.
 */
public final class R$string {
    /**
     * Entry indices run from 0x0000 with no gaps, in the order the names appear. Inserting or
     * removing a name shifts the index of every entry after it, so the IDs are not stable across
     * resource changes and should not be stored or sent outside the running app.
     */
    public static final int AtoA = 0x7f100000;
    public static final int AtoC = 0x7f100001;
    public static final int CtoA = 0x7f100002;
    /**
     * In character-code order the lower-case "abc_" names come after the three upper-case names,
     * which is why this entry is index 3.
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
     * This shows how a value is made up: 0x7f10001e is package 0x7f, type 0x10 and entry 0x001e,
     * which is index 30 in decimal. That index is this name's position in the sorted list,
     * counting from zero.
     */
    public static final int about = 0x7f10001e;
    public static final int about_message = 0x7f10001f;
    public static final int aboutlibrary_lib_version = 0x7f100020;
    /**
     * The underscore sorts before lower-case letters, so "accessibility_" comes before "account_".
     * The same rule places "account_" before "accounts_" at index 0x2d.
     */
    public static final int accessibility_fingerprint_dialog_help_area = 0x7f100021;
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
     * The "activation" names without a separator follow the "activation_" names. The underscore
     * (0x5F) sorts before lower-case letters, so every "activation_" entry comes first.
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
    public static final int agent_label = 0x7f100050;
    public static final int amount_head_message = 0x7f100051;
    public static final int app_name = 0x7f100052;
    public static final int appbar_scrolling_view_behavior = 0x7f100053;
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
    public static final int atoc_list_no_transfer_message = 0x7f10005f;
    public static final int atocamountexplication = 0x7f100060;
    public static final int atocamountmessage = 0x7f100061;
    public static final int atocamounttitle = 0x7f100062;
    public static final int atochomemessage = 0x7f100063;
    public static final int atochometitle = 0x7f100064;
    public static final int atocmobileexplication = 0x7f100065;
    public static final int atocmobilemessage = 0x7f100066;
    public static final int atocmobiletitle = 0x7f100067;
    public static final int atocpasscodemessage = 0x7f100068;
    public static final int atocpasscodeprogressmessage = 0x7f100069;
    public static final int atocpasscodetitle = 0x7f10006a;
    public static final int atoctickettitle = 0x7f10006b;
    public static final int audio_manager_open_failed_message = 0x7f10006c;
    public static final int balancehidingtext = 0x7f10006d;
    public static final int base = 0x7f10006e;
    public static final int base_nl = 0x7f10006f;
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
    public static final int bing = 0x7f10008b;
    public static final int bottom_sheet_behavior = 0x7f10008c;
    public static final int bottomsheet_action_expand_halfway = 0x7f10008d;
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
    public static final int button_validate = 0x7f1000b4;
    public static final int button_validate_bill = 0x7f1000b5;
    public static final int button_welcome_start = 0x7f1000b6;
    public static final int button_yes = 0x7f1000b7;
    public static final int cancellation_in_progress_message = 0x7f1000b8;
    public static final int character_counter_content_description = 0x7f1000b9;
    public static final int character_counter_overflowed_content_description = 0x7f1000ba;
    public static final int character_counter_pattern = 0x7f1000bb;
    public static final int chip_text = 0x7f1000bc;
    public static final int clear_text_end_icon_content_description = 0x7f1000bd;
    public static final int click_to_set_date = 0x7f1000be;
    public static final int code_search_acceptor_button = 0x7f1000bf;
    public static final int codeamountexplication = 0x7f1000c0;
    public static final int codeamountmessage = 0x7f1000c1;
    public static final int codeamounttitle = 0x7f1000c2;
    public static final int codecodeexplication = 0x7f1000c3;
    public static final int codecodemessage = 0x7f1000c4;
    public static final int codecodetitle = 0x7f1000c5;
    public static final int codemessage = 0x7f1000c6;
    public static final int codepasscodemessage = 0x7f1000c7;
    public static final int codepasscodeprogressmessage = 0x7f1000c8;
    public static final int codepasscodetitle = 0x7f1000c9;
    public static final int codetickettitle = 0x7f1000ca;
    public static final int codetitle = 0x7f1000cb;
    /**
     * The "common_google_play_services_" names hold text for the Google Play services availability
     * and update prompts. Code that displays these prompts looks them up by these IDs, so the IDs
     * must stay in step with the packaged resources like every other entry here.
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
    public static final int common_open_on_phone = 0x7f1000db;
    public static final int common_signin_button_text = 0x7f1000dc;
    public static final int common_signin_button_text_long = 0x7f1000dd;
    public static final int compass = 0x7f1000de;
    public static final int confirm_device_credential_password = 0x7f1000df;
    public static final int contact_information = 0x7f1000e0;
    public static final int contact_permission_denied_dialog_message = 0x7f1000e1;
    public static final int ctoacodemessage = 0x7f1000e2;
    public static final int ctoacodeprogressmessage = 0x7f1000e3;
    public static final int ctoacodetitle = 0x7f1000e4;
    public static final int ctoahomemessage = 0x7f1000e5;
    public static final int ctoahometitle = 0x7f1000e6;
    public static final int ctoatickettitle = 0x7f1000e7;
    public static final int cyclemap = 0x7f1000e8;
    public static final int date_last_week = 0x7f1000e9;
    public static final int date_this_week = 0x7f1000ea;
    public static final int date_today = 0x7f1000eb;
    public static final int date_week_of = 0x7f1000ec;
    public static final int date_yesterday = 0x7f1000ed;
    public static final int default_error_msg = 0x7f1000ee;
    public static final int default_web_client_id = 0x7f1000ef;
    /**
     * Names starting with "define_" are followed by a capital letter here, and in "define_int_" by
     * a lower-case letter. Because upper-case letters sort first, define_AboutLibraries and
     * define_AndroidIconics come before define_fastadapter and the whole "define_int_" run.
     */
    public static final int define_AboutLibraries = 0x7f1000f0;
    public static final int define_AndroidIconics = 0x7f1000f1;
    public static final int define_fastadapter = 0x7f1000f2;
    /**
     * Within the "define_int_" run, names with an upper-case letter right after the prefix, from
     * ActionBarPullToRefresh to WilliamChart, sort before the lower-case ones that start with
     * acra. Those lower-case names begin at 0x7f100129.
     */
    public static final int define_int_ActionBarPullToRefresh = 0x7f1000f3;
    public static final int define_int_ActionBarSherlock = 0x7f1000f4;
    public static final int define_int_ActiveAndroid = 0x7f1000f5;
    public static final int define_int_AdjustableImageView = 0x7f1000f6;
    public static final int define_int_AndroidRandomColor = 0x7f1000f7;
    public static final int define_int_AndroidTimesSquare = 0x7f1000f8;
    public static final int define_int_AndroidViewPagerIndicator = 0x7f1000f9;
    public static final int define_int_AppCompat = 0x7f1000fa;
    public static final int define_int_Butterknife = 0x7f1000fb;
    public static final int define_int_CircleImageView = 0x7f1000fc;
    public static final int define_int_CircularImageView = 0x7f1000fd;
    public static final int define_int_ClansFloatingActionButton = 0x7f1000fe;
    public static final int define_int_Crashlytics = 0x7f1000ff;
    public static final int define_int_Crouton = 0x7f100100;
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
    public static final int define_int_acra = 0x7f100129;
    public static final int define_int_ahbottomnavigation = 0x7f10012a;
    public static final int define_int_alexei = 0x7f10012b;
    public static final int define_int_amulyakharetextdrawable = 0x7f10012c;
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
     * This is the last entry, at index 0x0182 (386 decimal). The class therefore defines 387
     * string IDs, from 0x7f100000 to 0x7f100182, and any ID above this one would be a new entry
     * appended in sorted order.
     */
    public static final int define_int_konfetti = 0x7f100182;
}
