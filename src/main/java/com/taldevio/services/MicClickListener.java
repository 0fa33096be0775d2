/*
 * Toggles the microphone from the overlay, updates its icon, and, when video is recording, stops
 * the recording with code 7 and restarts capture.
 */
package com.taldevio.services;

import android.view.View;

import app.util.UiHelper;

import com.taldevio.lib.StringResources;

class MicClickListener implements View.OnClickListener {

	final OverlayBuilder overlay;

	MicClickListener(OverlayBuilder overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onClick(View arg0) {
		// The toast appears only on the first manual toggle. pendingStop then stays true, and
		// OverlayBuilder checks it to keep this choice instead of reapplying the saved sound mode.
		if (!overlay.service.app.pendingStop)
			UiHelper.showToast(overlay.service.context, StringResources.Notif_mic_manual);
		overlay.service.app.pendingStop = true;
		if (overlay.service.app.micOn)
			overlay.service.app.setMicOn(false);
		else
			overlay.service.app.setMicOn(true);
		overlay.service.updateMicIcon(overlay.service.app.micOn);
		if (overlay.service.app.runState.inVideo) {
			overlay.service.app.runState.stopVideoRecording(7);
			overlay.service.app.runState.restartVideoCapture(true);
		}
	}

}
