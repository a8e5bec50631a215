package fr.vallaro.mwallet.app;

/**
 * Each field is an int handle for a string resource, not the text itself. Resolve it through
 * Context.getString or Resources.getString to get the text for the current locale and
 * configuration. The fields are static final int constants, so the compiler copies their values
 * into every class that uses them. If a value changes here and a caller is not recompiled, that
 * caller keeps the old number and can resolve to the wrong string or fail with
 * Resources.NotFoundException.
 */
public final class R$string {

        /**
         * Each identifier follows the Android 0xPPTTEEEE layout. PP is the package (0x7f for the
         * app itself), TT is the resource type (0x10 for the string type here), and EEEE is the
         * entry index. For example, 0x7f100183 is entry 0x0183, and the next name,
         * define_int_ldialogs, is 0x0184. Entries run with no gaps in ascending name order, so
         * adding or removing one string shifts every later number by one.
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

        public static final int define_int_recyclerview_v7 = 0x7f1001a5;

        public static final int define_int_recyclerviewanimators = 0x7f1001a6;

        public static final int define_int_retrolambda = 0x7f1001a7;

        public static final int define_int_robotocalendarview = 0x7f1001a8;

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
         * The license entries continue the same run of numbers directly after the last define_int_
         * entry (0x7f1001c6 to 0x7f1001c7). The number sequence does not mark where one group ends
         * and the next begins.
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
         * Dialog strings are ordered by name, not by screen or feature. That is why the message
         * and title for the same dialog can be split apart, as with dialog_connect_failed_message
         * at 0x01d7 and dialog_connect_failed_title at 0x01d8.
         */
        public static final int dialog_activation_code_progress_message = 0x7f1001d1;

        public static final int dialog_activation_mobile_progress_message = 0x7f1001d2;

        public static final int dialog_bill_confirm_message = 0x7f1001d3;

        public static final int dialog_bill_getoptions_message = 0x7f1001d4;

        public static final int dialog_bill_gettypes_message = 0x7f1001d5;

        public static final int dialog_biometric_prompt_title = 0x7f1001d6;

        public static final int dialog_connect_failed_message = 0x7f1001d7;

        public static final int dialog_connect_failed_title = 0x7f1001d8;

        public static final int dialog_connectivity_check_message = 0x7f1001d9;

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

        public static final int dialog_notification_optin_message = 0x7f1001f9;

        public static final int dialog_search_in_progress_message = 0x7f1001fa;

        public static final int dialog_self_enroll_confirm_message = 0x7f1001fb;

        public static final int dialog_share_title = 0x7f1001fc;

        public static final int dialog_title_pick_file = 0x7f1001fd;

        public static final int dialog_trx_cancel_confirmation_message = 0x7f1001fe;

        public static final int dialog_trx_cancel_confirmation_title = 0x7f1001ff;

        public static final int diffnewpasscode = 0x7f100200;

        public static final int distance_desc_generic = 0x7f100201;

        public static final int error_icon_content_description = 0x7f100202;

        public static final int error_input_is_required_message = 0x7f100203;

        public static final int error_no_loan_states_message = 0x7f100204;

        public static final int error_recipient_not_available = 0x7f100205;

        public static final int errorserver = 0x7f100206;

        public static final int exposed_dropdown_menu_content_description = 0x7f100207;

        public static final int ext_support_lib_version = 0x7f100208;

        /**
         * These behavior names are used from layout XML as layout_behavior values.
         * CoordinatorLayout loads the class named in the string text by reflection, so the text
         * must stay a resolvable class name. A wrong value fails only when the layout is inflated.
         */
        public static final int fab_transformation_scrim_behavior = 0x7f100209;

        public static final int fab_transformation_sheet_behavior = 0x7f10020a;

        public static final int failed_secure_connection = 0x7f10020b;

        public static final int fastadapter_lib_version = 0x7f10020c;

        public static final int fcm_fallback_notification_channel_label = 0x7f10020d;

        public static final int fiets_nl = 0x7f10020e;

        public static final int fingerprint_dialog_touch_sensor = 0x7f10020f;

        public static final int fingerprint_error_hw_not_available = 0x7f100210;

        public static final int fingerprint_error_hw_not_present = 0x7f100211;

        public static final int fingerprint_error_lockout = 0x7f100212;

        public static final int fingerprint_error_no_fingerprints = 0x7f100213;

        public static final int fingerprint_error_user_canceled = 0x7f100214;

        public static final int fingerprint_not_recognized = 0x7f100215;

        /**
         * firebase_database_url, gcm_defaultSenderId, google_api_key, google_app_id,
         * google_crash_reporting_api_key and google_storage_bucket are read by exact name when the
         * Firebase SDK builds its options from resources. Renaming any of them makes that lookup
         * fail even though this class still compiles.
         */
        public static final int firebase_database_url = 0x7f100216;

