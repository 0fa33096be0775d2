/*
 * Holds integer identifier constants, each a distinct value from 2131296256 to 2131296280 that
 * rises in the same alphabetical order as the names. Some fields get their value in the
 * declaration and are compile-time constants, which the compiler copies into any class that reads
 * them. The rest are blank finals that only the static block sets, so reading one makes this class
 * initialize and fetches the value at run time. No field changes after initialization.
 */
package com.taldevio.lib;

public final class IntegerValues {

    /**
     * Set in place to a literal, so callers carry 2131296256 in their own compiled code; changing
     * it here has no effect on them until they are rebuilt.
     */
    public static final int abc_config_activityDefaultDur = 2131296256;
    public static final int abc_config_activityShortDur = 2131296257;
    /**
     * As a blank final whose only value comes from the static block, this is not a constant
     * expression and cannot be used as a switch case label or an annotation value.
     */
    public static final int brightness_min_val;
    public static final int brightness_pref_def;
    public static final int cancel_button_image_alpha = 2131296260;
    public static final int capture_sound_min_val;
    public static final int capture_sound_pref_def;
    public static final int config_tooltipAnimTime = 2131296263;
    public static final int google_play_services_version = 2131296264;
    public static final int max_resolution;
    public static final int max_resolution_screennail;
    public static final int overheat_battery_temp_max_val;
    public static final int overheat_battery_temp_min_val;
    public static final int overheat_battery_temp_pref_def;
    public static final int screen_transparency_min_val;
    public static final int screen_transparency_pref_def;
    public static final int slide_animation_duration = 2131296272;
    public static final int status_bar_notification_info_maxnum = 2131296273;
    public static final int storage_space_photo_min_val;
    public static final int storage_space_photo_pref_def;
    public static final int storage_space_video_min_val;
    public static final int storage_space_video_pref_def;
    public static final int video_accel_max_val;
    public static final int video_accel_min_val;
    public static final int video_accel_pref_def;

    static {
        // Each blank final above must be assigned exactly once in this block, or the class fails
        // to compile. These values fill the gaps between the in-place constants: 2131296258 and
        // 2131296259 fall between 2131296257 and 2131296260.
        brightness_min_val = 2131296258;
        brightness_pref_def = 2131296259;
        capture_sound_min_val = 2131296261;
        capture_sound_pref_def = 2131296262;
        max_resolution = 2131296265;
        max_resolution_screennail = 2131296266;
        overheat_battery_temp_max_val = 2131296267;
        overheat_battery_temp_min_val = 2131296268;
        overheat_battery_temp_pref_def = 2131296269;
        screen_transparency_min_val = 2131296270;
        screen_transparency_pref_def = 2131296271;
        storage_space_photo_min_val = 2131296274;
        storage_space_photo_pref_def = 2131296275;
        storage_space_video_min_val = 2131296276;
        storage_space_video_pref_def = 2131296277;
        video_accel_max_val = 2131296278;
        video_accel_min_val = 2131296279;
        video_accel_pref_def = 2131296280;
    }

}
