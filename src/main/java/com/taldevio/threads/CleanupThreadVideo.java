/*
 * Runs a one-shot background check, started from its constructor, for recorded video storage. It
 * derives how many of the oldest videos to remove from a space limit, a duration limit or both,
 * then deletes them or posts a dialog through the Handler. Next it sweeps the top-level folders
 * under Voyager.cardPathPref, removing empty non-reserved folders and files with no database
 * record while keeping the recorder's current temp file. Finally it sends the file_totals local
 * broadcast and, if a purchase_notify preference exists, notifies the purchase server.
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
import com.taldevio.billing.DrvBillingHelper;
import com.taldevio.camera.CameraRecorder;
import com.taldevio.util.DbHelper;
import com.taldevio.util.FileHelper;
import com.taldevio.util.Helper;
import com.taldevio.util.UiHelper;
import com.nullwire.trace.ExceptionHandler;

import java.io.File;

public class CleanupThreadVideo extends Thread {
	/**
	 * Also the starting value of spaceAllowed, so when only the duration limit is active the
	 * no-progress dialog check below never fires.
	 */
	private static final int SPACE_ALLOWED = 100; // free space threshold in MB
	private final Context mContext;
	private final Handler mHandler;
	private final DbHelper mDbHelper;

	public CleanupThreadVideo(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mDbHelper = DbHelper.getInstance(mContext);
		ExceptionHandler.register(mContext, "http://crash.example/app/crashtrace.php");

		start();
	}
	
	public void run() {
		int filesNrToDelete = 0; // space/number based
		int minNrToDelete = 0; // duration based
		int spaceAllowed = SPACE_ALLOWED;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		String storageLimitVideo = prefs.getString("storage_limit_video", Voyager.storageLimitVideoPrefDef);
		if(storageLimitVideo.equals("space") || storageLimitVideo.equals("both")) {
			// space limit
			int storageSpaceVideo = prefs.getInt("storage_space_video", Voyager.storageSpaceVideoPrefDef);
			if(storageSpaceVideo == -1) {
				storageSpaceVideo = 999 * 1024;
			}
			int total = (int) mDbHelper.getTotalSize(Voyager.cardPathPref, 3, "MB"); // MB
			int ms = mDbHelper.getMinuteSize();
			int freeDR = storageSpaceVideo - total;
			int freeCard = FileHelper.getCardFreeSpace(Voyager.cardPathPref);
			int freeMin = freeCard == -1 ? freeDR : Math.min(freeDR, freeCard); // freeCard may be -1 if it could not be fetched
			// Kept for the later check that decides whether a failed deletion should raise a
			// dialog.
			spaceAllowed = freeMin;
			int videoLength = 1; // default: 1 minute
			String duration = prefs.getString("video_length", Voyager.videoLengthPrefDef);
			// video_length is parsed as seconds and rounded up to whole minutes; e.g. "90" gives
			// 1.5, then 2. An unparsable value keeps the 1-minute default.
			try {
				double minutes = Double.parseDouble(duration) / 60;
				videoLength = (int) Math.ceil(minutes); // round up
			} catch(NumberFormatException e) {
			}
			// A count of 3 is chosen when the card cannot hold one more clip of videoLength
			// minutes at ms per minute.
			if(freeCard != -1 && freeCard <= videoLength * ms)
				filesNrToDelete = 3;
			else {
				// Counts the recording minutes the remaining space allows; e.g. freeMin 250 and ms
				// 100 give ceil(2.5) = 3, so no deletion; freeMin 0 gives 1 deletion; negative
				// space gives 2.
				minNrToDelete = (int) Math.ceil((double) freeMin / (double) ms);
				if(minNrToDelete < 0 || freeMin < 0)
					filesNrToDelete = 2;
				else if(minNrToDelete < 1)
					filesNrToDelete = 1;
			}
			Helper.writeDebug("cleanupThreadVideo: total=" + total + ", freeDR=" + freeDR + ", freeCard=" + freeCard + 
					", ms=" + ms + ", min=" + minNrToDelete + ", files=" + filesNrToDelete);
		}
		if(storageLimitVideo.equals("duration") || storageLimitVideo.equals("both")) {
			// duration/number limit
			int storageDuration = Integer.parseInt(prefs.getString("storage_duration_video", Voyager.storageDurationVideoPrefDef));
			int db = mDbHelper.getTotalVideoLength(Voyager.cardPathPref, 3);
			int nr = storageDuration - db;
			// Compares the duration limit with the total video length from the database; over the
			// limit asks for 2 deletions and at the limit for 1, never lowering a count set by the
			// space check.
			if(nr < 0) filesNrToDelete = Math.max(filesNrToDelete, 2);
			else if(nr < 1) filesNrToDelete = Math.max(filesNrToDelete, 1);
			Helper.writeDebug("cleanupThreadVideo: duration limit=" + storageDuration + ", db=" + db + ", min=" + nr + 
					", files=" + filesNrToDelete);
		}
		
		if(filesNrToDelete > 0) {
			boolean deleteOldVideo = prefs.getBoolean("delete_old_video", Voyager.deleteOldVideoPrefDef);
			if(!deleteOldVideo) {
				UiHelper.showDialogBckgr(mHandler, 105, null);
			} else {
				boolean someDeleted = false;
				boolean showDialog = false;
				Cursor cursor = mDbHelper.fetchOldestFiles(3, filesNrToDelete);
				if(cursor == null) {
					Helper.writeDebug("cleanupThreadVideo fetchOldestFiles returned null");
					showDialog = true;
				} else {
					if(cursor.moveToFirst())
						do {
							long fileId = cursor.getLong(cursor.getColumnIndex("fileId"));
							if(FileHelper.deleteFile(fileId, mContext))
								someDeleted = true;
							// Counts down once per row visited, so a positive remainder means the
							// query returned fewer rows than requested.
							filesNrToDelete--;
						} while (cursor.moveToNext());
					cursor.close();
				}
				if(filesNrToDelete > 0) {
					Helper.writeDebug("cleanupThreadVideo remaining: " + filesNrToDelete);
					// files left and we haven't deleted any files so far
					if(!someDeleted) {
						// The dialog is raised only when no deletion succeeded and the space check
						// left less than SPACE_ALLOWED free, including negative values.
						if(spaceAllowed < SPACE_ALLOWED)
							showDialog = true;
					}
				}
				if(showDialog)
					UiHelper.showDialogBckgr(mHandler, 107, null);
			}
		}
		
		// remove any empty folders or orphan files
		File ulf = new File(Voyager.cardPathPref);
		try {
			// list returns null when the path is not a readable directory, and the sweep is then
			// skipped.
			String[] ulflist = ulf.list();
			if(ulflist != null)
				for(int q = 0; q < ulflist.length; q++) {
					String fullifn = Voyager.cardPathPref + "/" + ulflist[q];
					File f = new File(fullifn);
					if(f.isDirectory()) {
						String[] folderlist = f.list();
						if(folderlist.length == 0) {
							// Reserved folders and the recorder's current temp and photo folders
							// are kept even when empty.
							if(ulflist[q].equals("Videos") || 
									ulflist[q].equals("Tempvideos") || 
									ulflist[q].equals("Photos") || 
									ulflist[q].equals("Upload") || 
									ulflist[q].equals("Conversions") ||
									ulflist[q].equals("Converted") ||
									ulflist[q].equals(CameraRecorder.sCurrentTempVideoFolder) ||
									ulflist[q].equals(CameraRecorder.sCurrentPhotoFolder)) {
								Helper.writeDebug("cleanupThread empty folder skipped: " + ulflist[q]);
							} else {
								if(!f.delete()) {
									Helper.writeDebug("cleanupThread empty folder NOT deleted: " + fullifn);
								} else {
									Helper.writeDebug("cleanupThread empty folder deleted: " + fullifn);
								}
							}
						} else if(!ulflist[q].equals("Videos") && 
								!ulflist[q].equals("Upload") &&
								!ulflist[q].equals("Conversions") &&
								!ulflist[q].equals("Converted")) {
							// Reached only for non-empty folders other than Videos, Upload,
							// Conversions and Converted, whose files are checked against the
							// database.
							for(int q2 = 0; q2 < folderlist.length; q2++) {
								String video = folderlist[q2];
								// skip .nomedia and srt files
								String ext = FileHelper.getFileExt(video);
								// .nomedia markers and subtitle files are never treated as
								// orphans; a subtitle is removed together with its video below.
								if(".nomedia".equals(video) || "srt".equals(ext))
									continue;
								if(!mDbHelper.fileExists(video))
									if(!video.equals(CameraRecorder.sCurrentVideoTempFilename)) { // don't delete file with same name as any current temp recording file
										String fullfname = fullifn + "/" + video;
										File f3 = new File(fullfname);
										if(!f3.delete()) {
											Helper.writeDebug("cleanupThread orphan file NOT deleted: " + fullfname);
										} else
											Helper.writeDebug("cleanupThread orphan file deleted: " + fullfname);
										// Builds the companion subtitle name by swapping the
										// extension, e.g. clip.mp4 becomes clip.srt; the delete
										// result is ignored because the file may not exist.
										String fullfname2 = video.replace("." + ext, ".srt");
										File f2 = new File(fullifn + "/" + fullfname2);
										f2.delete(); // srt file
									}
							}
						}
					}
				}

		} catch(SecurityException exception) {
			// Any failure during the sweep is only logged, so the broadcast and the purchase ping
			// below still run.
			Helper.writeDebug("cleanupThread SecurityException: " + exception.getMessage());
		} catch(Exception exception) {
			Helper.writeDebug("cleanupThread Exception: " + exception.getMessage());
		}

		// Sent after both the deletion and the sweep so the totals reflect both.
		Intent broadcast = new Intent("localbroadcast.file_totals");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
		
		// ping server
		if(prefs.contains("purchase_notify"))
			DrvBillingHelper.notifyServerOfPurchase(mContext, "", "", "");
	}
}
