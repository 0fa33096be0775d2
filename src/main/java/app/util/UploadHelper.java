/*
 * Checks whether and how the app may upload, and builds the pieces of a multipart form body.
 * fetchUrl reads an HTTP response into one string. fetchPublicIp calls it on the server address
 * stored in default shared preferences. isOnline and isNetworkAllowed look at the active network
 * through ConnectivityManager, with roaming taken from TelephonyManager or NetworkInfo.
 * uploadStatus turns per-type preferences, the file index, the size and the position in the file
 * name into a status code. writeDeviceInfo calls writeFormField over and over to add build, app
 * and camera details to a stream that the caller owns; no method here writes the closing boundary.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.CamcorderProfile;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;
import com.taldevio.lib.StringResources;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Holds no state: every method is static, and settings come from default shared preferences,
 * either through DRApp.getAppContext() or through a Context passed in.
 */
public class UploadHelper {
    
    /**
     * output string from http response
     * 
     * @param urlString
     * @return response body with line breaks removed
     * @throws IOException
     */
    public static String fetchUrl(final String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Getting the stream sends the request, so a failed connection or an error status throws
        // IOException here, before the try block, and the caller receives it.
        InputStream inputStream = conn.getInputStream();
        StringBuilder stringBuffer = new StringBuilder();
        try {
            // InputStreamReader decodes with the platform's default charset, because no charset is
            // given.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine drops line terminators and nothing is put back, so a body of "a\nb"
                // comes back as "ab", and a single-line body loses its trailing newline.
                stringBuffer.append(line);
            }
        } finally {
            // The finally block closes the stream and disconnects whether reading ends normally or
            // throws.
            inputStream.close();
            if (conn != null) {
                conn.disconnect();
            }
        }
        return stringBuffer.toString();
    }

    /**
     * get device ip by asking the vendor's server (the taldevio_server_url setting)
     * if the first request failed, a second is sent
     * "" returned if both are failed
     * 
     * @return ip address
     */
    public static String fetchPublicIp() {
        // If the setting is unset, the URL is just "/ip", which new URL rejects for lacking a
        // protocol; both attempts then fail and "" is returned.
        String ipUrl = PreferenceManager.getDefaultSharedPreferences(DRApp.getAppContext())
                .getString("taldevio_server_url", "") + "/ip";
        String output1;
        try {
            output1 = fetchUrl(ipUrl);
        } catch (Exception e) {
            try {
                // The retry uses the same URL at once, with no delay; any exception from it,
                // checked or not, ends in "".
                output1 = fetchUrl(ipUrl);
            } catch (Exception e1) {
                output1 = "";
            }
        }
        return output1;
    }

    /**
     * @param checkRoaming : (true|false)
     * @return connection established
     */
    public static boolean isOnline(boolean checkRoaming) {
        Context context = DRApp.getAppContext();

        // out starts as false, so every early return and every failed lookup reports offline.
        boolean out = false;

        // When checkRoaming is false, roamingAllow stays true and the telephony check below is
        // skipped entirely.
        boolean roamingAllow = true;
        if (checkRoaming) {
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
            roamingAllow = prefs.getBoolean("roaming", Voyager.roamingDefault);
        }

        if (!roamingAllow) {
            // check roaming status
            TelephonyManager telManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager does not block anything; the method goes on to the
            // connectivity check.
            if (telManager == null) {
                AppUtil.log("isOnline telManager null");
            } else {
                if (telManager.isNetworkRoaming()) {
                    AppUtil.log("isOnline roaming");
                    // While roaming with the roaming preference off, this returns false even if a
                    // network is connected.
                    return out;
                }
            }
        }

        // check connectivity
        ConnectivityManager conMrg =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMrg == null) {
            AppUtil.log("isOnline conManager null");
        } else {
            // getActiveNetworkInfo returns null when there is no default network, which leaves out
            // false.
            NetworkInfo netInf = conMrg.getActiveNetworkInfo();
            if (netInf != null && netInf.isConnected()) {
                out = true;
            }
        }
        return out;
    }

    /**
     * The upload network setting: "all" takes any connection, "wifi_data" any connection but
     * roaming, anything else ("wifi") an unmetered one.
     */
    public static boolean isNetworkAllowed(String policy) {
        ConnectivityManager conMrg = (ConnectivityManager) DRApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInf = conMrg.getActiveNetworkInfo();
        // A missing or disconnected network returns false whatever the policy is.
        if (netInf == null || !netInf.isConnected()) {
            return false;
        }
        // policy must not be null, because equals is called on it.
        if (policy.equals("all")) {
            return true;
        }
        if (policy.equals("wifi_data")) {
            // Roaming is read from the active NetworkInfo here, while isOnline asks
            // TelephonyManager instead.
            return !netInf.isRoaming();
        }
        // Every other value, unknown strings included, ends up at the metered check; for example
        // "wifi" on a metered mobile connection returns false.
        return !conMrg.isActiveNetworkMetered();
    }

    /** Offers the upload destinations; the chosen one uploads the file at once. */
    public static void startUpload(Activity activity, long fileId, String fileName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringResources.Upload_dest);
        // The labels in uploadDest and the values in uploadDestVals are separate arrays matched by
        // the tapped position, so they must keep the same length and order.
        builder.setItems(DRApp.uploadDest, new ManualUploadListener(Arrays.asList(DRApp.uploadDestVals), activity, fileId, fileName));
        builder.create().show();
    }

    /**
     * Returns the upload status: 1 never, 2 ok, 4 no GPS position,
     * 5 roaming, 6 file too large.
     * msgType 1 is a photo, 2 a video; fileName carries the position (time_lat_lon_...).
     */
    public static int uploadStatus(int msgType, String fileName, long size, int index, boolean rescued, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The checks run in a fixed order and the first one that fails decides the result:
        // selection (1), then size (6, videos only), then position (4), then roaming (5); a video
        // that is too large and has no position returns 6.
        switch (msgType) {
            case 2:
                String videoFileUploadPref = prefs.getString("video_file_upload", Voyager.videoFileUploadDefault);
                if (videoFileUploadPref.equals("nothing")) {
                    return 1;
                }
                if (videoFileUploadPref.equals("rescued") && !rescued) {
                    return 1;
                }
                // "all_2" keeps even indexes (4 passes, 5 returns 1), and "all_3" keeps 0, 3, 6
                // and so on.
                if (videoFileUploadPref.equals("all_2") && index % 2 != 0) {
                    return 1;
                }
                if (videoFileUploadPref.equals("all_3") && index % 3 != 0) {
                    return 1;
                }

                String videoFileSizePref = prefs.getString("video_file_size", Voyager.videoFileSizeDefault);
                // The preference is in megabytes. The long constant keeps the product from
                // overflowing int, for example "50" gives 52428800 bytes. A non-numeric preference
                // throws NumberFormatException.
                if (size > 1048576L * Integer.parseInt(videoFileSizePref)) {
                    return 6;
                }

                String[] latLon = GeoUtil.splitLatLon(fileName);
                // The position parts are compared as strings, so only exactly "0" and "0" counts
                // as having no fix. Status 4 follows only when video_upload_gps is on; otherwise
                // the checks go on.
                if (latLon[0].equals("0") && latLon[1].equals("0")) {
                    boolean videoUploadGpsPref = prefs.getBoolean("video_upload_gps", Voyager.videoUploadGpsDefault);
                    if (videoUploadGpsPref) {
                        return 4;
                    }
                }

                // check for roaming status
                TelephonyManager videoTelManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Without a TelephonyManager the roaming test is skipped, so status 5 cannot
                // occur.
                if (videoTelManager != null) {
                    if (videoTelManager.isNetworkRoaming()) {
                        boolean videoUploadRoamingPref = prefs.getBoolean("roaming", Voyager.roamingDefault);
                        if (!videoUploadRoamingPref) {
                            return 5;
                        }
                    }
                }
                // A video that passes every check leaves the switch and gets 2.
                break;
            case 1:
                // Photos go through the same selection, position and roaming checks as videos, but
                // no size check.
                String photoFileUploadPref = prefs.getString("photo_file_upload", Voyager.photoFileUploadDefault);
                if (photoFileUploadPref.equals("nothing")) {
                    return 1;
                }
                // "first_2" lets only indexes 0 and 1 through.
                if (photoFileUploadPref.equals("first_2") && index != 0 && index != 1) {
                    return 1;
                }
                
                if (photoFileUploadPref.equals("first_last") && index != 0 && index != 101010) {
                    return 1;
                }
                if (photoFileUploadPref.equals("all_2") && index % 2 != 0) {
                    return 1;
                }
                if (photoFileUploadPref.equals("all_3") && index % 3 != 0) {
                    return 1;
                }
                
                String[] latLon2 = GeoUtil.splitLatLon(fileName);
                if (latLon2[0].equals("0") && latLon2[1].equals("0")) {
                    boolean photoUploadGpsPref = prefs.getBoolean("photo_upload_gps", Voyager.photoUploadGpsDefault);
                    if (photoUploadGpsPref) {
                        return 4;
                    }
                }
                
                // check for roaming status
                TelephonyManager photoTelManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (photoTelManager != null) {
                    if (photoTelManager.isNetworkRoaming()) {
                        boolean photoUploadRoamingPref = prefs.getBoolean("roaming", Voyager.roamingDefault);
                        if (!photoUploadRoamingPref) {
                            return 5;
                        }
                    }
                }
                break;
            default:
                // Any msgType other than 1 or 2 returns 1 without reading any other preference.
                return 1;
        }
        return 2;
    }
    
    public static final String HTTP_HYPENS = "--";
    /**
     * Each part starts with "--" followed by this boundary. The Content-Type header sent with the
     * body must name the same boundary for the parts to be split.
     */
    public static final String HTTP_BOUNDARY = "*****";
    public static final String HTTP_LINE_END = "\r\n";
    
    /**
     * Writes one form-data part: the boundary line, the Content-Disposition header, a blank line,
     * the value and CRLF. DataOutputStream.writeBytes writes only the low byte of each char, so
     * values should be single-byte text.
     */
    public static void writeFormField(DataOutputStream out, String param_name, String value) throws IOException {
        out.writeBytes(HTTP_HYPENS + HTTP_BOUNDARY + HTTP_LINE_END);
        out.writeBytes("Content-Disposition: form-data; name=\"" + param_name + "\"" + HTTP_LINE_END);
        out.writeBytes(HTTP_LINE_END);
        out.writeBytes(value);
        out.writeBytes(HTTP_LINE_END);
    }
    
    public static void writeDeviceInfo(DataOutputStream out, Context context) throws IOException {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        writeFormField(out, "id", AppUtil.md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        
        // Numeric Build fields are joined with "" to turn them into strings for writeFormField.
        writeFormField(out, "b_version_sdk", "" + Build.VERSION.SDK_INT);
        writeFormField(out, "b_version_codename", Build.VERSION.CODENAME);
        writeFormField(out, "b_version_incremental", Build.VERSION.INCREMENTAL);
        writeFormField(out, "b_version_release", Build.VERSION.RELEASE);
        writeFormField(out, "b_board", Build.BOARD);
        writeFormField(out, "b_brand", Build.BRAND);
        writeFormField(out, "b_cpu_abi", Build.CPU_ABI);
        
        writeFormField(out, "b_device", Build.DEVICE);
        writeFormField(out, "b_display", Build.DISPLAY);
        writeFormField(out, "b_fingerprint", Build.FINGERPRINT);
        writeFormField(out, "b_host", Build.HOST);
        writeFormField(out, "b_id", Build.ID);
        writeFormField(out, "b_manufacturer", Build.MANUFACTURER);
        writeFormField(out, "b_model", Build.MODEL);
        writeFormField(out, "b_product", Build.PRODUCT);
        writeFormField(out, "b_tags", Build.TAGS);
        writeFormField(out, "b_time", "" + Build.TIME);
        writeFormField(out, "b_type", Build.TYPE);
        writeFormField(out, "b_user", Build.USER);

        writeFormField(out, "app_version", DRApp.getAppVersionName());
        writeFormField(out, "v_background", "" + prefs.getBoolean("background_op", Voyager.backgroundOpDefault));

        String videoRes = "";
        String videoCodec = "";
        String videoFormat = "";
        
        // The stored preference must be numeric; a NumberFormatException is not an IOException, so
        // it escapes unchecked and leaves a partly written body behind.
        int videoQuality = Integer.parseInt(
                prefs.getString("video_quality", Voyager.videoQualityValue));
        writeFormField(out, "v_quality", AppUtil.qualityName(videoQuality));
        // -1 selects the manual settings kept in preferences; any other value is passed to
        // CamcorderProfile.get as a quality constant.
        if (videoQuality == -1) {
            videoRes = prefs.getString("video_res", Voyager.videoResValue);
            videoCodec = prefs.getString("video_codec", Voyager.videoCodecValue);
            videoFormat = prefs.getString("video_format", Voyager.photoFormatValue);
            writeFormField(out, "v_bitrate", prefs.getString("video_bitrate", Voyager.videoBitrateDefault));
            writeFormField(out, "v_framerate", prefs.getString("video_framerate", Voyager.videoFramerateDefault));
        } else {
            CamcorderProfile profile = CamcorderProfile.get(videoQuality);
            // With a null profile, v_bitrate and v_framerate are left out altogether and the three
            // strings stay empty, so the set of fields sent can vary.
            if (profile != null) {
                videoRes = profile.videoFrameWidth + "x" + profile.videoFrameHeight;
                // Codec and format are numeric constants turned into strings; lookupArrayValue
                // below matches them against paired resource arrays to produce labels.
                videoCodec = profile.videoCodec + "";
                videoFormat = profile.fileFormat + "";
                writeFormField(out, "v_bitrate", profile.videoBitRate + "");
                writeFormField(out, "v_framerate", profile.videoFrameRate + "");
            }
        }
        writeFormField(out, "v_res", videoRes);
        writeFormField(out, "v_codec", AppUtil.lookupArrayValue(videoCodec, R.array.video_codec, R.array.video_codec_vals));
        writeFormField(out, "v_format", AppUtil.lookupArrayValue(videoFormat, R.array.video_format, R.array.video_format_vals));

        String videoFocusValue = prefs.getString("video_focus", Voyager.videoFocusDefault);
        writeFormField(out, "v_focus", videoFocusValue);
 
        String videoStabilityValue = prefs.getString("video_stability", Voyager.videoStabilityDefault);
        writeFormField(out, "v_stability", videoStabilityValue);
        
        writeFormField(out, "v_samsung_highres", "" + prefs.getBoolean("video_samsung_highres", Voyager.samsungHighresDefault));

        // These keys default to "", so each field is always sent, even when it was never set.
        writeFormField(out, "c_camera_mode", prefs.getString("camera_mode_vdb", ""));
        writeFormField(out, "c_scene_mode", prefs.getString("scene_mode_vdb", ""));
        writeFormField(out, "c_white_balance", prefs.getString("white_balance_vdb", ""));
        writeFormField(out, "c_exposure", prefs.getString("exposure_vdb", ""));
        
    }
}
