/*
 * Tracks the device position, using either the fused location API or, when the "gps_method"
 * preference is "old" or the API client throws on connect, plain LocationManager GPS updates plus
 * a repeating timer task. Every fix passes through handleLocation, which writes position, speed
 * and altitude strings into the shared DRApp object and sends local broadcasts for display. A
 * GpsStatus listener counts visible and used satellites, and those counts drive the status icon
 * and the speed filtering. The connected flag gates handleLocation and the listeners, so callbacks
 * arriving before a connection or after a loss are ignored. onDestroy cancels the timer, releases
 * the binder and removes all updates.
 */
package com.taldevio.services;

import android.app.Service;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import app.http.UrlRequests;
import app.util.AppUtil;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.DrawableIds;
import com.taldevio.lib.StringResources;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GpsService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener
{
	/**
	 * Every client gets this same binder from onBind; onDestroy releases it, after which
	 * getService returns null.
	 */
	private GpsBinder binder = new GpsBinder(this);
	private DRApp app;
	
	private GoogleApiClient apiClient;
	private LocationRequest locationRequest;
	private LocationManager locationManager;
	private LocationListener locationListener;
	private GpsStatusListener gpsStatusListener;

	/**
	 * Chooses which update path onCreate starts and which one stopLocationUpdates tears down, so
	 * it must not change between those calls.
	 */
	private boolean useFusedApi = true;

	/**
	 * Set by onConnected or a successful registerLocationListener, and cleared on suspension,
	 * failure or destroy.
	 */
	boolean connected = false;

	/**
	 * satelliteCount is every satellite in the last status event and usedSatelliteCount only those
	 * used in the fix; weakSatCount counts consecutive speed readings taken with fewer than 5
	 * used.
	 */
	private int satelliteCount = 0;
	private int usedSatelliteCount = 0;
	private int weakSatCount = 0;

	/**
	 * lastSpeed is the last accepted speed in m/s, speedCorrectionCount counts consecutive
	 * rejected jumps, and speedDelayCount counts readings hidden after startup or a first fix.
	 */
	private float lastSpeed = 0;
	private int speedCorrectionCount = 0;
	private int speedDelayCount = 0;
	private boolean hasFix = false;
	/**
	 * Milliseconds of the last fix or AVAILABLE status; set at construction, so the first 5 s of
	 * handleTempUnavailable are measured from service creation.
	 */
	private long lastFixTime = System.currentTimeMillis();
	
	final Handler handler = new Handler();
	private final Timer timer = new Timer();
	private TimerTask timerTask = new GpsCheckTimerTask(this);
	
	private void stopPeriodicUpdates() {
		AppUtil.log("GPS: stopPeriodicUpdates");
		LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
	}

	// connection to the location client established
	@Override
	public void onConnected(Bundle bundle) {
		AppUtil.log("GPS: onConnected");
		connected = true;
		startPeriodicUpdates();
	}

	@Override
	public IBinder onBind(Intent p1) {
		AppUtil.log("GPS: onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (DRApp) getApplication();

		if ("old".equals(app.preferences.getString("gps_method", Voyager.gpsMethodDefault))) {
			useFusedApi = false;
		}
		AppUtil.log("GPS: onCreate, " + useFusedApi);

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (locationManager != null) {
			// The icon starts as "no GPS" until satellites or a fix arrive.
			sendStatusBroadcast(StringResources.Notif_gps_no, DrawableIds.ic_gps_off);
			if (isGpsEnabled()) {
				app.gpsEnabled = true;
			} else {
				app.gpsEnabled = false;
			}
			try {
				// The satellite listener is registered in both modes; if registration throws, the
				// service keeps running without satellite counts.
				gpsStatusListener = new GpsStatusListener();
				locationManager.addGpsStatusListener(gpsStatusListener);
				AppUtil.log("GPS: mGpsListener registered");
			} catch (RuntimeException e) {
				AppUtil.log("GPS: mGpsListener register error: " + e.getMessage());
			}
		}

		if (useFusedApi) {
			locationRequest = LocationRequest.create();
			// Asks for high-accuracy updates about once per second.
			locationRequest.setInterval(1000L);
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

			if (apiClient == null) {

				GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
				builder.addConnectionCallbacks(this);
				builder.addOnConnectionFailedListener(this);
				builder.addApi(LocationServices.API);
				apiClient = builder.build();
			}
			try {
				// connect is asynchronous, so onConnected or onConnectionFailed follows later.
				// Only an exception thrown here clears useFusedApi, which sends control into the
				// LocationManager branch below in the same call.
				apiClient.connect();
			} catch (Exception e) {
				AppUtil.log("GPS: GoogleApiClient can't connect, exception: " + e.getMessage());
				useFusedApi = false;
			}
		}
		if (!useFusedApi) {
			locationListener = new GpsLocationListener();
			registerLocationListener();
			try {
				// The timer task is scheduled only in LocationManager mode.
				timer.schedule(timerTask, 300000, 120000); // 5 mins, 2 mins
			} catch (NoSuchFieldError e) {
				// ignored
			}
		}
	}

	@Override
	public void onDestroy() {
		AppUtil.log("GPS: onDestroy");
		connected = false;

		// Stopping the timer first keeps its task from running against a service whose updates and
		// binder are being torn down.
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = null;

		if (timer != null) {
			timer.cancel();
			timer.purge();
		}

		if (binder != null) {
			binder.release();
		}
		binder = null;

		stopLocationUpdates();

		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		handleLocation(location);
	}

	@Override
	public int onStartCommand(Intent p1, int p2, int p3) {
		AppUtil.log("GPS: onStartCommand");
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent p1) {
		AppUtil.log("GPS: onUnbind");
		return super.onUnbind(p1);
	}

	@Override
	public boolean stopService(Intent name) {
		AppUtil.log("GPS: stopService");
		// Removes this service's own updates whatever service the intent names.
		stopLocationUpdates();
		return super.stopService(name);
	}

	/**
	 * Both onDestroy and stopService can run this. On the second call locationManager is already
	 * null, so the status-listener removal is skipped and the old-mode unregister only logs.
	 */
	private void stopLocationUpdates() {
		if (useFusedApi) {
			if (apiClient.isConnected()) {
				stopPeriodicUpdates();
			}
			// Also ends a connection still being made, so onConnected never follows.
			apiClient.disconnect();
		} else {
			unregisterLocationListener();
		}
		if (locationManager != null) {
			try {
				locationManager.removeGpsStatusListener(gpsStatusListener);
				AppUtil.log("GPS: mGpsListener unregistered");
			} catch (IllegalArgumentException e) {
				AppUtil.log("GPS: mGpsListener unregister error: " + e.getMessage());
			}
			// With locationManager null, later satellite events return early and
			// register/unregister become no-ops.
			locationManager = null;
		}
	}

	/**
	 * Icon thresholds by used satellites: under 3 gives weak if a fix was broadcast, otherwise
	 * off; 3 or 4 gives weak; 5 or more gives ok. For example, 4 used gives weak, and
	 * sendStatusBroadcast still forces off if GPS is disabled in settings.
	 */
	private void updateGpsIcon() {
		if (usedSatelliteCount < 3) {
			if (hasFix) {
				sendStatusBroadcast(StringResources.Notif_gps_weak, DrawableIds.ic_gps_weak);
			} else {
				sendStatusBroadcast(StringResources.Notif_gps_no, DrawableIds.ic_gps_off);
			}
		} else if (usedSatelliteCount < 5) {
			sendStatusBroadcast(StringResources.Notif_gps_weak, DrawableIds.ic_gps_weak);
		} else {
			sendStatusBroadcast(StringResources.Notif_gps_ok, DrawableIds.ic_gps_on);
		}
	}
	
	final void handleTempUnavailable() {		
		long timeNow = System.currentTimeMillis();
		long timeDelta = timeNow - lastFixTime;
		AppUtil.log("GPS: handleTempUnavailable: " + timeDelta);
		// Clears the position only when more than 5000 ms have passed since the last fix. With a
		// fix at t=0, a call at t=3000 does nothing, while a call at t=6000 zeroes the coordinates
		// and broadcasts "-" values.
		if (timeDelta > 5000) {
			sendStatusBroadcast(StringResources.Notif_gps_no, DrawableIds.ic_gps_off);
			app.longitude = app.latitude = 0;
			app.altitude = app.speed = "-";

			sendLatLonBroadcast(false);
			sendSpeedBroadcast("-");
			sendElevationBroadcast("-");
		}
	}

    private boolean isGpsEnabled() {
        // The setting holds the allowed provider names; null is treated as empty, which yields
        // false.
        String str = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (str == null) {
        	str = "";
		}
        return str.contains(LocationManager.GPS_PROVIDER);
    }
	
	private void startPeriodicUpdates() {
		AppUtil.log("GPS: startPeriodicUpdates");
		try {
			// The last known location may be null, and handleLocation drops it; otherwise it seeds
			// the display before periodic updates begin.
			Location loc = LocationServices.FusedLocationApi.getLastLocation(apiClient);
			handleLocation(loc);
			
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } catch (SecurityException ex) {
			AppUtil.log("GPS: startPeriodicUpdates exception: " + ex.getMessage());
        }
    }
	
	public void unregisterLocationListener() {
		if (locationManager == null) {
			AppUtil.log("GPS old: unregisterLocationListener null");
			return;
		}
		try {
			locationManager.removeUpdates(locationListener);
			AppUtil.log("GPS old: mLocationListener unregistered");
		} catch (IllegalArgumentException e) {
			AppUtil.log("GPS old: mLocationListener unregister error: " + e.getMessage());
		}
	}
	
	public void registerLocationListener() {
		if (locationManager == null) {
			AppUtil.log("GPS old: registerLocationListener null");
			return;
		}
		AppUtil.log("GPS old: registerLocationListener preparing...");
		try {
			// A minimum time and distance of zero deliver every GPS update.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

			AppUtil.log("GPS old: mLocationListener registered");
			connected = true;
		} catch (RuntimeException e) {
			AppUtil.log("GPS old: mLocationListener register error: " + e.getMessage());
			connected = false;
		}
	}

	// connection to the location client suspended
	@Override
	public void onConnectionSuspended(int p1) {
		AppUtil.log("GPS: onConnectionSuspended");
		connected = false;
		// Unlike OUT_OF_SERVICE, this only sends gps_off and sends no lat/lon, speed or elevation
		// broadcasts.
		sendGpsOffBroadcast();
		satelliteCount = 0;
		app.longitude = app.latitude = 0;
		app.altitude = app.speed = "-";
	}

	// connection to the location client failed
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		AppUtil.log("GPS: onConnectionFailed");
		connected = false;
		sendGpsOffBroadcast();
		satelliteCount = 0;
		app.longitude = app.latitude = 0;
		app.altitude = app.speed = "-";
	}

	private class GpsLocationListener
		implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			handleLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (!connected) {
				return;
			}
			AppUtil.log("GPS old: onProviderDisabled");
			app.gpsEnabled = false;
			sendGpsOffBroadcast();
			satelliteCount = 0;
			app.longitude = app.latitude = 0;
			app.altitude = app.speed = "-";
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (!connected) {
				return;
			}
			AppUtil.log("GPS old: onProviderEnabled");
			app.gpsEnabled = true;
			// Enabling the provider shows "no GPS" until a fix or satellite event updates the
			// icon.
			sendStatusBroadcast(StringResources.Notif_gps_no, DrawableIds.ic_gps_off);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (!connected) {
				return;
			}

			// Any status change marks GPS enabled, including OUT_OF_SERVICE.
			app.gpsEnabled = true;
			switch (status) {				
				case LocationProvider.OUT_OF_SERVICE: {
						AppUtil.log("GPS old: out of service");
						satelliteCount = 0;
						sendStatusBroadcast(StringResources.Notif_gps_no, DrawableIds.ic_gps_off);
						app.longitude = app.latitude = 0;
						app.altitude = app.speed = "-";
						
						sendLatLonBroadcast(false);
						sendSpeedBroadcast("-");
						sendElevationBroadcast("-");
						break;
					}
				case LocationProvider.TEMPORARILY_UNAVAILABLE: {
						AppUtil.log("GPS old: temporarily unavailable");
						// The 5-second grace period since the last fix applies before anything is
						// cleared.
						handleTempUnavailable();
						break;
					}
				case LocationProvider.AVAILABLE: {
						AppUtil.log("GPS old: available");
						// Resetting lastFixTime restarts the grace period that
						// handleTempUnavailable checks.
						lastFixTime = System.currentTimeMillis();
						break;
					}
			}
		}
	}

	private class GpsStatusListener implements GpsStatus.Listener {

		@Override
		public void onGpsStatusChanged(int event) {	
			// locationManager becomes null after stopLocationUpdates, so late events are dropped
			// here.
			if (!connected || locationManager == null) {
				return;
			}

			GpsStatus gpsStatus = locationManager.getGpsStatus(null);
			switch (event) {
				case GpsStatus.GPS_EVENT_STARTED: {
						AppUtil.log("GPS: event started");
						break;
					}
				case GpsStatus.GPS_EVENT_STOPPED: {
						AppUtil.log("GPS: event stopped");
						satelliteCount = 0;
						break;
					}

				case GpsStatus.GPS_EVENT_FIRST_FIX: {
						AppUtil.log("GPS: event first fix: " + gpsStatus.getTimeToFirstFix());
						updateGpsIcon();
						// Resetting the delay makes the next 3 non-zero speeds after each first
						// fix broadcast as "-".
						speedDelayCount = 0;
						break;
					}

				case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {
						Iterator<GpsSatellite> gpsSatellites = gpsStatus.getSatellites().iterator();
						usedSatelliteCount = 0;
						// The loop counter counts all satellites while the body counts those used
						// in the fix; for example, 9 satellites with 4 used gives "4 / 9".
						for (satelliteCount = 0; gpsSatellites.hasNext(); satelliteCount++) {
							GpsSatellite gpsSatellite = (GpsSatellite) gpsSatellites.next();
							if (gpsSatellite.usedInFix()) {
								usedSatelliteCount++;
							}
						}
						updateGpsIcon();
						// In "off" mode the disabled status overrides the icon that updateGpsIcon
						// just sent.
						if ("off".equals(app.preferences.getString("gps_method", Voyager.gpsMethodDefault))) {
							sendStatusBroadcast(StringResources.Notif_gps_disabled_app, DrawableIds.ic_gps_off);
						}

						break;
					}
			}
		}
	}

	private void sendSpeedBroadcast(String value) {

		Intent bcast = new Intent("localbroadcast.gps_speed");
		bcast.putExtra("gps_speed", value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(bcast);
	}

	/**
	 * Pipeline for one fix: store the position, broadcast the coordinates, track the start and end
	 * points, filter and broadcast the speed, convert and broadcast the altitude, then refresh the
	 * icon.
	 */
	private void handleLocation(Location location) {
		if (!connected) {
			return;
		}

		if (location == null) {
			return;
		}
		
		app.gpsEnabled = true;
		lastFixTime = System.currentTimeMillis();
		app.gpsProvider = location.getProvider().toUpperCase();
		// The fix time is converted from milliseconds to seconds.
		app.lastFixTime = location.getTime() / 1000;
		app.latitude = location.getLatitude();
		app.longitude = location.getLongitude();

		// The coordinates are broadcast even when one of them is 0, which then shows as "0".
		sendLatLonBroadcast(true);

		if (app.latitude == 0 || app.longitude == 0) {
			// no valid position
		} else {
			// Only the first non-zero pair is copied into startLatitude and startLongitude.
			if (app.startLatitude == 0 || app.startLongitude == 0) {
				AppUtil.log("GPS: first fix (" + app.latitude + ", " + app.longitude + ")");
				app.startLatitude = app.latitude;
				app.startLongitude = app.longitude;
			}
			app.endLatitude = app.latitude;
			app.endLongitude = app.longitude;
		}

		String unit = app.preferences.getString("unit", Voyager.unitDefault);

		if (location.hasSpeed()) {
			float spd = location.getSpeed();

			// With fewer than 5 used satellites the reported speed is replaced by lastSpeed. For
			// example, 5 such readings in a row take weakSatCount to 5, and the fifth shows "-".
			if (usedSatelliteCount < 5) {
				spd = lastSpeed;
				weakSatCount++;
				AppUtil.log("GPS: weakSatCount: " + weakSatCount + " (" + usedSatelliteCount + "/" + satelliteCount + ")");
			} else {
				weakSatCount = 0;
			}
			if (weakSatCount >= 5) {
				AppUtil.log("GPS: weakSatCount speed reset");
				app.speed = "-";
				sendSpeedBroadcast("-");
			} else {
				// A zero speed skips the jump filter and the startup delay and leaves lastSpeed
				// untouched.
				if (spd == 0) {
					app.speed = "0";
					sendSpeedBroadcast("0");
				} else {

					// ======= speed corrections and delays section =======
					float increase = spd - lastSpeed;
					// A jump of more than 100 m/s above lastSpeed is ignored up to 5 times in a
					// row, and the sixth is accepted. For example, lastSpeed 10 and spd 120 give
					// an increase of 110, so 10 is kept and the count becomes 1.
					if (increase > 100 && speedCorrectionCount < 5) { // 100 m/s = 360 kph
						AppUtil.log("GPS: speed correction: " + speedCorrectionCount + ", " + lastSpeed + ", " + spd);
						spd = lastSpeed;
						speedCorrectionCount++;
					} else {						
						lastSpeed = spd;
						speedCorrectionCount = 0;
					}

					// An accepted speed above 100 m/s is hidden rather than shown.
					if (spd > 100) {
						AppUtil.log("GPS: speed hidden: " + spd);
						app.speed = "-";
						sendSpeedBroadcast("-");
					} else {
						// app.speed always holds km/h whatever the unit; for example, 10 m/s
						// becomes 36.
						app.speed = "" + Math.round(spd * 3.6);

						if (speedDelayCount < 3) {
							AppUtil.log("GPS: speed delay: " + speedDelayCount + ", " + app.speed);
							speedDelayCount++;
							app.speed = "-";
							sendSpeedBroadcast("-");
						} else {
							// Unit "m" broadcasts km/h, while "ft" and "yd" broadcast mph at
							// 2.2369 per m/s, so 10 m/s becomes 22.
							if (unit.equals("m")) {
								sendSpeedBroadcast("" + (Math.round(spd * 3.6)));
							} else if (unit.equals("ft")) {
								sendSpeedBroadcast("" + (Math.round(spd * 2.2369362912)));
							} else if (unit.equals("yd")) {
								sendSpeedBroadcast("" + (Math.round(spd * 2.2369362912)));
							}
						}
					}
				} 
			}
		} else {
			app.speed = "0";
			sendSpeedBroadcast("0");
		}

		if (location.hasAltitude()) {
			double altitude = location.getAltitude();
			if (altitude == 0) {
				app.altitude = "0";
				sendElevationBroadcast("0");
			} else {
				// altitude keeps the altitude in metres, rounded before conversion. The
				// broadcast converts at 3.28 ft or 1.0936 yd per metre, so 100 m becomes 328 ft.
				// Negative altitudes broadcast as 0.
				app.altitude = "" + Math.round(altitude);
				if (unit.equals("ft")) {
					altitude *= 3.28;
				} else if (unit.equals("yd")) {
					altitude *= 1.0936;
				}

				if (altitude < 0) {
					app.altitude = "0";
					sendElevationBroadcast("0");
				} else {
					sendElevationBroadcast("" + (Math.round(altitude)));
				}
			}
		} else {
			app.altitude = "-";
			sendElevationBroadcast("-");
		}

		updateGpsIcon();

		// In app variant 2, every handled fix also triggers UrlRequests.onAppPause.
		if (app.appVariant == 2) {
			UrlRequests.onAppPause(app);
		}
	}
	
	private void sendElevationBroadcast(String value) {
		// Every broadcast helper returns early while DRApp.backgroundMode is set.
		if (DRApp.backgroundMode) {
			return;
		}
		Intent bcast = new Intent("localbroadcast.gps_elev");
		bcast.putExtra("gps_elev", value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(bcast);
	}

	private void sendLatLonBroadcast(boolean valid) {
		if (DRApp.backgroundMode) {
			return;
		}
		String lat = "-";
		String lon = "-";
		if (!valid) {
			lat = "-";
			lon = "-";
			// hasFix drives updateGpsIcon's weak/off choice under 3 satellites. It is not updated
			// while backgroundMode is set.
			hasFix = false;
		} else {
			// Uses the default locale with at most 5 fraction digits; for example, 52.1234567
			// becomes "52.12346" in an English locale.
			NumberFormat nfc = NumberFormat.getNumberInstance(java.util.Locale.getDefault());
			nfc.setMaximumFractionDigits(5);
			DecimalFormat currencyFormat = (DecimalFormat) nfc;

			if (app.latitude == 0) {
				lat = "0";
			} else {
				lat = currencyFormat.format(app.latitude);
			}
			if (app.longitude == 0) {
				lon = "0";
			} else {
				lon = currencyFormat.format(app.longitude);
			}
			hasFix = true;
		}
		Intent bcast = new Intent("localbroadcast.gps_latlon");
		bcast.putExtra("gps_lat", lat);
		bcast.putExtra("gps_lon", lon);
		LocalBroadcastManager.getInstance(this).sendBroadcast(bcast);
	}
	
	private void sendStatusBroadcast(int resStringId, int resDrawableId) {
		if (DRApp.backgroundMode) {
			return;
		}
		// A disabled GPS provider forces the off text and icon whatever the caller passed, but
		// this check is skipped once locationManager is null.
		if (locationManager != null && isGpsEnabled() == false) {
			resStringId = StringResources.Notif_gps_no;
			resDrawableId = DrawableIds.ic_gps_off;
		}
		
		String satTxt = "";
		// The satellite line is left empty until a status event has counted satellites; otherwise
		// used/total fills the Satellites pattern.
		if (satelliteCount > 0) {
			satTxt = MessageFormat.format(getString(StringResources.Satellites), (usedSatelliteCount + " / " + satelliteCount));
		}
		Intent bcast = new Intent("localbroadcast.gps_status");	
		bcast.putExtra("gps_status_text", getText(resStringId));
		bcast.putExtra("gps_status_text2", satTxt);
		bcast.putExtra("gps_status_img", resDrawableId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(bcast);
	}

	public void sendGpsOffBroadcast() {
		if (DRApp.backgroundMode) {
			return;
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("localbroadcast.gps_off"));
	}
	
	/**
	 * Lets bound clients reach the service instance.
	 */
	public static class GpsBinder extends Binder
	{
		private GpsService service;
		
		public GpsBinder(GpsService pService) {
			service = pService;
		}

		/**
		 * After release, clients holding the binder get null from getService and must check for
		 * it.
		 */
		public void release() {
			service = null;
			attachInterface(null, null);
		}

		public GpsService getService() {
			return service;
		}
	}
}
