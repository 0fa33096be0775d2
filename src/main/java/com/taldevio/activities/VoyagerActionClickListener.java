package com.taldevio.activities;

import android.view.View;

/**
 * Forwards any click on the attached view to Voyager.updatePhotoState.
 */
class VoyagerActionClickListener implements View.OnClickListener {
    final Voyager voyager;

    VoyagerActionClickListener(Voyager voyager) {
        this.voyager = voyager;
    }

    @Override
    public void onClick(View v) {
        this.voyager.updatePhotoState();
    }
}
