/*
 * Toggles video from the overlay, treating runState.rescueEnabled as the running flag. When it is
 * set, capture stops and the notification and icon are cleared; otherwise capture starts with code
 * 1, the icon turns on and the click is logged.
 */
package com.taldevio.services;

import android.view.View;

import com.taldevio.lib.AnalyticsEvents;

class VideoClickListener implements View.OnClickListener {

	final OverlayBuilder overlay;

	VideoClickListener(OverlayBuilder overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onClick(View arg0) {
		if (overlay.service.app.runState.rescueEnabled) {
			overlay.service.app.runState.stopVideoCapture(true);
			overlay.service.app.runState.showVideoNotif(false,false);
			overlay.service.updateVideoIcon(false);
		} else {
			overlay.service.app.runState.startVideoCapture(1);
			overlay.service.updateVideoIcon(true);
			AnalyticsEvents.logVideoButtonClick("background");
		}
	}

}
