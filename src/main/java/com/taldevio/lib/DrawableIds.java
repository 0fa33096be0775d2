/*
 * Gives a fixed int number to each name in a long list, so other code can refer to an item by a
 * readable constant instead of a raw number. The class holds only public static final int fields
 * set from literals. It has no methods, no mutable state and no required call order: a caller just
 * reads DrawableIds.someName. Values start at 2131165184, rise with the names in listed order, and
 * end at 2131165497, with one jump of three partway through. Because each value is a compile-time
 * constant, a caller's compiled code holds a copy of the number rather than a reference to this
 * class.
 */
package com.taldevio.lib;

/**
 * Declared final with only static members, so nothing can extend it. An instance made through the
 * implicit no-argument constructor would carry no state of its own. All data lives in the
 * constants below, which are shared across the whole program and cannot be reassigned.
 */
public final class DrawableIds {
    /**
     * Each field is initialised with an int literal, which makes it a constant expression. The
     * compiler copies the number into every class that uses the field, so changing a value here
     * has no effect on already compiled callers until they are rebuilt. The same property lets
     * these names serve as switch case labels, and because every value in the list is distinct, no
     * two labels taken from here can clash. This first value, 2131165184, is the lowest in the
     * class and the base for the offsets worked out in later comments.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165184;
    public static final int abc_action_bar_item_background_material = 2131165185;
    public static final int abc_btn_borderless_material = 2131165186;
    public static final int abc_btn_check_material = 2131165187;
    /**
     * This entry and the next hold 2131165188 and 2131165189. Down the list, each name's value is
     * its predecessor's plus one, except at the single jump noted further down. Up to that jump, a
     * field's offset from 2131165184 therefore equals its zero-based position in the list. For
     * example, abc_btn_check_to_on_mtrl_000 sits at position 4, and 2131165188 minus 2131165184 is
     * also 4.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165188;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165189;
    public static final int abc_btn_colored_material = 2131165190;
    public static final int abc_btn_default_mtrl_shape = 2131165191;
    public static final int abc_btn_radio_material = 2131165192;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165193;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165194;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165195;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165196;
    public static final int abc_cab_background_internal_bg = 2131165197;
    public static final int abc_cab_background_top_material = 2131165198;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165199;
    public static final int abc_control_background_material = 2131165200;
    public static final int abc_dialog_material_background = 2131165201;
    public static final int abc_edit_text_material = 2131165202;
    public static final int abc_ic_ab_back_material = 2131165203;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165204;
    public static final int abc_ic_clear_material = 2131165205;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165206;
    public static final int abc_ic_go_search_api_material = 2131165207;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165208;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165209;
    public static final int abc_ic_menu_overflow_material = 2131165210;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165211;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165212;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165213;
    public static final int abc_ic_search_api_material = 2131165214;
    public static final int abc_ic_star_black_16dp = 2131165215;
    public static final int abc_ic_star_black_36dp = 2131165216;
    public static final int abc_ic_star_black_48dp = 2131165217;
    public static final int abc_ic_star_half_black_16dp = 2131165218;
    public static final int abc_ic_star_half_black_36dp = 2131165219;
    public static final int abc_ic_star_half_black_48dp = 2131165220;
    public static final int abc_ic_voice_search_api_material = 2131165221;
    public static final int abc_item_background_holo_dark = 2131165222;
    public static final int abc_item_background_holo_light = 2131165223;
    public static final int abc_list_divider_material = 2131165224;
    public static final int abc_list_divider_mtrl_alpha = 2131165225;
    public static final int abc_list_focused_holo = 2131165226;
    public static final int abc_list_longpressed_holo = 2131165227;
    public static final int abc_list_pressed_holo_dark = 2131165228;
    public static final int abc_list_pressed_holo_light = 2131165229;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165230;
    public static final int abc_list_selector_background_transition_holo_light = 2131165231;
    public static final int abc_list_selector_disabled_holo_dark = 2131165232;
    public static final int abc_list_selector_disabled_holo_light = 2131165233;
    public static final int abc_list_selector_holo_dark = 2131165234;
    public static final int abc_list_selector_holo_light = 2131165235;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165236;
    public static final int abc_popup_background_mtrl_mult = 2131165237;
    public static final int abc_ratingbar_indicator_material = 2131165238;
    public static final int abc_ratingbar_material = 2131165239;
    public static final int abc_ratingbar_small_material = 2131165240;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165241;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165242;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165243;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165244;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165245;
    public static final int abc_seekbar_thumb_material = 2131165246;
    public static final int abc_seekbar_tick_mark_material = 2131165247;
    public static final int abc_seekbar_track_material = 2131165248;
    public static final int abc_spinner_mtrl_am_alpha = 2131165249;
    public static final int abc_spinner_textfield_background_material = 2131165250;
    public static final int abc_switch_thumb_material = 2131165251;
    public static final int abc_switch_track_mtrl_alpha = 2131165252;
    public static final int abc_tab_indicator_material = 2131165253;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165254;
    public static final int abc_text_cursor_material = 2131165255;
    /**
     * The six text_select_handle entries take the consecutive values 2131165256 to 2131165261, in
     * left, middle, right order. Within each of these, the dark form comes one below the light
     * form, because dark sorts before light.
     */
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165256;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165257;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165258;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165259;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165260;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165261;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165262;
    public static final int abc_textfield_default_mtrl_alpha = 2131165263;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165264;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165265;
    public static final int abc_textfield_search_material = 2131165266;
    /**
     * Closes the run of names starting with abc_. It began at 2131165184 and ends here at
     * 2131165267, so it covers 84 values, matching the 84 fields from the top of the class to this
     * line.
     */
    public static final int abc_vector_test = 2131165267;
    /**
     * Names without the abc_ prefix continue the same count at 2131165268, one above the last abc_
     * value. Since there is no numeric gap between the prefixed run and what follows, only a range
     * check on 2131165184 to 2131165267 separates the two groups by value.
     */
    public static final int appwidget_bg = 2131165268;
    public static final int arrow_down = 2131165269;
    public static final int arrow_left = 2131165270;
    public static final int arrow_left_active = 2131165271;
    public static final int arrow_right = 2131165272;
    public static final int arrow_right_active = 2131165273;
    public static final int arrow_up = 2131165274;
    public static final int bckgr_btn_red_selector = 2131165275;
    public static final int bckgr_btn_selector = 2131165276;
    public static final int bckgr_btn_white_selector = 2131165277;
    public static final int bckgr_cam_back = 2131165278;
    public static final int bckgr_cam_back_sel = 2131165279;
    public static final int bckgr_cam_front = 2131165280;
    public static final int bckgr_cam_front_sel = 2131165281;
    public static final int bckgr_intro = 2131165282;
    public static final int btn_black = 2131165283;
    public static final int btn_blue_holo = 2131165284;
    public static final int btn_camera = 2131165285;
    public static final int btn_camera_pressed = 2131165286;
    public static final int btn_circle = 2131165287;
    public static final int btn_circle_disable = 2131165288;
    public static final int btn_circle_disable_focused = 2131165289;
    public static final int btn_circle_normal = 2131165290;
    public static final int btn_circle_pressed = 2131165291;
    public static final int btn_circle_selected = 2131165292;
    public static final int btn_clear = 2131165293;
    public static final int btn_gray = 2131165294;
    public static final int btn_green = 2131165295;
    public static final int btn_hud_zoom_in_normal = 2131165296;
    public static final int btn_hud_zoom_in_pressed = 2131165297;
    public static final int btn_hud_zoom_out_normal = 2131165298;
    public static final int btn_hud_zoom_out_pressed = 2131165299;
    /**
     * The off and on variants sit next to each other, with on one above off. This pair holds
     * 2131165300 and 2131165301, the photo pair 2131165304 and 2131165305, and the video pair
     * 2131165308 and 2131165309.
     */
    public static final int btn_jobs_off = 2131165300;
    public static final int btn_jobs_on = 2131165301;
    public static final int btn_location_filter_unscaled = 2131165302;
    public static final int btn_lock = 2131165303;
    public static final int btn_photo_off = 2131165304;
    public static final int btn_photo_on = 2131165305;
    public static final int btn_red = 2131165306;
    public static final int btn_red_radial = 2131165307;
    public static final int btn_video_off = 2131165308;
    public static final int btn_video_on = 2131165309;
    public static final int btn_white_radial = 2131165310;
    public static final int camera_city = 2131165311;
    public static final int camera_cloudy = 2131165312;
    public static final int camera_crop_height = 2131165313;
    public static final int camera_crop_width = 2131165314;
    public static final int camera_dark = 2131165315;
    public static final int camera_day = 2131165316;
    public static final int camera_mode = 2131165317;
    public static final int camera_moon = 2131165318;
    public static final int camera_personal = 2131165319;
    public static final int camera_sunny = 2131165320;
    public static final int card_bckgr = 2131165321;
    public static final int collapse = 2131165322;
    public static final int common_full_open_on_phone = 2131165323;
    /**
     * The eighteen names from here to just before default_background share one long prefix and
     * take 2131165324 through 2131165341. Like the rest of the list they are plain ints with no
     * grouping object, so code that needs the whole set has to list the names or test the value
     * range.
     */
    public static final int common_google_signin_btn_icon_dark = 2131165324;
    public static final int common_google_signin_btn_icon_dark_focused = 2131165325;
    public static final int common_google_signin_btn_icon_dark_normal = 2131165326;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131165327;
    public static final int common_google_signin_btn_icon_disabled = 2131165328;
    public static final int common_google_signin_btn_icon_light = 2131165329;
    public static final int common_google_signin_btn_icon_light_focused = 2131165330;
    public static final int common_google_signin_btn_icon_light_normal = 2131165331;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131165332;
    public static final int common_google_signin_btn_text_dark = 2131165333;
    public static final int common_google_signin_btn_text_dark_focused = 2131165334;
    public static final int common_google_signin_btn_text_dark_normal = 2131165335;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131165336;
    public static final int common_google_signin_btn_text_disabled = 2131165337;
    public static final int common_google_signin_btn_text_light = 2131165338;
    public static final int common_google_signin_btn_text_light_focused = 2131165339;
    public static final int common_google_signin_btn_text_light_normal = 2131165340;
    public static final int common_google_signin_btn_text_light_normal_background = 2131165341;
    public static final int default_background = 2131165342;
    public static final int driver_job_swipe_green = 2131165343;
    public static final int driver_job_swipe_red = 2131165344;
    public static final int driver_main_icon = 2131165345;
    public static final int fleetup_main_icon = 2131165346;
    public static final int folder_empty = 2131165347;
    public static final int folder_photo = 2131165348;
    public static final int folder_tempvideo = 2131165349;
    public static final int folder_video = 2131165350;
    /**
     * A name that extends another sorts directly after it, because a shorter prefix sorts first.
     * That is why folder_video holds 2131165350 and folder_video_orig holds 2131165351.
     */
    public static final int folder_video_orig = 2131165351;
    public static final int gallery_zoom_in = 2131165352;
    public static final int gallery_zoom_in_touch = 2131165353;
    public static final int gallery_zoom_out = 2131165354;
    public static final int gallery_zoom_out_touch = 2131165355;
    public static final int googleg_disabled_color_18 = 2131165356;
    public static final int googleg_standard_color_18 = 2131165357;
    public static final int grid_check_off = 2131165358;
    public static final int grid_check_on = 2131165359;
    public static final int grid_frame = 2131165360;
    public static final int grid_placeholder = 2131165361;
    public static final int ic_ab_bookmark_off = 2131165362;
    public static final int ic_ab_bookmark_on = 2131165363;
    public static final int ic_ab_delete = 2131165364;
    public static final int ic_ab_files = 2131165365;
    public static final int ic_ab_gallery = 2131165366;
    public static final int ic_ab_info = 2131165367;
    public static final int ic_ab_lock_closed = 2131165368;
    public static final int ic_ab_lock_open = 2131165369;
    public static final int ic_ab_settings = 2131165370;
    public static final int ic_ab_share = 2131165371;
    public static final int ic_ab_upload = 2131165372;
    public static final int ic_ab_upload_err = 2131165373;
    public static final int ic_ab_upload_ok = 2131165374;
    public static final int ic_ab_uploading = 2131165375;
    public static final int ic_arrow_down = 2131165376;
    public static final int ic_arrow_up = 2131165377;
    public static final int ic_bookmark = 2131165378;
    public static final int ic_btn_round_minus = 2131165379;
    public static final int ic_btn_round_plus = 2131165380;
    public static final int ic_camera_back = 2131165381;
    public static final int ic_camera_front = 2131165382;
    public static final int ic_close_circle = 2131165383;
    public static final int ic_description = 2131165384;
    public static final int ic_fs_details = 2131165385;
    /**
     * The gps entries run off, on, weak at 2131165386, 2131165387 and 2131165388. Their order
     * comes from name order, which here happens to put on right after off.
     */
    public static final int ic_gps_off = 2131165386;
    public static final int ic_gps_on = 2131165387;
    public static final int ic_gps_weak = 2131165388;
    public static final int ic_help_circle = 2131165389;
    /**
     * Last field before the jump in values: ic_info holds 2131165390. Its offset from 2131165184
     * is 206, which equals its zero-based position 206 in the list.
     */
    public static final int ic_info = 2131165390;
    /**
     * The value skips from 2131165390 to 2131165393 here, so no field in this class holds
     * 2131165391 or 2131165392. From this line on, a field's offset from 2131165184 is its
     * zero-based position plus two: ic_location is at position 207 but its offset is 209. Code
     * that turns a value back into a list position, or sizes an array by value offset, has to
     * allow for these two unused numbers. An array indexed by offset needs 314 slots to hold 312
     * fields.
     */
    public static final int ic_location = 2131165393;
    public static final int ic_map_layers = 2131165394;
    public static final int ic_map_marker = 2131165395;
    public static final int ic_map_marker_center = 2131165396;
    public static final int ic_menu_crop = 2131165397;
    public static final int ic_menu_mapmode = 2131165398;
    public static final int ic_menu_rotate_left = 2131165399;
    public static final int ic_menu_rotate_right = 2131165400;
    public static final int ic_menu_set_as = 2131165401;
    public static final int ic_menu_view_details = 2131165402;
    public static final int ic_mic_off = 2131165403;
    public static final int ic_mic_on = 2131165404;
    public static final int ic_mic_on_rec = 2131165405;
    public static final int ic_notif_close = 2131165406;
    public static final int ic_notif_lock = 2131165407;
    public static final int ic_notif_main_err = 2131165408;
    public static final int ic_notif_main_no = 2131165409;
    public static final int ic_notif_main_ph = 2131165410;
    public static final int ic_notif_main_vi = 2131165411;
    public static final int ic_notif_main_vi_ph = 2131165412;
    public static final int ic_notif_pause = 2131165413;
    public static final int ic_notif_upload = 2131165414;
    public static final int ic_place = 2131165415;
    /**
     * The eight spinner entries are consecutive, from 2131165416 to 2131165423. So ic_spinner1
     * plus k gives the value of the entry numbered k plus one, for k from 0 to 7. A k of 8 lands
     * on 2131165424, which belongs to ic_upload_err, not to a ninth spinner entry.
     */
    public static final int ic_spinner1 = 2131165416;
    public static final int ic_spinner2 = 2131165417;
    public static final int ic_spinner3 = 2131165418;
    public static final int ic_spinner4 = 2131165419;
    public static final int ic_spinner5 = 2131165420;
    public static final int ic_spinner6 = 2131165421;
    public static final int ic_spinner7 = 2131165422;
    public static final int ic_spinner8 = 2131165423;
    public static final int ic_upload_err = 2131165424;
    public static final int ic_upload_ok = 2131165425;
    public static final int ic_uploading = 2131165426;
    /**
     * Names are ordered by character code, in which the underscore sorts before lower-case
     * letters. That is why every ic_ entry above comes before icon_camera_small here, and the
     * values follow the same order.
     */
    public static final int icon_camera_small = 2131165427;
    public static final int icon_camera_small_unscaled = 2131165428;
    public static final int icon_cancel = 2131165429;
    public static final int icon_delete = 2131165430;
    public static final int icon_details = 2131165431;
    public static final int icon_folder_small = 2131165432;
    public static final int icon_folder_small_unscaled = 2131165433;
    public static final int icon_home_small = 2131165434;
    public static final int icon_location_small = 2131165435;
    public static final int icon_more = 2131165436;
    public static final int icon_picasa_small = 2131165437;
    public static final int icon_picasa_small_unscaled = 2131165438;
    public static final int icon_play = 2131165439;
    public static final int icon_share = 2131165440;
    public static final int image_placeholder = 2131165441;
    public static final int indicator_autocrop = 2131165442;
    public static final int intro_land = 2131165443;
    public static final int intro_port = 2131165444;
    public static final int list_folder_selector = 2131165445;
    public static final int list_selector = 2131165446;
    public static final int market_icon = 2131165447;
    public static final int mode_grid = 2131165448;
    public static final int mode_stack = 2131165449;
    public static final int move_icon = 2131165450;
    public static final int navitrex_btn_line_off = 2131165451;
    public static final int navitrex_btn_line_on = 2131165452;
    public static final int navitrex_main_icon = 2131165453;
    public static final int navitrex_toolbar = 2131165454;
    /**
     * The notification_ names take 2131165455 through 2131165465, and the following notify_ entry
     * takes 2131165466. The notification_ names come first because i precedes y at the sixth
     * character.
     */
    public static final int notification_action_background = 2131165455;
    public static final int notification_bg = 2131165456;
    public static final int notification_bg_low = 2131165457;
    public static final int notification_bg_low_normal = 2131165458;
    public static final int notification_bg_low_pressed = 2131165459;
    public static final int notification_bg_normal = 2131165460;
    public static final int notification_bg_normal_pressed = 2131165461;
    public static final int notification_icon_background = 2131165462;
    public static final int notification_template_icon_bg = 2131165463;
    public static final int notification_template_icon_low_bg = 2131165464;
    public static final int notification_tile_bg = 2131165465;
    public static final int notify_panel_notification_icon_bg = 2131165466;
    public static final int overheat_red = 2131165467;
    public static final int overheat_yellow = 2131165468;
    public static final int pathbar_bg = 2131165469;
    public static final int pathbar_cap = 2131165470;
    public static final int pathbar_join = 2131165471;
    public static final int photo_inner = 2131165472;
    public static final int popup = 2131165473;
    public static final int popup_option_selected = 2131165474;
    public static final int popup_triangle_bottom = 2131165475;
    public static final int rounded_layout = 2131165476;
    public static final int scroller_new = 2131165477;
    public static final int scroller_pressed_new = 2131165478;
    public static final int selection_lower_bg = 2131165479;
    public static final int selection_menu_bg = 2131165480;
    public static final int selection_menu_bg_pressed = 2131165481;
    public static final int selection_menu_bg_pressed_left = 2131165482;
    public static final int selection_menu_bg_pressed_right = 2131165483;
    public static final int selection_menu_divider = 2131165484;
    public static final int siyata_main_icon = 2131165485;
    public static final int sourcenext_main_icon = 2131165486;
    public static final int stack_frame = 2131165487;
    public static final int stack_frame_focus = 2131165488;
    public static final int stack_frame_gold = 2131165489;
    public static final int tooltip_frame_dark = 2131165490;
    public static final int tooltip_frame_light = 2131165491;
    public static final int transparent = 2131165492;
    public static final int videooverlay = 2131165493;
    public static final int viewfinder_off = 2131165494;
    public static final int viewfinder_on = 2131165495;
    public static final int voyager_main_icon = 2131165496;
    /**
     * Largest value in the class, 2131165497. Its span from the first value is 313, so the range
     * 2131165184 to 2131165497 holds 314 numbers: the 312 fields here plus the two skipped
     * numbers. All values are positive and well inside the int range. Integer.MAX_VALUE is
     * 2147483647, which leaves 16318150 of headroom above this value before int arithmetic on it
     * would overflow and wrap negative.
     */
    public static final int voyager_pro_main_icon = 2131165497;
}
