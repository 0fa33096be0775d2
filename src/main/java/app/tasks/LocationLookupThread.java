/*
 * Turns the coordinates that GeoUtil.splitLatLon takes from a file name into a short address with
 * the platform Geocoder, on a background thread the constructor starts. The address is written to
 * the location column of the file's database row when the id is positive, and is broadcast with
 * the file name, plus the folder name when one is given, so listeners can refresh their display.
 * Nothing is stored or sent when both coordinates are "0" or the lookup yields no address.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import app.util.FileDatabase;
import app.util.FileManager;
import app.util.GeoUtil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationLookupThread extends Thread {
    private final Context context;
    private final long fileId;
    private final String folder;
    private final String fileName;

    public LocationLookupThread(Context context, long fileId, String folder, String fileName) {
        this.context = context;
        this.fileId = fileId;
        this.folder = folder;
        this.fileName = fileName;
        start();
    }

    @Override
    public void run() {
        String[] latlng = GeoUtil.splitLatLon(this.fileName);
        // Only the pair where both parts are the string "0" is skipped; "0" with "12.5" is still
        // looked up.
        if (!latlng[0].equals("0") || !latlng[1].equals("0")) {
            List<Address> addresses = null;
            try {
                // A parse failure, an IOException from the geocoder or out-of-range coordinates
                // leaves addresses null, which ends the run with no update.
                LatLng locationLatLng = GeoUtil.parseLatLng(latlng[0], latlng[1]);
                addresses = new Geocoder(this.context, Locale.getDefault()).getFromLocation(locationLatLng.latitude, locationLatLng.longitude, 1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            if (addresses != null && addresses.size() > 0) {
                String locationShort;
                Address address = addresses.get(0);
                if(address.getMaxAddressLineIndex() >= 0) {
                    try {
                        locationShort = address.getAddressLine(0);
                    } catch (Exception e) {
                        locationShort = "";
                    }
                } else {
                    locationShort = "";
                }

                // Joins the non-null parts with ", ": locality "Lyon", admin area
                // "Auvergne-Rhone-Alpes" and country code "FR" give "Lyon, Auvergne-Rhone-Alpes,
                // FR".
                if (locationShort.equals("")) {
                    locationShort = locationShort + (address.getSubLocality() != null ? address.getSubLocality() + ", " : "");
                    locationShort = locationShort + (address.getLocality() != null ? address.getLocality() + ", " : "");
                    locationShort = locationShort + (address.getSubAdminArea() != null ? address.getSubAdminArea() + ", " : "");
                    locationShort = locationShort + (address.getAdminArea() != null ? address.getAdminArea() + ", " : "");
                    locationShort = locationShort + (address.getPostalCode() != null ? address.getPostalCode() + ", " : "");
                    locationShort = locationShort + (address.getCountryCode() != null ? address.getCountryCode() : "");
                }

                // Ids of 0 or below skip the database write, but the broadcast still goes out.
                if (this.fileId > 0) {
                    FileDatabase database = FileDatabase.getInstance(this.context);
                    database.updateStringField("files", "fileId", this.fileId, "location", locationShort);
                }

                Intent updateBroadcast = new Intent("localbroadcast.loc_lookup");
                if (!"".equals(this.folder)) {
                    updateBroadcast.putExtra("folder", FileManager.getFileName(this.folder));
                }
                updateBroadcast.putExtra("file", this.fileName);
                updateBroadcast.putExtra("location", locationShort);
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(updateBroadcast);
            }
        }
    }
}
