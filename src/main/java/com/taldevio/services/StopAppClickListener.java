/*
 * Handles the exit button tap. While an upload runs, it asks for confirmation through a system
 * alert and leaves the answer to StopDialogCallback. Otherwise it reopens the main activity with
 * the stop-app action.
 */
package com.taldevio.services;

import android.view.View;

import app.util.AppUtil;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.StringResources;
import com.taldevio.util.ui.SystemAlert;

class StopAppClickListener implements View.OnClickListener {

	final OverlayBuilder overlay;

	StopAppClickListener(OverlayBuilder overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onClick(View arg0) {
		if (UploadService.isRunning()) {
			SystemAlert sa = new SystemAlert(overlay.service.context, false);
			sa.setCallback(false, new StopDialogCallback(this));
			sa.showAlert(StringResources.Warning, StringResources.Upload_close_app, StringResources.Yes, StringResources.No, -1);
		} else {
			AppUtil.log("close app");
			DRApp.returnToMainActivity("com.taldevio.intent.action.STOP_APP");
		}
	}

}
