/*
 * Handles the confirmation to delete one recording. It finds the group and file at the positions
 * held in FilesList, deletes the recording, shows a toast, and updates the group's file count and
 * total size.
 */
package com.taldevio.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import app.tasks.FileDeleteThread;
import app.util.FileManager;
import com.taldevio.lib.StringResources;

class DeleteFileListener implements DialogInterface.OnClickListener {
	final FilesList filesList;
	
	DeleteFileListener(FilesList filesList) {
		this.filesList = filesList;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		FilesList.FolderGroup group;
		try {
			// An out-of-range groupPos ends the click silently, and a missing file does the same
			// below.
			group = filesList.folders.get(filesList.groupPos);
		} catch (IndexOutOfBoundsException ex) {
			return;
		}
		FilesList.FileEntry file = group.getFile(filesList.childPos);
		if (file == null) return;
		FileManager.deleteRecording(file.fileId, filesList);
		Toast.makeText(filesList, StringResources.Ff_file_msg_deleted, Toast.LENGTH_SHORT).show();
		group.removeFile(filesList.childPos);
		group.fileCount--;
		group.totalSize -= file.size;
		// When files remain, the selection moves back one and stays at zero; for example, childPos
		// 3 becomes 2. When the last file is gone, a delete thread is started for the folder and
		// its group is removed.
		if (group.fileCount > 0) {
			filesList.refreshGroupChild(filesList.groupPos, -1);
			filesList.childPos = (filesList.childPos != 0)? (filesList.childPos - 1) : 0;
		}
		else {
			new FileDeleteThread(filesList.appContext, Voyager.cardPath + "/" + group.folderName, 0);
			filesList.removeCurrentGroup();
		}
	}
	
}
