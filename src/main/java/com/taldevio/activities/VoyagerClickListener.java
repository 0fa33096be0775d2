/*
 * Forwards any click on the attached view to Voyager.updateVideoState.
 */
package com.taldevio.activities;

import android.view.View;

class VoyagerClickListener implements View.OnClickListener {
    final Voyager voyager;

    VoyagerClickListener(Voyager voyager) {
        this.voyager = voyager;
    }

    @Override
    public void onClick(View v) {
        this.voyager.updateVideoState();
    }
}
