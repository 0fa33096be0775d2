package com.taldevio.activities;

import android.view.View;

import app.util.GeoUtil;

class PickupCardClickListener2 implements View.OnClickListener {
    private final DriverPickupActivity activity;

    PickupCardClickListener2(DriverPickupActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens a map for the pickup address, passing the app's current latitude and longitude.
     */
    @Override
    public void onClick(View v) {
        GeoUtil.openMap(this.activity, this.activity.app.latitude, this.activity.app.longitude, this.activity.pickupAddress);
    }
}
