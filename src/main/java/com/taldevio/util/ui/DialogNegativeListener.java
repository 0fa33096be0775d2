package com.taldevio.util.ui;

import android.content.DialogInterface;

/**
 * The alert's negative button: stops the countdown, then tells the callback onDismiss.
 */
final class DialogNegativeListener implements DialogInterface.OnClickListener {
    private final SystemAlert alert;

    DialogNegativeListener(SystemAlert alert) {
        this.alert = alert;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        alert.cancelTimer();
        if (alert.callback != null) {
            alert.callback.onDismiss();
        }
    }
}
