package com.taldevio.activities;

import android.content.Intent;
import android.view.View;

import app.util.GeoUtil;

/**
 * Click handler for the job button. The stored "driver_in_job" flag picks the target, and it
 * defaults to false, so a missing key opens the new-job screen.
 */
class JobStartClickListener implements View.OnClickListener {
    final Voyager voyager;

    JobStartClickListener(Voyager voyager) {
        this.voyager = voyager;
    }

    @Override
    public void onClick(View v) {
        // If the driver has started a job, show the map, else
        // start the new job activity.
        boolean driverInJob = this.voyager.preferences.getBoolean("driver_in_job", false);
        if (driverInJob) {
            GeoUtil.openMap(this.voyager, this.voyager.drApp.latitude,
                    this.voyager.drApp.longitude,"12 Sample Street, Exampleton, ZZ1 1ZZ");
        } else {
            Intent intent = new Intent(this.voyager, DriverNewJobActivity.class);
            this.voyager.startActivity(intent);
        }
    }
}
