/*
 * Once the folder cleanup finishes, starts the upload again by calling initiateUpload on the
 * service.
 */
package com.taldevio.services;

import app.upload.CleanFolderTask.CleanFolderListener;

class UploadCancelListener implements CleanFolderListener {

	final UploadService service;

	UploadCancelListener(UploadService service){
		this.service = service;
	}

	@Override
	public void onFinished() {
		service.initiateUpload();
	}

}
