/*
 * Listens for the local "stop_app" broadcast and, through the owning UploadService, shows an
 * "upload stopped" notification with id 101 and ends the upload with error code 3. Other actions
 * are ignored.
 */
package com.taldevio.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppUtil;

import com.taldevio.lib.DrawableIds;
import com.taldevio.lib.StringResources;

class UploadStopReceiver extends BroadcastReceiver {

	final UploadService service;

	UploadStopReceiver(UploadService param) {
		service = param;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("localbroadcast.stop_app")) {
			AppUtil.log("UploadService stop app");
			service.notificationManager.notify(101, service.buildMessageNotification(StringResources.Upload_stopped, DrawableIds.ic_upload_err));
			service.finalizeError(3, false);	
		}
	}
}
