package com.taldevio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.CamcorderProfile;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class NetworkHelper {
    
    // servers to check IP address of device
    public static String[] sUrlsForIpCheck = {
        "http://myip.dnsdynamic.org",
        "http://bot.whatismyipaddress.com",
        "http://www.telize.com/ip",
        "http://api.ipify.org"
    };
    
    /**
     * output string from http response
     * 
     * @param urlString
     * @return response body with line breaks removed
     * @throws MalformedURLException
     * @throws IOException
     * @throws SecurityException
     */
    public static String getHttpResponse(final String urlString)
            throws MalformedURLException, IOException, SecurityException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // A non-2xx status makes getInputStream throw IOException, so callers get an exception
        // rather than an error body.
        InputStream inputStream = conn.getInputStream();
        StringBuilder stringBuffer = new StringBuilder();
        // Uses the platform default charset.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = null;
        // readLine strips line terminators, and the lines are joined with no separator.
        while ((line = bufferedReader.readLine()) != null) {
            stringBuffer.append(line);
        }
        inputStream.close();
        if (conn != null) {
            conn.disconnect();
        }
        return stringBuffer.toString();
    }

    /**
     * get device ip by sending request to one of ip check servers
     * servers are preferred in random order
     * if first request failed, second is sent
     * "" returned if both are failed
     * 
     * @return ip address
     */
    public static String getIpAddress() {
        String output1;
        try {
            output1 = getHttpResponse(NetworkHelper.getRandomUrl());
        } catch (Exception e) {
            try {
                // The retry draws a new random server, which may be the same one that just failed.
                output1 = getHttpResponse(NetworkHelper.getRandomUrl());
            } catch (Exception e1) {
                output1 = "";
            }
        }
        // The body is returned as sent, with no check that it holds an IP address.
        return output1;
    }
    
    /**
     * get MAC address by reading WifiInfo
     * 
     * @param context
     * @return BSSID of the current connection, or "" if none
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        // BSSID is the MAC of the access point the device is connected to. It is null when there
        // is no Wi-Fi connection.
        String output = wifiInf.getBSSID();
        if (output == null) {
            output = "";
        }
        return output;
    }
    
    /**
     * get random server url from sUrlsForIpCheck string array.
     * @return random url string
     */
    public static String getRandomUrl() {
        Random rnd = new Random();
        int rndInt = rnd.nextInt(sUrlsForIpCheck.length);
        return sUrlsForIpCheck[rndInt];
    }

    /**
     * @param context
     *            : activity context
     * @param checkRoaming : (true|false)
     * @return connection established
     */
    public static boolean isOnline(Context context, boolean checkRoaming) {

        boolean out = false;

        boolean roamingAllow = true;
        // Roaming only matters when the caller asks for it and the "roaming" preference forbids
        // it.
        if (checkRoaming) {
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
            roamingAllow = prefs.getBoolean("roaming", Voyager.roamingPrefDef);
        }

        if (!roamingAllow) {
            // check roaming status
            TelephonyManager telManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager does not block the connection. It is only logged.
            if (telManager == null) {
                Helper.writeDebug("isOnline telManager null");
            } else {
                if (telManager.isNetworkRoaming()) {
                    Helper.writeDebug("isOnline roaming");
                    return out;
                }
            }
        }

        // check connectivity
        ConnectivityManager conMrg =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMrg == null) {
            Helper.writeDebug("isOnline conManager null");
        } else {
            NetworkInfo netInf = conMrg.getActiveNetworkInfo();
            // true only when an active network exists and reports itself connected.
            if (netInf != null && netInf.isConnected()) {
                out = true;
            }
        }
        return out;
    }

    /**
     * Returns the upload status: 1 never, 2 ok, 4 no GPS position,
     * 5 roaming, 6 file too large.
     * msgType 1 is a photo, 2 a video.
     */
    public static int uploadOK(int msgType, String filePath, int index, boolean rescued, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        File file = new File(filePath);
        // Checks run in a fixed order and the first failure wins: upload policy, then size (videos
        // only), then GPS, then roaming.
        switch (msgType) {
            case 2:
                String videoFileUploadPref = prefs.getString("video_file_upload", Voyager.videoFileUploadPrefDef);
                if (videoFileUploadPref.equals("nothing")) {
                    return 1;
                }
                if (videoFileUploadPref.equals("rescued") && !rescued) {
                    return 1;
                }
                // all_2 keeps even indexes 0, 2, 4 and so on. all_3 keeps 0, 3, 6 and so on.
                if (videoFileUploadPref.equals("all_2") && index % 2 != 0) {
                    return 1;
                }
                if (videoFileUploadPref.equals("all_3") && index % 3 != 0) {
                    return 1;
                }

                String videoFileSizePref = prefs.getString("video_file_size", Voyager.videoFileSizePrefDef);
                // The preference is in megabytes. The long constant keeps the product from
                // overflowing int, for example "50" gives 52428800 bytes. A file that does not
                // exist has length 0 and passes. A non-numeric preference throws
                // NumberFormatException.
                if (file.length() > 1048576L * Integer.parseInt(videoFileSizePref)) {
                    return 6;
                }

                // Coordinates come from the file name. "0","0" counts as no position, which blocks
                // only when the GPS preference is on.
                String[] latLon = GpsHelper.getLatLon(file.getName());
                if (latLon[0].equals("0") && latLon[1].equals("0")) {
                    boolean videoUploadGpsPref = prefs.getBoolean("video_upload_gps", Voyager.videoUploadGpsPrefDef);
                    if (videoUploadGpsPref) {
                        return 4;
                    }
                }

                // check for roaming status
                TelephonyManager videoTelManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Without a TelephonyManager the roaming check is skipped and the upload is
                // allowed.
                if (videoTelManager != null) {
                    if (videoTelManager.isNetworkRoaming()) {
                        boolean videoUploadRoamingPref = prefs.getBoolean("video_upload_roaming", Voyager.videoUploadRoamingPrefDef);
                        if (!videoUploadRoamingPref) {
                            return 5;
                        }
                    }
                }
                break;
            case 1:
                String photoFileUploadPref = prefs.getString("photo_file_upload", Voyager.photoFileUploadPrefDef);
                if (photoFileUploadPref.equals("nothing")) {
                    return 1;
                }
                // first_2 accepts only indexes 0 and 1.
                if (photoFileUploadPref.equals("first_2") && index != 0 && index != 1) {
                    return 1;
                }
                
                // first_last accepts only indexes 0 and 101010.
                if (photoFileUploadPref.equals("first_last") && index != 0 && index != 101010) {
                    return 1;
                }
                if (photoFileUploadPref.equals("all_2") && index % 2 != 0) {
                    return 1;
                }
                if (photoFileUploadPref.equals("all_3") && index % 3 != 0) {
                    return 1;
                }
                
                String[] latLon2 = GpsHelper.getLatLon(file.getName());
                if (latLon2[0].equals("0") && latLon2[1].equals("0")) {
                    boolean photoUploadGpsPref = prefs.getBoolean("photo_upload_gps", Voyager.photoUploadGpsPrefDef);
                    if (photoUploadGpsPref) {
                        return 4;
                    }
                }
                
                // check for roaming status
                TelephonyManager photoTelManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (photoTelManager != null) {
                    if (photoTelManager.isNetworkRoaming()) {
                        boolean photoUploadRoamingPref = prefs.getBoolean("photo_upload_roaming", Voyager.photoUploadRoamingPrefDef);
                        if (!photoUploadRoamingPref) {
                            return 5;
                        }
                    }
                }
                break;
            default:
                // Unknown message types are never uploaded.
                return 1;
        }
        return 2;
    }
    
    public static final String HTTP_HYPENS = "--";
    /**
     * Multipart boundary. The request's Content-Type must declare the same value. The closing "--"
     * + boundary + "--" line is not written here.
     */
    public static final String HTTP_BOUNDARY = "*****";
    public static final String HTTP_LINE_END = "\r\n";
    
    public static void writeHttpParam(DataOutputStream out, String param_name, String value) throws IOException {
        // Each form field is one multipart part: delimiter line, disposition header, blank line,
        // value, line end.
        out.writeBytes(HTTP_HYPENS + HTTP_BOUNDARY + HTTP_LINE_END);
        out.writeBytes("Content-Disposition: form-data; name=\"" + param_name + "\"" + HTTP_LINE_END);
        out.writeBytes(HTTP_LINE_END);
        // writeBytes keeps only the low eight bits of each char, so every character goes out as a
        // single byte.
        out.writeBytes(value);
        out.writeBytes(HTTP_LINE_END);
    }
    
    public static void writeHttpVdb(DataOutputStream out, Context context) throws IOException {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        writeHttpParam(out, "id", Helper.getDeviceIdMd5(context));
        
        writeHttpParam(out, "b_version_sdk", "" + Build.VERSION.SDK_INT);
        writeHttpParam(out, "b_version_codename", Build.VERSION.CODENAME);
        writeHttpParam(out, "b_version_incremental", Build.VERSION.INCREMENTAL);
        writeHttpParam(out, "b_version_release", Build.VERSION.RELEASE);
        writeHttpParam(out, "b_board", Build.BOARD);
        writeHttpParam(out, "b_brand", Build.BRAND);
        writeHttpParam(out, "b_cpu_abi", Build.CPU_ABI);
        
        writeHttpParam(out, "b_device", Build.DEVICE);
        writeHttpParam(out, "b_display", Build.DISPLAY);
        writeHttpParam(out, "b_fingerprint", Build.FINGERPRINT);
        writeHttpParam(out, "b_host", Build.HOST);
        writeHttpParam(out, "b_id", Build.ID);
        writeHttpParam(out, "b_manufacturer", Build.MANUFACTURER);
        writeHttpParam(out, "b_model", Build.MODEL);
        writeHttpParam(out, "b_product", Build.PRODUCT);
        writeHttpParam(out, "b_tags", Build.TAGS);
        writeHttpParam(out, "b_time", "" + Build.TIME);
        writeHttpParam(out, "b_type", Build.TYPE);
        writeHttpParam(out, "b_user", Build.USER);

        writeHttpParam(out, "app_version", DRApp.getAppVersion());
        writeHttpParam(out, "v_background", "" + prefs.getBoolean("background_op", Voyager.backgroundOpPrefDef));

        String videoRes = "";
        String videoCodec = "";
        String videoFormat = "";
        
        // The preference must hold an integer or parseInt throws. -1 selects the custom settings
        // stored in preferences. Other values are CamcorderProfile quality codes.
        int videoQuality = Integer.parseInt(
                prefs.getString("video_quality", Voyager.videoQualityPrefDef));
        writeHttpParam(out, "v_quality", Helper.getQualityName(videoQuality));
        if (videoQuality == -1) {
            videoRes = prefs.getString("video_res", Voyager.videoResPrefDef);
            videoCodec = prefs.getString("video_codec", Voyager.videoCodecPrefDef);
            videoFormat = prefs.getString("video_format", Voyager.videoFormatPrefDef);
            writeHttpParam(out, "v_bitrate", prefs.getString("video_bitrate", Voyager.videoBitratePrefDef));
            writeHttpParam(out, "v_framerate", prefs.getString("video_framerate", Voyager.videoFrameratePrefDef));
        } else {
            // If no profile is returned, v_bitrate and v_framerate are left out, and v_res,
            // v_codec and v_format are sent empty.
            CamcorderProfile profile = CamcorderProfile.get(videoQuality);
            if (profile != null) {
                videoRes = profile.videoFrameWidth + "x" + profile.videoFrameHeight;
                videoCodec = profile.videoCodec + "";
                videoFormat = profile.fileFormat + "";
                writeHttpParam(out, "v_bitrate", profile.videoBitRate + "");
                writeHttpParam(out, "v_framerate", profile.videoFrameRate + "");
            }
        }
        writeHttpParam(out, "v_res", videoRes);
        // The raw codec and format values are sent as their display labels. Values with no label
        // are sent as "".
        writeHttpParam(out, "v_codec", Helper.getArrValName(context, videoCodec, R.array.video_codec, R.array.video_codec_vals));
        writeHttpParam(out, "v_format", Helper.getArrValName(context, videoFormat, R.array.video_format, R.array.video_format_vals));

        String videoFocusValue = prefs.getString("video_focus", Voyager.videoFocusPrefDef);
        writeHttpParam(out, "v_focus", videoFocusValue);
 
        String videoStabilityValue = prefs.getString("video_stability", Voyager.videoStabilityPrefDef);
        writeHttpParam(out, "v_stability", videoStabilityValue);
        
        writeHttpParam(out, "v_samsung_highres", "" + prefs.getBoolean("video_samsung_highres", Voyager.videoSamsungHighresPrefDef));

        // These camera fields default to "" when they were never stored.
        writeHttpParam(out, "c_camera_mode", prefs.getString("camera_mode_vdb", ""));
        writeHttpParam(out, "c_scene_mode", prefs.getString("scene_mode_vdb", ""));
        writeHttpParam(out, "c_white_balance", prefs.getString("white_balance_vdb", ""));
        writeHttpParam(out, "c_exposure", prefs.getString("exposure_vdb", ""));
        
    }
}
