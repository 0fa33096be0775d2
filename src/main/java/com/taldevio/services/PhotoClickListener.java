/*
 * Toggles photo capture from the overlay button and keeps the app flag, the button icon and the
 * notification in step with the outcome.
 */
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
		// While photos run, a tap stops them. Both branches pass the current video flag
		// unchanged to showVideoNotif.
		if (overlay.service.app.runState.photoCapturing) {
			overlay.service.app.runState.stopPhotoCapture(true);
			overlay.service.app.setPhotoOn(false);
			overlay.service.app.runState.showVideoNotif(overlay.service.app.runState.rescueEnabled,false);
			overlay.service.updatePhotoIcon(false);
		} else {
			// startPhotoCapture can return false, and then the flag and icon are turned off so
			// they do not show a capture that did not start.
			if (overlay.service.app.runState.startPhotoCapture()) {
				overlay.service.app.setPhotoOn(true);
				overlay.service.updatePhotoIcon(true);
			}
			else {
				overlay.service.app.setPhotoOn(false);
				overlay.service.updatePhotoIcon(false);
			}
			overlay.service.app.runState.showVideoNotif(overlay.service.app.runState.rescueEnabled,false);
			// Only start attempts are logged, whether they succeeded or not.
			AnalyticsEvents.logPhotoButtonClick("background");
		}
	}

}
