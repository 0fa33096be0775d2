package com.taldevio.activities;

class SetCounterZeroRunnable implements Runnable {
    final Voyager voyager;

    SetCounterZeroRunnable(Voyager voyager) {
        this.voyager = voyager;
    }

    /**
     * Shows "0" in the camera delay text. Must run on the UI thread.
     */
    @Override
    public void run() {
        this.voyager.cameraDelayText.setText("0");
    }
}
