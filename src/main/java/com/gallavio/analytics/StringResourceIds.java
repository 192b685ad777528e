/*
 * Holds a table of named int identifiers as public static final fields on a final class that has
 * no methods and no state, so nothing here runs at run time and callers read each value as
 * StringResourceIds.name. Each field is a compile-time constant, so javac copies the number into
 * every class that refers to it, and an edited value only reaches callers that are recompiled.
 * Being constant expressions, the fields can also serve as switch case labels, where two fields
 * with the same number could not both appear. Inside each run of related names the numbers rise in
 * the character order of the names, not in the order they are declared, and there are gaps between
 * runs.
 */
package com.gallavio.analytics;

/**
 * Compile time constants.
 */
public final class StringResourceIds
{
  /**
   * This is the largest value in the class, 2131954999, and it sits apart from the monitor_
   * entries that follow, which lie between 2131953240 and 2131953588. The double underscore in the
   * name is kept as declared. The int limit 2147483647 minus 2131954999 leaves 15528648, so adding
   * a larger offset to any field here overflows to a negative number.
   */
  public static final int swrve__indexTag = 2131954999;
  /**
   * This pair shows the ordering rule. with_permission_request gets 2131953586 and
   * without_permission_request gets 2131953587, because '_' comes before 'o' in character order.
   * The number does not follow the declaration order of the two lines.
   */
  public static final int monitor_tag_without_permission_request = 2131953587;
  public static final int monitor_tag_with_permission_request = 2131953586;
  /**
   * The generic actions take 2131953376 to 2131953384 in name order: delete, favorite,
   * favorite_set, favorite_unset, multiselect, play, save_to_device, search, send_to. So play,
   * declared first, holds 2131953381 rather than the lowest value.
   */
  public static final int monitor_tag_generic_actions_play = 2131953381;
  public static final int monitor_tag_generic_actions_multiselect = 2131953380;
  public static final int monitor_tag_generic_actions_favorite_set = 2131953378;
  public static final int monitor_tag_generic_actions_favorite_unset = 2131953379;
  public static final int monitor_tag_generic_actions_favorite = 2131953377;
  public static final int monitor_tag_generic_actions_delete = 2131953376;
  public static final int monitor_tag_generic_actions_save_to_device = 2131953382;
  public static final int monitor_tag_generic_actions_search = 2131953383;
  /**
   * generic_share does not carry the actions_ word, yet its 2131953385 follows send_to directly,
   * because generic_s sorts after every generic_a name.
   */
  public static final int monitor_tag_generic_share = 2131953385;
  public static final int monitor_tag_generic_actions_send_to = 2131953384;
  /**
   * The four section names are declared gallery, files, music, family but numbered family
   * 2131953411, files 412, gallery 413, music 414. The same sections appear again as item_ and
   * remove_share_ suffixes with different numbers, for example item_gallery 2131953394 against
   * name_gallery 2131953413.
   */
  public static final int monitor_tag_name_gallery = 2131953413;
  public static final int monitor_tag_name_files = 2131953412;
  public static final int monitor_tag_name_music = 2131953414;
  public static final int monitor_tag_name_family = 2131953411;
  /**
   * In character order, action, delete, post and screen give 2131953306 to 2131953309, so post,
   * declared before delete, gets the higher number.
   */
  public static final int monitor_tag_blog_action = 2131953306;
  public static final int monitor_tag_blog_post = 2131953308;
  public static final int monitor_tag_blog_delete = 2131953307;
  public static final int monitor_tag_blog_screen = 2131953309;
  /**
   * The nine family tags fill 2131953355 to 2131953363 with no gap. accept is lowest and remove is
   * highest, and hub, declared first, sits fourth at 2131953358.
   */
  public static final int monitor_tag_family_hub = 2131953358;
  public static final int monitor_tag_family_create = 2131953356;
  public static final int monitor_tag_family_delete = 2131953357;
  public static final int monitor_tag_family_invite = 2131953360;
  public static final int monitor_tag_family_remove = 2131953363;
  public static final int monitor_tag_family_import = 2131953359;
  public static final int monitor_tag_family_post = 2131953362;
  public static final int monitor_tag_family_leave = 2131953361;
  public static final int monitor_tag_family_accept = 2131953355;
  public static final int monitor_tag_this_device = 2131953553;
  public static final int monitor_tag_import = 2131953388;
  /**
   * A bare name sorts before its own extensions. remove_share takes 2131953517, and its _files,
   * _gallery and _music variants follow at 518, 519 and 520, whatever order they are declared in.
   */
  public static final int monitor_tag_remove_share = 2131953517;
  public static final int monitor_tag_remove_share_gallery = 2131953519;
  public static final int monitor_tag_remove_share_music = 2131953520;
  public static final int monitor_tag_remove_share_files = 2131953518;
  public static final int monitor_tag_shared_links_screen = 2131953536;
  public static final int monitor_tag_edit_picture_open_sticker = 2131953345;
  public static final int monitor_tag_edit_picture_open_frame = 2131953344;
  public static final int monitor_tag_slide = 2131953538;
  /**
   * Single-word tags are scattered through the range because each lands wherever its name falls
   * among all the monitor_tag_ names: code 2131953341, origin 2131953491, status 2131953545, text
   * 2131953552, type 2131953559.
   */
  public static final int monitor_tag_code = 2131953341;
  public static final int monitor_tag_status = 2131953545;
  public static final int monitor_tag_text = 2131953552;
  public static final int monitor_tag_origin = 2131953491;
  public static final int monitor_tag_type = 2131953559;
  /**
   * type takes 2131953559 and all the types_ entries follow it, from types_aac at 2131953560 to
   * types_webpage at 2131953580. The spelling types_spredsheet is used as declared and sorts at
   * 2131953576, between types_shared and types_text.
   */
  public static final int monitor_tag_types_magic_folder = 2131953567;
  public static final int monitor_tag_types_event = 2131953564;
  public static final int monitor_tag_types_place = 2131953571;
  public static final int monitor_tag_types_flashback = 2131953566;
  public static final int monitor_tag_types_favorite = 2131953565;
  public static final int monitor_tag_types_shared = 2131953575;
  public static final int monitor_tag_types_theme = 2131953578;
  public static final int monitor_tag_types_playlist = 2131953572;
  public static final int monitor_tag_types_text = 2131953577;
  public static final int monitor_tag_types_spredsheet = 2131953576;
  public static final int monitor_tag_types_presentation = 2131953573;
  public static final int monitor_tag_types_webpage = 2131953580;
  public static final int monitor_tag_types_document = 2131953563;
  public static final int monitor_tag_types_pdf = 2131953570;
  public static final int monitor_tag_types_video = 2131953579;
  public static final int monitor_tag_types_mp3 = 2131953569;
  public static final int monitor_tag_types_aac = 2131953560;
  public static final int monitor_tag_types_album = 2131953561;
  public static final int monitor_tag_types_set = 2131953574;
  public static final int monitor_tag_types_media = 2131953568;
  public static final int monitor_tag_types_archive = 2131953562;
  public static final int monitor_tag_mode = 2131953401;
  /**
   * The network key is 2131953415, and its two value tags follow at 2131953416 and 2131953417,
   * with mobile before wifi by name.
   */
  public static final int monitor_tag_network = 2131953415;
  public static final int monitor_tag_network_type_mobile = 2131953416;
  public static final int monitor_tag_network_type_wifi = 2131953417;
  public static final int monitor_tag_save_to_gallery = 2131953521;
  public static final int monitor_tag_item = 2131953391;
  public static final int monitor_tag_item_gallery = 2131953394;
  public static final int monitor_tag_item_files = 2131953393;
  public static final int monitor_tag_item_music = 2131953395;
  public static final int monitor_tag_item_family = 2131953392;
  /**
   * Within each flow pair, executed sorts before started and so gets the lower number: share_to is
   * 2131953532 then 2131953533, and share_via is 2131953534 then 2131953535. The bare share tag,
   * declared much later, takes 2131953531, just ahead of them.
   */
  public static final int monitor_tag_share_to_flow_started = 2131953533;
  public static final int monitor_tag_share_to_flow_executed = 2131953532;
  public static final int monitor_tag_share_via_flow_started = 2131953535;
  public static final int monitor_tag_share_via_flow_executed = 2131953534;
  /**
   * enable 2131953353 and disable 2131953342 are not adjacent in value, because discard and the
   * edit_picture_, eligible_signup_ and email_request_ names sort between them.
   */
  public static final int monitor_tag_enable = 2131953353;
  public static final int monitor_tag_disable = 2131953342;
  public static final int monitor_tag_cloud = 2131953340;
  /**
   * xcloud takes 2131953588, the top of the monitor_ range, because its initial sorts after every
   * other tag word here. cloud sits at 2131953340.
   */
  public static final int monitor_tag_xcloud = 2131953588;
  public static final int monitor_tag_service = 2131953530;
  public static final int monitor_tag_action = 2131953268;
  public static final int monitor_tag_name = 2131953410;
  /**
   * import is 2131953388, then import_auto 389 and import_manual 390. The upload group repeats the
   * pattern at 2131953581, 582 and 583, so auto is always one below manual in these two groups.
   */
  public static final int monitor_tag_import_manual = 2131953390;
  public static final int monitor_tag_import_auto = 2131953389;
  public static final int monitor_tag_upload = 2131953581;
  public static final int monitor_tag_upload_manual = 2131953583;
  public static final int monitor_tag_upload_auto = 2131953582;
  public static final int monitor_tag_subscription_screen = 2131953546;
  /**
   * The account tags occupy 2131953258 to 2131953267. account_choose_plan, at 2131953258, is the
   * lowest monitor_tag_ value, since acc sorts before act and add.
   */
  public static final int monitor_tag_account_login = 2131953261;
  public static final int monitor_tag_account_logout = 2131953262;
  public static final int monitor_tag_account_select_photo = 2131953266;
  public static final int monitor_tag_account_edit_info = 2131953259;
  public static final int monitor_tag_account_signup = 2131953267;
  public static final int monitor_tag_account_empty_trash = 2131953260;
  /**
   * failed, started and successful in name order give 2131953263, 2131953264 and 2131953265. So
   * the failed phase is the lowest number, even though it is declared second.
   */
  public static final int monitor_tag_account_phase_started = 2131953264;
  public static final int monitor_tag_account_phase_failed = 2131953263;
  public static final int monitor_tag_account_phase_successful = 2131953265;
  public static final int monitor_tag_account_choose_plan = 2131953258;
  public static final int monitor_tag_quota_not_valid_fix_for_omh_31021= 2131953516;
  /**
   * The plan fields run plan_currency 2131953500, plan_name 501, plan_payment_type 502 and
   * plan_price 503. The phase tag, declared further down, sits just below them at 2131953499.
   */
  public static final int monitor_tag_plan_name = 2131953501;
  public static final int monitor_tag_plan_price = 2131953503;
  public static final int monitor_tag_plan_currency = 2131953500;
  public static final int monitor_tag_plan_payment_type = 2131953502;
  public static final int monitor_tag_montage_save = 2131953403;
  public static final int monitor_tag_montage_play = 2131953402;
  /**
   * The numbered suffixes take consecutive values, __0 at 2131953505 through __2 at 2131953507, so
   * message n equals monitor_tag_potd_message__0 plus n for n from 0 to 2 with the present names.
   * back_to_the_day sorts before message and holds 2131953504.
   */
  public static final int monitor_tag_potd_message__0 = 2131953505;
  public static final int monitor_tag_potd_message__1 = 2131953506;
  public static final int monitor_tag_potd_message__2 = 2131953507;
  public static final int monitor_tag_potd_back_to_the_day = 2131953504;
  public static final int monitor_tag_highlights = 2131953387;
  public static final int monitor_tag_discard = 2131953343;
  public static final int monitor_tag_logout_from_server = 2131953396;
  public static final int monitor_tag_phase = 2131953499;
  public static final int monitor_tag_android_device_id_not_found = 2131953297;
  /**
   * The two monitor_event_ constants sit together at 2131953256 and 2131953257, between the
   * appinfo entries and the first tag, even though they are declared far apart.
   */
  public static final int monitor_event_folders_item_open = 2131953256;
  /**
   * The activity screens span 2131953270 (activity_albums_screen) to 2131953295
   * (activity_signup_sms). activated_promoted_screen sorts just before them at 2131953269 because
   * a comes before i.
   */
  public static final int monitor_tag_activity_editpicturescreen = 2131953277;
  public static final int monitor_tag_folders_create = 2131953365;
  public static final int monitor_tag_folders_add_items = 2131953364;
  public static final int monitor_tag_activity_potd_preview_screen = 2131953283;
  /**
   * The puzzle group runs from card_dismiss 2131953508 to shared 2131953515. one_more at
   * 2131953513 precedes opened at 2131953514 because n sorts before p.
   */
  public static final int monitor_tag_puzzle_opened = 2131953514;
  public static final int monitor_tag_puzzle_shared = 2131953515;
  public static final int monitor_tag_puzzle_one_more = 2131953513;
  public static final int monitor_tag_puzzle_exit = 2131953512;
  public static final int monitor_tag_puzzle_completed = 2131953511;
  public static final int monitor_tag_puzzle_card_show = 2131953510;
  public static final int monitor_tag_puzzle_card_open = 2131953509;
  public static final int monitor_tag_puzzle_card_dismiss = 2131953508;
  /**
   * The marketing frames entries are carousel_screen 2131953398, exit 399 and main_action 400.
   * manual_backup_screen, declared much later, takes the slot just before them at 2131953397.
   */
  public static final int monitor_tag_marketing_frames_carousel_screen = 2131953398;
  public static final int monitor_tag_marketing_frames_main_action = 2131953400;
  public static final int monitor_tag_marketing_frames_exit = 2131953399;
  public static final int monitor_tag_signup_phone_autofill = 2131953537;
  public static final int monitor_tag_eligible_signup_message_click = 2131953346;
  public static final int monitor_tag_eligible_signup_message_dismiss = 2131953347;
  public static final int monitor_tag_eligible_signup_message_show = 2131953348;
  /**
   * The my_connections base is 2131953404, and goto, goto_native_notification, goto_side_menu,
   * notification_false and notification_true follow at 405 to 409.
   */
  public static final int monitor_tag_my_connections_goto = 2131953405;
  public static final int monitor_tag_my_connections_goto_native_notification = 2131953406;
  public static final int monitor_tag_my_connections_goto_side_menu = 2131953407;
  public static final int monitor_tag_this_device_goto = 2131953554;
  public static final int monitor_tag_this_device_goto_native_notification = 2131953555;
  public static final int monitor_tag_this_device_goto_side_menu = 2131953556;
  /**
   * Boolean outcomes are separate constants, and false sorts before true. So
   * this_device_notification_false is 2131953557 and _true is 2131953558, mirroring my_connections
   * at 2131953408 and 2131953409.
   */
  public static final int monitor_tag_this_device_notification_false = 2131953557;
  public static final int monitor_tag_this_device_notification_true = 2131953558;
  public static final int monitor_tag_my_connections_notification_false = 2131953408;
  public static final int monitor_tag_my_connections_notification_true = 2131953409;
  public static final int monitor_tag_hardware_serial_number_not_found = 2131953386;
  public static final int monitor_tag_my_connections = 2131953404;
  public static final int monitor_tag_activity_androidopenitem = 2131953273;
  public static final int monitor_tag_activity_androidpickitemfromsource = 2131953274;
  /**
   * By label name the order is add 2131953539, create 540, docs 541, gallery 542, music 543,
   * remove 544. gallery is declared first but sits in the middle.
   */
  public static final int monitor_tag_source_label_gallery = 2131953542;
  public static final int monitor_tag_source_label_docs = 2131953541;
  public static final int monitor_tag_source_label_music = 2131953543;
  public static final int monitor_tag_source_label_add = 2131953539;
  public static final int monitor_tag_source_label_create = 2131953540;
  public static final int monitor_tag_source_label_remove = 2131953544;
  /**
   * The appinfo entries hold the lowest monitor_ values, 2131953240 (background_refresh) to
   * 2131953255 (user_activity). used_percentage 253 and used_quota 254 come before user_activity
   * because d sorts before r.
   */
  public static final int monitor_appinfo_total_quota = 2131953251;
  public static final int monitor_appinfo_used_quota = 2131953254;
  public static final int monitor_appinfo_used_percentage = 2131953253;
  public static final int monitor_appinfo_user_activity = 2131953255;
  public static final int monitor_appinfo_phone_number = 2131953249;
  public static final int monitor_appinfo_subscriberid = 2131953250;
  public static final int monitor_appinfo_countryid = 2131953246;
  public static final int monitor_appinfo_tv_user = 2131953252;
  /**
   * The status key, 2131953242, sits just before its three values. wifi_large_items (244) sorts
   * before wifi_only (245), which is the reverse of the declaration order.
   */
  public static final int monitor_appinfo_bandwidth_saver_status_value_off =  2131953243;
  public static final int monitor_appinfo_bandwidth_saver_status_value_wifi_only = 2131953245;
  public static final int monitor_appinfo_bandwidth_saver_status_value_wifi_large_items = 2131953244;
  public static final int monitor_appinfo_bandwidth_saver_status = 2131953242;
  public static final int monitor_appinfo_background_refresh = 2131953240;
  public static final int monitor_appinfo_background_refresh_device = 2131953241;
  /**
   * decryption_issue gets 2131953247 and encryption_issue 2131953248, because d precedes e, the
   * opposite of the order they are declared.
   */
  public static final int monitor_appinfo_credentials_encryption_issue = 2131953248;
  public static final int monitor_appinfo_credentials_decryption_issue = 2131953247;
  public static final int monitor_tag_share = 2131953531;
  public static final int monitor_tag_activity_receive_share_screen = 2131953284;
  public static final int monitor_event_promotion = 2131953257;
  public static final int monitor_tag_activated_promoted_screen = 2131953269;
  /**
   * The email request outcomes number continue 2131953349, failed_invalid_email 350,
   * failed_server_error 351 and start 352. So start is highest even though it is declared first.
   */
  public static final int monitor_tag_email_request_start = 2131953352;
  public static final int monitor_tag_email_request_continue = 2131953349;
  public static final int monitor_tag_email_request_failed_invalid_email = 2131953350;
  public static final int monitor_tag_email_request_failed_server_error = 2131953351;
  /**
   * Each notification has show, click and dismiss constants. In these triples, click gets the
   * lowest number, dismiss the next and show the highest, for example email_validation click
   * 2131953430, dismiss 431 and show 432.
   */
  public static final int monitor_tag_notification_email_validation_show = 2131953432;
  public static final int monitor_tag_notification_email_validation_click = 2131953430;
  public static final int monitor_tag_notification_email_validation_dismiss = 2131953431;
  public static final int monitor_tag_notification_face_consent_show = 2131953435;
  public static final int monitor_tag_notification_face_consent_click = 2131953433;
  public static final int monitor_tag_notification_face_consent_dismiss = 2131953434;
  public static final int monitor_tag_activity_signup_sms = 2131953295;
  public static final int monitor_tag_activity_rename_this_device = 2131953294;
  /**
   * The long rename entry sorts by the words after rename_, so introduce_yourself at 2131953286
   * follows expand_phone at 2131953285 and precedes open_collection_screen at 2131953287.
   */
  public static final int monitor_tag_activity_rename_introduce_yourself_edit_profile_activity_screen = 2131953286;
  public static final int monitor_tag_activity_rename_expand_phone = 2131953285;
  public static final int monitor_tag_activity_rename_save_to_screen = 2131953289;
  public static final int monitor_tag_activity_rename_open_collection_screen = 2131953287;
  public static final int monitor_tag_activity_rename_sign_up_screen = 2131953293;
  public static final int monitor_tag_activity_rename_reset_activity_screen = 2131953288;
  public static final int monitor_tag_activity_rename_search_screen = 2131953291;
  public static final int monitor_tag_activity_rename_search_result_screen = 2131953290;
  public static final int monitor_tag_activity_rename_shared_screen = 2131953292;
  public static final int monitor_tag_activity_loginscreen = 2131953282;
  public static final int monitor_tag_activity_androidinfopage = 2131953272;
  public static final int monitor_tag_activity_highlights_screen = 2131953281;
  public static final int monitor_tag_activity_androidsidemenu = 2131953276;
  public static final int monitor_tag_activity_androidfoldersscreen = 2131953271;
  public static final int monitor_tag_activity_androidsetupsync = 2131953275;
  public static final int monitor_tag_activity_free_up_storage_calculating = 2131953279;
  /**
   * In name order the entries are check 2131953301, click_moreinfo 302, error 303,
   * showing_system_screen 304 and view_moreinfo 305.
   */
  public static final int monitor_tag_auto_import_check = 2131953301;
  public static final int monitor_tag_auto_import_error = 2131953303;
  public static final int monitor_tag_auto_import_showing_system_screen = 2131953304;
  public static final int monitor_tag_auto_import_view_moreinfo = 2131953305;
  public static final int monitor_tag_auto_import_click_moreinfo = 2131953302;
  public static final int monitor_tag_activity_albums_screen = 2131953270;
  public static final int monitor_tag_activity_gallery_screen = 2131953280;
  public static final int monitor_tag_activity_folders_screen = 2131953278;
  /**
   * The update phases are completed 2131953547, failed 548 and started 549. subscription_screen at
   * 546 and the two upgrade_ entries at 550 and 551 bracket them.
   */
  public static final int monitor_tag_subscription_update_started = 2131953549;
  public static final int monitor_tag_subscription_update_failed = 2131953548;
  public static final int monitor_tag_subscription_update_completed = 2131953547;
  public static final int monitor_tag_secure_stuff = 2131953522;
  /**
   * cast_cast_item sorts first at 2131953336, then cast_connection 337 and its connect and
   * disconnect suffixes at 338 and 339.
   */
  public static final int monitor_tag_cast_connection = 2131953337;
  public static final int monitor_tag_cast_connection_connect = 2131953338;
  public static final int monitor_tag_cast_connection_disconnect = 2131953339;
  public static final int monitor_tag_cast_cast_item = 2131953336;
  /**
   * Card entries order dismiss, open, show. secure_stuff gets 2131953327, 328 and 329, and
   * backup_mode_selection holds the lowest card values with open 2131953310 and show 311.
   */
  public static final int monitor_tag_card_secure_stuff_dismiss = 2131953327;
  public static final int monitor_tag_card_secure_stuff_open = 2131953328;
  public static final int monitor_tag_card_secure_stuff_show = 2131953329;
  public static final int monitor_tag_card_xcloud_show = 2131953335;
  public static final int monitor_tag_card_xcloud_open = 2131953334;
  public static final int monitor_tag_card_xcloud_dismiss = 2131953333;
  public static final int monitor_tag_card_face_show = 2131953317;
  public static final int monitor_tag_card_face_open = 2131953316;
  public static final int monitor_tag_card_face_dismiss = 2131953315;
  public static final int monitor_tag_subscription_upgrade_profile_page = 2131953550;
  public static final int monitor_tag_subscription_upgrade_sidemenu = 2131953551;
  public static final int monitor_tag_notification_create_family_show = 2131953429;
  public static final int monitor_tag_notification_create_family_click = 2131953427;
  public static final int monitor_tag_notification_create_family_dismiss = 2131953428;
  public static final int monitor_tag_notification_create_blog_show = 2131953426;
  public static final int monitor_tag_notification_create_blog_click = 2131953424;
  public static final int monitor_tag_notification_create_blog_dismiss = 2131953425;
  public static final int monitor_tag_notification_new_member_in_family_show = 2131953471;
  public static final int monitor_tag_notification_new_member_in_family_click = 2131953469;
  public static final int monitor_tag_notification_new_member_in_family_dismiss = 2131953470;
  public static final int monitor_tag_notification_new_items_in_label_show = 2131953468;
  public static final int monitor_tag_notification_new_items_in_label_click = 2131953466;
  public static final int monitor_tag_notification_new_items_in_label_dismiss = 2131953467;
  public static final int monitor_tag_notification_new_users_in_label_show = 2131953480;
  public static final int monitor_tag_notification_new_users_in_label_click = 2131953478;
  public static final int monitor_tag_notification_new_users_in_label_dismiss = 2131953479;
  public static final int monitor_tag_notification_free_up_storage_show = 2131953438;
  public static final int monitor_tag_notification_free_up_storage_click = 2131953436;
  public static final int monitor_tag_notification_free_up_storage_dismiss = 2131953437;
  public static final int monitor_tag_notification_backup_missing_permissions_show = 2131953420;
  public static final int monitor_tag_notification_backup_missing_permissions_click = 2131953418;
  public static final int monitor_tag_notification_backup_missing_permissions_dismiss = 2131953419;
  public static final int monitor_tag_notification_changed_credentials_show = 2131953423;
  public static final int monitor_tag_notification_changed_credentials_click = 2131953421;
  public static final int monitor_tag_notification_changed_credentials_dismiss = 2131953422;
  /**
   * Here show is the highest of the six flashback values at 2131953459. The bare flashback_ names
   * sort click 454, dismiss 455, then the movie_ triple 456 to 458, and show last, since s follows
   * m.
   */
  public static final int monitor_tag_notification_new_highlight_flashback_show = 2131953459;
  public static final int monitor_tag_notification_new_highlight_flashback_click = 2131953454;
  public static final int monitor_tag_notification_new_highlight_flashback_dismiss = 2131953455;
  public static final int monitor_tag_notification_new_highlight_flashback_movie_show = 2131953458;
  public static final int monitor_tag_notification_new_highlight_flashback_movie_click = 2131953456;
  public static final int monitor_tag_notification_new_highlight_flashback_movie_dismiss = 2131953457;
  public static final int monitor_tag_notification_new_highlight_event_show = 2131953453;
  public static final int monitor_tag_notification_new_highlight_event_click = 2131953448;
  public static final int monitor_tag_notification_new_highlight_event_dismiss = 2131953449;
  public static final int monitor_tag_notification_new_highlight_event_movie_show = 2131953452;
  public static final int monitor_tag_notification_new_highlight_event_movie_click = 2131953450;
  public static final int monitor_tag_notification_new_highlight_event_movie_dismiss = 2131953451;
  public static final int monitor_tag_notification_new_highlight_unknown_show = 2131953465;
  public static final int monitor_tag_notification_new_highlight_unknown_click = 2131953463;
  public static final int monitor_tag_notification_new_highlight_unknown_dismiss = 2131953464;
  /**
   * multiple takes 2131953460 to 462 and unknown 463 to 465, although unknown is declared first.
   */
  public static final int monitor_tag_notification_new_highlight_multiple_show = 2131953462;
  public static final int monitor_tag_notification_new_highlight_multiple_click = 2131953460;
  public static final int monitor_tag_notification_new_highlight_multiple_dismiss = 2131953461;
  public static final int monitor_tag_notification_grace_period_show = 2131953441;
  public static final int monitor_tag_notification_grace_period_click = 2131953439;
  public static final int monitor_tag_notification_grace_period_dismiss = 2131953440;
  public static final int monitor_tag_notification_tv_panel_show = 2131953489;
  public static final int monitor_tag_notification_tv_panel_click = 2131953487;
  public static final int monitor_tag_notification_tv_panel_dismiss = 2131953488;
  public static final int monitor_tag_notification_puzzle_show = 2131953483;
  public static final int monitor_tag_notification_puzzle_click = 2131953481;
  public static final int monitor_tag_notification_puzzle_dismiss = 2131953482;
  public static final int monitor_tag_notification_new_stuff_in_family_show = 2131953477;
  public static final int monitor_tag_notification_new_stuff_in_family_click = 2131953475;
  public static final int monitor_tag_notification_new_stuff_in_family_dismiss = 2131953476;
  public static final int monitor_tag_notification_this_device_show = 2131953486;
  public static final int monitor_tag_notification_this_device_click = 2131953484;
  public static final int monitor_tag_notification_this_device_dismiss = 2131953485;
  public static final int monitor_tag_notification_my_connections_show = 2131953447;
  public static final int monitor_tag_notification_my_connections_click = 2131953445;
  public static final int monitor_tag_notification_my_connections_dismiss = 2131953446;
  public static final int monitor_tag_notification_marketing_frames_show = 2131953444;
  public static final int monitor_tag_notification_marketing_frames_click = 2131953442;
  public static final int monitor_tag_notification_marketing_frames_dismiss = 2131953443;
  public static final int monitor_tag_notification_new_pic_of_the_day_show = 2131953474;
  public static final int monitor_tag_notification_new_pic_of_the_day_click = 2131953472;
  public static final int monitor_tag_notification_new_pic_of_the_day_dismiss = 2131953473;
  public static final int monitor_tag_card_free_up_storage_show = 2131953323;
  public static final int monitor_tag_card_free_up_storage_open = 2131953322;
  public static final int monitor_tag_card_free_up_storage_dismiss = 2131953321;
  public static final int monitor_tag_card_backup_mode_selection_show = 2131953311;
  public static final int monitor_tag_card_backup_mode_selection_open = 2131953310;
  public static final int monitor_tag_card_family_show =2131953320;
  public static final int monitor_tag_card_family_open =2131953319;
  public static final int monitor_tag_card_family_dismiss =2131953318;
  public static final int monitor_tag_card_blog_show = 2131953314;
  public static final int monitor_tag_card_blog_open = 2131953313;
  public static final int monitor_tag_card_blog_dismiss = 2131953312;
  public static final int monitor_tag_card_marketing_frames_show = 2131953326;
  public static final int monitor_tag_card_marketing_frames_open = 2131953325;
  public static final int monitor_tag_card_marketing_frames_dismiss = 2131953324;
  public static final int monitor_tag_card_tv_show = 2131953332;
  public static final int monitor_tag_card_tv_open = 2131953331;
  public static final int monitor_tag_card_tv_dismiss = 2131953330;
  /**
   * all_permissions_granted leads at 2131953492. In each disclaimer and warn group, replied_ko
   * precedes replied_ok (k before o), and shown is last, for example disclaimer ko 493, ok 494,
   * shown 495.
   */
  public static final int monitor_tag_permissions_main_disclaimer_shown = 2131953495;
  public static final int monitor_tag_permissions_main_disclaimer_replied_ok = 2131953494;
  public static final int monitor_tag_permissions_main_disclaimer_replied_ko = 2131953493;
  public static final int monitor_tag_permissions_main_warn_not_granted_shown = 2131953498;
  public static final int monitor_tag_permissions_main_warn_not_granted_replied_ok = 2131953497;
  public static final int monitor_tag_permissions_main_warn_not_granted_replied_ko = 2131953496;
  public static final int monitor_tag_permissions_main_all_permissions_granted = 2131953492;
  /**
   * Digits sort before letters, so popup_2 to popup_5 take 2131953370 to 373 and popup_more takes
   * 374. The base free_up_space is 366, and completed 367, critical 368 and normal 369 fall before
   * the popups.
   */
  public static final int monitor_tag_free_up_space = 2131953366;
  public static final int monitor_tag_free_up_space_popup_2 = 2131953370;
  public static final int monitor_tag_free_up_space_popup_3 = 2131953371;
  public static final int monitor_tag_free_up_space_popup_4 = 2131953372;
  public static final int monitor_tag_free_up_space_popup_5 = 2131953373;
  public static final int monitor_tag_free_up_space_popup_more = 2131953374;
  public static final int monitor_tag_free_up_space_normal = 2131953369;
  public static final int monitor_tag_free_up_space_critical = 2131953368;
  public static final int monitor_tag_free_up_space_started = 2131953375;
  public static final int monitor_tag_free_up_space_completed = 2131953367;
  /**
   * select_device_backup_ sorts before selective_upload_ because '_' precedes i. This gives custom
   * 2131953523, exit 524, screen 525, standard 526, then selective executed 527, screen 528 and
   * started 529.
   */
  public static final int monitor_tag_select_device_backup_screen = 2131953525;
  public static final int monitor_tag_select_device_backup_standard = 2131953526;
  public static final int monitor_tag_select_device_backup_custom = 2131953523;
  public static final int monitor_tag_select_device_backup_exit = 2131953524;
  public static final int monitor_tag_manual_backup_screen = 2131953397;
  public static final int monitor_tag_selective_upload_started = 2131953529;
  public static final int monitor_tag_selective_upload_executed = 2131953527;
  public static final int monitor_tag_selective_upload_screen = 2131953528;
  /**
   * The authentication phases run completed_login 2131953298, completed_signup 299 and started
   * 300, with started last despite being declared first.
   */
  public static final int monitor_tag_authentication_started = 2131953300;
  public static final int monitor_tag_authentication_completed_login = 2131953298;
  public static final int monitor_tag_authentication_completed_signup = 2131953299;
  public static final int monitor_tag_watchfolder_conf_changed = 2131953584;
  public static final int monitor_tag_face_detected_hint_displayed = 2131953354;
  public static final int monitor_tag_addressbook_type = 2131953296;
  public static final int monitor_tag_onboarding_screen = 2131953490;
  public static final int monitor_tag_welcome_screen_swipe = 2131953585;
  /**
   * This run holds 27 consecutive values, 2131951655 to 2131951681, one per line in the same name
   * order as declared. It is far below the monitor_ range.
   */
  public static final int abc_action_bar_home_description = 2131951655;
  public static final int abc_action_bar_up_description = 2131951656;
  public static final int abc_action_menu_overflow_description = 2131951657;
  public static final int abc_action_mode_done = 2131951658;
  public static final int abc_activity_chooser_view_see_all = 2131951659;
  public static final int abc_activitychooserview_choose_application = 2131951660;
  public static final int abc_capital_off = 2131951661;
  public static final int abc_capital_on = 2131951662;
  public static final int abc_menu_alt_shortcut_label = 2131951663;
  public static final int abc_menu_ctrl_shortcut_label = 2131951664;
  public static final int abc_menu_delete_shortcut_label = 2131951665;
  public static final int abc_menu_enter_shortcut_label = 2131951666;
  public static final int abc_menu_function_shortcut_label = 2131951667;
  public static final int abc_menu_meta_shortcut_label = 2131951668;
  public static final int abc_menu_shift_shortcut_label = 2131951669;
  public static final int abc_menu_space_shortcut_label = 2131951670;
  public static final int abc_menu_sym_shortcut_label = 2131951671;
  public static final int abc_prepend_shortcut_label = 2131951672;
  public static final int abc_search_hint = 2131951673;
  public static final int abc_searchview_description_clear = 2131951674;
  public static final int abc_searchview_description_query = 2131951675;
  public static final int abc_searchview_description_search = 2131951676;
  public static final int abc_searchview_description_submit = 2131951677;
  public static final int abc_searchview_description_voice = 2131951678;
  public static final int abc_shareactionprovider_share_with = 2131951679;
  public static final int abc_shareactionprovider_share_with_application = 2131951680;
  public static final int abc_toolbar_collapse_description = 2131951681;
  /**
   * The next run is 23 consecutive values, 2131952148 to 2131952170, declared in ascending order.
   */
  public static final int com_facebook_device_auth_instructions = 2131952148;
  public static final int com_facebook_image_download_unknown_error = 2131952149;
  public static final int com_facebook_internet_permission_error_message = 2131952150;
  public static final int com_facebook_internet_permission_error_title = 2131952151;
  public static final int com_facebook_like_button_liked = 2131952152;
  public static final int com_facebook_like_button_not_liked = 2131952153;
  public static final int com_facebook_loading = 2131952154;
  public static final int com_facebook_loginview_cancel_action = 2131952155;
  public static final int com_facebook_loginview_log_in_button = 2131952156;
  public static final int com_facebook_loginview_log_in_button_continue = 2131952157;
  public static final int com_facebook_loginview_log_in_button_long = 2131952158;
  public static final int com_facebook_loginview_log_out_action = 2131952159;
  public static final int com_facebook_loginview_log_out_button = 2131952160;
  public static final int com_facebook_loginview_logged_in_as = 2131952161;
  public static final int com_facebook_loginview_logged_in_using_facebook = 2131952162;
  public static final int com_facebook_send_button_text = 2131952163;
  public static final int com_facebook_share_button_text = 2131952164;
  public static final int com_facebook_smart_device_instructions = 2131952165;
  public static final int com_facebook_smart_device_instructions_or = 2131952166;
  public static final int com_facebook_smart_login_confirmation_cancel = 2131952167;
  public static final int com_facebook_smart_login_confirmation_continue_as = 2131952168;
  public static final int com_facebook_smart_login_confirmation_title = 2131952169;
  public static final int com_facebook_tooltip_default = 2131952170;
  /**
   * This run holds 15 consecutive values, 2131952258 to 2131952272. The common_ entries after it
   * jump to 2131952324 and then 2131952379.
   */
  public static final int common_google_play_services_enable_button = 2131952258;
  public static final int common_google_play_services_enable_text = 2131952259;
  public static final int common_google_play_services_enable_title = 2131952260;
  public static final int common_google_play_services_install_button = 2131952261;
  public static final int common_google_play_services_install_text = 2131952262;
  public static final int common_google_play_services_install_title = 2131952263;
  public static final int common_google_play_services_notification_channel_name = 2131952264;
  public static final int common_google_play_services_notification_ticker = 2131952265;
  public static final int common_google_play_services_unknown_issue = 2131952266;
  public static final int common_google_play_services_unsupported_text = 2131952267;
  public static final int common_google_play_services_update_button = 2131952268;
  public static final int common_google_play_services_update_text = 2131952269;
  public static final int common_google_play_services_update_title = 2131952270;
  public static final int common_google_play_services_updating_text = 2131952271;
  public static final int common_google_play_services_wear_update_text = 2131952272;
  public static final int common_open_on_phone = 2131952324;
  public static final int common_signin_button_text = 2131952379;
  public static final int common_signin_button_text_long = 2131952380;
  /**
   * The last three entries stand alone in value: 2131952779, 2131954594 and 2131954966.
   * search_menu_title and status_bar_notification_info_overflow lie above every monitor_ value yet
   * below swrve__indexTag.
   */
  public static final int fcm_fallback_notification_channel_label = 2131952779;
  public static final int search_menu_title = 2131954594;
  public static final int status_bar_notification_info_overflow = 2131954966;
}
