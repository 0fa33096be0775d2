/*
 * When the alert is accepted, ends the upload through finalizeError with code 3 and posts the
 * stopped toast to the main looper; retry and dismiss do nothing.
 */
package com.taldevio.services;

import android.os.Handler;
import android.os.Looper;

import com.taldevio.util.ui.SystemAlert;

class UploadCallback implements SystemAlert.AlertCallback {

	final UploadService service;

	UploadCallback(UploadService service){
		this.service = service;
	}

	@Override
	public void onAccept() {
		service.finalizeError(3, true);
		Handler hdTmp = new Handler(Looper.getMainLooper());
		hdTmp.post(new UploadStoppedRunnable(this));
	}

	@Override
	public void onRetry() {
	}

	@Override
	public void onDismiss() {
	}
}
