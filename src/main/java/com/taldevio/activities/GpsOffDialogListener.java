package com.taldevio.activities;

import android.content.DialogInterface;

class GpsOffDialogListener implements DialogInterface.OnClickListener {
    final Voyager voyager;

    GpsOffDialogListener(Voyager voyager) {
        this.voyager = voyager;
    }

    /**
     * Both keys go in one commit before disableGps runs, so the saved method is already "off".
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.voyager.preferencesEditor.putString("gps_method", "off");
        this.voyager.preferencesEditor.putBoolean("sourcenext_gps_seen", true);
        this.voyager.preferencesEditor.commit();
        this.voyager.disableGps();
    }
}
