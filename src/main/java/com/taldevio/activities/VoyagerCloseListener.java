package com.taldevio.activities;

import app.util.AppUtil;

import com.taldevio.util.ui.SystemAlert;

class VoyagerCloseListener implements SystemAlert.AlertCallback {
    private final Voyager voyager;

    VoyagerCloseListener(Voyager voyager) {
        this.voyager = voyager;
    }

    /**
     * Accept flags uploads to stop before closing. Dismiss closes without the flag so uploads can
     * finish. Retry does nothing.
     */
    @Override
    public void onAccept() {
        AppUtil.log("close and stop uploads");
        this.voyager.isStopRequested = true;
        this.voyager.finish();
    }

    @Override
    public void onDismiss() {
        AppUtil.log("close and let uploads finish");
        this.voyager.finish();
    }

    @Override
    public void onRetry() {
    }
}
