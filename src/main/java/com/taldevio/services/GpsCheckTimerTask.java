/*
 * Runs on the Timer thread and only posts a GpsCheckRunnable to the service handler, which does
 * the listener work.
 */
package com.taldevio.services;

import java.util.TimerTask;

class GpsCheckTimerTask extends TimerTask {

	final GpsService service;

	GpsCheckTimerTask(GpsService service){
		this.service = service;
	}

	@Override
	public void run() {
		service.handler.post(new GpsCheckRunnable(this));
	}
}
