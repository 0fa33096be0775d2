/*
 * Runnable that sets the VideoPlay map type to 2 when run.
 */
package com.taldevio.activities;

class VideoPlayCallbackTwo implements Runnable {
	private final VideoPlay play;
	
	VideoPlayCallbackTwo(VideoPlay play) {
		this.play = play;
	}
	
	@Override
	public void run() {
		play.setMapType(2);
	}
}
