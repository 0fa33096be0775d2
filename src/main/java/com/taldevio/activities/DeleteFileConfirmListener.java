package com.taldevio.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import com.taldevio.lib.StringResources;

import app.util.FileManager;

/**
 * Handles the delete confirmation: deletes the file, tells the user, then moves to a neighbour.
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
		FileManager.deleteRecording(videoPlay.fileId.longValue(), videoPlay);
		Toast.makeText(videoPlay, StringResources.Ff_file_msg_deleted, Toast.LENGTH_SHORT).show();
			
		// Moving to the neighbour in the last navigation direction takes the view off the deleted file.
		videoPlay.navigateTo(videoPlay.navMode, videoPlay.viewMode);
	}
}
