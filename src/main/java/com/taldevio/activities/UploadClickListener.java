package com.taldevio.activities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.taldevio.lib.StringResources;

import app.util.ServerSync;

/**
 * The overlay order button of FileInfo: checks the credit with the server as the files list's
 * overlay action does. The answer goes to the files list's handler, which starts the upload.
 */
class UploadClickListener implements View.OnClickListener {
	final FileInfo fileInfo;
	final long fileId;
	final String filePath;

	UploadClickListener(FileInfo fileInfo, long fileId, String filePath) {
		this.fileInfo = fileInfo;
		this.fileId = fileId;
		this.filePath = filePath;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(fileInfo, StringResources.Checking_credit, Toast.LENGTH_LONG).show();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fileInfo);
		String username = prefs.getString("taldevio_username", "");
		String password = prefs.getString("taldevio_password", "");

		ServerSync.startSync(FilesList.sharedHandler, username, password, null, null, fileId, filePath);
	}
}
