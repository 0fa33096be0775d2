/*
 * Checks that GPS fixes reach the camera screen's readouts and are stored with the recorded clip.
 * The location setting and the GPS provider are switched on before the screen starts; recording
 * then begins and three simulated fixes arrive one second apart. The views must show the last fix,
 * and after recording stops row 1 of the database must hold the gps flag and the latitude,
 * longitude and elevation sequences.
 */
package com.taldevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.taldevio.lib.R;
import com.taldevio.run.CameraDevice;
import com.taldevio.run.DeviceServices;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The GPS display: GpsService (here the GPS provider, Play services being absent) feeds Voyager and the clip's track. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraDevice.JpegCamera.class, CameraDevice.Phone.class, DeviceServices.class, DeviceServices.SelfStop.class,
        CameraDevice.Satellites.class }, instrumentedPackages = { "app", "com.taldevio" })
public class VoyagerGpsTest {

    @Test
    public void fixesAreShownAndStoredWithTheClip() {
        Application app = RuntimeEnvironment.getApplication();
        new CameraDevice().accept(app);
        // the device's location is on
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, LocationManager.GPS_PROVIDER);
        // The provider is also enabled in the LocationManager shadow, or simulated fixes would not
        // be delivered.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The elevation and GPS display preferences are set before the screen is built so it
        // starts with them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("screen_elev", "small").putString("screen_gps", "small").commit();
        Voyager voyager = Robolectric.buildActivity(Voyager.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Recording starts before the fixes are sent so they belong to the clip's track.
        voyager.findViewById(R.id.video_layout).performClick();
        // Three fixes one second apart: latitudes 48.13743, 48.13753 and 48.13763, altitudes 519,
        // 520 and 521 m, speed 0.
        for (int i = 0; i < 3; i++) {
            fix(app, 48.13743 + i * 0.0001, 11.57549, 519 + i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Only the last fix is displayed: latitude 48.13763 and elevation 521 m.
        assertEquals("Lat: 48.13763", ((TextView) voyager.findViewById(R.id.lat_text)).getText().toString());
        assertEquals("Lon: 11.57549", ((TextView) voyager.findViewById(R.id.lon_text)).getText().toString());
        assertEquals("521 m", ((TextView) voyager.findViewById(R.id.elev_text)).getText().toString());
        assertEquals("0", ((TextView) voyager.findViewById(R.id.speed_value)).getText().toString());
        // The GPS status line is expected to begin with the weak-signal notice.
        assertTrue(((TextView) voyager.findViewById(R.id.gps_text)).getText().toString().startsWith(app.getString(R.string.Notif_gps_weak)));

        // The second tap stops recording, after which row 1 is written with gps = 1.
        voyager.findViewById(R.id.video_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor row = voyager.drApp.database.queryFile(1);
        assertEquals(1, row.getInt(row.getColumnIndex("gps")));
        // The stored sequences must include the last fix's values, 48.1376, 11.5754 and 521.
        assertTrue(row.getString(row.getColumnIndex("latSeq")).contains("48.1376"));
        assertTrue(row.getString(row.getColumnIndex("lonSeq")).contains("11.5754"));
        assertTrue(row.getString(row.getColumnIndex("elevSeq")).contains("521"));
        row.close();
    }

    // Builds a GPS-provider Location and delivers it through the LocationManager shadow to the
    // registered listeners.
    private static void fix(Application app, double lat, double lon, double alt) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(alt);
        location.setSpeed(0f);
        // Wall time and elapsed-realtime nanos are set to now so the fix counts as current, not
        // stale.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
    }
}
