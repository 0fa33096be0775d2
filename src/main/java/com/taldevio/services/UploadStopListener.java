/*
 * Once the folder cleanup finishes, stops the upload service by calling stopService.
 */
package com.taldevio.services;

import app.upload.CleanFolderTask.CleanFolderListener;

class UploadStopListener implements CleanFolderListener {

	final UploadService service;

	UploadStopListener(UploadService service){
		this.service = service;
	}

	@Override
	public void onFinished() {
		service.stopService();
	}

}
