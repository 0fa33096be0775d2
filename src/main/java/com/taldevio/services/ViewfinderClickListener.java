/*
 * A viewfinder tap while runState.rescueEnabled is set calls rescueVideo(4), as the lock button
 * does; otherwise it reopens the main activity.
 */
package com.taldevio.services;

import android.content.Intent;
import android.view.View;

import com.taldevio.lib.AnalyticsEvents;
import com.taldevio.lib.DRApp;

class ViewfinderClickListener implements View.OnClickListener {

	final OverlayBuilder overlay;

	ViewfinderClickListener(OverlayBuilder overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onClick(View arg0) {
		if (overlay.service.app.runState.rescueEnabled) {
			overlay.service.app.runState.rescueVideo(4);
			AnalyticsEvents.logVideoProtectClick("background");
		} else
			DRApp.returnToMainActivity(Intent.ACTION_MAIN);
	}

}
