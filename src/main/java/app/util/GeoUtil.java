/*
 * Converts between coordinate numbers and strings, averages ';'-separated value lists, measures
 * distance between recorded points and opens a map viewer. Coordinates travel as strings in which
 * "0" or "" means no fix: formatCoords writes an exact zero as "0", and hasNonZeroCoords and
 * calculateDistanceKm skip exactly those two strings. Values outside that convention, such as
 * "0.0", count as real points.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldevio.lib.StringResources;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class GeoUtil
{
    public static String[] formatCoords(double latitude, double longitude)
    {
        String lat, lng; 		
        // The US locale guarantees '.' as the decimal separator, which the geo URI in openMap and
        // Double parsing both need; at most five fraction digits are kept, e.g. 52.1234567 becomes
        // "52.12346".
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setMaximumFractionDigits(5);
        DecimalFormat df = (DecimalFormat)nf;
    
        if (latitude == 0)
        { 
            lat = "0";
        }
        else
        {
            lat = df.format(latitude);			
    			  
        }
    			
        if (longitude == 0)
        {
            lng = "0";
        }
        else
        {
            lng = df.format(longitude); 
        }    			
    
        return new String[]{lat, lng};
    }
    
    /**
     * Returns true as soon as any latitude or any longitude is neither "0" nor "", checking
     * latitudes first; a null array on either side gives false.
     */
    public static boolean hasNonZeroCoords(String[] lat, String lon[])
    {
        if (lat != null && lon != null)
        {
            for (int i = 0; i < lat.length; ++i)
            {
                if(!lat[i].equals("0") && !lat[i].equals(""))
                {
                    return true;
                }
            }
            for (int i = 0; i < lon.length; ++i)
            {
                if(!lon[i].equals("0") && !lon[i].equals(""))
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }    
    
    /**
     * Expects "id_lat_lon", e.g. "7_52.1_13.4" gives {"52.1", "13.4"}; fields after the third are
     * ignored, and any exception while splitting, such as a null input, yields {"0", "0"}.
     */
    public static String[] splitLatLon(String lal_lon_param)
    {
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('_');
        try
        {
            splitter.setString(lal_lon_param);
            splitter.next(); // skip id
            String lat = splitter.next();
            String lon = splitter.next();
            
            return new String[]{lat, lon};
            
        }
        catch (Exception e)
        {
            AppUtil.log("getLatLon exception: " + e.getMessage());
            return new String[]{"0", "0"};
        }
    }
    
    /**
     * Integer average of a ';'-separated list, skipping "", "-" and unparsable entries, e.g.
     * "10;-;15;x" gives 25 / 2 = 12 by truncating division; no usable entries give 0.
     */
    public static int parseAverage(String param)
    {
        String[] ss = param.split(";");
        int sum = 0;
        int count = 0;
        for (int i = 0; i < ss.length; i++)
        {
            if (ss[i].equals("") || ss[i].equals("-"))
            {
                // skip empty entries
            }
            else
            {
                try
                {
                    sum+=Integer.parseInt(ss[i]);            
                    count++;
                }
                catch (NumberFormatException e)
                {
                    // skip
                }
            }
        }
        
        if (count == 0)
        {
            return 0;
        }        
        else
        {
            return (int)(sum / count); 
        }
    }
    
    public static String formatValue(String speedString, DecimalFormat format)
    {
        String formatted;
        
        // Only the exact string "0" maps to "-"; "0.0" is parsed and formatted like any other
        // value.
        if (speedString.equals("0"))
        {
            return "-";
        }
        
        try
        {
            double d = Double.parseDouble(speedString);
            formatted = format.format(d);            
        }
        catch (NumberFormatException e)
        {
            AppUtil.log("can't parse " + speedString + " - exception: " + e.getMessage());
            formatted = "-";
        }
        return formatted;
    }
    
    /**
     * Straight-line distance in kilometres between the first and last usable points, not the
     * length of the path through the points between them. Start and end latitude and longitude are
     * each taken separately as the first and last entry that is neither "0" nor "", e.g. {"0",
     * "52.0", "52.1"} gives start 52.0 and end 52.1.
     */
    public static double calculateDistanceKm(String[] lat, String lon[])
    {
        String startLat = "0", endLat = "0", startLon = "0", endLon = "0";
        if (lat != null && lon != null)
        {
            for (int i = 0; i < lat.length; ++i)
            {
                if(!lat[i].equals("0") && !lat[i].equals(""))
                {
                    startLat = lat[i];
                    break;
                }
            }

            for (int i = lat.length - 1; i >= 0; --i)
            {
                if(!lat[i].equals("0") && !lat[i].equals(""))
                {
                    endLat = lat[i];
                    break;
                }
            }

            for (int i = 0; i < lon.length; ++i)
            {
                if(!lon[i].equals("0") && !lon[i].equals(""))
                {
                    startLon = lon[i];
                    break;
                }
            }

            for (int i = lon.length - 1; i >= 0; --i)
            {
                if(!lon[i].equals("0") && !lon[i].equals(""))
                {
                    endLon = lon[i];
                    break;
                }
            }
            
            // If any of the four endpoints is missing, no distance is computed and the result is
            // 0.
            if (startLat.equals("0") || endLat.equals("0") || startLon.equals("0") || endLon.equals("0"))
            {
                return 0d;
            }            

            double distanceMeters = 0;
                      
            try
            {
                float[] distance = new float[1];
                // distanceBetween writes the distance in metres into the first element of the
                // array, which is then divided by 1000.
                Location.distanceBetween(Double.parseDouble(startLat), Double.parseDouble(startLon), Double.parseDouble(endLat), Double.parseDouble(endLon), distance);
                distanceMeters = distance[0];
            }
            catch (NumberFormatException e)
            {
                return 0d;
            }
            
            double result = distanceMeters / 1000; 
            
            return result;    
        }
        return 0d;        
    }
    
	public static LatLng parseLatLng(String f_lat, String f_lng)
    {
        // Commas are turned into dots so locale-formatted values such as "52,5" parse; other bad
        // input throws NumberFormatException to the caller.
        double lat = Double.parseDouble(f_lat.replace(',', '.'));
        double lng = Double.parseDouble(f_lng.replace(',', '.'));
        return new LatLng(lat, lng);
    }
    
    /**
     * Same as parseAverage but also skips "0" entries, so "0;10;20" averages to 15 instead of 10.
     */
    public static int parseAverageNonZero(String param)
    {
        String[] ss = param.split(";");
        int sum = 0;
        int count = 0;
        for (int i = 0; i < ss.length; i++)
        {
            if (ss[i].equals("") || ss[i].equals("-") || ss[i].equals("0"))
            {
                // skip empty and zero entries
            }
            else
            {
                try
                {
                    sum+=Integer.parseInt(ss[i]);            
                    count++;
                }
                catch (NumberFormatException e)
                {
                    // skip
                }
            }
        }
        
        if (count == 0)
        {
            return 0;
        }        
        else
        {
            return (int)(sum / count); 
        }
    }
      
    public static void openMap(Context ctx, double lat, double lon, String comment)
    {
        String[] coords = formatCoords(lat, lon);
    
        // The comment is URI-encoded into the query so that spaces and symbols survive inside the
        // geo URI.
        Uri mapsUri = Uri.parse("geo:" + coords[0] + "," + coords[1] + "?q=" + Uri.encode(comment));
        
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapsUri);
        try
        {
            ctx.startActivity(mapIntent);
        }
        catch (ActivityNotFoundException ex)
        {
            // Shown when no installed app can handle the geo URI.
            Toast.makeText(ctx, StringResources.External_app_err, Toast.LENGTH_LONG).show();
        }    						    		
    }    
 
}