        public static final int first_fix_message = 0x7f100217;

        /**
         * Distance format strings come as a set, one per unit. Code that picks a unit needs the
         * matching entry from this set, and all of them must accept the same format arguments so
         * the caller can switch units without changing the arguments it passes.
         */
        public static final int format_distance_feet = 0x7f100218;

        public static final int format_distance_kilometers = 0x7f100219;

        public static final int format_distance_meters = 0x7f10021a;

        public static final int format_distance_miles = 0x7f10021b;

        public static final int format_distance_nautical_miles = 0x7f10021c;

        public static final int format_search_number_of_results = 0x7f10021d;

        public static final int gcm_defaultSenderId = 0x7f10021e;

        public static final int generic_error_user_canceled = 0x7f10021f;

        public static final int google_api_key = 0x7f100220;

        public static final int google_app_id = 0x7f100221;

        public static final int google_crash_reporting_api_key = 0x7f100222;

        /**
         * google_maps_key is normally referenced from the manifest by resource name rather than
         * from Java code. An unused-field check on this class would report it as unused even
         * though the manifest still needs it.
         */
        public static final int google_maps_key = 0x7f100223;

        public static final int google_storage_bucket = 0x7f100224;

        public static final int hide_bottom_view_on_scroll_behavior = 0x7f100225;

        public static final int hills = 0x7f100226;

        public static final int histo_diagram_opening = 0x7f100227;

        public static final int histo_no_transaction_for_account_message = 0x7f100228;

        public static final int history = 0x7f100229;

        public static final int historytitle = 0x7f10022a;

        public static final int histotickettitle = 0x7f10022b;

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

        public static final int icon_content_description = 0x7f100239;

        public static final int infotitle = 0x7f10023a;

        public static final int item_view_role_description = 0x7f10023b;

        public static final int label_detection_in_progress = 0x7f10023c;

        public static final int label_face_detected_hold = 0x7f10023d;

        public static final int label_face_detection_in_progress = 0x7f10023e;

        public static final int label_manual_capture = 0x7f10023f;

        public static final int label_text_detected_hold = 0x7f100240;

        public static final int label_text_detection_in_progress = 0x7f100241;

        /**
         * Each library_<Name>_<field> entry describes one library for AboutLibraries, keyed by the
         * exact library name and field suffix. The set of fields is not the same for every
         * library. AppCompat has no libraryVersion, and AdjustableImageView has no owner or year.
         * Readers of this data must treat any field as possibly absent rather than assume a
         * complete record.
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
         * Within a library block, fields sort alphabetically by suffix: author, authorWebsite,
         * classPath, isOpenSource, libraryDescription, libraryName, libraryVersion,
         * libraryWebsite, licenseId, licenseVersion, owner, repositoryLink, year. The gap between
         * two IDs therefore depends on how many fields each library has, not on a fixed stride.
         * ActionBarPullToRefresh spans 11 entries (0x024d to 0x0257), and ActionBarSherlock spans
         * 13 (0x0258 to 0x0264).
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

        public static final int library_ActionBarSherlock_author = 0x7f100258;

        public static final int library_ActionBarSherlock_authorWebsite = 0x7f100259;

        public static final int library_ActionBarSherlock_classPath = 0x7f10025a;

        public static final int library_ActionBarSherlock_isOpenSource = 0x7f10025b;

        public static final int library_ActionBarSherlock_libraryDescription = 0x7f10025c;

        public static final int library_ActionBarSherlock_libraryName = 0x7f10025d;

        public static final int library_ActionBarSherlock_libraryVersion = 0x7f10025e;

        public static final int library_ActionBarSherlock_libraryWebsite = 0x7f10025f;

        /**
         * licenseId holds a key that links this library to one of the define_license_ entries. Its
         * text has to match that key exactly or no license is shown for the library.
         */
        public static final int library_ActionBarSherlock_licenseId = 0x7f100260;

        /**
         * licenseVersion appears only for ActionBarSherlock in this range, so it is an optional
         * field.
         */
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

        public static final int library_AppCompat_author = 0x7f1002a7;

        public static final int library_AppCompat_authorWebsite = 0x7f1002a8;

        public static final int library_AppCompat_isOpenSource = 0x7f1002a9;

        public static final int library_AppCompat_libraryDescription = 0x7f1002aa;

        public static final int library_AppCompat_libraryName = 0x7f1002ab;

        /**
         * AppCompat's block has no libraryVersion, so libraryWebsite directly follows libraryName
         * (0x02ab to 0x02ac).
         */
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
         * CircleImageView and CircularImageView are separate blocks with separate keys. They sort
         * next to each other only because their names share a prefix, and each must keep its own
         * exact name so the runtime lookup finds the right block.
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

        public static final int library_ClansFloatingActionButton_author = 0x7f1002d0;

}
