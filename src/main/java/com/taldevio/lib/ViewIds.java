/*
 * Maps view-related names to distinct integer identifiers from 2131230726 to 2131231073, rising in
 * alphabetical name order, with some values between neighbours left unused. Fields set in their
 * declaration are compile-time constants that are copied into callers. The others are blank finals
 * that the static block fills in when the class first initializes. These values do not overlap the
 * sibling identifier classes, whose values start at 2131296256, 2131427328, 2131558400 and
 * 2131820544, so each value names only one field across all of them.
 */
package com.taldevio.lib;

public final class ViewIds {
    /**
     * action0 opens the range at 2131230726 and, being a constant expression, may appear in switch
     * case labels; the blank finals declared without a value may not.
     */
    public static final int action0 = 2131230726;
    /**
     * action_about, action_ads and action_auto receive 2131230727 to 2131230729 in the static
     * block, filling the values between action0 and action_bar.
     */
    public static final int action_about;
    public static final int action_ads;
    public static final int action_auto;
    public static final int action_bar = 2131230730;
    public static final int action_bar_activity_content = 2131230731;
    public static final int action_bar_container = 2131230732;
    public static final int action_bar_root = 2131230733;
    public static final int action_bar_spinner = 2131230734;
    public static final int action_bar_subtitle = 2131230735;
    public static final int action_bar_title = 2131230736;
    public static final int action_bookmark;
    public static final int action_container = 2131230738;
    public static final int action_context_bar = 2131230739;
    /**
     * The action_ entries mix in-place constants and blank finals. Reading any blank final runs
     * this class's static initializer once, and that assigns every blank final together. Reading
     * an in-place constant does not trigger initialization.
     */
    public static final int action_delete;
    public static final int action_divider = 2131230741;
    public static final int action_exit;
    public static final int action_files;
    public static final int action_gallery;
    public static final int action_image = 2131230745;
    public static final int action_info;
    public static final int action_issues;
    public static final int action_landscape;
    public static final int action_menu_divider = 2131230749;
    public static final int action_menu_presenter = 2131230750;
    public static final int action_mode_bar = 2131230751;
    public static final int action_mode_bar_stub = 2131230752;
    public static final int action_mode_close_button = 2131230753;
    /**
     * action_news through action_survey form one unbroken run of blank finals, 2131230754 to
     * 2131230766, in alphabetical order.
     */
    public static final int action_news;
    public static final int action_paid;
    public static final int action_portrait;
    public static final int action_privacy;
    public static final int action_refresh;
    public static final int action_retain;
    public static final int action_serial;
    public static final int action_settings;
    public static final int action_share;
    public static final int action_sourcenext_contact;
    public static final int action_sourcenext_eula;
    public static final int action_sourcenext_faq;
    public static final int action_survey;
    public static final int action_text = 2131230767;
    public static final int action_tracking;
    public static final int action_upload;
    public static final int action_view;
    public static final int actions = 2131230771;
    public static final int activity_chooser_view_content = 2131230772;
    public static final int ad_layout;
    public static final int ad_text;
    public static final int add = 2131230775;
    public static final int adjust_height = 2131230776;
    public static final int adjust_width = 2131230777;
    public static final int alertTitle = 2131230778;
    /**
     * The value jumps from 2131230778 to 2131230780 here, and no field in this class holds
     * 2131230779, so the ids cannot be treated as a dense index.
     */
    public static final int always = 2131230780;
    /**
     * The four arrow_ fields take consecutive values 2131230781 to 2131230784 in the order
     * left_bottom, left_top, right_bottom, right_top, following the same alphabetical ordering as
     * the rest of the class.
     */
    public static final int arrow_left_bottom;
    public static final int arrow_left_top;
    public static final int arrow_right_bottom;
    public static final int arrow_right_top;
    public static final int async = 2131230785;
    public static final int auto = 2131230786;
    public static final int back_layout;
    public static final int banner_body = 2131230788;
    public static final int banner_content_root = 2131230789;
    public static final int banner_image = 2131230790;
    public static final int banner_root = 2131230791;
    public static final int banner_title = 2131230792;
    public static final int barrier = 2131230793;
    public static final int beginning = 2131230794;
    public static final int blocking = 2131230795;
    public static final int body_scroll = 2131230796;
    public static final int bookmark;
    public static final int bookmarked_row;
    public static final int bottom = 2131230799;
    public static final int bottom_arrows = 2131230800;
    public static final int browser_actions_header_text = 2131230801;
    public static final int browser_actions_menu_item_icon = 2131230802;
    public static final int browser_actions_menu_item_text = 2131230803;
    public static final int browser_actions_menu_items = 2131230804;
    public static final int browser_actions_menu_view = 2131230805;
    public static final int btn_accept = 2131230806;
    public static final int btn_continue;
    public static final int btn_holder;
    public static final int btn_img;
    public static final int btn_ovrl;
    public static final int btn_ovrl_question;
    public static final int btn_reject = 2131230812;
    public static final int btn_upload;
    public static final int button = 2131230814;
    public static final int buttonPanel = 2131230815;
    public static final int buttons_layout = 2131230816;
    public static final int camera_delay;
    public static final int camera_layout;
    public static final int cancel_action = 2131230819;
    public static final int cb_notshow;
    /**
     * After cb_notshow at 2131230820 the values skip to 2131230824, leaving 2131230821 to
     * 2131230823 assigned to no field here.
     */
    public static final int chains = 2131230824;
    public static final int checkbox = 2131230825;
    public static final int chronometer = 2131230826;
    /**
     * The clickarea_ fields hold 2131230827 to 2131230830 in the same corner order as the arrow_
     * fields. After them, 2131230831 and 2131230832 go unused before close_ad_ib at 2131230833.
     */
    public static final int clickarea_left_bottom;
    public static final int clickarea_left_top;
    public static final int clickarea_right_bottom;
    public static final int clickarea_right_top;
    public static final int close_ad_ib;
    public static final int collapseActionView = 2131230834;
    public static final int collapse_button = 2131230835;
    public static final int container_layout;
    public static final int content = 2131230837;
    public static final int contentPanel = 2131230838;
    public static final int custom = 2131230839;
    public static final int customPanel = 2131230840;
    public static final int dark = 2131230841;
    public static final int decision_time;
    public static final int decor_content_parent = 2131230843;
    public static final int default_activity_button = 2131230844;
    public static final int descr;
    public static final int descr_row;
    public static final int dimensions = 2131230847;
    public static final int direct = 2131230848;
    public static final int disableHome = 2131230849;
    public static final int discard;
    public static final int dpi_test;
    public static final int drag_icon;
    /**
     * The driver_ fields take the unbroken run 2131230853 to 2131230860, and the dropoff_ fields
     * continue directly at 2131230861 to 2131230865.
     */
    public static final int driver_job_layout;
    public static final int driver_job_swipe_text;
    public static final int driver_job_time_layout;
    public static final int driver_job_time_text;
    public static final int driver_jobs_btn;
    public static final int driver_jobs_nr_text;
    public static final int driver_jobs_text;
    public static final int driver_place;
    public static final int dropoff_address;
    public static final int dropoff_card;
    public static final int dropoff_date;
    public static final int dropoff_duration;
    public static final int dropoff_time;
    public static final int duration;
    public static final int duration_row;
    public static final int edit_query = 2131230868;
    public static final int editable_text;
    public static final int elev_text;
    public static final int empty_layout;
    public static final int end = 2131230872;
    public static final int end_padder = 2131230873;
    public static final int et_height;
    public static final int et_width;
    public static final int expand_activities_button = 2131230876;
    public static final int expanded_menu = 2131230877;
    /**
     * file and file_title hold 2131230878 and 2131230879. folder_icon then starts at 2131230883,
     * so 2131230880 to 2131230882 belong to no field in this class.
     */
    public static final int file;
    public static final int file_title;
    public static final int folder_icon;
    public static final int folder_info;
    public static final int folder_name;
    public static final int forever = 2131230886;
    public static final int format;
    public static final int format_row;
    public static final int front_layout;
    public static final int gone = 2131230890;
    public static final int gps;
    public static final int gps_img;
    public static final int gps_text;
    public static final int group_divider = 2131230894;
    public static final int home = 2131230895;
    public static final int homeAsUp = 2131230896;
    public static final int horiz_separator;
    public static final int hybrid = 2131230898;
    public static final int icon = 2131230899;
    public static final int icon_group = 2131230900;
    public static final int icon_only = 2131230901;
    public static final int ifRoom = 2131230902;
    public static final int image;
    public static final int image_content_root = 2131230904;
    public static final int image_root = 2131230905;
    public static final int image_view = 2131230906;
    public static final int info = 2131230907;
    public static final int invisible = 2131230908;
    public static final int italic = 2131230909;
    /**
     * The six iv_ fields run 2131230910 to 2131230915, all set by the static block rather than in
     * place.
     */
    public static final int iv_camera_mode;
    public static final int iv_photo_btn;
    public static final int iv_photo_line;
    public static final int iv_video_btn;
    public static final int iv_video_line;
    public static final int iv_viewfinder;
    public static final int lat_text;
    public static final int left = 2131230917;
    public static final int left_title;
    public static final int length;
    public static final int light = 2131230920;
    public static final int line1 = 2131230921;
    public static final int line3 = 2131230922;
    public static final int listMode = 2131230923;
    public static final int list_item = 2131230924;
    public static final int listview;
    public static final int location;
    public static final int location_row;
    public static final int lon_text;
    public static final int main_layout = 2131230929;
    public static final int main_rl = 2131230930;
    public static final int main_screen = 2131230931;
    public static final int main_title;
    public static final int map;
    public static final int map_top_left;
    public static final int map_top_right;
    public static final int media_actions = 2131230936;
    public static final int message = 2131230937;
    public static final int message_body = 2131230938;
    public static final int message_title = 2131230939;
    public static final int mic_img;
    public static final int mic_layout;
    public static final int middle = 2131230942;
    public static final int modal_content_root = 2131230943;
    public static final int modal_root = 2131230944;
    public static final int msg_text;
    public static final int msg_text_end;
    public static final int multiply = 2131230947;
    public static final int never = 2131230948;
    public static final int none = 2131230949;
    public static final int normal = 2131230950;
    public static final int notification_background = 2131230951;
    public static final int notification_main_column = 2131230952;
    public static final int notification_main_column_container = 2131230953;
    public static final int online_switch;
    public static final int online_text;
    public static final int ovrl_row;
    public static final int packed = 2131230957;
    public static final int parent = 2131230958;
    public static final int parentPanel = 2131230959;
    public static final int passenger_name;
    public static final int percent = 2131230961;
    public static final int photo = 2131230962;
    public static final int photo_layout;
    public static final int photo_line = 2131230964;
    public static final int photo_surface;
    public static final int photo_text;
    /**
     * The pickup_ fields run 2131230967 to 2131230971, and preview and preview_click follow at
     * 2131230972 and 2131230973 before the in-place preview_layout.
     */
    public static final int pickup_address;
    public static final int pickup_card;
    public static final int pickup_date;
    public static final int pickup_remaining;
    public static final int pickup_time;
    public static final int preview;
    public static final int preview_click;
    public static final int preview_layout = 2131230974;
    public static final int progress_circular = 2131230975;
    public static final int progress_horizontal = 2131230976;
    public static final int radio = 2131230977;
    public static final int rate_button;
    public static final int res;
    public static final int right = 2131230980;
    public static final int right_icon = 2131230981;
    public static final int right_side = 2131230982;
    public static final int right_title;
    public static final int rl_thumbnail = 2131230984;
    public static final int satellite = 2131230985;
    public static final int save;
    public static final int screen = 2131230987;
    public static final int scrollIndicatorDown = 2131230988;
    public static final int scrollIndicatorUp = 2131230989;
    public static final int scrollView = 2131230990;
    public static final int search_badge = 2131230991;
    public static final int search_bar = 2131230992;
    public static final int search_button = 2131230993;
    public static final int search_close_btn = 2131230994;
    public static final int search_edit_frame = 2131230995;
    public static final int search_go_btn = 2131230996;
    public static final int search_mag_icon = 2131230997;
    public static final int search_plate = 2131230998;
    public static final int search_src_text = 2131230999;
    public static final int search_voice_btn = 2131231000;
    public static final int select_dialog_listview = 2131231001;
    public static final int shortcut = 2131231002;
    public static final int showCustom = 2131231003;
    public static final int showHome = 2131231004;
    public static final int showTitle = 2131231005;
    public static final int size;
    public static final int spacer = 2131231007;
    /**
     * The speed_ fields, from speed through speed_value, hold 2131231008 to 2131231013, directly
     * before split_action_bar at 2131231014.
     */
    public static final int speed;
    public static final int speed_layout;
    public static final int speed_line;
    public static final int speed_text;
    public static final int speed_unit;
    public static final int speed_value;
    public static final int split_action_bar = 2131231014;
    public static final int spread = 2131231015;
    public static final int spread_inside = 2131231016;
    public static final int src_atop = 2131231017;
    public static final int src_in = 2131231018;
    public static final int src_over = 2131231019;
    public static final int standard = 2131231020;
    public static final int start = 2131231021;
    public static final int status_bar;
    public static final int status_bar_latest_event_content = 2131231023;
    public static final int status_line = 2131231024;
    public static final int submenuarrow = 2131231025;
    public static final int submit_area = 2131231026;
    public static final int surfaceview;
    public static final int swipe_layout;
    public static final int swipe_text;
    public static final int tabMode = 2131231030;
    public static final int table = 2131231031;
    public static final int tag_transition_group = 2131231032;
    public static final int tag_unhandled_key_event_manager = 2131231033;
    public static final int tag_unhandled_key_listeners = 2131231034;
    public static final int terrain = 2131231035;
    public static final int text = 2131231036;
    public static final int text2 = 2131231037;
    public static final int textSpacerNoButtons = 2131231038;
    public static final int textSpacerNoTitle = 2131231039;
    public static final int thumbnail;
    public static final int thumbnail_play;
    public static final int time = 2131231042;
    public static final int title;
    public static final int titleDividerNoCustom = 2131231044;
    public static final int title_row;
    public static final int title_template = 2131231046;
    public static final int toolbar;
    public static final int top = 2131231048;
    public static final int topPanel = 2131231049;
    public static final int top_line = 2131231050;
    public static final int totals_text;
    public static final int tv_camera_mode;
    public static final int tv_content;
    public static final int tv_loading;
    public static final int tv_title = 2131231055;
    public static final int type;
    public static final int uniform = 2131231057;
    public static final int up = 2131231058;
    public static final int upload;
    public static final int upload_label;
    public static final int upload_row;
    public static final int useLogo = 2131231062;
    public static final int vert_separator;
    public static final int video_countdown;
    public static final int video_layout;
    public static final int video_line = 2131231066;
    public static final int video_text;
    public static final int why_ad_ib;
    public static final int wide = 2131231069;
    public static final int withText = 2131231070;
    public static final int wrap = 2131231071;
    public static final int wrap_content = 2131231072;
    /**
     * zoom_text ends the range at 2131231073. That leaves 16252574 below the int maximum of
     * 2147483647, so adding an offset larger than that to this id would overflow.
     */
    public static final int zoom_text;

