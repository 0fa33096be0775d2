package com.taldevio.activities;

import android.view.View;

import app.util.GeoUtil;

class SecondCardClickListener implements View.OnClickListener {
    private final DriverNewJobActivity activity;

    SecondCardClickListener(DriverNewJobActivity activity) {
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
