/*
 * Gathers unrelated static helpers: random suffixes and default credentials, array joining, date
 * parsing from strings and file names, resource-array lookup, MD5 hashing of device ids, and a
 * debug logger. The three logging methods share static settings from Voyager: loggingPref chooses
 * "no", "adb", "file" or "both", and cardPathPref names the directory of a log file whose name
 * depends on DRApp.sAppType. writeDebugInit writes its build header only while the log file does
 * not exist, so the header appears only if it runs before any writeDebug call creates the file.
 * droNotifyVideo combines a preference, the DbHelper database and a service intent for one file.
 */
package com.taldevio.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.CamcorderProfile;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Helper {

    // appends a random number (0-19) of random hex characters
    public static String addRandomSuffix(String input) {
        String chars = "0123456789abcdef";
        String output = input;
        Random rnd = new Random();
        int len = rnd.nextInt(20);
        int i;
        for (i = 0; i < len; i++) {
            output += chars.charAt(rnd.nextInt(chars.length()));
        }
        return output;
    }

    /**
     * When one input is null or empty, the other input itself is returned, not a copy; both null
     * gives null, and a empty with b null also gives null.
     */
    public static <T> T[] concatenate(T[] a, T[] b) {
        T[] result;
        if (a == null && b == null) {
            result = null;
        } else if (a == null || a.length == 0) {
            result = b;
        } else if (b == null || b.length == 0) {
            result = a;
        } else {
            int aLen = a.length;
            int bLen = b.length;
            @SuppressWarnings("unchecked")
            T[] c = (T[]) Array.newInstance(a.getClass().getComponentType(), aLen + bLen);
            System.arraycopy(a, 0, c, 0, aLen);
            System.arraycopy(b, 0, c, aLen, bLen);
            result = c;
        }
        return result;
    }
    
    public static Boolean dateExpired(String dateString) {
        Calendar now = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        try {
            // Expects a four-digit year at characters 0–3, the month at 5–6 and the day from 8 on;
            // the characters at 4 and 7 are not checked. A string shorter than 8 characters throws
            // StringIndexOutOfBoundsException, which is not caught.
            date.set(Integer.parseInt(dateString.substring(0, 4)),
                    Integer.parseInt(dateString.substring(5, 7)) - 1,
                    Integer.parseInt(dateString.substring(8))
            );
        } catch (NumberFormatException e) {
            // A non-numeric part is reported through FlurryAgent and counts as not expired.
            FlurryAgent.onError("dateExpired", dateString, "dateExpired");
            return false;
        }
        // set changes only year, month and day, so date keeps the time of its own creation, which
        // is no earlier than now. Today's date therefore gives false, and the result turns true
        // from the next day on.
        if (date.before(now)) {
            return true;
        } else {
            return false;
        }
    }
    
    public static void droNotifyVideo(String inputPath, String fileName, Context context) {
        if (inputPath.equals(
                PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("dro_input_path", ""))) {
            writeDebug("notify DRO for " + fileName);
            DbHelper db = DbHelper.getInstance(context);
            Cursor cursor = null;
            try {
                // A NullPointerException from fetchByName is logged and leaves cursor null, which
                // is then handled as a file that was not found.
                cursor = db.fetchByName(fileName);
            } catch (NullPointerException e) {
                writeDebug("null pointer: " + e.getMessage());
            }
            if (cursor == null || cursor.getCount() == 0) {
                writeDebug("file not found");
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            int videoLength = cursor.getInt(cursor.getColumnIndex("length"));

            if (cursor != null) {
                cursor.close();
            }

            Intent intent = new Intent();
            intent.setClassName("com.taldevio.o", "com.taldevio.o.services.NotificationService");
            // Targets another package's service by explicit class name, passing request code 3,
            // the file name and the length read from the "length" column.
            intent.putExtra("request", 3);
            intent.putExtra("file_name", fileName);
            intent.putExtra("video_length", videoLength);
            context.startService(intent);
        }
    }
    
    public static String generatePasswordPrefDef(int usernamePrefDef) {
        // Derived from the username number: 2 × 1000000 − 1035972 gives "964028". Inputs up to
        // 9999999 stay well within int range.
        return "" + (2 * usernamePrefDef - 1035972);
    }
    
    public static int generateUsernamePrefDef() {
        Random random = new Random();
        // nextInt(8999999) yields 0 to 8999998, so the result is 1000000 to 9999998, always seven
        // digits, which is the form isDefaultUsername accepts.
        return random.nextInt(8999999) + 1000000;
    }
    
    public static String getArrValName(Context context, String value, int arrayName, int arrayValues) {
        if (value == null) {
            return "";
        }
        if (value.equals("")) {
            return "";
        }
        // names and values are parallel resource arrays; the name at the first matching index is
        // returned. If names is shorter than values, a match past its end throws.
        String[] names = context.getResources().getStringArray(arrayName);
        String[] values = context.getResources().getStringArray(arrayValues);
        int i;
        for (i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return names[i];
            }
        }
        return "";
    }
    
    public static Calendar getCalendarFromFile(String path) {
        Calendar cal = Calendar.getInstance();
        // The string must begin with 14 digits in yyyyMMddHHmmss order, so a leading directory
        // makes parsing fail. Milliseconds keep the current time's value.
        cal.set(Integer.parseInt(path.substring(0, 4)),
                Integer.parseInt(path.substring(4, 6)) - 1,
                Integer.parseInt(path.substring(6, 8)),
                Integer.parseInt(path.substring(8, 10)),
                Integer.parseInt(path.substring(10, 12)),
                Integer.parseInt(path.substring(12, 14)));
        return cal;
    }
    
    public static String getDeviceIdMd5(Context context) {

        final TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }

        String deviceId = null;
        try {
            // Any exception from getDeviceId is caught and printed, after which deviceId stays
            // null and "" is returned.
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceId == null) {
            return "";
        }
        String out = md5(deviceId);
        return out;
    }

    // video quality descriptions
    public static String getQualityName(int qualityCode) {
        String out;
        switch (qualityCode) {
            case CamcorderProfile.QUALITY_LOW:
                out = "LQ";
                break;
            case CamcorderProfile.QUALITY_HIGH:
                out = "HQ";
                break;
            case CamcorderProfile.QUALITY_QCIF:
                out = "QCIF";
                break;
            case CamcorderProfile.QUALITY_CIF:
                out = "CIF";
                break;
            case CamcorderProfile.QUALITY_480P:
                out = "ED 480p";
                break;
            case CamcorderProfile.QUALITY_720P:
                out = "HD 720p";
                break;
            case CamcorderProfile.QUALITY_1080P:
                out = "HD 1080p";
                break;
            case CamcorderProfile.QUALITY_QVGA:
                out = "QVGA";
                break;
            // Any code not listed above, including the -1 used for manual settings, maps to "CQ".
            default:
                out = "CQ";
        }
        return out;
    }
    
    public static boolean isDefaultUsername(String username) {
        boolean defaultUsername = false;
        // Matches only the prefix followed by exactly seven characters that parse to at least
        // 1000000. A leading zero or a sign lowers the value, so "+123456" fails. A null username
        // throws.
        int defNameLength = Voyager.taldevioUsernamePrefix.length();
        if (
            username.length() == defNameLength + 7
            && username.startsWith(Voyager.taldevioUsernamePrefix)
        ) {
            String usernameEnd = username.substring(defNameLength);
            try {
                if (Integer.parseInt(usernameEnd) >= 1000000) {
                    defaultUsername = true;
                }
            } catch (NumberFormatException e) {
                defaultUsername = false;
            }
        }
        return defaultUsername;
    }

    public static String md5(String in) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            writeDebug("MD5 error: " + e.getMessage());
        }
        digest.update(in.getBytes());
        // BigInteger drops leading zero digits, so a digest whose first byte is 0x0a gives 31 hex
        // characters, and the loop pads it back to 32.
        String hex = new BigInteger(1, digest.digest()).toString(16);
        while (hex.length() < 32){
            hex = "0" + hex;
        }
        return hex;
    }
    
    public static void writeDebug(String logText) {
        if (Voyager.loggingPref.equals("no")) {
            return;
        }
        // In the pattern, kk is hour 1–24, so midnight is written as 24, not 00.
        String dateStr = new SimpleDateFormat("yyyyMMddkkmmss", Locale.US).format(new Date());
        
        String auxText = "";
        // Lines logged while DRApp.bckgrMode is set carry a "[B] " marker.
        if (DRApp.bckgrMode) {
            auxText = "[B] ";
        }
        
        if (Voyager.loggingPref.equals("adb") || Voyager.loggingPref.equals("both")) {
            Log.i("DRV", dateStr + ": " + auxText + logText);
        }
        
        if (Voyager.loggingPref.equals("file") || Voyager.loggingPref.equals("both")) {
            try {
                String fileName;
                if (DRApp.sAppType == 3) {
                    fileName = "NavitrexLog.txt";
                } else {
                    fileName = "TaldeVioLog.txt";
                }
                // FileWriter in append mode creates the file if it is missing; it is opened and
                // closed on each call, so every line reaches the file at once.
                FileWriter f = new FileWriter(Voyager.cardPathPref + "/" + fileName, true);
                f.write("\n" + dateStr + ": " + auxText + logText);
                f.flush();
                f.close();
            } catch (IOException e) {
                // A write failure is reported only to logcat and is not thrown to the caller.
                Log.i("DRV", e.getMessage());
            }
        }
    }
    
    // logs to logcat when logging is disabled, otherwise through writeDebug
    public static void writeDebugAlways(String logText) {
        // With "file" the message goes only to the file through writeDebug; with "no" it still
        // reaches logcat here.
        if (Voyager.loggingPref.equals("no")) {
            String dateStr = new SimpleDateFormat("yyyyMMddkkmmss", Locale.US).format(new Date());
            Log.i("DRV", dateStr + ": " + logText);
        } else {
            Helper.writeDebug(logText);
        }
    }

    public static void writeDebugInit(Context context) {
        if (Voyager.loggingPref.equals("file") || Voyager.loggingPref.equals("both")) {
            String fileName;
            if (DRApp.sAppType == 3) {
                fileName = "NavitrexLog.txt";
            } else {
                fileName = "TaldeVioLog.txt";
            }
            String path = Voyager.cardPathPref + "/" + fileName;
            File pathFile = new File(path);
            // The header is written only when the file is new, so it appears once, at the top of
            // each log file.
            if (!pathFile.exists()) {
                try {
                    FileWriter f = new FileWriter(path, true);
                    f.write("\n b_version_sdk: "
                            + Build.VERSION.SDK_INT);
                    f.write("\n b_version_codename: "
                            + Build.VERSION.CODENAME);
                    f.write("\n b_version_incremental: "
                            + Build.VERSION.INCREMENTAL);
                    f.write("\n b_version_release: "
                            + Build.VERSION.RELEASE);
                    f.write("\n b_board: " + Build.BOARD);
                    f.write("\n b_brand: " + Build.BRAND);
                    f.write("\n b_cpu_abi: " + Build.CPU_ABI);
                    f.write("\n b_device: " + Build.DEVICE);
                    f.write("\n b_display: " + Build.DISPLAY);
                    f.write("\n b_fingerprint: "
                            + Build.FINGERPRINT);
                    f.write("\n b_host: " + Build.HOST);
                    f.write("\n b_id: " + Build.ID);
                    f.write("\n b_manufacturer: "
                            + Build.MANUFACTURER);
                    f.write("\n b_model: " + Build.MODEL);
                    f.write("\n b_product: " + Build.PRODUCT);
                    f.write("\n b_tags: " + Build.TAGS);
                    f.write("\n b_time: " + Build.TIME);
                    f.write("\n b_type: " + Build.TYPE);
                    f.write("\n b_user: " + Build.USER);
                    // Written as "" when the telephony service or its device id is unavailable.
                    f.write("\n id: " + getDeviceIdMd5(context));
                    f.write("\n app_version: " + DRApp.getAppVersion());
                    f.flush();
                    f.close();
                } catch (IOException e) {
                    Log.i("DRV", e.getMessage());
                }
            }
        }
    }
}
