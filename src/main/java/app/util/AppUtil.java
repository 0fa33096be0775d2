/*
 * Static helpers for SMS sending, date parsing, key and hash checks, logging, resource lookups,
 * array joining, random ids and a file-ready notification. Every method is static and independent;
 * they share no mutable state of their own but read the global settings Voyager.loggingLevel,
 * Voyager.usernamePrefix and DRApp.backgroundMode. log is the common sink for the other methods,
 * so its level setting decides whether their diagnostics appear at all. notifyDro ties the default
 * shared preferences and FileDatabase to an explicitly addressed service.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class AppUtil
{

    public static void sendSms(String message, String phone)
    {
        log("sending SMS to " + phone);        
        SmsManager smsManager = SmsManager.getDefault();      
        // divideMessage splits text longer than one SMS into parts, and sending them as one
        // multipart message lets the receiver join them again; no sent or delivery intents are
        // passed, so the result is not reported.
        ArrayList<String> divideMessage = smsManager.divideMessage(message);
        smsManager.sendMultipartTextMessage(phone, null, divideMessage, null, null);
    }

    /**
     * Expects "yyyy-MM-dd": the year comes from characters 0-3, the month from 5-6 and the day
     * from character 8 to the end.
     */
    public static boolean isDateExpired(String strDate)
    {
        Calendar now = Calendar.getInstance();
        // Created after now and keeping the current time of day, so a date equal to today lands
        // slightly after now and counts as not expired; only earlier days return true.
        Calendar date = Calendar.getInstance();
        
        int year, month, day;
        try
        {
            year = Integer.parseInt(strDate.substring(0, 4));
            // Calendar months are zero-based, so "03" becomes 2 for March.
            month = Integer.parseInt(strDate.substring(5, 7)) - 1;
            day = Integer.parseInt(strDate.substring(8));
            
            date.set(year, month, day);
        }
        catch (NumberFormatException nfe)
        {
            // A non-numeric field is logged and treated as not expired.
            EventLogger.logEvent("dateExpired", strDate, "dateExpired");
            return false;
        }
        
        if (date.before(now))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Parses the fixed 14-character pattern yyyyMMddHHmmss, the same layout log uses for its
     * timestamps; milliseconds keep the current value.
     */
    public static Calendar parseDateTime(String dateString)
    {
        Calendar cdate = Calendar.getInstance();
        cdate.set(Integer.parseInt(dateString.substring(0, 4)), 
                Integer.parseInt(dateString.substring(4, 6)) - 1, 
                Integer.parseInt(dateString.substring(6, 8)), 
                Integer.parseInt(dateString.substring(8, 10)), 
                Integer.parseInt(dateString.substring(10, 12)), 
                Integer.parseInt(dateString.substring(12, 14)));
        return cdate;        
    }
    
    /**
     * A valid key is the username prefix followed by exactly seven digits whose value is at least
     * 1000000, so "1234567" passes while "0123456" parses to 123456 and fails, as does any sign
     * character.
     */
    public static boolean isValidKey(String key)
    {
        int prefixLength = Voyager.usernamePrefix.length();
        
        if (key.length() != 7 + prefixLength)
        {
            return false;
        }
        
        if (!key.startsWith(Voyager.usernamePrefix))
        {
            return false;
        }

        String number = key.substring(prefixLength);
        try
        {
            int intNumber = Integer.parseInt(number);
            if (intNumber >= 1000000)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    public static String md5(String src) {        
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            AppUtil.log("MD5 error: " + e.getMessage());
        }
        md.update(src.getBytes());
        
        // The signum 1 makes the 16-byte digest a positive number, and toString(16) drops leading
        // zeros, so the loop pads back to the full 32 hex characters.
        String ret = new BigInteger(1, md.digest()).toString(16);
        while (ret.length() < 32)
        {
            ret = "0" + ret;
        }
        return ret;
    }  
    
    /**
     * loggingLevel picks the output: "no" writes nothing, "adb" writes to logcat, "file" writes to
     * the log file and "both" writes to both. Any other value writes nothing. Lines carry a
     * yyyyMMddHHmmss timestamp, plus "[B] " while DRApp.backgroundMode is set.
     */
    public static void log(String s)
    {
        if (Voyager.loggingLevel.equals("no"))
        {
            return;
        }
        
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String batteryFlag = "";
        if (DRApp.backgroundMode)
        {
            batteryFlag = "[B] ";
        }
        
        if (Voyager.loggingLevel.equals("adb") || Voyager.loggingLevel.equals("both"))
        {
            Log.i("DRV", timeStamp + ": " + batteryFlag + s);
        }
        
        if (Voyager.loggingLevel.equals("file") || Voyager.loggingLevel.equals("both"))
        {
            // The leading newline separates entries, because the file writer is given no line
            // terminator.
            LogFileWriter.getInstance().write("\n" + timeStamp + ": " + batteryFlag + s);
        }
        
    }    
    
    // logs even when logging is switched off (loggingLevel == "no")
    public static void logPlain(String s)
    {
        // if no logging, print to adb
        if (Voyager.loggingLevel.equals("no"))
        {
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            Log.i("DRV", timeStamp + ": " + s);
        }
        else
        {
            // otherwise, fall back to regular method
            log(s);
        }
    } 
    
    /**
     * Reverse lookup over two parallel resource arrays: finds value in the values array and
     * returns the key at the same index, taking the first match; null, empty or unmatched input
     * returns "".
     */
    public static String lookupArrayValue(String value, int arrayKeysId, int arrayValuesId)
    {
    	if (value != null && !value.equals(""))
    	{
	        String[] arrayKeys = DRApp.getAppContext().getResources().getStringArray(arrayKeysId);
	        String[] arrayValues = DRApp.getAppContext().getResources().getStringArray(arrayValuesId);
	
	        for (int i = 0; i < arrayValues.length; i++)
	        {
	            if (arrayValues[i].equals(value))
	            {
	                return arrayKeys[i];
	            }
	        }
    	}
        
        return "";
    }
    
    public static boolean isPlayServicesAvailable(Context ctx)
    {
        // Any status other than SUCCESS, including updatable or disabled services, counts as
        // unavailable.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);        
        if (resultCode == ConnectionResult.SUCCESS)
        {
            return true;
        }        
        else
        {
            return false;
        }
    }
    
    /**
     * Joins two arrays without touching either one. If both are null the result is null; a null or
     * empty first returns second unchanged; a null or empty second returns first itself rather
     * than a copy. Only when both have elements is a new array built, e.g. lengths 2 and 3 give a
     * new array of 5.
     */
    public static <T> T[] concatArrays(T[] first, T[] second) 
    { 
        if (first == null && second == null)
        {
            return null;
        }
       
        if (first != null && first.length != 0)
        {
            if (second != null && second.length != 0)
            {
                int firstLen = first.length;
                int secondLen = second.length; 
                // The new array takes first's runtime component type, so elements of second must
                // be storable in it.
                T[] result = (T[]) Array.newInstance(first.getClass().getComponentType(), firstLen + secondLen); 
                System.arraycopy(first, 0, result, 0, firstLen);
                System.arraycopy(second, 0, result, firstLen, secondLen); 
                return result; 
            }
            else
            {
                return first;
            }
        }
        else
        {
            return second;
        }
    } 
    
    public static int randomId()
    {
        // seven-digit random number
        return new Random().nextInt(8999999) + 1000000;
    }
    
    public static String encodeId(int id)
    {
        // Linear transform on the id, e.g. 1000000 becomes 964028; int arithmetic wraps on
        // overflow.
        id = id * 2 - 1035972;
        return Integer.toString(id);
    }   
    
    public static String appendRandomHex(String query)
    {
        // appends a random hex string of 0..19 characters
        
        Random r = new Random();
        int length = r.nextInt(20);
        String chars = "0123456789abcdef";
        for (int i = 0; i < length; i++)
        {
            // Each character is drawn independently from the 16 lowercase hex digits.
            query += chars.charAt(r.nextInt(chars.length()));
        }
        
        return query;
    }
    
    /**
     * On platforms where Settings.canDrawOverlays is missing the call raises NoSuchMethodError,
     * which is rethrown as a plain checked Exception with no message, so callers must handle that
     * case themselves.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canDrawOverlays(Context ctx) throws Exception
    {
        try
        {
            return Settings.canDrawOverlays(ctx);
        }
        catch (NoSuchMethodError e)
        {
            throw new Exception();
        }
    }
 
    public static void notifyDro(String dataFolder, String fileName, Context context)
    {
        SharedPreferences flags = PreferenceManager.getDefaultSharedPreferences(context);
        String dro_folder = flags.getString("dro_input_path", "");
        // Only files in the folder stored under the preference "dro_input_path" trigger a
        // notification; other folders are ignored silently.
        if (dataFolder.equals(dro_folder))
        {
            AppUtil.log("notify DRO for " + fileName);
            FileDatabase fdb = FileDatabase.getInstance(context);
            int videoLength;
            Cursor c = null;
            try
            {
                // The video length comes from the "length" column of the stored record for this
                // file name.
                c = fdb.queryByFileName(fileName);
            }
            catch (NullPointerException npe)
            {
                AppUtil.log("null pointer: " + npe.getMessage());
            }

            if (c != null && c.getCount() != 0)
            {
                videoLength = c.getInt(c.getColumnIndex("length"));

                if (c != null)
                {
                    // The cursor is closed on both branches once its value has been read, before
                    // the service is started.
                    c.close();
                }

                Intent notifyIntent = new Intent();
                // The service is addressed by explicit package and class name and receives request
                // code 3, the file name and the video length.
                notifyIntent.setClassName("com.taldevio.o", "com.taldevio.o.services.NotificationService");
                notifyIntent.putExtra("request", 3);
                notifyIntent.putExtra("file_name", fileName);
                notifyIntent.putExtra("video_length", videoLength);
                context.startService(notifyIntent);
            }
            else
            {
                AppUtil.log("file not found");

                if (c != null)
                {
                    c.close();
                }
            }
        }
    }
   
    /**
     * Maps quality codes 0 through 8 to display labels, e.g. 5 gives "HD 720p"; any other code
     * falls through to "CQ".
     */
    public static String qualityName(int quality)
    {
        switch (quality)
        {
        case 0:
            return "LQ";
        case 1:
            return "HQ";
        case 2:
            return "QCIF";
        case 3:
            return "CIF";
        case 4:
            return "ED 480p";
        case 5:
            return "HD 720p";
        case 6:
            return "HD 1080p";
        case 7:
            return "QVGA";
        case 8:
            return "4K UHD";
        }
        
        return "CQ";
    }
    
    /**
     * Ignores the context and always returns an empty string.
     */
    public static String getEmptyString(Context context)
    {
        return "";
    }
    
}
