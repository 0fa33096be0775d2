/*
 * Reverse-geocodes one file's position on a thread its constructor starts. GpsHelper takes
 * latitude and longitude strings from the file name, and the platform Geocoder is asked for one
 * address. The assembled text is saved to the file's location field and announced with a
 * loc_lookup local broadcast carrying the folder and file names.
 */
package com.taldevio.threads;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.content.LocalBroadcastManager;

import com.taldevio.util.DbHelper;
import com.taldevio.util.FileHelper;
import com.taldevio.util.GpsHelper;
import com.taldevio.util.Helper;
import com.google.android.gms.maps.model.LatLng;
import com.nullwire.trace.ExceptionHandler;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationThread extends Thread {
	private final Context mContext;
	private final long mDbId;
	private final String mFilePath, mFileName;

	public LocationThread(Context context, long dbId, String filePath, String fileName) {
		mContext = context;
		mDbId = dbId;
		mFilePath = filePath;
		mFileName = fileName;
		ExceptionHandler.register(mContext, "http://crash.example/app/crashtrace.php");
		
		start();
	}
	
	public void run() {
		String[] posDir = GpsHelper.getLatLon(mFileName);
		// The lookup is skipped only when both strings are "0"; a single zero coordinate is still
		// looked up.
		if(!posDir[0].equals("0") || !posDir[1].equals("0")) {
			List<Address> addresses = null;
			
			try {
				LatLng geoCoord = GpsHelper.getGeoCoord(posDir[0], posDir[1]);
				
				Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
				// Geocoder throws IOException when the service is unreachable and
				// IllegalArgumentException for out-of-range coordinates; each is caught and leaves
				// addresses null, so nothing is stored or broadcast.
				addresses = geocoder.getFromLocation(geoCoord.latitude, geoCoord.longitude, 1);
				
			} catch(NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			if(addresses != null)
		    if(addresses.size() > 0) {
			    Address myAddress = addresses.get(0);	    
			    
			    String location = "";
			    location += (myAddress.getMaxAddressLineIndex() >= 0 ? myAddress.getAddressLine(0) + ", " : ""); // street
			    location += (myAddress.getSubLocality() != null ? myAddress.getSubLocality() + ", " : ""); // neighborhood
			    location += (myAddress.getLocality() != null ? myAddress.getLocality() + ", " : ""); // city
			    location += (myAddress.getSubAdminArea() != null ? myAddress.getSubAdminArea() + ", " : ""); // county
			    location += (myAddress.getAdminArea() != null ? myAddress.getAdminArea() + ", " : ""); // state or province
			    location += (myAddress.getPostalCode() != null ? myAddress.getPostalCode() + ", " : ""); // postal code
			    location += myAddress.getCountryCode() != null ? myAddress.getCountryCode() : ""; // iso code
				Helper.writeDebug("extracted location: " + location);
		    	
		    	// The database is written before the broadcast so that receivers read the updated
		    	// location.
		    	DbHelper.getInstance(mContext).updateTextField(mDbId, "location", location);

				Intent broadcast = new Intent("localbroadcast.loc_lookup");
				broadcast.putExtra("folder", FileHelper.getFileOrFolderName(mFilePath));
				broadcast.putExtra("file", mFileName);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
			}
		}
	}
}
