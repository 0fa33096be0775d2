/*
 * Receives the file split result: 0 means failure, and any other value is the number of parts and
 * starts the upload.
 */
package com.taldevio.services;

import app.upload.FileSplitTask.SplitListener;

import com.taldevio.lib.DrawableIds;
import com.taldevio.lib.StringResources;

class UploadProgressListener implements SplitListener {

	final UploadService service;

	UploadProgressListener(UploadService service){
		this.service = service;
	}

	@Override
	public void onSplitFinished(int result) {
		if (result == 0) {
			// Uploads not marked as overlay are finalized with code 7 before the failure notice
			// with id 101 and finalizeError(7, true).
			if (!service.currentUpload.overlay)
				service.finalizeUpload(service.currentUpload.fileId, service.currentUpload.filePath, 7, false);
			service.notificationManager.notify(101,
					service.buildMessageNotification(
							StringResources.upldet_generic_failure,
							DrawableIds.ic_upload_err));
			service.finalizeError(7, true);
		}
		else {
			service.totalParts = result;
			// The part name is the upload's prefix followed by partIndex, e.g. prefix "vid_" and
			// index 0 give "vid_0".
			service.uploadFile(service.currentUpload.namePrefix + service.partIndex);
		}
	}

}
