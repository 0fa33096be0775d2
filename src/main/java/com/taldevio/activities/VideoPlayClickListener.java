/*
 * Passes the tapped view to showMapTypeMenu, and does nothing while VideoPlay has no map.
 */
package com.taldevio.activities;

import android.view.View;

class VideoPlayClickListener implements View.OnClickListener {

    final VideoPlay videoPlay;

    VideoPlayClickListener(final VideoPlay videoPlay) { this.videoPlay = videoPlay; }

    @Override
    public void onClick(final View v) {
        if (videoPlay.map != null) videoPlay.showMapTypeMenu(v);
    }
}
