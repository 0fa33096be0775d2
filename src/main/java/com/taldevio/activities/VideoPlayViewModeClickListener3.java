/*
 * Asks VideoPlay to go to 3, using the viewMode read at tap time rather than when the listener was
 * built.
 */
package com.taldevio.activities;

import android.view.View;

class VideoPlayViewModeClickListener3 implements View.OnClickListener {

    final VideoPlay videoPlay;

    VideoPlayViewModeClickListener3(final VideoPlay videoPlay) { this.videoPlay = videoPlay; }

    @Override
    public void onClick(final View v) { videoPlay.navigateTo(3, videoPlay.viewMode); }
}
