/*
 * Confirms deletion of the PhotoView's current file. The recording with view.fileId is deleted
 * through FileManager and a short toast reports it. The view then loads the neighbor in its last
 * navigation direction and current view mode.
 */
package com.taldevio.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import app.util.FileManager;
import com.taldevio.lib.StringResources;

class FileDeleteConfirmListener implements DialogInterface.OnClickListener {
	private final PhotoView view;
	
	FileDeleteConfirmListener(PhotoView view) {
		this.view = view;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		FileManager.deleteRecording(view.fileId, view);
		Toast.makeText(view, StringResources.Ff_file_msg_deleted, Toast.LENGTH_SHORT).show();
	    // Loading the neighbor in lastNavigation moves the view off the deleted file.
	    view.loadNeighbor(view.lastNavigation, view.viewMode);
	}
}
