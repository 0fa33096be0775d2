/*
 * Asks VideoPlay to go to 5, using the viewMode read at tap time rather than when the listener was
 * built.
 */
package com.taldevio.activities;

import android.view.View;

class VideoPlayViewModeClickListener5 implements View.OnClickListener {

    final VideoPlay videoPlay;

    VideoPlayViewModeClickListener5(final VideoPlay videoPlay) { this.videoPlay = videoPlay; }

    @Override
    public void onClick(final View v) { videoPlay.navigateTo(5, videoPlay.viewMode); }
}