    static {
        // All assignments are plain literals with no reads between them, so their order does not
        // change any result and initialization cannot fail partway through. The JVM runs this
        // block once under its class-initialization lock, and other threads see the values only
        // after it completes.
        action_about = 2131230727;
        action_ads = 2131230728;
        action_auto = 2131230729;
        action_bookmark = 2131230737;
        action_delete = 2131230740;
        action_exit = 2131230742;
        action_files = 2131230743;
        action_gallery = 2131230744;
        action_info = 2131230746;
        action_issues = 2131230747;
        action_landscape = 2131230748;
        action_news = 2131230754;
        action_paid = 2131230755;
        action_portrait = 2131230756;
        action_privacy = 2131230757;
        action_refresh = 2131230758;
        action_retain = 2131230759;
        action_serial = 2131230760;
        action_settings = 2131230761;
        action_share = 2131230762;
        action_sourcenext_contact = 2131230763;
        action_sourcenext_eula = 2131230764;
        action_sourcenext_faq = 2131230765;
        action_survey = 2131230766;
        action_tracking = 2131230768;
        action_upload = 2131230769;
        action_view = 2131230770;
        ad_layout = 2131230773;
        ad_text = 2131230774;
        arrow_left_bottom = 2131230781;
        arrow_left_top = 2131230782;
        arrow_right_bottom = 2131230783;
        arrow_right_top = 2131230784;
        back_layout = 2131230787;
        bookmark = 2131230797;
        bookmarked_row = 2131230798;
        btn_continue = 2131230807;
        btn_holder = 2131230808;
        btn_img = 2131230809;
        btn_ovrl = 2131230810;
        btn_ovrl_question = 2131230811;
        btn_upload = 2131230813;
        camera_delay = 2131230817;
        camera_layout = 2131230818;
        cb_notshow = 2131230820;
        clickarea_left_bottom = 2131230827;
        clickarea_left_top = 2131230828;
        clickarea_right_bottom = 2131230829;
        clickarea_right_top = 2131230830;
        close_ad_ib = 2131230833;
        container_layout = 2131230836;
        decision_time = 2131230842;
        descr = 2131230845;
        descr_row = 2131230846;
        discard = 2131230850;
        dpi_test = 2131230851;
        drag_icon = 2131230852;
        driver_job_layout = 2131230853;
        driver_job_swipe_text = 2131230854;
        driver_job_time_layout = 2131230855;
        driver_job_time_text = 2131230856;
        driver_jobs_btn = 2131230857;
        driver_jobs_nr_text = 2131230858;
        driver_jobs_text = 2131230859;
        driver_place = 2131230860;
        dropoff_address = 2131230861;
        dropoff_card = 2131230862;
        dropoff_date = 2131230863;
        dropoff_duration = 2131230864;
        dropoff_time = 2131230865;
        duration = 2131230866;
        duration_row = 2131230867;
        editable_text = 2131230869;
        elev_text = 2131230870;
        empty_layout = 2131230871;
        et_height = 2131230874;
        et_width = 2131230875;
        file = 2131230878;
        file_title = 2131230879;
        folder_icon = 2131230883;
        folder_info = 2131230884;
        folder_name = 2131230885;
        format = 2131230887;
        format_row = 2131230888;
        front_layout = 2131230889;
        gps = 2131230891;
        gps_img = 2131230892;
        gps_text = 2131230893;
        horiz_separator = 2131230897;
        image = 2131230903;
        iv_camera_mode = 2131230910;
        iv_photo_btn = 2131230911;
        iv_photo_line = 2131230912;
        iv_video_btn = 2131230913;
        iv_video_line = 2131230914;
        iv_viewfinder = 2131230915;
        lat_text = 2131230916;
        left_title = 2131230918;
        length = 2131230919;
        listview = 2131230925;
        location = 2131230926;
        location_row = 2131230927;
        lon_text = 2131230928;
        main_title = 2131230932;
        map = 2131230933;
        map_top_left = 2131230934;
        map_top_right = 2131230935;
        mic_img = 2131230940;
        mic_layout = 2131230941;
        msg_text = 2131230945;
        msg_text_end = 2131230946;
        online_switch = 2131230954;
        online_text = 2131230955;
        ovrl_row = 2131230956;
        passenger_name = 2131230960;
        photo_layout = 2131230963;
        photo_surface = 2131230965;
        photo_text = 2131230966;
        pickup_address = 2131230967;
        pickup_card = 2131230968;
        pickup_date = 2131230969;
        pickup_remaining = 2131230970;
        pickup_time = 2131230971;
        preview = 2131230972;
        preview_click = 2131230973;
        rate_button = 2131230978;
        res = 2131230979;
        right_title = 2131230983;
        save = 2131230986;
        size = 2131231006;
        speed = 2131231008;
        speed_layout = 2131231009;
        speed_line = 2131231010;
        speed_text = 2131231011;
        speed_unit = 2131231012;
        speed_value = 2131231013;
        status_bar = 2131231022;
        surfaceview = 2131231027;
        swipe_layout = 2131231028;
        swipe_text = 2131231029;
        thumbnail = 2131231040;
        thumbnail_play = 2131231041;
        title = 2131231043;
        title_row = 2131231045;
        toolbar = 2131231047;
        totals_text = 2131231051;
        tv_camera_mode = 2131231052;
        tv_content = 2131231053;
        tv_loading = 2131231054;
        type = 2131231056;
        upload = 2131231059;
        upload_label = 2131231060;
        upload_row = 2131231061;
        vert_separator = 2131231063;
        video_countdown = 2131231064;
        video_layout = 2131231065;
        video_text = 2131231067;
        why_ad_ib = 2131231068;
        // Any new blank final must get its own line in this block and a value that no other field
        // in the file uses.
        zoom_text = 2131231073;
    }

}
