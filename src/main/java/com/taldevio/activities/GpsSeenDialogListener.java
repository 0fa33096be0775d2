package com.taldevio.activities;

import android.content.DialogInterface;

class GpsSeenDialogListener implements DialogInterface.OnClickListener {
    final Voyager voyager;

    GpsSeenDialogListener(Voyager voyager) {
        this.voyager = voyager;
    }

    /**
     * Records that the GPS notice was seen. The button index is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.voyager.preferencesEditor.putBoolean("sourcenext_gps_seen", true).commit();
    }
}
