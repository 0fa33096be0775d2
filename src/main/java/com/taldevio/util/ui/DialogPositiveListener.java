package com.taldevio.util.ui;

import android.content.DialogInterface;

/**
 * The alert's positive button: stops the countdown, then tells the callback onAccept.
 */
final class DialogPositiveListener implements DialogInterface.OnClickListener {
    private final SystemAlert alert;

    DialogPositiveListener(SystemAlert alert) {
        this.alert = alert;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        alert.cancelTimer();
        if (alert.callback != null) {
            alert.callback.onAccept();
        }
    }
}
