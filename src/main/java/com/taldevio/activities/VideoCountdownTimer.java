package com.taldevio.activities;

import android.os.CountDownTimer;

import app.util.FormatUtils;

/**
 * Driver variant, outside a job: shows the time left of the online period (one hour from the
 * online switch) in the job time text.
 */
class VideoCountdownTimer extends CountDownTimer {
    private final Voyager voyager;

    VideoCountdownTimer(Voyager voyager, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.voyager = voyager;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        voyager.jobTimeText.setText(FormatUtils.formatClock((int) (millisUntilFinished / 1000)));
    }

    @Override
    public void onFinish() {
        voyager.jobTimeText.setText(FormatUtils.formatClock(0));
    }
}
