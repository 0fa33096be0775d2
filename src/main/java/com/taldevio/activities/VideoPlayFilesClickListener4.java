/*
 * Asks VideoPlay to go to 4 in the fixed mode files_all; VideoPlayFilesDialog's left swipe makes
 * the same call.
 */
package com.taldevio.activities;

import android.view.View;

class VideoPlayFilesClickListener4 implements View.OnClickListener {

    final VideoPlay videoPlay;

    VideoPlayFilesClickListener4(final VideoPlay videoPlay) { this.videoPlay = videoPlay; }

    @Override
    public void onClick(final View v) { videoPlay.navigateTo(4, "files_all"); }
}
