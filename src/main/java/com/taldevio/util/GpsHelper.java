/*
 * Static helpers that format, parse and check latitude and longitude values as they pass through
 * file names and display text. formatLatLon produces the strings that FileHelper.generateFileName
 * embeds, and getLatLon splits them back out of such a name. The remaining methods turn them into
 * display text or a map LatLng. reportLocation combines the GPS preference with the app's overheat
 * state to decide whether position is used.
 */
package com.taldevio.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class GpsHelper {

		public static String[] formatLatLon(final double latitude, final double longitude) {
			String lat = "";
			String lon = "";
			
			// The US locale fixes '.' as the decimal separator whatever the device settings are.
			// At most 5 fraction digits are kept, e.g. 12.3456789 gives "12.34568", and an exact 0
			// gives "0".
			NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
			numberFormat.setMaximumFractionDigits(5);
			DecimalFormat decimalFormat = (DecimalFormat) numberFormat;
			
			if (latitude == 0)
				lat = "0";
			else
				lat = decimalFormat.format(latitude);
			
			if (longitude == 0)
				lon = "0";
			else
				lon = decimalFormat.format(longitude);

			String[] retval = new String[2];
			retval[0] = lat;
			retval[1] = lon;
			return retval;
		}
		
	
		//used to display 0 as '-' for GPS lat and lon
		public static String getFormattedLatOrLon(final String latOrLon, final DecimalFormat decimalFormat) {
			String retval = "";
			double val = 0.0;
			// The literal "0" and any unparsable text both display as "-". Other values are
			// reformatted with the caller's format.
			if(latOrLon.equals("0"))
				retval =  "-";
			else {
				try {
					val = Double.parseDouble(latOrLon);
					retval = decimalFormat.format(val);
				} catch (NumberFormatException nfe) {
					Helper.writeDebug("can't parse " + latOrLon + " - exception: " + nfe.getMessage());
					retval =  "-";
				}
			}
			return retval;
		}
		
		
		public static LatLng getGeoCoord(final String strLat, final String strLon)
								throws NumberFormatException {
			// Commas are turned into dots so decimal-comma text parses. A NumberFormatException
			// from either value reaches the caller.
			double lat = Double.parseDouble(strLat.replace(',', '.'));
			double lon = Double.parseDouble(strLon.replace(',', '.'));
			return new LatLng(lat, lon);
		}
		
		
		public static String[] getLatLon(final String fileName) {
			String lat = "";
			String lon = "";

			TextUtils.SimpleStringSplitter sss = new TextUtils.SimpleStringSplitter('_');
			sss.setString(fileName);

			// skip the timestamp part
			sss.next();
			lat = sss.next();
			lon = sss.next();
			
			String[] retval = new String[2];
			retval[0] = lat;
			retval[1] = lon;
			
			return retval;
		}
		
		
		public static boolean hasLatLon(final String[] arrayLat, final String[] arrayLon) {
			// Returns true as soon as any entry in either array is neither "0" nor empty. Null
			// arrays, or arrays holding only such entries, give false.
			if (arrayLat == null || arrayLon == null)
				return false;
			
			for (int i = 0; i < arrayLat.length; i++)
				if (!arrayLat[i].equals("0") && ! arrayLat[i].equals(""))
					return true;
			for (int i = 0; i < arrayLon.length; i++)
				if (!arrayLon[i].equals("0") && ! arrayLon[i].equals(""))
					return true;
			return false;
		}
		
		
		public static boolean reportLocation(final Activity act) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
			boolean useLocation = false;
			String gpsType = sp.getString("gps_method", Voyager.gpsPrefDef);
			
			DRApp app = ((DRApp) act.getApplication());
			// Location is used unless gps_method is "off" or the application is in overheat GPS
			// mode.
			if ( ! ("off".equals(gpsType)) && ! app.overheatGpsMode)
				useLocation = true;
			return useLocation;
		}
  
}
