/*
 * Drives VideoPlay's timed UI from messages. Code 1 hides the toolbar unless a menu is open, and 2
 * to 5 refresh the navigation arrows. Code 6 is a one-second tick that updates the titles and the
 * speed, elevation and position text from the player position, then posts itself again. The tick
 * reads and writes VideoPlay fields directly, so the start date fields, calendar, dateFormat and
 * player must be set before message 6 is first sent.
 */
package com.taldevio.activities;

import android.os.Handler;
import android.os.Message;

import app.util.AppUtil;
import app.util.FormatUtils;

import java.util.Calendar;

class VideoPlayProgressHandler extends Handler {

    final VideoPlay videoPlay;

    VideoPlayProgressHandler(final VideoPlay videoPlay) { this.videoPlay = videoPlay; }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
        case 1:
            if (!videoPlay.menuOpen) videoPlay.hideToolbar();
            break;
        case 2:
        case 3:
        case 4:
        case 5:
            videoPlay.updateNavArrows();
            break;
        case 6:
            try {
                // Both values are whole seconds from integer division, so 61500 ms gives 61.
                final int duration = videoPlay.mediaPlayer.getDuration() / 1000;
                videoPlay.markerIndex = videoPlay.mediaPlayer.getCurrentPosition() / 1000;
                // A negative position is clamped to 0 so it stays a valid array index.
                if (videoPlay.markerIndex < 0) videoPlay.markerIndex = 0;

                // The clock is rebuilt from the recording start on every tick and the elapsed
                // seconds are added, so a start of 10:59:30 plus 45 gives 11:00:15.
                videoPlay.calendar.set(videoPlay.year, videoPlay.month, videoPlay.day, videoPlay.hour, videoPlay.minute, videoPlay.second);
                videoPlay.calendar.add(Calendar.SECOND, videoPlay.markerIndex);
                videoPlay.leftTitle.setText(videoPlay.dateFormat.format(videoPlay.calendar.getTime()));
                videoPlay.rightTitle.setText(FormatUtils.formatClock(videoPlay.markerIndex) + " / " + FormatUtils.formatClock(duration));

                // All three checked sequences must be longer than the index; lonSeq is read with
                // latSeq's check, so it must be at least as long.
                if ((videoPlay.speedSeq != null) && (videoPlay.speedSeq.length > videoPlay.markerIndex) && (videoPlay.elevSeq.length > videoPlay.markerIndex) && (videoPlay.latSeq.length > videoPlay.markerIndex)) {
                    videoPlay.setSpeedText(videoPlay.speedSeq[videoPlay.markerIndex]);
                    videoPlay.setElevationText(videoPlay.elevSeq[videoPlay.markerIndex]);
                    videoPlay.setPositionText(videoPlay.latSeq[videoPlay.markerIndex], videoPlay.lonSeq[videoPlay.markerIndex]);
                    if (videoPlay.mapVisible) videoPlay.updateMapMarker();
                } else {
                    videoPlay.setSpeedText("-");
                    videoPlay.setElevationText("-");
                    videoPlay.setPositionText("-", "-");
                }
            } catch (final IllegalStateException e) { AppUtil.log("VideoPlay 1-sec IllegalStateException: " + e.getMessage()); }
            // Posting again after the try block keeps the tick running even when the player
            // throws; it continues until pending message 6 is removed from videoPlay.handler.
            videoPlay.handler.sendMessageDelayed(videoPlay.handler.obtainMessage(6), 1000);
            break;
        default:
            super.handleMessage(msg);
            break;
        } // switch
    } // handleMessage()
} // VideoPlayProgressHandler
