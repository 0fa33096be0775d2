/*
 * Static conversions between numbers, strings and display text for speeds, sizes, durations,
 * timestamps and temperatures. Most use DecimalFormat or NumberFormat, so separators follow the
 * default locale. The parse helpers fall back to a caller-supplied default and log failures.
 * getFormattedSrtTime builds on getFormattedVideoLength, and getFormattedTimestamp reads the
 * 14-digit timestamp layout that FileHelper puts at the start of generated names.
 */
package com.taldevio.util;

import android.content.SharedPreferences;

import com.taldevio.activities.Voyager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatHelper {

	
	public static String formatAccel(final float accelFloat) {
		// Always gives two decimals and at least one integer digit, e.g. 9.81f gives "9.81".
		DecimalFormat df = new DecimalFormat("##0.00");
		return df.format(accelFloat);
	}
	
	
  public static String formatNumber(final int numberToFormat) {
  	try {
      // Uses default-locale grouping. On IllegalArgumentException the plain decimal string is
      // returned.
      NumberFormat myFormatter = NumberFormat.getInstance();
      return myFormatter.format(numberToFormat);
    } catch(IllegalArgumentException iae) {
  		Helper.writeDebug("can't format " + numberToFormat);
    	return "" + numberToFormat;
    }
	}
  
  
  public static float getFloatValueOrDefault(final String floatVal, final float defaultVal) {
  	try {
  		float fl = Float.parseFloat(floatVal);
  		return fl;
  	}
  	catch (NumberFormatException nfe) {
     	Helper.writeDebug("can't parse as float: " + floatVal);
  	}
	  return defaultVal;
  }
  
  
	public static String getFormattedBps(final int bpsUnf) {
		int bps;
		// Inputs below 1000 are raised to 1000, so the smallest output is "1 Kbps".
		if (bpsUnf < 1000)
			bps = 1000;
		else
			bps = bpsUnf;
		
		String scale = "Kbps";
		// bps / 1000 is integer division, so fractional thousands drop before scaling. For
		// example, 2,500,000 gives 2500, then 2.5 and "2.5 Mbps".
		double speedToDisplay = bps / 1000;
		if (speedToDisplay >= 1000.0) {
			speedToDisplay = speedToDisplay / 1000.0;
			scale = "Mbps";
		}
		if (speedToDisplay >= 1000.0) {
			speedToDisplay = speedToDisplay / 1000.0;
			scale = "Gbps";
		}
		
	  DecimalFormat df = new DecimalFormat("#,###.##");

		return df.format(speedToDisplay) + " " + scale;
	}
	
	
	public static String getFormattedSize(final long totalBytes) {
		// Divides by 1024 at each step but moves to the next unit at 1000. For example, 5,242,880
		// bytes becomes 5120 KB, then 5 and "5.00 MB". KB values carry no decimals.
		double fileSize = totalBytes / 1024.0;
		String unit = "KB";
		DecimalFormat df = new DecimalFormat("#,##0");
		if (fileSize >= 1000.0) {
			fileSize = fileSize / 1024.0;
			unit = "MB";
			df = new DecimalFormat("#,##0.00");
		}
		if (fileSize >= 1000.0) {
			fileSize = fileSize / 1024.0;
			unit = "GB";
			df = new DecimalFormat("#,##0.00");
		}
		
		//add KB or MB to decimals
		return df.format(fileSize) + " " + unit;
	}
	
	
	public static String getFormattedSrtTime(final int seconds) {
		String out = FormatHelper.getFormattedVideoLength(seconds);
		// Pads to the HH:MM:SS,mmm shape of SRT times. For example, 75 gives "01:15" and then
		// "00:01:15,000", and 3725 gives "1:02:05" and then "01:02:05,000".
		if (out.length() == 5)
			out = "00:" + out;
		if (out.length() == 7)
			out = "0" + out;
		return out + ",000";
	}
	
	
	public static String getFormattedTimestamp(final String extractedTimestamp, final SharedPreferences sp) {
		String out = extractedTimestamp;
		// Only the first 14 characters are parsed, as yyyyMMddkkmmss; shorter or unparsable input
		// is returned unchanged. The output uses the date_format preference plus " kk:mm:ss" in
		// the default locale.
		if (out.length() >= 14) {
			String datetime = out.substring(0, 14);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss", Locale.US);
			Date datestring;
			try {
				datestring = sdf.parse(datetime);
			} catch (ParseException e) {
				return out;
			}
			
			String datePref = sp.getString("date_format", Voyager.dateFormatPrefDef);
			datePref += " kk:mm:ss";
			sdf = new SimpleDateFormat(datePref, Locale.getDefault());
			out = sdf.format(datestring);
		}

		return out;
	}
	
	
  public static String getFormattedVideoLength(final int lengthInSeconds) {
		String h = "";
		String m = "";
		String s = "";
		String retval = "";
		int seconds = lengthInSeconds;
		// Hours appear only from 3600 seconds on and are not padded, while minutes and seconds
		// always have two digits. For example, 45 gives "00:45" and 3725 gives "1:02:05".
		if (seconds < 60) {
			m = "00";
			s = "" + seconds;
		}
		else
		if (seconds < 3600) {
			m = "" + seconds / 60;
			s = "" + seconds % 60;
		}
		else {
		  h = "" + seconds / 3600;
		  m = "" + (seconds % 3600) / 60;
		  s = "" + (seconds % 3600) % 60;
		}
		
		if (m.length() == 1)
			m = "0" + m;
		if (s.length() == 1)
			s = "0" + s;
		
		if (!h.equals(""))
			retval = h + ":";
		retval += m + ":" + s;
		
		return retval;
	}
  
  
  public static int getIntValueOrDefault(final String intVal, final int defaultVal) {
  	
  	// The default is returned when parsing fails, after the failure is logged.
  	int i = defaultVal;
  	try {
  		i = Integer.parseInt(intVal);
  	}
  	catch (NumberFormatException nfe) {
     	Helper.writeDebug("can't parse as integer: " + intVal);
  	}

	  return i;
  }
	
	
	public static String getTempFfromC(final int tempC) {
		// Converts Celsius to Fahrenheit with one decimal, e.g. 37 gives "98.6".
		double warnTemp = tempC * 1.8 + 32.0;
		
		DecimalFormat df = new DecimalFormat("##0.0");
		return df.format(warnTemp);
	}
}
