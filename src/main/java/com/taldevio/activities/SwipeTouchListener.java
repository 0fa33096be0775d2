package com.taldevio.activities;

import android.content.Context;
import android.widget.TextView;

import app.util.GeoUtil;

import com.taldevio.util.ui.SwipeListener;
import com.taldevio.util.ui.ViewAnimator;

class SwipeTouchListener extends SwipeListener {
    final TextView swipeText;
    final DriverPickupActivity activity;

    SwipeTouchListener(DriverPickupActivity activity, Context context, boolean existing, TextView swipeText) {
        super(context, existing);
        this.activity = activity;
        this.swipeText = swipeText;
    }


    /**
     * The in-job flag is committed before the map opens and the screen closes, so it is stored
     * even if the map launch throws.
     */
    @Override
    public boolean onSwipeRight() {

        ViewAnimator.slideOutRight(this.activity, this.swipeText, false);

        this.activity.prefsEditor.putBoolean("driver_in_job", true).commit();
        GeoUtil.openMap(this.activity, this.activity.app.latitude, this.activity.app.longitude, this.activity.pickupAddress);
        this.activity.finish();

        return true;
    }

}
