/*
 * Handles the confirmation to delete a whole folder. When a folder path is selected, it shows a
 * toast, starts a FileDeleteThread for that path with position 0, removes the group and clears the
 * path, so a repeat click does nothing.
 */
package com.taldevio.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import app.tasks.FileDeleteThread;
import com.taldevio.lib.StringResources;

class FolderDeleteListener implements DialogInterface.OnClickListener {
	final FilesList filesList;
	
	FolderDeleteListener(FilesList filesList) {
		this.filesList = filesList;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (filesList.currentFolderPath != null) {
			Toast.makeText(filesList, StringResources.Ff_folder_msg_delfolder, Toast.LENGTH_SHORT).show();
			new FileDeleteThread(filesList.appContext, filesList.currentFolderPath, 0);
			filesList.removeCurrentGroup();
			filesList.currentFolderPath = null;
		}
	}
	
}
