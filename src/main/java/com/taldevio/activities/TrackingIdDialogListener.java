package com.taldevio.activities;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.http.UrlRequests;

// Tracking ID entry

class TrackingIdDialogListener implements DialogInterface.OnClickListener {
    private final Voyager voyager;
    private final EditText idInput;

    TrackingIdDialogListener(Voyager voyager, EditText idInput) {
        this.voyager = voyager;
        this.idInput = idInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String id = idInput.getText().toString().trim();
        // IDs under four characters after trimming get a toast, and nothing is saved.
        if (id.length() < 4) {
            Toast.makeText(voyager, "Please provide the ID obtained from the server", Toast.LENGTH_LONG).show();
        } else {
            // The authorization flag is committed before the ID reaches the app, so it is already
            // stored even if a later step throws.
            voyager.preferencesEditor.putBoolean("tracking_authorized", true).commit();
            voyager.drApp.setTrackingId(id);
            voyager.drApp.setLocationActive(true);
            voyager.showCameraMode(true);
            UrlRequests.onAppMessage(voyager.drApp, id);
        }
    }
}
