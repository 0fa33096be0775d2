package com.taldevio.activities;

class SetCounterOneRunnable implements Runnable {
    final Voyager voyager;

    SetCounterOneRunnable(Voyager voyager) {
        this.voyager = voyager;
    }

    /**
     * Shows "1" in the camera delay text. Must run on the UI thread.
     */
    @Override
    public void run() {
        this.voyager.cameraDelayText.setText("1");
    }
}
