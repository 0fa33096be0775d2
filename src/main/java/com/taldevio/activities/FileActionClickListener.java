package com.taldevio.activities;

import android.view.View;
import android.widget.Toast;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.StringResources;

import app.util.AppUtil;
import app.util.UploadHelper;

/**
 * The upload button of FileInfo: starts or retries the upload of the file as the files list's
 * upload action does (marked as uploading, then the destination choice).
 */
class FileActionClickListener implements View.OnClickListener {
	final FileInfo fileInfo;
	final int uploadCode;
	final long fileId;
	final String filePath;

	FileActionClickListener(FileInfo fileInfo, int uploadCode, long fileId, String filePath) {
		this.fileInfo = fileInfo;
		this.uploadCode = uploadCode;
		this.fileId = fileId;
		this.filePath = filePath;
	}

	@Override
	public void onClick(View v) {
		if (!UploadHelper.isOnline(false)) {
			Toast.makeText(fileInfo, StringResources.Conn_error, Toast.LENGTH_LONG).show();
			return;
		}
		AppUtil.log("upload from file info, previous code " + uploadCode);
		((DRApp) fileInfo.getApplication()).database.setUploadCode(fileId, 2);
		UploadHelper.startUpload(fileInfo, fileId, filePath);
	}
}
