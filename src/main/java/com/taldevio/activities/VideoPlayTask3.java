/*
 * Wraps VideoPlay.setMapType(3) in a Runnable, so the switch happens whenever the runnable runs.
 */
package com.taldevio.activities;

class VideoPlayTask3 implements Runnable {

    final VideoPlay videoPlay;

    VideoPlayTask3(final VideoPlay videoPlay)
    {this.videoPlay = videoPlay;}

    @Override
    public void run() { videoPlay.setMapType(3); }
}
