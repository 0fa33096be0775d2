package com.taldevio.services;

import android.view.View;

import com.taldevio.lib.AnalyticsEvents;
import com.taldevio.util.ui.ViewAnimator;

class LockClickListener implements View.OnClickListener {

	final OverlayBuilder overlay;

	LockClickListener(OverlayBuilder overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onClick(View arg0) {
		// Same state and analytics event as a viewfinder tap while running.
		overlay.service.app.runState.rescueVideo(4);
		AnalyticsEvents.logVideoProtectClick("background");
		// The lock button hides itself after use. The next video start shows it again.
		ViewAnimator.fadeOut(overlay.service.context, overlay.service.lockButton, false);
	}

}
