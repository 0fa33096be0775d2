/*
 * Runs a one-shot background check, started from its constructor, that compares photo storage
 * against the space limit, the count limit or both from default shared preferences and decides how
 * many of the oldest photo records to remove. When removal is needed it either deletes them
 * through FileHelper or, with automatic deletion turned off, posts a dialog request through the
 * supplied Handler. In every case it ends by sending a file_totals local broadcast.
 */
package com.taldevio.threads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.taldevio.activities.Voyager;
import com.taldevio.util.DbHelper;
import com.taldevio.util.FileHelper;
import com.taldevio.util.Helper;
import com.taldevio.util.UiHelper;
import com.nullwire.trace.ExceptionHandler;

public class CleanupThreadPhoto extends Thread {
	private final Context mContext;
	private final Handler mHandler;
	private final DbHelper mDbHelper;

	public CleanupThreadPhoto(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mDbHelper = DbHelper.getInstance(mContext);
		ExceptionHandler.register(mContext, "http://crash.example/app/crashtrace.php");
		
		// The thread starts itself, so callers only construct it; all fields are assigned before
		// start so run sees them.
		start();
	}
	
	public void run() {
		int filesNrToDelete = 0;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		String storageLimitPhoto = prefs.getString("storage_limit_photo", Voyager.storageLimitPhotoPrefDef);
		if(storageLimitPhoto.equals("space") || storageLimitPhoto.equals("both")) {
			// space limit
			int storageSpacePhoto = prefs.getInt("storage_space_photo", Voyager.storageSpacePhotoPrefDef);
			// -1 means no explicit limit and is replaced by 999 * 1024 MB, which makes the card's
			// free space the limit in practice.
			if(storageSpacePhoto == -1) {
				storageSpacePhoto = 999 * 1024;
			}
			int total = (int) mDbHelper.getTotalSize(Voyager.cardPathPref, 1, "MB"); // MB
			int freeDR = storageSpacePhoto - total;
			int freeCard = FileHelper.getCardFreeSpace(Voyager.cardPathPref);
			int freeMin = freeCard == -1 ? freeDR : Math.min(freeDR, freeCard); // freeCard may be -1 if it could not be fetched
			int ps = mDbHelper.getLastFileSize(1);
			// Chooses a count of 3 when the card cannot hold one more photo of the last size, 2
			// when already over the limit, and 1 when the next photo would not fit; e.g. limit
			// 500, total 498, card 2000, ps 3 gives freeMin 2 < 3, so 1.
			if(freeCard != -1 && freeCard <= ps) filesNrToDelete = 3;
			else if(freeMin < 0) filesNrToDelete = 2;
			else if(freeMin < ps) filesNrToDelete = 1;
			
			Helper.writeDebug("cleanupThreadPhoto: total=" + total + ", freeDR=" + freeDR + ", freeCard=" + freeCard + 
					", ps=" + ps + ", files=" + filesNrToDelete);
		}
		if(storageLimitPhoto.equals("number") || storageLimitPhoto.equals("both")) {
			// number limit
			int storageNumber = Integer.parseInt(prefs.getString("storage_number_photo", Voyager.storageNumberPhotoPrefDef));
			int db = mDbHelper.getFilesNr(1);
			int nr = storageNumber - db;
			// Max keeps the larger count when both limits apply; e.g. a limit of 100 with 101
			// files gives nr -1 and 2 deletions, and exactly 100 files gives 1, making room for
			// the next photo.
			if(nr < 0) filesNrToDelete = Math.max(filesNrToDelete, 2);
			else if(nr < 1) filesNrToDelete = Math.max(filesNrToDelete, 1);
			Helper.writeDebug("cleanupThreadPhoto: number limit=" + storageNumber + ", db=" + db + ", nr=" + nr + 
					", files=" + filesNrToDelete);
		}
		
		if(filesNrToDelete > 0) {
			boolean deleteOldPhoto = prefs.getBoolean("delete_old_photo", Voyager.deleteOldPhotoPrefDef);
			if(!deleteOldPhoto) {
				// With automatic deletion off, nothing is deleted; only a dialog request is posted
				// to the handler's thread.
				UiHelper.showDialogBckgr(mHandler, 106, null);
			} else {			
				// Requests up to filesNrToDelete oldest records; each row's fileId goes to
				// FileHelper.deleteFile, and the cursor is closed after the loop.
				Cursor cursor = mDbHelper.fetchOldestFiles(1, filesNrToDelete);
				if(cursor == null)
					Helper.writeDebug("cleanupThreadPhoto fetchOldestFiles returned null");
				else {
					if(cursor.moveToFirst())
						do {
							long fileId = cursor.getLong(cursor.getColumnIndex("fileId"));
							FileHelper.deleteFile(fileId, mContext);
						} while (cursor.moveToNext());
					cursor.close();
				}
			}
		}
		
		// Sent on every path so file total displays refresh after the check.
		Intent broadcast = new Intent("localbroadcast.file_totals");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
	}
}
