package com.taldevio.activities;

import android.os.CountDownTimer;

import app.util.FormatUtils;

class DecisionCountdownTimer extends CountDownTimer {
    private final DriverNewJobActivity activity;

    DecisionCountdownTimer(DriverNewJobActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    /**
     * When time runs out the screen closes, the same as accept or reject.
     */
    @Override
    public void onFinish() {

        this.activity.finish();// waited too long, force self to die.

    }

    @Override
    public void onTick(long millisUntilFinished) {

        // Whole seconds left, truncated: 179999 ms shows as 179.
        this.activity.decisionTimeView.setText(FormatUtils.formatClock((int) (millisUntilFinished / 1000)));
    }
}
