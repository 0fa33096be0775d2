package com.taldevio.activities;

/**
 * Ad listener for VideoPlay. Its e() override clears the current video.
 */
class VideoPlayAdListener extends com.google.android.gms.ads.a_2 {
	private final VideoPlay play;
	
	VideoPlayAdListener(VideoPlay play) {
		this.play = play;
	}

	@Override
    public void e() {
		play.clearVideo();
    }
}
