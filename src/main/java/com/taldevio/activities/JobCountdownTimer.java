package com.taldevio.activities;

import android.os.CountDownTimer;

import app.util.FormatUtils;

/**
 * Driver variant, while in a job: counts the time since the timer started (it runs for up to
 * seven days) and shows it where the online state stands outside a job.
 */
class JobCountdownTimer extends CountDownTimer {
    private final Voyager voyager;
    private final long millisInFuture;

    JobCountdownTimer(Voyager voyager, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.voyager = voyager;
        this.millisInFuture = millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        voyager.onlineText.setText(FormatUtils.formatClock((int) ((millisInFuture - millisUntilFinished) / 1000)));
    }

    @Override
    public void onFinish() {
    }
}
