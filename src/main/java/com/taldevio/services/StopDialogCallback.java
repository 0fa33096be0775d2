/*
 * Handles the answer to the stop alert. Accepting returns to the main activity with the STOP_APP
 * action, logged as stopping uploads. Dismissing uses STOP_APP_DEFAULT, logged as letting uploads
 * finish. Retry does nothing.
 */
package com.taldevio.services;

import app.util.AppUtil;

import com.taldevio.lib.DRApp;
import com.taldevio.util.ui.SystemAlert;

class StopDialogCallback implements SystemAlert.AlertCallback {
    final StopAppClickListener owner;

    StopDialogCallback(StopAppClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onAccept() {
        AppUtil.log("close and stop uploads");
        DRApp.returnToMainActivity("com.taldevio.intent.action.STOP_APP");
    }

    @Override
    public void onDismiss() {
        AppUtil.log("close and let uploads finish");
        DRApp.returnToMainActivity("com.taldevio.intent.action.STOP_APP_DEFAULT");
    }
}
