/*
 * Lets a touch on the video view protect the current recording while rescue is enabled. It records
 * that the touch hint was used, calls rescueVideo(4) and logs a foreground protect click.
 */
package com.taldevio.activities;

import android.view.MotionEvent;
import android.view.View;

import com.taldevio.lib.AnalyticsEvents;

class VideoTouchListener implements View.OnTouchListener {
    final Voyager voyager;

    VideoTouchListener(Voyager voyager) {
        this.voyager = voyager;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.voyager.drApp.runState.rescueEnabled) {
            this.voyager.preferencesEditor.putBoolean("video_touch_seen", true).commit();
            this.voyager.drApp.runState.rescueVideo(4);
            AnalyticsEvents.logVideoProtectClick("foreground");
        }
        // Returning false leaves the touch unconsumed, so other handlers on the view still receive
        // it.
        return false;
    }
}
