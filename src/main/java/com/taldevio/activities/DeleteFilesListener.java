/*
 * Handles the confirmation to delete files in the folder at filesList.currentFolderPath. It starts
 * a FileDeleteThread with the given position, then subtracts filesList.fileCount and fileSize from
 * the current group's totals.
 */
package com.taldevio.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import app.tasks.FileDeleteThread;
import com.taldevio.lib.StringResources;

class DeleteFilesListener implements DialogInterface.OnClickListener {
	final FilesList filesList;
	final int position;
	
	DeleteFilesListener(FilesList filesList, int position) {
		super();
		this.filesList = filesList;
		this.position = position;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (filesList.currentFolderPath != null) {
			Toast.makeText(filesList, StringResources.Ff_folder_msg_delfiles, Toast.LENGTH_SHORT).show();
			new FileDeleteThread(filesList.appContext, filesList.currentFolderPath, position);
			FilesList.FolderGroup group = filesList.folders.get(filesList.groupPos);
			group.fileCount -= filesList.fileCount;
			group.totalSize -= filesList.fileSize;
			// If files remain, the group is collapsed, marked not loaded and its cached file list
			// emptied. Otherwise the group is removed.
			if (group.fileCount > 0) {
				filesList.listView.collapseGroup(filesList.groupPos);
				group.loaded = false;
				group.files.clear();
				filesList.adapter.notifyDataSetChanged();
			}
			else filesList.removeCurrentGroup();
			// Clearing the path and totals makes a repeated click do nothing.
			filesList.currentFolderPath = null;
			filesList.fileSize = filesList.fileCount = 0;
		}
	}
	
}
