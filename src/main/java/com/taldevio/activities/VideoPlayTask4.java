/*
 * Wraps VideoPlay.setMapType(4) in a Runnable, so the switch happens whenever the runnable runs.
 */
package com.taldevio.activities;

class VideoPlayTask4 implements Runnable {

    final VideoPlay videoPlay;

    VideoPlayTask4(final VideoPlay videoPlay) { this.videoPlay = videoPlay; }

    @Override
    public void run() { videoPlay.setMapType(4); }
}
