/*
 * Walks a supplied cursor on a background thread and starts one LocationThread per row with its
 * fileId, filePath and fileName, so the lookups run concurrently. The cursor is closed here, so
 * ownership passes to this thread and callers must not reuse it.
 */
package com.taldevio.threads;

import android.content.Context;
import android.database.Cursor;

import com.nullwire.trace.ExceptionHandler;

public class LocationLoopThread extends Thread {
	private final Context mContext;
	private final Cursor mDbCursor;

	public LocationLoopThread(Context context, Cursor dbCursor) {
		mContext = context;
		mDbCursor = dbCursor;
		ExceptionHandler.register(mContext, "http://crash.example/app/crashtrace.php");
		
		start();
	}
	
	public void run() {
		if(mDbCursor!=null) {
			if(mDbCursor.moveToFirst())
				do {
					long fileId = mDbCursor.getLong(mDbCursor.getColumnIndex("fileId"));
					String filePath = mDbCursor.getString(mDbCursor.getColumnIndex("filePath"));
					String fileName = mDbCursor.getString(mDbCursor.getColumnIndex("fileName"));
					new LocationThread(mContext, fileId, filePath, fileName);
				} while (mDbCursor.moveToNext());
			mDbCursor.close();
		}
	}
}
