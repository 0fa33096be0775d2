/*
 * Keeps videos, stored as type 3, within preference limits like the photo cleanup but measured in
 * minutes: a space check, a duration check or both yield 0 to 3 recordings to delete. Those are
 * deleted, or message 105 goes to the handler when automatic deletion is off; 107 warns when the
 * rows could not be fetched, or fewer came back than asked, none were deleted and space is under
 * 100 MB. Then it sweeps the storage root's top-level folders, removing unlisted empty folders and
 * files without a database row, broadcasts changed totals and may notify purchases. The
 * constructor starts the thread.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;

import app.camera.CaptureManager;
import app.purchase.PurchaseTools;
import app.util.AppUtil;
import app.util.FileDatabase;
import app.util.FileManager;
import app.util.UiHelper;
import app.util.StorageManager;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taldevio.activities.Voyager;

public class VideoCleanupThread extends Thread {
    private final Context context;
    private final Handler handler;
    private final FileDatabase database;

    public VideoCleanupThread(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.database = FileDatabase.getInstance(this.context);
        start();
    }

    @Override
    public void run() {
        // Set once any deleteRecording call reports success.
        boolean flag = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        String storageLimit = preferences.getString("storage_limit_video", Voyager.cleanupVideoDefault);
        int delete = 0;
        // Starts at 100 so that, without the space check, the low-space warning below never fires.
        int freeSpace = 100;
        if (storageLimit.equals("space") || storageLimit.equals("both")) {
            int spaceVideoSetting = preferences.getInt("storage_space_video", Voyager.storageSpaceVideoDefault);
            if (spaceVideoSetting == -1) {
                // A setting of -1 is replaced by 1022976 MB, as for photos.
                spaceVideoSetting = 1022976;
            }
            int total = (int) this.database.sumSize(Voyager.cardPath, 3, "MB");
            // ms divides free megabytes into minutes below, and ms times the clip length is
            // compared with free card megabytes.
            int ms = this.database.getEstimatedLastMinutes();
            int freeDR = spaceVideoSetting - total;
            int freeCard = FileManager.getAvailableMegabytes(Voyager.cardPath);
            if (freeCard == -1) {
                freeSpace = freeDR;
            } else {
                freeSpace = Math.min(freeDR, freeCard);
            }
            String videoLengthKey = preferences.getString("video_length", Voyager.videoLengthDefault);
            int videoLength;
            try {
                // video_length is taken as seconds and rounded up to whole minutes, "90" giving 2;
                // an unparseable value counts as 1.
                videoLength = (int) Math.ceil(Double.parseDouble(videoLengthKey) / 60.0d);
            } catch (NumberFormatException e) {
                videoLength = 1;
            }
            int freeMin;
            // Example: ms 100 with 2-minute clips and 150 MB free on the card gives 3 deletions.
            // Otherwise free space 50 gives ceil(0.5) = 1 minute and no deletion, 0 gives 1
            // deletion and a negative value 2.
            if (freeCard > -1 && freeCard <= ms * videoLength) {
                delete = 3;
                freeMin = 0;
            } else {
                freeMin = (int) Math.ceil(freeSpace / ((double) ms));
                if (freeMin < 0 || freeSpace < 0) {
                    delete = 2;
                } else if (freeMin < 1) {
                    delete = 1;
                }
            }
            AppUtil.log("cleanupThreadVideo: total=" + total + ", freeDR=" + freeDR + ", freeCard=" + freeCard + ", ms=" + ms + ", min=" + freeMin + ", files=" + delete);
        }
        // Runs after the space check and only raises delete, as in the photo cleanup.
        if (storageLimit.equals("duration") || storageLimit.equals("both")) {
            int number = Integer.parseInt(preferences.getString("storage_duration_video", Voyager.defaultVideoLimit));
            int countMin = this.database.sumLengthMinutes(Voyager.cardPath, 3);
            // Example: limit 60 with 61 stored minutes gives nr -1 and 2 deletions; exactly 60
            // gives 1.
            int nr = number - countMin;
            if (nr < 0) {
                delete = Math.max(delete, 2);
            } else if (nr < 1) {
                delete = Math.max(delete, 1);
            }
            AppUtil.log("cleanupThreadVideo: duration limit=" + number + ", db=" + countMin + ", min=" + nr + ", files=" + delete);
        }
        if (delete > 0) {
            if (!preferences.getBoolean("delete_old_video", Voyager.deleteOldVideoDefault)) {
                UiHelper.postMessage(this.handler, 105, null);
            } else {
                Cursor oldestFiles = this.database.queryByTypeLimit(3, delete);
                // nr2 counts down once per returned row; a positive rest means fewer rows came
                // back than delete asked for.
                int nr2 = delete;
                boolean fetchFailed = false;
                if (oldestFiles == null) {
                    AppUtil.log("cleanupThreadVideo fetchOldestFiles returned null");
                    fetchFailed = true;
                } else {
                    if (oldestFiles.moveToFirst()) {
                        do {
                            long fileId = oldestFiles.getLong(oldestFiles.getColumnIndex("fileId"));
                            if (FileManager.deleteRecording(fileId, this.context)) {
                                flag = true;
                            }
                            nr2--;
                        } while (oldestFiles.moveToNext());
                    }
                    oldestFiles.close();
                }
                // warn the user if old videos could not be fetched, or none were deleted while free space stays low
                boolean notifyUser = fetchFailed;
                if (nr2 > 0) {
                    AppUtil.log("cleanupThreadVideo remaining: " + nr2);
                    // A shortfall only warns if no deletion succeeded and free space is under 100
                    // MB.
                    if (!flag && freeSpace < 100) {
                        notifyUser = true;
                    }
                }
                if (notifyUser) {
                    UiHelper.postMessage(this.handler, 107, null);
                }
            }
        }

        // Only direct children of the root and the files directly inside them are examined.
        DocumentFile rootFolder = StorageManager.getInstance().getRootOrDefault();
        try {
            DocumentFile[] listFiles = rootFolder.listFiles();
            for (DocumentFile checkFolder : listFiles) {
                if (checkFolder.isDirectory()) {
                    String currentFolderName = checkFolder.getName();
                    DocumentFile[] checkFiles = checkFolder.listFiles();
                    if (checkFiles.length == 0 ) {
                        // These names are kept even when empty.
                        if (!currentFolderName.equals("Videos") && !currentFolderName.equals("Tempvideos")
                                && !currentFolderName.equals("Photos")
                                && !currentFolderName.equals("Upload")
                                && !currentFolderName.equals("Conversions") && !currentFolderName.equals("Converted")
                                && !currentFolderName.equals(CaptureManager.tempVideoFolder) && !currentFolderName.equals(CaptureManager.photoFolder)) {
                            // A failed folder delete is only logged.
                            boolean deleteResult = checkFolder.delete();
                            if (!deleteResult) {
                                AppUtil.log("cleanupThread empty folder NOT deleted: " + Voyager.cardPath + "/" + currentFolderName);
                            } else {
                                AppUtil.log("cleanupThread empty folder deleted: " + Voyager.cardPath + "/" + currentFolderName);
                            }
                        } else {
                            AppUtil.log("cleanupThread empty folder skipped: " + currentFolderName);
                        }
                    } else {
                        // Files in Videos, Upload, Conversions and Converted are never checked;
                        // any other folder, Photos and Tempvideos included, is.
                        if (!currentFolderName.equals("Videos") && !currentFolderName.equals("Upload")
                                && !currentFolderName.equals("Conversions") && !currentFolderName.equals("Converted")) {
                            DocumentFile[] listFiles2 = checkFiles;
                            for (DocumentFile checkFile2 : listFiles2) {
                                String currentFileName2 = checkFile2.getName();
                                // Entries without a name are logged, if they have a uri, and left
                                // alone.
                                if (currentFileName2 == null) {
                                    if (checkFile2.getUri() != null) {
                                        AppUtil.log("cleanupThread currentFileName null: " + checkFile2.getUri().toString());
                                    }
                                } else {
                                    String extension = FileManager.getExtension(currentFileName2);
                                    // .nomedia and .srt files are kept here; an .srt only goes
                                    // together with its media file below.
                                    if (!".nomedia".equals(currentFileName2) && !"srt".equals(extension)) {
                                        boolean existsByFileName = this.database.existsByFileName(currentFileName2);
                                        // A file stays if the database knows its name or it
                                        // matches CaptureManager.videoFileName.
                                        if (!existsByFileName && !currentFileName2.equals(CaptureManager.videoFileName)) {
                                            boolean deleteResult2 = checkFile2.delete();
                                            if (!deleteResult2) {
                                                AppUtil.log("cleanupThread orphan file NOT deleted: " + Voyager.cardPath + "/" + currentFileName2);
                                            } else {
                                                AppUtil.log("cleanupThread orphan file deleted: " + Voyager.cardPath + "/" + currentFileName2);
                                            }
                                            // Removes the subtitle file beside it, "clip.mp4"
                                            // looking for "clip.srt", whether or not the media
                                            // delete succeeded.
                                            DocumentFile findChild = checkFolder.findFile(currentFileName2.replace("." + extension, ".srt"));
                                            if (findChild != null) {
                                                findChild.delete();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e2) {
            // Any exception stops the sweep where it is; the broadcast and purchase check still
            // run.
            AppUtil.log("cleanupThread Exception: " + e2.getMessage());
        }
        // local broadcast: file totals changed
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("localbroadcast.file_totals"));
        // notify check purchases
        if (preferences.contains("purchase_notify")) {
            PurchaseTools.notifyPurchase(this.context, "", "", "");
        }
    }
}
