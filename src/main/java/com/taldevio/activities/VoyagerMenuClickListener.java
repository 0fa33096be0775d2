package com.taldevio.activities;

import android.view.View;

/**
 * Forwards any click on the attached view to Voyager.switchMic.
 */
class VoyagerMenuClickListener implements View.OnClickListener {
    final Voyager voyager;

    VoyagerMenuClickListener(Voyager voyager) {
        this.voyager = voyager;
    }

    @Override
    public void onClick(View v) {
        this.voyager.switchMic();
    }
}
