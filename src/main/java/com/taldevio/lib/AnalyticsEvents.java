/*
 * Builds Firebase Analytics events for app, video, photo and user activity. Each public method
 * packs its arguments into a Bundle under fixed parameter keys, then passes it with an event name
 * to logEvent, the only method here that calls FirebaseAnalytics. Several standard Firebase keys
 * such as SCORE, LEVEL or NUMBER_OF_PASSENGERS carry values unrelated to their names, so the key
 * used for each value decides where that data shows up in reports and must stay stable. logEvent
 * also attaches the stored user name as old_user unless the caller already set that key.
 */
package com.taldevio.lib;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.AppUtil;

import java.util.Locale;

public class AnalyticsEvents {

    public static void logAppOpen(String method_, boolean x_, boolean y_) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method_);
        // Display name of the default locale rendered in English, for example "German (Germany)"
        // whatever the device language is; logLocalizedEvent sends the same value under the same
        // key.
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, Locale.getDefault().getDisplayName(Locale.ENGLISH));
        // Booleans are sent as longs, true as 1 and false as 0.
        bundle.putLong(FirebaseAnalytics.Param.SCORE, x_?1:0);
        bundle.putLong(FirebaseAnalytics.Param.LEVEL, y_?1:0);
        logEvent("app_open", bundle);
    }

    public static void logVideoGpsDistance(double x_) {
        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, x_);
        logEvent("video_gps_distance", bundle);
    }

    public static void logVideoButtonClick(String button_name_) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, button_name_);
        logEvent("video_btn_click", bundle);
    }

    public static void logVideoProtectClick(String method_) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method_);
        logEvent("video_protect_click", bundle);
    }

    public static void logLocalizedEvent(String event_name_) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, Locale.getDefault().getDisplayName(Locale.ENGLISH));
        logEvent(event_name_, bundle);
    }

    public static void logAppGpsDistance(double x_) {
        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, x_);
        logEvent("app_gps_distance", bundle);
    }

    public static void logAppClose(long x_) {
        Bundle bundle = new Bundle();
        bundle.putLong(FirebaseAnalytics.Param.VALUE, x_);
        logEvent("app_close", bundle);
    }

    public static void logVideoProtectGforce(float x_) {
        Bundle bundle = new Bundle();
        // The float is widened to double and stored under the SHIPPING key.
        bundle.putDouble(FirebaseAnalytics.Param.SHIPPING, x_);
        logEvent("video_protect_gforce", bundle);
    }

    public static void logVideoSave(String method_, int save_result_, long file_sizer_, int wifi_, int latitude_, String location_,
                                    int num_lane_changes_, int num_warnings_, int num_accidents_,
                                    int overwrite_, String rec_mode_, int recording_duration_, int permanent_) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method_);
        bundle.putLong(FirebaseAnalytics.Param.SUCCESS, save_result_);
        bundle.putLong(FirebaseAnalytics.Param.SCORE, file_sizer_);
        bundle.putLong(FirebaseAnalytics.Param.NUMBER_OF_PASSENGERS, wifi_);
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, latitude_);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, location_);
        bundle.putLong(FirebaseAnalytics.Param.NUMBER_OF_ROOMS, num_lane_changes_);
        bundle.putLong(FirebaseAnalytics.Param.INDEX, num_warnings_);
        bundle.putLong(FirebaseAnalytics.Param.ITEM_VARIANT, num_accidents_);
        bundle.putLong(FirebaseAnalytics.Param.AFFILIATION, overwrite_);
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, rec_mode_);
        bundle.putLong(FirebaseAnalytics.Param.NUMBER_OF_NIGHTS, recording_duration_);
        bundle.putLong(FirebaseAnalytics.Param.LEVEL, permanent_);
        // The product is divided by 3600 as a double, for example recording_duration_ 1800 and
        // latitude_ 2 give 3600 / 3600 = 1.0; the multiplication itself is done in int before the
        // cast.
        double driving_hour_ = (recording_duration_ * latitude_) / (double) 3600;
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, driving_hour_);
        logEvent("video_save", bundle);
    }

    public static void logPhotoButtonClick(String button_name_) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, button_name_);
        logEvent("photo_btn_click", bundle);
    }

    public static void logPhotoSave(String method_, int photo_save_result_, long photo_file_size_, int photo_uploaded_) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method_);
        bundle.putLong(FirebaseAnalytics.Param.SUCCESS, photo_save_result_);
        bundle.putLong(FirebaseAnalytics.Param.SCORE, photo_file_size_);
        bundle.putLong(FirebaseAnalytics.Param.NUMBER_OF_PASSENGERS, photo_uploaded_);
        logEvent("photo_save", bundle);
    }

    /**
     * The event name comes from the caller, so these generic methods reuse the key meanings of the
     * fixed-name methods: CONTENT_TYPE holds title_, SCORE the file size and SUCCESS the save
     * result.
     */
    public static void logEventDetailed(String event_name_, String method_, String title_, long file_size_, int save_result_, int is_permanent_) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method_);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, title_);
        bundle.putLong(FirebaseAnalytics.Param.SCORE, file_size_);
        bundle.putLong(FirebaseAnalytics.Param.SUCCESS, save_result_);
        bundle.putLong(FirebaseAnalytics.Param.ITEM_VARIANT, is_permanent_);
        logEvent(event_name_, bundle);
    }

    public static void logEventWithContent(String event_name_, String title_, long file_size_, int save_result_) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, title_);
        bundle.putLong(FirebaseAnalytics.Param.SCORE, file_size_);
        bundle.putLong(FirebaseAnalytics.Param.SUCCESS, save_result_);
        logEvent(event_name_, bundle);
    }

    public static void logEventWithPassengers(String event_name_, String title_, long file_size_, int wifi_, int wifi_tried_) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, title_);
        bundle.putLong(FirebaseAnalytics.Param.SCORE, file_size_);
        bundle.putLong(FirebaseAnalytics.Param.NUMBER_OF_PASSENGERS, wifi_);
        bundle.putLong(FirebaseAnalytics.Param.LEVEL, wifi_tried_);
        logEvent(event_name_, bundle);
    }

    public static void logUserChange(String old_user_name_, String new_user_name_, boolean temp_user_) {
        Bundle bundle = new Bundle();
        // Setting old_user here makes logEvent skip its stored-name lookup, so the name passed in
        // is the one sent.
        bundle.putString("old_user", old_user_name_);
        bundle.putString("new_user", new_user_name_);
        // String concatenation turns the boolean into the text "true" or "false".
        bundle.putString("is_temp_user", "" + temp_user_);
        logEvent("user_change", bundle);
    }

    /**
     * Mutates the caller's bundle before sending, and requires it to be non-null.
     */
    public static void logEvent(String name_, Bundle bundle_) {
        if (!bundle_.containsKey("old_user")) {
            // Reads the stored taldevio_username, defaulting to an empty string when the key is
            // unset; AppUtil.isValidKey decides whether it is attached.
            String original_name_ = PreferenceManager.getDefaultSharedPreferences(DRApp.getAppContext()).getString("taldevio_username", "");
            if (AppUtil.isValidKey(original_name_)) {
                bundle_.putString("old_user", original_name_);
            }
        }
        // The analytics instance is fetched on every call rather than cached in this class.
        FirebaseAnalytics.getInstance(DRApp.getAppContext()).logEvent(name_, bundle_);
    }
}
