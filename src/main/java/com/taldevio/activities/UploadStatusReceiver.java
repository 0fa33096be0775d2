/*
 * Updates file list entries when a local upload-status or location-lookup broadcast arrives, then
 * refreshes the list adapter so the rows redraw.
 */
package com.taldevio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UploadStatusReceiver extends BroadcastReceiver {
	final FilesList files;
	UploadStatusReceiver(FilesList f_) { files = f_; }

	@Override
	public void onReceive(Context c, Intent i) {
	    String action = i.getAction();
			if (action.equals("localbroadcast.upload_status")) {
				String folder = i.getStringExtra("folder");
				String fileName = i.getStringExtra("file");
				// A missing status extra defaults to 2. Files not found in the list are ignored
				// without a refresh.
				int uploadStatus = i.getIntExtra("status", 2);
				FilesList.FileEntry resultEntry = files.findFile(folder,fileName);
				if (resultEntry != null) {
					resultEntry.uploadCode = uploadStatus;
					files.adapter.notifyDataSetChanged();
				}
			} else
			if (action.equals("localbroadcast.loc_lookup")) {
				String folder = i.getStringExtra("folder");
				String fileName = i.getStringExtra("file");
				FilesList.FileEntry entry = files.findFile(folder,fileName);
				if (entry != null) {
					// A fixed placeholder is stored here rather than any value from the intent.
					entry.location = "anything";
					files.adapter.notifyDataSetChanged();
				}
			}
		}
	}
