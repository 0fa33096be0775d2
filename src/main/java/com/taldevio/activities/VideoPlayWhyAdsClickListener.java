/*
 * Opens DisplayMsg with id why_ads on top of VideoPlay, the same id-driven message screen the
 * billing and preference listeners open with their own ids.
 */
package com.taldevio.activities;

import android.content.Intent;
import android.view.View;

class VideoPlayWhyAdsClickListener implements View.OnClickListener {

    final VideoPlay videoPlay;

    VideoPlayWhyAdsClickListener(final VideoPlay videoPlay) { this.videoPlay = videoPlay; }

    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(videoPlay, DisplayMsg.class);
        intent.putExtra("id", "why_ads");
        videoPlay.startActivity(intent);
    }
}
