package com.taldevio.util.ui;

import android.content.DialogInterface;

/**
 * The alert's neutral button: stops the countdown, then tells the callback onRetry.
 */
final class DialogNeutralListener implements DialogInterface.OnClickListener {
    private final SystemAlert alert;

    DialogNeutralListener(SystemAlert alert) {
        this.alert = alert;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        alert.cancelTimer();
        if (alert.callback != null) {
            alert.callback.onRetry();
        }
    }
}
