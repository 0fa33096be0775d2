package com.taldevio.activities;

import app.util.AppUtil;

import com.taldevio.util.ui.SystemAlert;

/**
 * The g-force event's upload countdown on Voyager. Its one button is "Cancel": the event clip,
 * saved when the protection follows (message 4), then stays on the device instead of being
 * uploaded. Letting the countdown run out leaves the upload as it was decided.
 */
class UploadCancelListener implements SystemAlert.AlertCallback {
    final Voyager voyager;

    UploadCancelListener(Voyager voyager) {
        this.voyager = voyager;
    }

    @Override
    public void onAccept() {
        AppUtil.log("event upload cancelled");
        voyager.drApp.runState.uploadAllowed = false;
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onDismiss() {
    }
}
