/*
 * Maps swipes to VideoPlay navigation in files_all mode: a left swipe goes to 4 and a right swipe
 * goes to 2, the same calls as the two files click listeners. Both handlers return true.
 */
package com.taldevio.activities;

import android.content.Context;

import com.taldevio.util.ui.SwipeListener;

class VideoPlayFilesDialog extends SwipeListener {

    final VideoPlay videoPlay;

    VideoPlayFilesDialog(final VideoPlay videoPlay, final Context context, final boolean vibrate) {
        super(context, vibrate);
        this.videoPlay = videoPlay;
    }

    @Override
    public boolean onSwipeLeft() {
        videoPlay.navigateTo(4, "files_all");
        return true;
    }

    @Override
    public boolean onSwipeRight() {
        videoPlay.navigateTo(2, "files_all");
        return true;
    }

} // VideoPlayFilesDialog
