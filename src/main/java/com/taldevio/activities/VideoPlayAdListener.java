package com.taldevio.activities;

/**
 * Ad listener for VideoPlay. Its onAdLoaded() override clears the current video.
 */
class VideoPlayAdListener extends com.google.android.gms.ads.AdListener {
	private final VideoPlay play;
	
	VideoPlayAdListener(VideoPlay play) {
		this.play = play;
	}

	@Override
    public void onAdLoaded() {
		play.clearVideo();
    }
}
