/*
 * Deletes, on a thread its constructor starts, every file record that fetchFiles returns for one
 * folder, choosing the query type from comingFrom: 11 gives files_nobm, 12 gives files_upload, and
 * any other value gives files_all.
 */
package com.taldevio.threads;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.taldevio.util.DbHelper;
import com.taldevio.util.FileHelper;
import com.nullwire.trace.ExceptionHandler;

public class DeleteThread extends Thread {
	Context mContext;
	String delFolderPath;
	int delComingFrom;

	public DeleteThread(Context context, String folderPath, int comingFrom) {
		mContext = context;
		delFolderPath = folderPath;
		delComingFrom = comingFrom;
		ExceptionHandler.register(mContext, "http://crash.example/app/crashtrace.php");

		start();
	}

	public void run() {
		String type = "files_all";
		if(delComingFrom == 11)
			type = "files_nobm";
		else if(delComingFrom == 12)
			type = "files_upload";
		Cursor c2 = DbHelper.getInstance(mContext).fetchFiles(delFolderPath, type, 0L);
		if(c2 != null) {
			if(c2.moveToFirst()) {
				// An IllegalStateException ends the loop early but is caught, so the broadcast and
				// close still happen; the broadcast is sent only when at least one row was found.
				try {
					do {
						long dbId = c2.getLong(c2.getColumnIndex("fileId"));
						FileHelper.deleteFile(dbId, mContext);
					} while (c2.moveToNext());
				} catch(IllegalStateException e) {
					e.printStackTrace();
				}
				Intent broadcast = new Intent("localbroadcast.file_totals");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
			}
			c2.close();
		}
	}
}
