/*
 * Sends any tap on the attached view to VideoPlay.replay; the view itself is ignored.
 */
package com.taldevio.activities;

import android.view.View;

class VideoPlayActionClickListener implements View.OnClickListener {

    final VideoPlay videoPlay;

    VideoPlayActionClickListener(final VideoPlay videoPlay) { this.videoPlay = videoPlay; }

    @Override
    public void onClick(final View v) { videoPlay.replay(); }
}
