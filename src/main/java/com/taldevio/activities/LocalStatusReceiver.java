/*
 * Dispatches each local broadcast by its action string to the matching Voyager update; actions not
 * listed are ignored. The video, photo and mic actions carry a boolean extra of the same name, as
 * DRApp.sendStatus builds them, and the value falls back to false when the extra is absent.
 */
package com.taldevio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldevio.lib.R;

/**
 * The local broadcasts Voyager registers while resumed: capture state (DRApp), camera mode and
 * file totals, the GPS display (GpsService), the place name (LocationLookupThread, variant 7,
 * which then shows in place of the coordinates) and the requests to close the screen.
 */
class LocalStatusReceiver extends BroadcastReceiver {
    final Voyager voyager;

    LocalStatusReceiver(Voyager voyager) {
        this.voyager = voyager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("localbroadcast.video_status")) {
            voyager.updateVideoUi(intent.getBooleanExtra("video_status", false));
        } else if (action.equals("localbroadcast.photo_status")) {
            voyager.updatePhotoUi(intent.getBooleanExtra("photo_status", false));
        } else if (action.equals("localbroadcast.mic_status")) {
            voyager.toggleMic(intent.getBooleanExtra("mic_status", false));
        } else if (action.equals("localbroadcast.camera_mode")) {
            // Only screens that have the camera mode view show it; the others ignore the
            // broadcast.
            if (voyager.hasCameraModeUi) {
                voyager.showCameraMode(false);
            }
        } else if (action.equals("localbroadcast.file_totals")) {
            voyager.updateTotals();
        } else if (action.equals("localbroadcast.gps_status")) {
            // The second text is appended after a space only when it is non-empty: text "Fixed"
            // with "7" shows "Fixed 7", and with "" shows "Fixed".
            String satellites = intent.getStringExtra("gps_status_text2");
            voyager.gpsText.setText(satellites.isEmpty() ? intent.getCharSequenceExtra("gps_status_text")
                    : intent.getCharSequenceExtra("gps_status_text") + " " + satellites);
            // With no icon extra, the GPS-off icon is shown.
            voyager.gpsImage.setImageResource(intent.getIntExtra("gps_status_img", R.drawable.ic_gps_off));
        } else if (action.equals("localbroadcast.gps_speed")) {
            voyager.showSpeed(intent.getStringExtra("gps_speed"));
        } else if (action.equals("localbroadcast.gps_elev")) {
            voyager.showElevation(intent.getStringExtra("gps_elev"));
        } else if (action.equals("localbroadcast.gps_latlon")) {
            // Coordinates and the place name share latText, so raw coordinates are dropped while
            // the place name mode is on and cannot overwrite it.
            if (!voyager.isScreenGpsActive) {
                voyager.showLatLon(intent.getStringExtra("gps_lat"), intent.getStringExtra("gps_lon"));
            }
        } else if (action.equals("localbroadcast.gps_off")) {
            voyager.showGpsOff(R.string.Notif_gps_no);
        } else if (action.equals("localbroadcast.loc_lookup")) {
            if (voyager.isScreenGpsActive) {
                voyager.latText.setText(intent.getStringExtra("location"));
                // The longitude line is cleared so that only the place name stays visible.
                voyager.lonText.setText("");
            }
        } else if (action.equals("localbroadcast.stop_app_default")) {
            voyager.finish();
        } else if (action.equals("localbroadcast.stop_app_main")) {
            // The main stop differs from the default one only by setting isStopRequested before
            // finish.
            voyager.isStopRequested = true;
            voyager.finish();
        }
    }
}
