package com.taldevio.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import com.taldevio.lib.Lang;

import app.util.FileManager;

/**
 * Handles the delete confirmation: deletes the file, tells the user, then refreshes the list.
 */
class DeleteFileConfirmListener implements DialogInterface.OnClickListener 	{
	final VideoPlay videoPlay;
	
	DeleteFileConfirmListener(VideoPlay videoPlay)
	{
		this.videoPlay=videoPlay;
	}
	
	@Override
	public void onClick(DialogInterface dialog,int which)
	{
		// fileId is unboxed here, so it must be non-null when the dialog is confirmed.
		FileManager.deleteFile(videoPlay.fileId.longValue(), videoPlay);
		Toast.makeText(videoPlay, Lang.Ff_file_msg_deleted, Toast.LENGTH_SHORT).show();
			
		// Reloads with the same list and index, so the view stays near the deleted item.
		videoPlay.reloadFiles(videoPlay.fileList, videoPlay.fileIndex);
	}
}
