package com.taldevio.activities;

import android.view.View;

import app.util.GeoUtil;

class DropoffCardClickListener2 implements View.OnClickListener {
    private final DriverPickupActivity activity;

    DropoffCardClickListener2(DriverPickupActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens a map for the drop-off address, passing the app's current heading and accuracy.
     */
    @Override
    public void onClick(View v) {
        GeoUtil.openMap(this.activity, this.activity.app.heading, this.activity.app.accuracy, this.activity.dropoffAddress);
    }
}
