package com.taldevio.services;

import android.view.View;

import com.taldevio.lib.AnalyticsEvents;

class PhotoClickListener implements View.OnClickListener {

	final OverlayBuilder overlay;

	PhotoClickListener(OverlayBuilder overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onClick(View arg0) {
		// While photos run, a tap stops them. Both branches pass the current running flag
		// unchanged to applyState.
		if (overlay.service.app.runState.photoRunning) {
			overlay.service.app.runState.setPhotoEnabled(true);
			overlay.service.app.setPhotoOn(false);
			overlay.service.app.runState.applyState(overlay.service.app.runState.running,false);
			overlay.service.updatePhotoIcon(false);
		} else {
			// Photos are turned on only if photo mode is enabled. Otherwise they stay off and the
			// icon shows off.
			if (overlay.service.app.runState.isPhotoEnabled()) {
				overlay.service.app.setPhotoOn(true);
				overlay.service.updatePhotoIcon(true);
			}
			else {
				overlay.service.app.setPhotoOn(false);
				overlay.service.updatePhotoIcon(false);
			}
			overlay.service.app.runState.applyState(overlay.service.app.runState.running,false);
			AnalyticsEvents.logPhotoButtonClick("background");
		}
	}

}
