/*
 * Asks VideoPlay to go to 2 in the fixed mode files_all; VideoPlayFilesDialog's right swipe makes
 * the same call.
 */
package com.taldevio.activities;

import android.view.View;

class VideoPlayFilesClickListener2 implements View.OnClickListener {

    final VideoPlay videoPlay;

    VideoPlayFilesClickListener2(final VideoPlay videoPlay) { this.videoPlay = videoPlay; }

    @Override
    public void onClick(final View v) { videoPlay.navigateTo(2, "files_all"); }
}
