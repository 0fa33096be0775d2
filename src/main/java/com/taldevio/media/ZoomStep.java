/*
 * Animates zoom linearly over timerDelay milliseconds, measured with System.currentTimeMillis
 * against timerStart. Each run sets zoomStart plus zoomStep times the capped elapsed time and
 * reposts itself on the host handler until the cap is reached. With zoomStart 1, zoomStep 0.002
 * and timerDelay 500, a run at 250 ms sets 1.5 and the last run sets exactly 2.0.
 */
package com.taldevio.media;

class ZoomStep implements Runnable {
	
	final MediaHost mediaHost;
	final float timerDelay;
	final long timerStart;
	final float zoomStart;
	final float zoomStep;
	final float focusX;
	final float focusY;
	
	ZoomStep (MediaHost mediaHost, float timerDelay, long timerStart, float zoomStart, float zoomStep, float focusX, float focusY) {
		this.mediaHost = mediaHost;
		this.timerDelay = timerDelay;
		this.timerStart = timerStart;
		this.zoomStart = zoomStart;
		this.zoomStep = zoomStep;
		this.focusX = focusX;
		this.focusY = focusY;
	}

	@Override
	public void run() {
		long timerCurr = System.currentTimeMillis();
		float dt = Math.min(timerDelay, timerCurr - timerStart);
		float zoomLevel = zoomStart + zoomStep * dt;
		mediaHost.setZoom(zoomLevel, focusX, focusY);
		if (dt < timerDelay)
			mediaHost.handler.post(this);
	}

}
