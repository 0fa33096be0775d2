package com.taldevio.util.ui;

import android.os.CountDownTimer;

import com.taldevio.lib.QuantityStrings;

import java.text.MessageFormat;

/**
 * Counts an alert down: each tick writes the seconds left into its message; at the end the alert
 * closes and the callback hears onDismiss.
 */
final class DialogCountdownTimer extends CountDownTimer {
    private final SystemAlert alert;
    private final int messageId;

    DialogCountdownTimer(SystemAlert alert, long millisInFuture, long countDownInterval, int messageId) {
        super(millisInFuture, countDownInterval);
        this.alert = alert;
        this.messageId = messageId;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        int seconds = Math.round(millisUntilFinished / 1000f);
        String count = alert.context.getResources().getQuantityString(QuantityStrings.seconds, seconds, seconds);
        if (alert.dialog != null) {
            alert.dialog.setMessage(MessageFormat.format(alert.context.getString(messageId), count));
        }
    }

    @Override
    public void onFinish() {
        alert.dismiss();
        if (alert.callback != null) {
            alert.callback.onDismiss();
        }
    }
}
