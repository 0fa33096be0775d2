/*
 * Resets location updates: the listener is removed and the unavailable case handled, then the
 * listener is registered again only while the service is connected.
 */
package com.taldevio.services;

import app.util.AppUtil;

class GpsCheckRunnable implements Runnable {

	final GpsCheckTimerTask task;

	GpsCheckRunnable(GpsCheckTimerTask task){
		this.task = task;
	}

	@Override
	public void run() {
		AppUtil.log("GPS old: checkLocationListener");
		task.service.unregisterLocationListener();
		task.service.handleTempUnavailable();
		if (task.service.connected)
			task.service.registerLocationListener();
	}
}
