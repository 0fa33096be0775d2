/*
 * Turns numbers into display strings (decimals, clock and SRT timestamps, Fahrenheit, bitrates,
 * file sizes and user-formatted dates) and parses numbers with a fallback value. Every method is
 * static and stateless, DecimalFormat patterns use the default locale's symbols, and
 * formatDateString reads the 14-digit timestamp prefix that FileManager builds into file names.
 */
package app.util;

import android.content.SharedPreferences;

import com.taldevio.activities.Voyager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    public static String formatOneDecimal(float input) {
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        return decimalFormat.format(input);
    }

    public static String formatTwoDecimals(float input) {
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        return decimalFormat.format(input);
    }

    /**
     * Pads formatClock output to HH:MM:SS and adds zero milliseconds: 75 gives "01:15" and then
     * "00:01:15,000", while 3661 gives "1:01:01" and then "01:01:01,000". From 100 hours up the
     * hour part has three or more digits and is left as is.
     */
    public static String formatSrtTimestamp(int seconds) {
        String result = formatClock(seconds);
        if (result.length()==5) {
            result = "00"+":"+result;
        }
        if (result.length()==7) {
            result = "0"+result;
        }
        return result+",000";
    }

    /**
     * Minutes and seconds are always two digits, while hours appear only from 3600 up and are not
     * padded: 5 gives "00:05", 125 gives "02:05" and 3661 gives "1:01:01".
     */
    public static String formatClock(int seconds) { // input: (int)seconds
        // parse to clock HMS (hour:minute:second)
        String resultSeconds;
        String resultMinutes;
        String resultHours = "";
        if (seconds < 60) {
            resultSeconds = ""+seconds;
            resultMinutes = "00";
        }
        else if (seconds >= 60 * 60){ // we need hours
            resultHours = (seconds / 3600)+""; // 3661 / 3600 = 1 (truncated)
            int leftoverSeconds = seconds % 3600;
            resultMinutes = (leftoverSeconds / 60)+"";
            resultSeconds = (leftoverSeconds % 60)+"";
        }
        else {
            resultMinutes = (seconds / 60)+"";
            resultSeconds = (seconds % 60)+"";
        }
        if (resultSeconds.length()==1) {
            resultSeconds = "0"+resultSeconds;
        }
        if (resultMinutes.length()==1) {
            resultMinutes = "0"+resultMinutes;
        }
        return (resultHours.equals("")?"":(resultHours+":"))+resultMinutes+":"+resultSeconds; // HH:MM:SS
    }

    public static String formatFahrenheit(int degreesCelsius) {
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        // Example: 20 gives 32 + 36 = "68.0", and -40 gives "-40.0".
        return decimalFormat.format(32d+(degreesCelsius*1.8d));
    }

    public static String formatHundredths(int input) { // input: 7709
        // Example: 7709 becomes 77.09 and is shown as "77.1".
        return formatOneDecimal(((float)input) / 100f);
    }

    /**
     * bitsPerSecond / 1000 is integer division, so 1999 bps shows as "1 Kbps", and values below
     * 1000 are first raised to 1000. Units switch at 1000, so 2,500,000 gives 2500 Kbps and then
     * "2.5 Mbps".
     */
    public static String formatBitrate(int bitsPerSecond) {

        if (bitsPerSecond < 1000) {
            bitsPerSecond = 1000;
        }

        double imgKbps = bitsPerSecond / 1000;
        double rate = imgKbps;

        DecimalFormat bitrateDecimalFormat = new DecimalFormat("#,###.##");
        String result;
        String unit = "Kbps";

        if (rate>=1000) {
            rate = rate / 1000.0d;
            unit = "Mbps";
        }
        if (rate>=1000) {
            rate = rate / 1000.0d;
            unit = "Gbps";
        }
        result = bitrateDecimalFormat.format(rate);

        return result + " " + unit;
    }

    /**
     * Divides by 1024 per step but switches units at 1000, so 2,000,000 bytes gives 1953.125 KB
     * and then "1.91 MB"; KB values show no decimals, while MB and GB show two.
     */
    public static String formatFileSize(long size) {
        double kilobytes = (double)size / 1024.0;
        DecimalFormat df = new DecimalFormat("#,##0");
        String unit = "KB";
        if (kilobytes >= 1000.0) {
            df = new DecimalFormat("#,##0.00");
            kilobytes /= 1024.0;
            unit = "MB";
        }
        if (kilobytes >= 1000.0) {
            df = new DecimalFormat("#,##0.00");
            kilobytes /= 1024.0;
            unit = "GB";
        }
        return df.format(kilobytes) + " " + unit;
    }

    /**
     * Inverts percentOf. The first estimate truncates, and percentOf truncates too, so the value
     * moves one step at a time until percentOf is no longer above, or no longer below, percent.
     * Example: 67 percent of 3 gives 2, percentOf(2, 3) is 66, so it steps to 3, where percentOf
     * gives 100, and returns 3.
     */
    public static int solveBitrateForPercent(int percent, int totalBitrate) {
        int newBitrate = (int)((((double)totalBitrate * (double)percent)) / 100.0d);
        int wouldBePercent = FormatUtils.percentOf(newBitrate, totalBitrate);
        if (wouldBePercent > percent) {
            // decrease bitrate until percent is less equal
            do {
                newBitrate--;
            } while (FormatUtils.percentOf(newBitrate, totalBitrate) > percent);
        }
        if (wouldBePercent < percent) {
            // increase
            do {
                newBitrate++;
            } while (FormatUtils.percentOf(newBitrate, totalBitrate) < percent);
        }
        return newBitrate;
    }

    public static String formatDateString(String baseName, SharedPreferences preferences) {
        // Names shorter than 14 characters, or whose first 14 characters do not parse as
        // yyyyMMddHHmmss, come back unchanged. Otherwise the date is rendered with the date_format
        // preference plus " HH:mm:ss" in the default locale, and the rest of the name is dropped.
        if (baseName.length() < 14) {
            return baseName;
        }
        String dateFormartPref = baseName.substring(0, 14);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date parsedDate;
        try {
            parsedDate = sdf.parse(dateFormartPref);
        } catch(ParseException e) {
            return baseName;
        }
        String userFormat = preferences.getString("date_format", Voyager.dateFormatDefault) + " HH:mm:ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(userFormat, Locale.getDefault());
        return dateFormat.format(parsedDate);
    }

    public static int percentOf(int part, int whole) {
        // Truncates toward zero, so percentOf(2, 3) is 66. A zero whole makes the double division
        // infinite or NaN, and the int cast turns that into Integer.MAX_VALUE, MIN_VALUE for a
        // negative part, or 0 for 0/0; percentOfLong behaves the same way.
        return (int) ((((double)(part)) * 100.0d / ((double)(whole))));
    }

    public static int percentOfLong(long part, long whole) {
        return (int) ((((double)(part)) * 100.0d / ((double)(whole))));
    }

    /**
     * Any unparsable input, including null, is logged and gives fallback instead of throwing.
     */
    public static int parseIntOr(String orig, int fallback) {
        try {
            return Integer.parseInt(orig);
        } catch(NumberFormatException nfe) {
            AppUtil.log("can't parse as integer: "+orig);
            return fallback;
        }
    }

    /**
     * Float.parseFloat also accepts forms such as "1e3" or "NaN"; other NumberFormatException
     * cases are logged and give fallback.
     */
    public static float parseFloatOr(String orig, float fallback) {
        try {
            return Float.parseFloat(orig);
        } catch(NumberFormatException nfe) {
            AppUtil.log("can't parse as float: "+orig);
            return fallback;
        }
    }
}
