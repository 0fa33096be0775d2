/*
 * Holds the integer IDs of the app's string resources, one public static final int per resource
 * name, split into two blocks whose entry indices interleave into a single run from 0x0000 to
 * 0x0305. Each field is set from a literal, so it is a compile-time constant: javac copies the
 * number into every class that reads it and it may serve as a switch case label. The blank finals
 * in MenuIds allow neither. A changed value here reaches other classes only once they are
 * recompiled, and nothing in this class checks the numbers against the resource table.
 */
package com.taldevio.lib;

// String resource identifiers.
public final class StringResources {
  /**
   * Each value follows the Android resource ID layout 0xPPTTEEEE: the package byte, then the type
   * byte, then a 16-bit entry index. For Antibanding, 0x7f0e0007 splits into package 0x7f, type
   * 0x0e and entry 7. Every constant in this class shares 0x7f0e, so only the low 16 bits tell
   * them apart. These numbers must match the compiled resource table that Resources reads at run
   * time. If one is edited by hand, getString returns a different string, or throws
   * Resources.NotFoundException when no entry has that ID.
   */
  public static final int Antibanding=0x7f0e0007;
  /**
   * In decimal, 0x7f0e0009 is 2131623945, because 0x7f0e0000 is 2131623936 and the entry adds 9. A
   * debugger or log that prints this constant as a plain int shows that decimal figure, not the
   * hex form.
   */
  public static final int Auto_boot=0x7f0e0009;
  /**
   * The underscore (0x5F) sorts before any lowercase letter, so Auto_dock (0x000a) and the other
   * Auto_ names come before Automatic_mode (0x0019). In the same way, Back_btn (0x001b) precedes
   * Background_mode (0x001e).
   */
  public static final int Auto_dock=0x7f0e000a;
  /**
   * After the shared Auto_pause_ prefix, the next letters decide the order: b (battery, 0x000b)
   * before p (power, 0x000c) before v (video, 0x000d).
   */
  public static final int Auto_pause_battery=0x7f0e000b;
  public static final int Auto_pause_power=0x7f0e000c;
  public static final int Auto_pause_video=0x7f0e000d;
  /**
   * Auto_resume_video (0x000e) comes after all three Auto_pause_ names because 'r' is above 'p'.
   * Auto_start (0x000f) follows it because 's' is above 'r'.
   */
  public static final int Auto_resume_video=0x7f0e000e;
  public static final int Auto_start=0x7f0e000f;
  /**
   * A name that is a prefix of another sorts first. Auto_start is 0x000f and Auto_start_bckgr is
   * 0x0010. The lower block's Auto_start_bckgr_warning takes 0x0011, right before Auto_start_photo
   * at 0x0012.
   */
  public static final int Auto_start_bckgr=0x7f0e0010;
  public static final int Auto_start_photo=0x7f0e0012;
  public static final int Auto_start_power=0x7f0e0013;
  public static final int Auto_start_video=0x7f0e0014;
  /**
   * Auto_stop (0x0015) is a prefix of Auto_stop_battery (0x0016) and Auto_stop_power (0x0017), so
   * it takes the lowest of the three indices. Auto_warning_sound (0x0018) follows, since 'w' is
   * above 's'.
   */
  public static final int Auto_stop=0x7f0e0015;
  public static final int Auto_stop_battery=0x7f0e0016;
  public static final int Auto_stop_power=0x7f0e0017;
  public static final int Auto_warning_sound=0x7f0e0018;
  public static final int Automatic_mode=0x7f0e0019;
  public static final int Automatic_mode_expl=0x7f0e001a;
  public static final int Back_btn=0x7f0e001b;
  /**
   * Background_mode (0x001e) and Background_mode_expl (0x001f) come before Background_op (0x0020)
   * in the lower block, since 'm' is below 'o'. Back_continue and Back_download from the lower
   * block fill 0x001c and 0x001d, between Back_btn and these.
   */
  public static final int Background_mode=0x7f0e001e;
  public static final int Background_mode_expl=0x7f0e001f;
  /**
   * The Bckgr_ names follow the Background_ names because the second letter 'c' is above 'a'. They
   * run without a break from 0x0021 to 0x0032, all in this block, so a new Bckgr_ name in the
   * middle would push every later entry up by one.
   */
  public static final int Bckgr_buttons=0x7f0e0021;
  public static final int Bckgr_dist=0x7f0e0022;
  public static final int Bckgr_exit=0x7f0e0023;
  public static final int Bckgr_group=0x7f0e0024;
  public static final int Bckgr_group_size=0x7f0e0025;
  public static final int Bckgr_horiz=0x7f0e0026;
  public static final int Bckgr_horiz_dist=0x7f0e0027;
  public static final int Bckgr_mic=0x7f0e0028;
  public static final int Bckgr_move=0x7f0e0029;
  public static final int Bckgr_permission=0x7f0e002a;
  public static final int Bckgr_photo=0x7f0e002b;
  public static final int Bckgr_retain=0x7f0e002c;
  public static final int Bckgr_size=0x7f0e002d;
  /**
   * Bckgr_specific (0x002e) sorts before Bckgr_speed (0x002f): both start "spe", and then 'c' is
   * below 'e'.
   */
  public static final int Bckgr_specific=0x7f0e002e;
  public static final int Bckgr_speed=0x7f0e002f;
  public static final int Bckgr_vert=0x7f0e0030;
  public static final int Bckgr_vert_dist=0x7f0e0031;
  public static final int Bckgr_video=0x7f0e0032;
  /**
   * Bookmarked_label (0x0034) follows Bookmark (0x0033) from the lower block, because Bookmark is
   * a prefix of it.
   */
  public static final int Bookmarked_label=0x7f0e0034;
  public static final int Buy_dock=0x7f0e0035;
  public static final int Camera_expl=0x7f0e0038;
  public static final int Camera_params=0x7f0e003a;
  public static final int Camera_selection=0x7f0e003b;
  public static final int Camera_selection_expl=0x7f0e003c;
  /**
   * Cancel (0x003d) from the lower block sits between Camera_selection_expl (0x003c) and
   * Capture_sound (0x003e). The third letters m, n and p put "Cam", "Can" and "Cap" in that order.
   */
  public static final int Capture_sound=0x7f0e003e;
  /**
   * Cloud_upload_server (0x0047) comes after Cleanup_low_space (0x0046) in the lower block. Both
   * start "Cl", and then 'e' is below 'o'.
   */
  public static final int Cloud_upload_server=0x7f0e0047;
  public static final int Cloud_upload_server_expl=0x7f0e0048;
  public static final int Contacts_email=0x7f0e004b;
  public static final int Contacts_notify=0x7f0e004c;
  /**
   * Continue (0x004e) follows Contacts_email, Contacts_notify and the lower block's Contacts_sms
   * (0x004b to 0x004d). After "Cont", 'a' is below 'i'.
   */
  public static final int Continue=0x7f0e004e;
  public static final int Create_subfolder=0x7f0e004f;
  public static final int Date_format=0x7f0e0051;
  public static final int Debug_options=0x7f0e0053;
  public static final int Delete_old=0x7f0e0055;
  public static final int Description_label=0x7f0e0057;
  public static final int Display_photo=0x7f0e0059;
  public static final int Display_screen=0x7f0e005a;
  public static final int Display_video=0x7f0e005b;
  /**
   * Duration_label (0x0061) follows Dro_dialog_title2 (0x0060) from the lower block, because 'r'
   * is below 'u' in the second letter.
   */
  public static final int Duration_label=0x7f0e0061;
  public static final int Elevation=0x7f0e0062;
  public static final int Enable_gps=0x7f0e0066;
  public static final int Exposure=0x7f0e0069;
  /**
   * Fallback (0x006b) sits just before the lower block's Ff_ run (0x006c to 0x0087), which
   * File_label (0x0088) then follows. The second letters a, f and i give that order.
   */
  public static final int Fallback=0x7f0e006b;
  public static final int File_label=0x7f0e0088;
  public static final int File_storage=0x7f0e0089;
  public static final int File_storage_expl=0x7f0e008a;
  public static final int Files=0x7f0e008b;
  public static final int Files_upload=0x7f0e008c;
  /**
   * Focus_mode (0x008d) precedes Folder_name (0x008e), and the lower block's Folder_new (0x008f)
   * comes after Folder_name. The first gap is "Foc" against "Fol"; the second is "name" against
   * "new".
   */
  public static final int Focus_mode=0x7f0e008d;
  public static final int Folder_name=0x7f0e008e;
  public static final int Format_display=0x7f0e0091;
  public static final int Format_display_expl=0x7f0e0092;
  public static final int Format_label=0x7f0e0093;
  public static final int Gallery=0x7f0e0094;
  public static final int General=0x7f0e0095;
  public static final int General_expl=0x7f0e0096;
  public static final int Geotagged_label=0x7f0e0097;
  public static final int Gps_coords=0x7f0e0098;
  public static final int Help=0x7f0e0099;
  /**
   * Intro_title (0x009c) follows Intro_text (0x009b) in the lower block. After "Intro_t", 'e' is
   * below 'i'.
   */
  public static final int Intro_title=0x7f0e009c;
  public static final int Loading=0x7f0e00a3;
  public static final int Location_label=0x7f0e00a5;
  public static final int Location_set=0x7f0e00a6;
  /**
   * Lock_screen (0x00a7) comes after Location_set (0x00a6). Both start "Loc", and then 'a' is
   * below 'k'. Logging (0x00a8) follows, since 'g' is above 'c'.
   */
  public static final int Lock_screen=0x7f0e00a7;
  public static final int Logging=0x7f0e00a8;
  public static final int Manufacturer=0x7f0e00ac;
  /**
   * No_files (0x00b2) sits between No_billing_title (0x00b1) and No_power (0x00b3) from the lower
   * block. The Notif_ names start at 0x00b4, after every No_ name, because '_' (0x5F) is below 't'
   * (0x74).
   */
  public static final int No_files=0x7f0e00b2;
  public static final int Orientation=0x7f0e00c7;
  public static final int Orientation_auto=0x7f0e00c8;
  public static final int Orientation_landscape=0x7f0e00c9;
  public static final int Orientation_portrait=0x7f0e00ca;
  /**
   * Overheat_battery_temp (0x00cb) is a prefix of the lower block's Overheat_battery_temp_values
   * (0x00cc), so it comes first. Overheat_gps (0x00cd) follows because 'g' is above 'b'.
   */
  public static final int Overheat_battery_temp=0x7f0e00cb;
  public static final int Overheat_gps=0x7f0e00cd;
  public static final int Overheat_pause=0x7f0e00ce;
  public static final int Overheat_quality=0x7f0e00d0;
  public static final int Overheat_stop=0x7f0e00d1;
  /**
   * Overlays (0x00d2) comes after Overheat_stop (0x00d1) because 'h' is below 'l' in the fifth
   * letter. Overlays_expl (0x00d3) follows as an extension of it.
   */
  public static final int Overlays=0x7f0e00d2;
  public static final int Overlays_expl=0x7f0e00d3;
  /**
   * Ovrl_credits (0x00d7) comes after the lower block's Ovrl_buy_credits (0x00d6) because 'b' is
   * below 'c'. Ovrl_credits_title (0x00d8) and then Ovrl_question (0x00d9) follow.
   */
  public static final int Ovrl_credits=0x7f0e00d7;
  public static final int Ovrl_credits_title=0x7f0e00d8;
  public static final int Ovrl_server_files=0x7f0e00da;
  public static final int Ovrl_server_template=0x7f0e00db;
  public static final int Ovrl_server_title=0x7f0e00dc;
  public static final int Ovrl_subtitles=0x7f0e00dd;
  public static final int Ovrl_subtitles_signature=0x7f0e00de;
  /**
   * Payment_options (0x00e1) sits between Payment_failed (0x00e0) and Payment_received (0x00e2)
   * from the lower block, ordered by f, o and r.
   */
  public static final int Payment_options=0x7f0e00e1;
  public static final int Photo_expl=0x7f0e00e5;
  public static final int Photo_freq=0x7f0e00e6;
  public static final int Photo_freq_sec=0x7f0e00e7;
  public static final int Photo_res=0x7f0e00e8;
  public static final int Photo_res_size=0x7f0e00e9;
  public static final int Photo_thumbs=0x7f0e00ea;
  /**
   * Photos_number (0x00ec) comes after Photo_thumbs (0x00ea) and the lower block's Photos
   * (0x00eb). '_' (0x5F) is below 's' (0x73), which puts the Photo_ names ahead of Photos.
   */
  public static final int Photos_number=0x7f0e00ec;
  public static final int Play_sound=0x7f0e00ed;
  public static final int Play_sound_duration=0x7f0e00ee;
  public static final int Play_sound_duration_sec=0x7f0e00ef;
  public static final int Privacy_policy=0x7f0e00f0;
  public static final int Pro_version=0x7f0e00f1;
  public static final int Questionnaire=0x7f0e00f2;
  public static final int Rate_app=0x7f0e00f3;
  public static final int Refresh=0x7f0e00f4;
  public static final int Resolution_label=0x7f0e00f6;
  public static final int Roaming_network=0x7f0e00fb;
  public static final int Samsung=0x7f0e00fc;
  public static final int Scene_mode=0x7f0e00ff;
  /**
   * Screen_brightness (0x0100) follows Scene_mode (0x00ff) because 'e' is below 'r' in the third
   * letter. The step from 0x00ff to 0x0100 only carries into the upper byte of the 16-bit entry,
   * so the type stays 0x0e.
   */
  public static final int Screen_brightness=0x7f0e0100;
  public static final int Serial=0x7f0e0101;
  public static final int Server_password=0x7f0e0103;
  public static final int Server_url=0x7f0e0104;
  /**
   * Server_username (0x0105) comes after Server_url (0x0104). After "Server_u", 'r' is below 's'.
   */
  public static final int Server_username=0x7f0e0105;
  public static final int Server_visib=0x7f0e0106;
  public static final int Settings=0x7f0e0107;
  public static final int Size_label=0x7f0e0109;
  /**
   * Speed (0x010b) follows the lower block's Special_msg (0x010a). Both start "Spe", and then 'c'
   * is below 'e'.
   */
  public static final int Speed=0x7f0e010b;
  public static final int Storage_limit=0x7f0e010d;
  public static final int Storage_photo=0x7f0e0110;
  public static final int Storage_space=0x7f0e0111;
  public static final int Storage_video=0x7f0e0112;
  /**
   * Str_view (0x0113) comes after Storage_video (0x0112) because 'o' is below 'r' in the third
   * letter. Subtitles (0x0114) follows with 'u'.
   */
  public static final int Str_view=0x7f0e0113;
  public static final int Subtitles=0x7f0e0114;
  public static final int Timestamp=0x7f0e011a;
  public static final int Title_label=0x7f0e011c;
  public static final int Total_duration=0x7f0e011d;
  public static final int Total_duration_mins=0x7f0e011e;
  /**
   * Tra_view (0x011f) precedes Tracking (0x0120) because '_' is below 'c'. Transparency (0x0121)
   * follows, since "Trac" is below "Tran".
   */
  public static final int Tra_view=0x7f0e011f;
  public static final int Tracking=0x7f0e0120;
  public static final int Transparency=0x7f0e0121;
  public static final int Type_label=0x7f0e0122;
  public static final int Units=0x7f0e0123;
  /**
   * Upload_delete (0x012a) follows the lower block's Upload_close_app (0x0129), and Upload_dest
   * (0x012b) follows it as "dest" sorts above "dele".
   */
  public static final int Upload_delete=0x7f0e012a;
  public static final int Upload_dest_neo=0x7f0e0130;
  public static final int Upload_gps=0x7f0e0132;
  public static final int Upload_network=0x7f0e0134;
  /**
   * Upload_server (0x0137) is a prefix of Upload_servers_expl (0x0138), which follows it directly.
   * The lower block's Upload_space_low and Upload_space_no continue at 0x0139.
   */
  public static final int Upload_server=0x7f0e0137;
  public static final int Upload_servers_expl=0x7f0e0138;
  /**
   * Uploaded_label (0x013e) comes after Upload_success (0x013d) and the other Upload_ names,
   * because '_' is below 'e'.
   */
  public static final int Uploaded_label=0x7f0e013e;
  /**
   * Video_accel (0x0142) directly follows the lower block's Video (0x0141), which is its prefix.
   */
  public static final int Video_accel=0x7f0e0142;
  public static final int Video_codec=0x7f0e0144;
  public static final int Video_expl=0x7f0e0146;
  public static final int Video_extra=0x7f0e0147;
  public static final int Video_file_retain=0x7f0e0148;
  /**
   * Video_file_size (0x0149) is a prefix of Video_file_size_mb (0x014a), so it takes the lower
   * index.
   */
  public static final int Video_file_size=0x7f0e0149;
  public static final int Video_file_size_mb=0x7f0e014a;
  /**
   * Video_format (0x014b) precedes the lower block's Video_framerate (0x014c) because "fo" is
   * below "fr".
   */
  public static final int Video_format=0x7f0e014b;
  public static final int Video_length=0x7f0e014d;
  public static final int Video_length_sec=0x7f0e014e;
  public static final int Video_protection_options=0x7f0e014f;
  public static final int Video_quality=0x7f0e0150;
  public static final int Video_sound=0x7f0e0155;
  public static final int Video_stability=0x7f0e0156;
  /**
   * Video_stabilization (0x0157) follows Video_stability (0x0156). Both share "Video_stabili", and
   * then 't' is below 'z'.
   */
  public static final int Video_stabilization=0x7f0e0157;
  /**
   * Viewfinder (0x0166) sits between View_previous_timeline (0x0165) and the lower block's
   * Viewmode_change (0x0167). After "View", '_', 'f' and 'm' come in that order.
   */
  public static final int Viewfinder=0x7f0e0166;
  /**
   * Visibility (0x016a) comes after the lower block's Visib_rules_answer (0x0169) because '_' is
   * below 'i'.
   */
  public static final int Visibility=0x7f0e016a;
  public static final int Warning_sound=0x7f0e016c;
  /**
   * White_balance (0x016d) precedes Why_ads (0x016e) in the lower block because 'i' is below 'y'.
   */
  public static final int White_balance=0x7f0e016d;
  /**
   * Zoom_controls holds the last capitalised index, 0x0171. The next index, 0x0172, belongs to the
   * first lowercase name.
   */
  public static final int Zoom_controls=0x7f0e0171;
  /**
   * In ASCII every uppercase letter sorts before every lowercase one. That is why the capitalised
   * names end at Zoom_controls (0x0171) and this lowercase run starts at 0x0172. Adding or
   * renaming a capitalised string shifts the index of every lowercase entry after it once
   * resources are rebuilt.
   */
  public static final int abc_action_bar_home_description=0x7f0e0172;
  /**
   * The abc_ names fill 0x0172 to 0x0198 without a break, all in this block, which makes 39
   * entries. The lower block's accel_title (0x0199) follows them because 'b' is below 'c'.
   */
  public static final int abc_action_bar_up_description=0x7f0e0173;
  public static final int abc_action_menu_overflow_description=0x7f0e0174;
  public static final int abc_action_mode_done=0x7f0e0175;
  public static final int abc_activity_chooser_view_see_all=0x7f0e0176;
  public static final int abc_activitychooserview_choose_application=0x7f0e0177;
  public static final int abc_capital_off=0x7f0e0178;
  public static final int abc_capital_on=0x7f0e0179;
  public static final int abc_font_family_body_1_material=0x7f0e017a;
  public static final int abc_font_family_body_2_material=0x7f0e017b;
  public static final int abc_font_family_button_material=0x7f0e017c;
  public static final int abc_font_family_caption_material=0x7f0e017d;
  public static final int abc_font_family_display_1_material=0x7f0e017e;
  public static final int abc_font_family_display_2_material=0x7f0e017f;
  public static final int abc_font_family_display_3_material=0x7f0e0180;
  public static final int abc_font_family_display_4_material=0x7f0e0181;
  public static final int abc_font_family_headline_material=0x7f0e0182;
  public static final int abc_font_family_menu_material=0x7f0e0183;
  public static final int abc_font_family_subhead_material=0x7f0e0184;
  public static final int abc_font_family_title_material=0x7f0e0185;
  public static final int abc_menu_alt_shortcut_label=0x7f0e0186;
  public static final int abc_menu_ctrl_shortcut_label=0x7f0e0187;
  public static final int abc_menu_delete_shortcut_label=0x7f0e0188;
  public static final int abc_menu_enter_shortcut_label=0x7f0e0189;
  public static final int abc_menu_function_shortcut_label=0x7f0e018a;
  public static final int abc_menu_meta_shortcut_label=0x7f0e018b;
  public static final int abc_menu_shift_shortcut_label=0x7f0e018c;
  public static final int abc_menu_space_shortcut_label=0x7f0e018d;
  public static final int abc_menu_sym_shortcut_label=0x7f0e018e;
  public static final int abc_prepend_shortcut_label=0x7f0e018f;
  public static final int abc_search_hint=0x7f0e0190;
  public static final int abc_searchview_description_clear=0x7f0e0191;
  public static final int abc_searchview_description_query=0x7f0e0192;
  public static final int abc_searchview_description_search=0x7f0e0193;
  public static final int abc_searchview_description_submit=0x7f0e0194;
  public static final int abc_searchview_description_voice=0x7f0e0195;
  public static final int abc_shareactionprovider_share_with=0x7f0e0196;
  public static final int abc_shareactionprovider_share_with_application=0x7f0e0197;
  public static final int abc_toolbar_collapse_description=0x7f0e0198;
  /**
   * added_on (0x019a) comes after accel_title (0x0199) because 'c' is below 'd' in the second
   * letter.
   */
  public static final int added_on=0x7f0e019a;
  public static final int album=0x7f0e019b;
  public static final int app_name_files=0x7f0e01a1;
  public static final int app_name_main=0x7f0e01a2;
  public static final int app_name_overlays=0x7f0e01a3;
  /**
   * around (0x01a4) follows app_name_overlays (0x01a3) because 'p' is below 'r'.
   */
  public static final int around=0x7f0e01a4;
  public static final int auto_dock_expl=0x7f0e01a5;
  public static final int auto_no=0x7f0e01a6;
  public static final int auto_now=0x7f0e01a7;
  public static final int auto_resume_video_expl=0x7f0e01a8;
  /**
   * The auto_stop_ names are ordered by character, not by length of time: 10s (0x01a9), 1m, 2m,
   * 30s, 5m, then 5s (0x01ae). '0' (0x30) is below 'm', and 'm' is below 's'. A loop over this
   * index range therefore would not list the durations from shortest to longest.
   */
  public static final int auto_stop_10s=0x7f0e01a9;
  public static final int auto_stop_1m=0x7f0e01aa;
  public static final int auto_stop_2m=0x7f0e01ab;
  public static final int auto_stop_30s=0x7f0e01ac;
  public static final int auto_stop_5m=0x7f0e01ad;
  public static final int auto_stop_5s=0x7f0e01ae;
  /**
   * back_btn_continue (0x01b0) follows the lower block's available_paid (0x01af). available_paid
   * itself comes after auto_stop_5s because 'u' is below 'v'.
   */
  public static final int back_btn_continue=0x7f0e01b0;
  public static final int back_btn_default=0x7f0e01b1;
  public static final int back_btn_exit=0x7f0e01b2;
  public static final int back_btn_step=0x7f0e01b3;
  /**
   * background_op_off (0x01b4) precedes background_op_on (0x01b5) because 'f' is below 'n'.
   */
  public static final int background_op_off=0x7f0e01b4;
  public static final int background_op_on=0x7f0e01b5;
  public static final int bckgr_dist_below=0x7f0e01b6;
  public static final int bckgr_group_horiz=0x7f0e01b7;
  public static final int bckgr_group_vert=0x7f0e01b8;
  public static final int bckgr_horiz_center=0x7f0e01b9;
  public static final int bckgr_horiz_left=0x7f0e01ba;
  public static final int bckgr_horiz_right=0x7f0e01bb;
  public static final int bckgr_move_off=0x7f0e01bc;
  public static final int bckgr_move_on=0x7f0e01bd;
  public static final int bckgr_size_large=0x7f0e01be;
  public static final int bckgr_size_small=0x7f0e01bf;
  public static final int bckgr_vert_bottom=0x7f0e01c0;
  public static final int bckgr_vert_middle=0x7f0e01c1;
  public static final int bckgr_vert_top=0x7f0e01c2;
  /**
   * cam (0x01c3) is a prefix of cam_unknown (0x01c4). Both come before the lower block's camera
   * (0x01c5) because '_' is below 'e'.
   */
  public static final int cam=0x7f0e01c3;
  public static final int cam_unknown=0x7f0e01c4;
  public static final int camera_mode_city=0x7f0e01c6;
  public static final int camera_mode_cloudy=0x7f0e01c7;
  public static final int camera_mode_dark=0x7f0e01c8;
  public static final int camera_mode_day=0x7f0e01c9;
  public static final int camera_mode_moon=0x7f0e01ca;
  public static final int camera_mode_personal=0x7f0e01cb;
  public static final int camera_mode_sunny=0x7f0e01cc;
  /**
   * camera_setas_wallpaper (0x01cd) comes after the camera_mode_ run because 's' is above 'm'. The
   * lower block's cancel (0x01ce) follows, since "cam" is below "can".
   */
  public static final int camera_setas_wallpaper=0x7f0e01cd;
  /**
   * These common_ entries are numbered by the same name-sort rule as the rest, between Buy-style
   * capitalised names and the lowercase app names. Their place in the sequence comes from their
   * spelling alone, not from where their strings are defined.
   */
  public static final int common_google_play_services_enable_button=0x7f0e01d1;
  public static final int common_google_play_services_enable_text=0x7f0e01d2;
  public static final int common_google_play_services_enable_title=0x7f0e01d3;
  public static final int common_google_play_services_install_button=0x7f0e01d4;
  public static final int common_google_play_services_install_text=0x7f0e01d5;
  public static final int common_google_play_services_install_title=0x7f0e01d6;
  public static final int common_google_play_services_notification_channel_name=0x7f0e01d7;
  public static final int common_google_play_services_notification_ticker=0x7f0e01d8;
  public static final int common_google_play_services_unknown_issue=0x7f0e01d9;
  public static final int common_google_play_services_unsupported_text=0x7f0e01da;
  public static final int common_google_play_services_update_button=0x7f0e01db;
  public static final int common_google_play_services_update_text=0x7f0e01dc;
  public static final int common_google_play_services_update_title=0x7f0e01dd;
  public static final int common_google_play_services_updating_text=0x7f0e01de;
  public static final int common_google_play_services_wear_update_text=0x7f0e01df;
  public static final int common_open_on_phone=0x7f0e01e0;
  public static final int common_signin_button_text=0x7f0e01e1;
  public static final int common_signin_button_text_long=0x7f0e01e2;
  /**
   * contacts_map (0x01e4) follows the lower block's confirm_delete (0x01e3). After "con", 'f' is
   * below 't'.
   */
  public static final int contacts_map=0x7f0e01e4;
  public static final int contacts_map_text=0x7f0e01e5;
  public static final int create_subfolder_off=0x7f0e01e6;
  public static final int create_subfolder_on=0x7f0e01e7;
  /**
   * crop (0x01ec) follows credit_unlimited (0x01eb) from the lower block because 'e' is below 'o'.
   */
  public static final int crop=0x7f0e01ec;
  public static final int crop_discard_text=0x7f0e01ed;
  public static final int crop_label=0x7f0e01ee;
  public static final int crop_save_text=0x7f0e01ef;
  /**
   * delete_old_off (0x01f5) and delete_old_on (0x01f6) follow the lower block's delete (0x01f4),
   * which is their prefix.
   */
  public static final int delete_old_off=0x7f0e01f5;
  public static final int delete_old_on=0x7f0e01f6;
  /**
   * details_hms (0x01f9) and details_ms (0x01fa) sit between the lower block's details (0x01f8)
   * and details_ok (0x01fb), ordered by h, m and o.
   */
  public static final int details_hms=0x7f0e01f9;
  public static final int details_ms=0x7f0e01fa;
  public static final int display_large=0x7f0e01fd;
  public static final int display_large_b=0x7f0e01fe;
  public static final int display_no=0x7f0e01ff;
  public static final int display_small=0x7f0e0200;
  public static final int display_small_b=0x7f0e0201;
  public static final int display_wb=0x7f0e0202;
  public static final int display_wob=0x7f0e0203;
  public static final int display_wtb=0x7f0e0204;
  /**
   * driver_accept (0x0208) follows the lower block's donate_small (0x0207). The driver_ names then
   * run to 0x021b across both blocks.
   */
  public static final int driver_accept=0x7f0e0208;
  public static final int driver_date_label=0x7f0e0209;
  public static final int driver_dropoff_label=0x7f0e020a;
  public static final int driver_duration_label=0x7f0e020b;
  public static final int driver_jobs=0x7f0e020c;
  public static final int driver_name_label=0x7f0e020d;
  /**
   * driver_pickup_label (0x0211) follows the lower block's driver_online (0x0210) because 'o' is
   * below 'p'. driver_price_label (0x0212) then precedes driver_proceed_dropoff (0x0213), since
   * 'i' is below 'o'.
   */
  public static final int driver_pickup_label=0x7f0e0211;
  public static final int driver_price_label=0x7f0e0212;
  public static final int driver_reject=0x7f0e0215;
  public static final int driver_remaining_label=0x7f0e0216;
  /**
   * driver_swipe_finish (0x0217) and driver_swipe_start (0x0219) each take the index just before
   * their _job variants from the lower block, at 0x0218 and 0x021a.
   */
  public static final int driver_swipe_finish=0x7f0e0217;
  public static final int driver_swipe_start=0x7f0e0219;
  public static final int driver_time_label=0x7f0e021b;
  /**
   * enable_gps_new, off and old (0x021c to 0x021e) all come before the lower block's enabled
   * (0x021f) because '_' is below 'd'.
   */
  public static final int enable_gps_new=0x7f0e021c;
  public static final int enable_gps_off=0x7f0e021d;
  public static final int enable_gps_old=0x7f0e021e;
  public static final int fallback_noscene=0x7f0e0222;
  public static final int fallback_stop=0x7f0e0223;
  /**
   * file (0x0224) is a prefix of file_size (0x0225), which in turn is a prefix of
   * file_size_unknown (0x0226). files (0x0227) follows, because '_' is below 's'.
   */
  public static final int file=0x7f0e0224;
  public static final int file_size=0x7f0e0225;
  public static final int file_size_unknown=0x7f0e0226;
  public static final int files=0x7f0e0227;
  public static final int gadget_title=0x7f0e023b;
  /**
   * No constant in this class holds an index from 0x023c to 0x0240: gadget_title ends at 0x023b
   * and high starts at 0x0241. Neighbouring fields may therefore differ by more than one.
   */
  public static final int high=0x7f0e0241;
  public static final int highres_optim=0x7f0e0242;
  public static final int intro_checkbox=0x7f0e0244;
  /**
   * loading_video (0x024d) follows the lower block's loading_new (0x024c) because 'n' is below
   * 'v'.
   */
  public static final int loading_video=0x7f0e024d;
  public static final int location_expl=0x7f0e024f;
  public static final int location_unknown=0x7f0e0250;
  public static final int lock_screen_expl=0x7f0e0251;
  public static final int log_adb=0x7f0e0252;
  public static final int log_both=0x7f0e0253;
  public static final int log_file=0x7f0e0254;
  public static final int log_no=0x7f0e0255;
  /**
   * low (0x0257) follows the lower block's lon (0x0256) because 'n' is below 'w'. The
   * single-letter m (0x0258) comes next.
   */
  public static final int low=0x7f0e0257;
  public static final int medium=0x7f0e025a;
  public static final int medium_high=0x7f0e025b;
  public static final int medium_low=0x7f0e025c;
  /**
   * menu_open_url (0x025e) directly follows the lower block's menu (0x025d), its prefix.
   */
  public static final int menu_open_url=0x7f0e025e;
  public static final int modal_content_descriptor=0x7f0e025f;
  public static final int modal_inner_content_descriptor=0x7f0e0260;
  public static final int more=0x7f0e0261;
  public static final int movie_view_label=0x7f0e0262;
  /**
   * no_photos (0x0267) sits between the lower block's no_items (0x0266) and no_sd_card (0x0268),
   * ordered by i, p and s.
   */
  public static final int no_photos=0x7f0e0267;
  public static final int no_videos=0x7f0e026a;
  /**
   * nothing (0x026c) follows the lower block's not_set (0x026b) because '_' is below 'h'. now
   * (0x026d) comes next because 't' is below 'w'.
   */
  public static final int nothing=0x7f0e026c;
  /**
   * orientation_auto (0x026e) and Orientation_auto (0x00c8) differ only in case. They are two
   * separate resources with separate IDs, so swapping one for the other reads a different string.
   */
  public static final int orientation_auto=0x7f0e026e;
  /**
   * orientation_ext (0x026f) is a prefix of orientation_ext_rev (0x0270). The land and port pairs
   * follow the same rule at 0x0271 to 0x0274.
   */
  public static final int orientation_ext=0x7f0e026f;
  public static final int orientation_ext_rev=0x7f0e0270;
  public static final int orientation_land=0x7f0e0271;
  public static final int orientation_land_rev=0x7f0e0272;
  public static final int orientation_port=0x7f0e0273;
  public static final int orientation_port_rev=0x7f0e0274;
  /**
   * ovrl_server_files_expl (0x0278) follows the three ovrl_buy_credits_ entries in the lower block
   * because 'b' is below 's'.
   */
  public static final int ovrl_server_files_expl=0x7f0e0278;
  public static final int ovrl_server_template_expl=0x7f0e0279;
  /**
   * photo_all (0x027b) directly follows the lower block's photo (0x027a). Then come photo_all_2,
   * photo_all_3, photo_first_2 and photo_first_last, up to 0x027f.
   */
  public static final int photo_all=0x7f0e027b;
  public static final int photo_all_2=0x7f0e027c;
  public static final int photo_all_3=0x7f0e027d;
  public static final int photo_first_2=0x7f0e027e;
  public static final int photo_first_last=0x7f0e027f;
  /**
   * resume_playing_message through resume_playing_title fill 0x0285 to 0x0288. The lower block's
   * retained_video (0x0289) comes next because "res" is below "ret".
   */
  public static final int resume_playing_message=0x7f0e0285;
  public static final int resume_playing_restart=0x7f0e0286;
  public static final int resume_playing_resume=0x7f0e0287;
  public static final int resume_playing_title=0x7f0e0288;
  public static final int rotate_left=0x7f0e028a;
  public static final int rotate_right=0x7f0e028b;
  /**
   * s1 to s7 take 0x028d to 0x0293 in digit order. The lower block's saving_image (0x0294) follows
   * because '7' (0x37) is below 'a'.
   */
  public static final int s1=0x7f0e028d;
  public static final int s2=0x7f0e028e;
  public static final int s3=0x7f0e028f;
  public static final int s4=0x7f0e0290;
  public static final int s5=0x7f0e0291;
  public static final int s6=0x7f0e0292;
  public static final int s7=0x7f0e0293;
  public static final int search_menu_title=0x7f0e02a1;
  /**
   * set_as (0x02a3) is a prefix of set_as_wallpaper (0x02a4). set_image (0x02a5) follows it
   * because "as" is below "im".
   */
  public static final int set_as=0x7f0e02a3;
  public static final int set_as_wallpaper=0x7f0e02a4;
  public static final int set_image=0x7f0e02a5;
  public static final int show_on_map=0x7f0e02a7;
  public static final int size=0x7f0e02a8;
  public static final int size_unknown=0x7f0e02a9;
  public static final int sourcenext_menu_contact=0x7f0e02b1;
  public static final int sourcenext_menu_eula=0x7f0e02b2;
  public static final int sourcenext_menu_faq=0x7f0e02b3;
  public static final int sourcenext_url_countlaunch=0x7f0e02b9;
  /**
   * Names with digits sort by character too. In the lower block, ovrl_buy_credits_100 (0x0275)
   * comes before ovrl_buy_credits_50 (0x0276) because '1' sorts before '5'. The order does not
   * follow the numbers' values.
   */
  public static final int standard_android=0x7f0e02be;
  /**
   * status_bar_notification_info_overflow (0x02c0) follows the lower block's start (0x02bf). After
   * "sta", 'r' is below 't'.
   */
  public static final int status_bar_notification_info_overflow=0x7f0e02c0;
  public static final int storage_limit_duration=0x7f0e02c1;
  public static final int storage_limit_number=0x7f0e02c2;
  public static final int storage_limit_space=0x7f0e02c3;
  public static final int storage_limit_space_duration=0x7f0e02c4;
  public static final int storage_limit_space_number=0x7f0e02c5;
  public static final int taken_on=0x7f0e02c6;
  public static final int tempvideos=0x7f0e02c8;
  /**
   * title (0x02c9) and Title (0x011b) in the lower block are distinct IDs. Resource names are
   * case-sensitive, so a change to the case of a name points code at a different string.
   */
  public static final int title=0x7f0e02c9;
  public static final int type=0x7f0e02ca;
  /**
   * unit_ft, unit_m and unit_yd (0x02cc to 0x02ce) follow the lower block's unavailable (0x02cb)
   * because 'a' is below 'i'.
   */
  public static final int unit_ft=0x7f0e02cc;
  public static final int unit_m=0x7f0e02cd;
  public static final int unit_yd=0x7f0e02ce;
  /**
   * upload_network_all (0x02da) follows the lower block's upldet_ run (0x02cf to 0x02d9) because
   * 'd' is below 'o'.
   */
  public static final int upload_network_all=0x7f0e02da;
  public static final int upload_network_wifi=0x7f0e02db;
  public static final int upload_network_wifi_data=0x7f0e02dc;
  public static final int vert_land=0x7f0e02dd;
  public static final int vert_land_port=0x7f0e02de;
  public static final int vert_port=0x7f0e02df;
  /**
   * video (0x02e0) is a prefix of the lower block's video_accel_g (0x02e1) and video_accel_screen
   * (0x02e2), which come before video_all (0x02e3).
   */
  public static final int video=0x7f0e02e0;
  public static final int video_all=0x7f0e02e3;
  public static final int video_all_2=0x7f0e02e4;
  public static final int video_all_3=0x7f0e02e5;
  public static final int video_last=0x7f0e02e6;
  public static final int video_last_2=0x7f0e02e7;
  public static final int video_last_3=0x7f0e02e8;
  public static final int video_retained=0x7f0e02e9;
  public static final int video_set_url_hint=0x7f0e02ea;
  public static final int video_set_url_msg=0x7f0e02eb;
  public static final int video_set_url_neg=0x7f0e02ec;
  public static final int video_set_url_pos=0x7f0e02ed;
  public static final int video_set_url_title=0x7f0e02ee;
  public static final int video_sound_bg=0x7f0e02ef;
  public static final int video_sound_fg=0x7f0e02f0;
  /**
   * video_stability_max (0x02f2) follows the lower block's video_sound_no (0x02f1) because "so" is
   * below "st".
   */
  public static final int video_stability_max=0x7f0e02f2;
  public static final int video_stability_min=0x7f0e02f3;
  public static final int video_stabilization_off=0x7f0e02f4;
  public static final int video_stabilization_on=0x7f0e02f5;
  /**
   * visib_a, visib_e, visib_f and visib_m take 0x02f8 to 0x02fb in letter order, after the lower
   * block's videos (0x02f7).
   */
  public static final int visib_a=0x7f0e02f8;
  public static final int visib_e=0x7f0e02f9;
  public static final int visib_f=0x7f0e02fa;
  public static final int visib_m=0x7f0e02fb;
  /**
   * wallpaper is the highest index in this block. The lower block carries on past it, up to
   * 0x0305, so this is not the end of the range.
   */
  public static final int wallpaper=0x7f0e02fc;

