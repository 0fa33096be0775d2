/*
 * Runnable that sets the VideoPlay map type to 1 when run.
 */
package com.taldevio.activities;

class VideoPlayCallbackOne implements Runnable {
	private final VideoPlay play;
	
	VideoPlayCallbackOne(VideoPlay play) {
		this.play = play;
	}
	
	@Override
	public void run() {
		play.setMapType(1);
	}
}
