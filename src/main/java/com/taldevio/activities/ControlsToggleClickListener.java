/*
 * Toggles the VideoPlay toolbar and the media controller separately on each tap, showing whichever
 * is hidden and hiding whichever is shown.
 */
package com.taldevio.activities;

import android.view.View;

class ControlsToggleClickListener implements View.OnClickListener {

    final VideoPlay videoPlay;

    ControlsToggleClickListener(final VideoPlay videoPlay) { this.videoPlay = videoPlay; }

    @Override
    public void onClick(final View v) {

        if (!videoPlay.toolbar.isShown()) {
            videoPlay.updateActionBar();
        } else {
            videoPlay.hideToolbar();
        }

        if (!videoPlay.mediaController.isShowing()) {
            try {
                // markersReady works once: the first show after it is set uses show(200) and
                // clears it, and later shows use the default.
                if (videoPlay.markersReady) {
                    videoPlay.markersReady = false;
                    videoPlay.mediaController.show(200);
                } else {
                    videoPlay.mediaController.show();
                }
            } catch (final IllegalStateException e) { e.printStackTrace(); }
        } else {
            videoPlay.mediaController.hide();
        }
    }
}