  /**
   * This second block uses the same numbering as the first. Its indices fill the places the first
   * block leaves between its own entries. About takes 0x0000, the lowest index in the class, and
   * Ads_answer_no takes 0x0006, just before Antibanding at 0x0007 above.
   */
  public static final int About=0x7f0e0000;
  public static final int About_text=0x7f0e0001;
  public static final int About_text_end=0x7f0e0002;
  public static final int Ads_answer=0x7f0e0003;
  public static final int Ads_answer_end=0x7f0e0004;
  public static final int Ads_answer_invite=0x7f0e0005;
  public static final int Ads_answer_no=0x7f0e0006;
  /**
   * Are_you_sure (0x0008) sits between Antibanding (0x0007) and Auto_boot (0x0009) from the first
   * block. It shows that the sort spans both blocks.
   */
  public static final int Are_you_sure=0x7f0e0008;
  /**
   * Auto_start_bckgr_warning (0x0011) follows Auto_start_bckgr (0x0010) because the shorter name
   * is a prefix of the longer one.
   */
  public static final int Auto_start_bckgr_warning=0x7f0e0011;
  /**
   * Back_continue (0x001c) and Back_download (0x001d) sit between Back_btn (0x001b) and
   * Background_mode (0x001e) from the first block. 'b' is below 'c', which is below 'd', and '_'
   * is below 'g'.
   */
  public static final int Back_continue=0x7f0e001c;
  public static final int Back_download=0x7f0e001d;
  public static final int Background_op=0x7f0e0020;
  public static final int Bookmark=0x7f0e0033;
  /**
   * Camera (0x0036) and camera (0x01c5) are separate resources. The capitalised one lies in the
   * low uppercase range and the lowercase one much later, so they cannot be swapped for each
   * other.
   */
  public static final int Camera=0x7f0e0036;
  public static final int Camera_err=0x7f0e0037;
  public static final int Camera_mode=0x7f0e0039;
  public static final int Cancel=0x7f0e003d;
  /**
   * The Card_path names run from 0x003f to 0x0043 here. Capture_sound (0x003e) in the first block
   * comes before them because 'p' is below 'r'.
   */
  public static final int Card_path=0x7f0e003f;
  public static final int Card_path_manage=0x7f0e0040;
  public static final int Card_path_reset=0x7f0e0041;
  public static final int Card_path_up=0x7f0e0042;
  public static final int Card_path_use=0x7f0e0043;
  public static final int Check_server=0x7f0e0044;
  public static final int Checking_credit=0x7f0e0045;
  public static final int Cleanup_low_space=0x7f0e0046;
  public static final int Conn_error=0x7f0e0049;
  public static final int Connecting=0x7f0e004a;
  public static final int Contacts_sms=0x7f0e004d;
  public static final int Credit_check_result=0x7f0e0050;
  public static final int Db_problems=0x7f0e0052;
  public static final int Delete=0x7f0e0054;
  public static final int Description=0x7f0e0056;
  public static final int Details=0x7f0e0058;
  public static final int Donate=0x7f0e005c;
  public static final int Dro_button_buy=0x7f0e005d;
  public static final int Dro_dialog_msg=0x7f0e005e;
  public static final int Dro_dialog_title1=0x7f0e005f;
  public static final int Dro_dialog_title2=0x7f0e0060;
  public static final int Empty_db_folder=0x7f0e0063;
  public static final int Empty_reuse_folder=0x7f0e0064;
  public static final int Empty_value=0x7f0e0065;
  public static final int Error=0x7f0e0067;
  public static final int Exit=0x7f0e0068;
  public static final int External_app_err=0x7f0e006a;
  /**
   * The Ff_ names fill 0x006c to 0x0087 without a break, all in this block. The Ff_file_ group
   * comes before Ff_folder because 'i' is below 'o'.
   */
  public static final int Ff_file_cm_del_bookmark=0x7f0e006c;
  public static final int Ff_file_cm_location=0x7f0e006d;
  public static final int Ff_file_cm_location_edit=0x7f0e006e;
  public static final int Ff_file_cm_nearby=0x7f0e006f;
  public static final int Ff_file_cm_overlay=0x7f0e0070;
  public static final int Ff_file_cm_play_ex=0x7f0e0071;
  public static final int Ff_file_cm_share_ex=0x7f0e0072;
  public static final int Ff_file_cm_upload_again=0x7f0e0073;
  public static final int Ff_file_cm_view_ex=0x7f0e0074;
  public static final int Ff_file_dmsg_del=0x7f0e0075;
  public static final int Ff_file_msg_bookmarked=0x7f0e0076;
  public static final int Ff_file_msg_del_bookmark=0x7f0e0077;
  public static final int Ff_file_msg_deleted=0x7f0e0078;
  public static final int Ff_file_msg_location=0x7f0e0079;
  public static final int Ff_file_msg_retained=0x7f0e007a;
  public static final int Ff_file_msg_uploading=0x7f0e007b;
  public static final int Ff_folder=0x7f0e007c;
  public static final int Ff_folder_cm_del=0x7f0e007d;
  public static final int Ff_folder_cm_del_nobook=0x7f0e007e;
  public static final int Ff_folder_cm_del_upload=0x7f0e007f;
  public static final int Ff_folder_cm_location=0x7f0e0080;
  public static final int Ff_folder_dmsg_del=0x7f0e0081;
  public static final int Ff_folder_dmsg_nobook=0x7f0e0082;
  public static final int Ff_folder_dmsg_upload=0x7f0e0083;
  public static final int Ff_folder_msg_del_nofiles=0x7f0e0084;
  public static final int Ff_folder_msg_delfiles=0x7f0e0085;
  public static final int Ff_folder_msg_delfolder=0x7f0e0086;
  public static final int Ff_folder_msg_location=0x7f0e0087;
  public static final int Folder_new=0x7f0e008f;
  public static final int Folder_problems=0x7f0e0090;
  public static final int Hyb_view=0x7f0e009a;
  public static final int Intro_text=0x7f0e009b;
  public static final int Invalid_folder=0x7f0e009d;
  public static final int Invalid_number=0x7f0e009e;
  public static final int Issues=0x7f0e009f;
  public static final int Issues_text=0x7f0e00a0;
  public static final int Issues_text_end=0x7f0e00a1;
  public static final int Location=0x7f0e00a4;
  public static final int Login=0x7f0e00a9;
  public static final int Logout=0x7f0e00aa;
  public static final int Low_battery=0x7f0e00ab;
  public static final int Map_view=0x7f0e00ad;
  public static final int Memory_problems=0x7f0e00ae;
  /**
   * No (0x00af) and no (0x0265) are separate IDs, as are Yes (0x0170) and yes (0x0305). Changing
   * the case of the name used in code reads a different string.
   */
  public static final int No=0x7f0e00af;
  public static final int No_billing=0x7f0e00b0;
  public static final int No_billing_title=0x7f0e00b1;
  public static final int No_power=0x7f0e00b3;
  public static final int Notif_close_app=0x7f0e00b4;
  public static final int Notif_gps_disabled_app=0x7f0e00b5;
  public static final int Notif_gps_disabled_overheat=0x7f0e00b6;
  public static final int Notif_gps_no=0x7f0e00b7;
  public static final int Notif_gps_ok=0x7f0e00b8;
  public static final int Notif_gps_weak=0x7f0e00b9;
  public static final int Notif_mic_manual=0x7f0e00ba;
  public static final int Notif_pause_video=0x7f0e00bb;
  public static final int Notif_photo_start=0x7f0e00bc;
  public static final int Notif_photo_stop=0x7f0e00bd;
  public static final int Notif_video_err=0x7f0e00be;
  public static final int Notif_video_retain=0x7f0e00bf;
  public static final int Notif_video_start=0x7f0e00c0;
  public static final int Notif_video_stop=0x7f0e00c1;
  public static final int Notif_video_touch=0x7f0e00c2;
  /**
   * OFF (0x00c3), OK (0x00c4) and ON (0x00c5) are consecutive because these all-capital names sort
   * letter by letter: 'F' before 'K' before 'N'.
   */
  public static final int OFF=0x7f0e00c3;
  public static final int OK=0x7f0e00c4;
  public static final int ON=0x7f0e00c5;
  public static final int Online_address=0x7f0e00c6;
  /**
   * Overheat_battery_temp_values (0x00cc) directly follows Overheat_battery_temp (0x00cb) in the
   * first block, its prefix.
   */
  public static final int Overheat_battery_temp_values=0x7f0e00cc;
  public static final int Overheat_protection=0x7f0e00cf;
  public static final int Ovrl_answer=0x7f0e00d4;
  public static final int Ovrl_answer_dro=0x7f0e00d5;
  public static final int Ovrl_buy_credits=0x7f0e00d6;
  public static final int Ovrl_question=0x7f0e00d9;
  public static final int Paid_options=0x7f0e00df;
  public static final int Payment_failed=0x7f0e00e0;
  public static final int Payment_received=0x7f0e00e2;
  /**
   * Photo (0x00e3) and photo (0x027a) are separate resources. The same holds for Video (0x0141)
   * against video (0x02e0) and Files (0x008b) against files (0x0227).
   */
  public static final int Photo=0x7f0e00e3;
  public static final int Photo_err=0x7f0e00e4;
  public static final int Photos=0x7f0e00eb;
  public static final int Refresh_files=0x7f0e00f5;
  public static final int Retain=0x7f0e00f7;
  public static final int Retain_problems=0x7f0e00f8;
  public static final int Retained_videos=0x7f0e00f9;
  public static final int Reuse_folder=0x7f0e00fa;
  public static final int Sat_view=0x7f0e00fd;
  public static final int Satellites=0x7f0e00fe;
  public static final int Serial_number=0x7f0e0102;
  public static final int Short_time=0x7f0e0108;
  public static final int Special_msg=0x7f0e010a;
  public static final int Stop_now=0x7f0e010c;
  public static final int Storage_limit_photo=0x7f0e010e;
  public static final int Storage_limit_video=0x7f0e010f;
  /**
   * Tempusername_warning (0x0115) comes before Tempvideo (0x0117) because 'u' is below 'v'. Its
   * _long variant takes 0x0116.
   */
  public static final int Tempusername_warning=0x7f0e0115;
  public static final int Tempusername_warning_long=0x7f0e0116;
  /**
   * Tempvideo (0x0117) and Tempvideos (0x0118) here pair with tempvideo (0x02c7) and tempvideos
   * (0x02c8) in the lowercase run. That makes four different IDs, split by case and by the plural
   * suffix.
   */
  public static final int Tempvideo=0x7f0e0117;
  public static final int Tempvideos=0x7f0e0118;
  public static final int Ter_view=0x7f0e0119;
  public static final int Title=0x7f0e011b;
  public static final int Upload=0x7f0e0124;
  public static final int Upload_action_pause=0x7f0e0125;
  public static final int Upload_action_resume=0x7f0e0126;
  public static final int Upload_action_stop=0x7f0e0127;
  public static final int Upload_action_stop_expl=0x7f0e0128;
  public static final int Upload_close_app=0x7f0e0129;
  /**
   * Upload_dest (0x012b) is a prefix of the Upload_dest_ entries that follow it. Upload_dest_neo
   * in the first block takes 0x0130.
   */
  public static final int Upload_dest=0x7f0e012b;
  public static final int Upload_dest_custom=0x7f0e012c;
  public static final int Upload_dest_taldevio=0x7f0e012d;
  public static final int Upload_dest_dropbox=0x7f0e012e;
  public static final int Upload_dest_google_drive=0x7f0e012f;
  public static final int Upload_event=0x7f0e0131;
  public static final int Upload_in_progress=0x7f0e0133;
  public static final int Upload_notif=0x7f0e0135;
  public static final int Upload_paused=0x7f0e0136;
  public static final int Upload_space_low=0x7f0e0139;
  public static final int Upload_space_no=0x7f0e013a;
  public static final int Upload_starting=0x7f0e013b;
  public static final int Upload_stopped=0x7f0e013c;
  public static final int Upload_success=0x7f0e013d;
  public static final int Version_news=0x7f0e013f;
  public static final int Version_news_changelog=0x7f0e0140;
  public static final int Video=0x7f0e0141;
  public static final int Video_bitrate=0x7f0e0143;
  public static final int Video_err=0x7f0e0145;
  public static final int Video_framerate=0x7f0e014c;
  public static final int Video_quality_custom=0x7f0e0151;
  public static final int Video_quality_high=0x7f0e0152;
  public static final int Video_quality_low=0x7f0e0153;
  public static final int Video_res=0x7f0e0154;
  /**
   * View_map_nogps (0x0158) comes after Video_stabilization (0x0157) in the first block. After
   * "Vi", 'd' is below 'e'.
   */
  public static final int View_map_nogps=0x7f0e0158;
  public static final int View_mode=0x7f0e0159;
  public static final int View_next=0x7f0e015a;
  public static final int View_next_timeline=0x7f0e015b;
  public static final int View_nophoto_next=0x7f0e015c;
  public static final int View_nophoto_next_timeline=0x7f0e015d;
  public static final int View_nophoto_previous=0x7f0e015e;
  public static final int View_nophoto_previous_timeline=0x7f0e015f;
  public static final int View_novideo_next=0x7f0e0160;
  public static final int View_novideo_next_timeline=0x7f0e0161;
  public static final int View_novideo_previous=0x7f0e0162;
  public static final int View_novideo_previous_timeline=0x7f0e0163;
  public static final int View_previous=0x7f0e0164;
  public static final int View_previous_timeline=0x7f0e0165;
  public static final int Viewmode_change=0x7f0e0167;
  public static final int Visib_rules=0x7f0e0168;
  public static final int Visib_rules_answer=0x7f0e0169;
  public static final int Warning=0x7f0e016b;
  public static final int Why_ads=0x7f0e016e;
  public static final int Why_donate=0x7f0e016f;
  public static final int Yes=0x7f0e0170;
  public static final int accel_title=0x7f0e0199;
  /**
   * album_selected (0x019c) follows the first block's album (0x019b), its prefix. albums_selected
   * (0x019d) comes next because '_' is below 's'.
   */
  public static final int album_selected=0x7f0e019c;
  public static final int albums_selected=0x7f0e019d;
  /**
   * antibanding_50 (0x019e) and antibanding_60 (0x019f) are separate from Antibanding (0x0007) in
   * the first block. The lowercase names sort after every capitalised name, which is why their
   * indices are so much higher.
   */
  public static final int antibanding_50=0x7f0e019e;
  public static final int antibanding_60=0x7f0e019f;
  /**
   * app_name (0x01a0) comes just before app_name_files (0x01a1), app_name_main (0x01a2) and
   * app_name_overlays (0x01a3) in the first block. The shorter prefix sorts first, even though the
   * longer names sit in the other block.
   */
  public static final int app_name=0x7f0e01a0;
  public static final int available_paid=0x7f0e01af;
  public static final int camera=0x7f0e01c5;
  public static final int cancel=0x7f0e01ce;
  public static final int capture_sound_warning=0x7f0e01cf;
  public static final int confirm_delete=0x7f0e01e3;
  public static final int credit_consumed=0x7f0e01e8;
  public static final int credit_expired=0x7f0e01e9;
  public static final int credit_sync=0x7f0e01ea;
  public static final int credit_unlimited=0x7f0e01eb;
  /**
   * custom (0x01f0) follows crop_save_text (0x01ef) in the first block because 'r' is below 'u'.
   * date_unknown (0x01f1) then opens the d names.
   */
  public static final int custom=0x7f0e01f0;
  public static final int date_unknown=0x7f0e01f1;
  public static final int def=0x7f0e01f2;
  public static final int delete=0x7f0e01f4;
  public static final int deselect_all=0x7f0e01f7;
  public static final int details=0x7f0e01f8;
  public static final int details_ok=0x7f0e01fb;
  public static final int disabled=0x7f0e01fc;
  public static final int donate_large=0x7f0e0205;
  public static final int donate_medium=0x7f0e0206;
  public static final int donate_small=0x7f0e0207;
  public static final int driver_new_job=0x7f0e020e;
  public static final int driver_offline=0x7f0e020f;
  public static final int driver_online=0x7f0e0210;
  public static final int driver_proceed_dropoff=0x7f0e0213;
  public static final int driver_proceed_pickup=0x7f0e0214;
  public static final int driver_swipe_finish_job=0x7f0e0218;
  public static final int driver_swipe_start_job=0x7f0e021a;
  public static final int enabled=0x7f0e021f;
  public static final int end=0x7f0e0220;
  public static final int fallback_continue=0x7f0e0221;
  /**
   * files_all (0x0228) directly follows files (0x0227) in the first block. The files_ run
   * continues to files_video_retain at 0x0233.
   */
  public static final int files_all=0x7f0e0228;
  public static final int files_bm_all=0x7f0e0229;
  public static final int files_bm_photo=0x7f0e022a;
  public static final int files_bm_video=0x7f0e022b;
  public static final int files_descr=0x7f0e022c;
  public static final int files_gps_all=0x7f0e022d;
  public static final int files_nearby=0x7f0e022e;
  public static final int files_photo=0x7f0e022f;
  public static final int files_title=0x7f0e0230;
  public static final int files_upload_err=0x7f0e0231;
  public static final int files_video=0x7f0e0232;
  public static final int files_video_retain=0x7f0e0233;
  /**
   * No constant in this class holds 0x0234. focus_auto starts at 0x0235, right after
   * files_video_retain (0x0233).
   */
  public static final int focus_auto=0x7f0e0235;
  public static final int focus_cont=0x7f0e0236;
  public static final int focus_edof=0x7f0e0237;
  public static final int focus_fixed=0x7f0e0238;
  public static final int focus_infinity=0x7f0e0239;
  public static final int ft=0x7f0e023a;
  public static final int initializing=0x7f0e0243;
  public static final int invalid_login=0x7f0e0245;
  /**
   * item (0x0246), item_selected (0x0247), items (0x0248) and items_selected (0x0249) come in that
   * order because '_' is below 's'.
   */
  public static final int item=0x7f0e0246;
  public static final int item_selected=0x7f0e0247;
  public static final int items=0x7f0e0248;
  public static final int items_selected=0x7f0e0249;
  /**
   * kmh (0x024a), then lat (0x024b) and the first block's loading_new (0x024c), follow in the
   * first-letter order k, then l.
   */
  public static final int kmh=0x7f0e024a;
  public static final int lat=0x7f0e024b;
  public static final int loading_new=0x7f0e024c;
  public static final int location=0x7f0e024e;
  public static final int lon=0x7f0e0256;
  public static final int m=0x7f0e0258;
  public static final int maximum=0x7f0e0259;
  public static final int menu=0x7f0e025d;
  public static final int mph=0x7f0e0263;
  public static final int multiface_crop_help=0x7f0e0264;
  /**
   * no (0x0265) is a prefix of no_items (0x0266) and the other no_ names that follow. not_set
   * (0x026b) comes after them because '_' is below 't'.
   */
  public static final int no=0x7f0e0265;
  public static final int no_items=0x7f0e0266;
  public static final int no_sd_card=0x7f0e0268;
  public static final int no_usb_storage=0x7f0e0269;
  public static final int not_set=0x7f0e026b;
  public static final int now=0x7f0e026d;
  /**
   * ovrl_buy_credits_100 (0x0275) sorts before ovrl_buy_credits_50 (0x0276), since the comparison
   * is '1' against '5'. The month variant follows at 0x0277.
   */
  public static final int ovrl_buy_credits_100=0x7f0e0275;
  public static final int ovrl_buy_credits_50=0x7f0e0276;
  public static final int ovrl_buy_credits_month=0x7f0e0277;
  /**
   * photo (0x027a) follows the first block's ovrl_server_template_expl (0x0279) because 'o' is
   * below 'p'.
   */
  public static final int photo=0x7f0e027a;
  public static final int photo_freq_warning=0x7f0e0280;
  public static final int photos=0x7f0e0281;
  public static final int pick=0x7f0e0282;
  public static final int pick_prompt=0x7f0e0283;
  public static final int retained_video=0x7f0e0289;
  public static final int running_face_detection=0x7f0e028c;
  /**
   * saving_image (0x0294) opens the "sa" names before scene_action (0x0295) because 'a' is below
   * 'c'.
   */
  public static final int saving_image=0x7f0e0294;
  public static final int scene_action=0x7f0e0295;
  public static final int scene_beach=0x7f0e0296;
  public static final int scene_candle=0x7f0e0297;
  public static final int scene_fireworks=0x7f0e0298;
  public static final int scene_hdr=0x7f0e0299;
  public static final int scene_landscape=0x7f0e029a;
  public static final int scene_night=0x7f0e029b;
  public static final int scene_party=0x7f0e029c;
  public static final int scene_snow=0x7f0e029d;
  public static final int scene_steady=0x7f0e029e;
  public static final int scene_sunset=0x7f0e029f;
  public static final int screen_brightness_warning=0x7f0e02a0;
  public static final int select_all=0x7f0e02a2;
  public static final int share=0x7f0e02a6;
  public static final int slideshow=0x7f0e02aa;
  public static final int sound_off=0x7f0e02ab;
  public static final int sound_off_new=0x7f0e02ac;
  public static final int sourcenext_dialog_no=0x7f0e02ad;
  public static final int sourcenext_dialog_yes=0x7f0e02ae;
  public static final int sourcenext_gps_msg=0x7f0e02af;
  public static final int sourcenext_gps_title=0x7f0e02b0;
  public static final int sourcenext_open_url_msg=0x7f0e02b4;
  public static final int sourcenext_open_url_no=0x7f0e02b5;
  public static final int sourcenext_open_url_title=0x7f0e02b6;
  public static final int sourcenext_open_url_yes=0x7f0e02b7;
  public static final int sourcenext_url_contact=0x7f0e02b8;
  public static final int sourcenext_url_eula=0x7f0e02ba;
  public static final int sourcenext_url_faq=0x7f0e02bb;
  public static final int space_free=0x7f0e02bc;
  public static final int space_used=0x7f0e02bd;
  public static final int start=0x7f0e02bf;
  public static final int tempvideo=0x7f0e02c7;
  public static final int unavailable=0x7f0e02cb;
  /**
   * The upldet_ names run from 0x02cf to 0x02d9 without a break, all in this block, ordered by the
   * letter after the prefix.
   */
  public static final int upldet_generic_failure=0x7f0e02cf;
  public static final int upldet_in_progress=0x7f0e02d0;
  public static final int upldet_interrupted=0x7f0e02d1;
  public static final int upldet_no_connection=0x7f0e02d2;
  public static final int upldet_no_gps=0x7f0e02d3;
  public static final int upldet_no_space_device=0x7f0e02d4;
  public static final int upldet_not_needed=0x7f0e02d5;
  public static final int upldet_roaming=0x7f0e02d6;
  public static final int upldet_size_limit=0x7f0e02d7;
  public static final int upldet_unauthorized=0x7f0e02d8;
  public static final int upldet_visib_limit=0x7f0e02d9;
  public static final int video_accel_g=0x7f0e02e1;
  public static final int video_accel_screen=0x7f0e02e2;
  public static final int video_sound_no=0x7f0e02f1;
  public static final int videoplay_err=0x7f0e02f6;
  /**
   * videos (0x02f7) follows videoplay_err (0x02f6) because 'p' is below 's'. visib_a in the first
   * block then takes 0x02f8.
   */
  public static final int videos=0x7f0e02f7;
  /**
   * The white_bal_ names run from 0x02fd to 0x0303, after wallpaper (0x02fc) in the first block,
   * because 'a' is below 'h'.
   */
  public static final int white_bal_cloudy=0x7f0e02fd;
  public static final int white_bal_day=0x7f0e02fe;
  public static final int white_bal_fluorescent=0x7f0e02ff;
  public static final int white_bal_incandescent=0x7f0e0300;
  public static final int white_bal_shade=0x7f0e0301;
  public static final int white_bal_twilight=0x7f0e0302;
  public static final int white_bal_warm=0x7f0e0303;
  /**
   * yd (0x0304) comes just before yes (0x0305) because 'd' is below 'e'.
   */
  public static final int yd=0x7f0e0304;
  /**
   * yes (0x0305) is the highest index in the class. The entry field is 16 bits, so there is room
   * up to 0xffff within the 0x7f0e type before the layout runs out.
   */
  public static final int yes=0x7f0e0305;
}
