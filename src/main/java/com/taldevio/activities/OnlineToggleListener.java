package com.taldevio.activities;

import android.widget.CompoundButton;

class OnlineToggleListener implements CompoundButton.OnCheckedChangeListener {

    private final Voyager voyager;

    OnlineToggleListener(Voyager voyager) {
        this.voyager = voyager;
    }

    /**
     * Saves the online state, refreshes the driver UI, then passes 60 * 60000 = 3600000 ms, one
     * hour, to Voyager.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        this.voyager.preferencesEditor.putBoolean("driver_online", isChecked).commit();

        this.voyager.updateDriverUi();

        this.voyager.startVideoTimer(60 * 60000);


    }
}
