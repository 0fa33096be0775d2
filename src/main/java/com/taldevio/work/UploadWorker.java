/*
 * Resumes queued uploads in the background. doWork returns at once if UploadService is already
 * running. Otherwise it reads the upload queue from FileDatabase, and an empty or null queue
 * cancels the periodic check. A non-empty queue is logged row by row, then each row allowed by the
 * current network settings is handed to UploadService as a foreground-service "resume" intent. The
 * cursor and database are fields set in doWork and shared by both helpers, so the helpers rely on
 * doWork's order and on the cursor being open.
 */
package com.taldevio.work;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.util.AppUtil;
import app.util.FileDatabase;
import app.util.UploadHelper;

import com.taldevio.activities.Voyager;
import com.taldevio.services.UploadService;

public class UploadWorker extends Worker {
    private final Context context;
    /**
     * Opened in doWork and closed at its end; valid only during that call.
     */
    private Cursor cursor;
    private FileDatabase uploadDb;

    public UploadWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    private void startUploads() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String defVidNet = Voyager.uploadVideoNetworkDefault;
        String defPhotoNet = Voyager.uploadPhotoNetworkDefault;
        String videoNetwork = sp.getString("video_upload_network", defVidNet);
        String photoNetwork = sp.getString("photo_upload_network", defPhotoNet);
        boolean photoDenied = false;
        boolean videoDenied = false;
        // Rewinds the cursor, because logInterruptedUploads has just moved it past the last row.
        cursor.moveToFirst();
        do {
            long fileId = cursor.getLong(cursor.getColumnIndex("fileId"));
            int fileType = cursor.getInt(cursor.getColumnIndex("fileType"));
            String uploadDest = cursor.getString(cursor.getColumnIndex("uploadDest"));
            String preName = cursor.getString(cursor.getColumnIndex("filePath"));
            // Joins the directory and name columns, for example "/sdcard/DCIM" and "a.mp4" give
            // "/sdcard/DCIM/a.mp4".
            String filePath = preName + "/" + cursor.getString(cursor.getColumnIndex("fileName"));
            // file type 1 is a photo, anything else a video
            if (fileType == 1) {
                // Once photoDenied is set, later photo rows are skipped without checking the
                // network again. For rows photo, video, photo with photos disallowed, only the
                // video is sent.
                if (!photoDenied && UploadHelper.isNetworkAllowed(photoNetwork))
                    ;
                else {
                    photoDenied = true;
                    AppUtil.logPlain("photo upload denied");
                    // In a do-while, continue jumps to cursor.moveToNext(), so the skipped row is
                    // still stepped past and the loop ends normally at the last row.
                    continue;
                }
            } else {
                if (!videoDenied && UploadHelper.isNetworkAllowed(videoNetwork))
                    ;
                else {
                    videoDenied = true;
                    AppUtil.logPlain("video upload denied");
                    continue;
                }
            }
            if (photoDenied && videoDenied) {
                break;
            }
            Cursor row = uploadDb.queryCloudFileByFileId(fileId);
            // Stays 0 when there is no cloud-file record for this id, and that 0 is what the
            // intent carries.
            int uploadedParts = 0;
            if(row != null && row.getCount() > 0) {
                uploadedParts = row.getInt(row.getColumnIndex("uploadedParts"));
            }
            if(row != null) {
                // The record cursor is closed whether or not it had rows.
                row.close();
            }
            Intent uploadIntent = UploadService.buildUploadIntent(context, fileId, filePath, "", false, uploadedParts, "resume", uploadDest);
            // A null intent from buildUploadIntent means that row is skipped without starting the
            // service.
            if(uploadIntent != null) {
                ContextCompat.startForegroundService(context, uploadIntent);
            }
        } while (cursor.moveToNext());
    }

    private void logInterruptedUploads() {
        // Logs every queued row as interrupted, leaving the cursor after its last row.
        AppUtil.logPlain("upload worker interrupted uploads: " + cursor.getCount());
        do {
            long fileId = cursor.getLong(cursor.getColumnIndex("fileId"));
            String uploadDest = cursor.getString(cursor.getColumnIndex("uploadDest"));
            String preName = cursor.getString(cursor.getColumnIndex("filePath"));
            String filePath = preName + "/" + cursor.getString(cursor.getColumnIndex("fileName"));
            AppUtil.logPlain("interrupted: " + fileId + ", " + uploadDest + ", " + filePath);
        } while(cursor.moveToNext());
    }

    @Override
    public void onStopped() {
    }

    @Override
    public ListenableWorker.Result doWork() {
        if(UploadService.isRunning()) {
            return ListenableWorker.Result.success();
        }
        uploadDb = FileDatabase.getInstance(context);
        cursor = uploadDb.queryUploadQueue();
        if(cursor == null || cursor.getCount() <= 0) {
            // Nothing is left to upload, so the periodic job is cancelled and does not run again
            // until it is rescheduled.
            UploadScheduler.cancelUploadCheck();
        }
        else {
            logInterruptedUploads();
            startUploads();
        }
        if(cursor != null) {
            cursor.close();
        }
        // Success is returned in every case, so WorkManager never retries this run; the next
        // attempt comes from the periodic schedule.
        return ListenableWorker.Result.success();
    }
}
