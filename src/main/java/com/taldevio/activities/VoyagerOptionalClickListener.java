/*
 * Forwards a click to Voyager.changeCameraMode only when Voyager.hasCameraModeUi is set.
 */
package com.taldevio.activities;

import android.view.View;

import com.taldevio.lib.DRApp;

class VoyagerOptionalClickListener implements View.OnClickListener {
    final Voyager voyager;

    VoyagerOptionalClickListener(Voyager voyager) {
        this.voyager = voyager;
    }

    @Override
    public void onClick(View v) {
        if (this.voyager.hasCameraModeUi) {
            this.voyager.changeCameraMode();
        } else {
            int i = DRApp.appVariant;
        }
    }
}
