/*
 * Keeps photos, stored as type 1, within the limits set in preferences: a space check, a count
 * check or both yield how many to delete, from 0 to 3. The rows the database returns for that
 * number are then deleted, or message 106 goes to the handler when automatic deletion is off, and
 * a file-totals broadcast follows. The constructor starts the thread.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;

import app.util.AppUtil;
import app.util.FileDatabase;
import app.util.FileManager;
import app.util.UiHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taldevio.activities.Voyager;

public class PhotoCleanupThread extends Thread {
    private final Context context;
    private final Handler handler;
    private final FileDatabase database;

    public PhotoCleanupThread(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.database = FileDatabase.getInstance(this.context);
        start();
    }

    @Override
    public void run() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        int delete = 0;

        // Values other than "space", "number" and "both" run neither check, so nothing is deleted
        // and only the broadcast is sent.
        String storageLimit = preferences.getString("storage_limit_photo", Voyager.cleanupPhotoDefault);
        if (storageLimit.equals("space") || storageLimit.equals("both")) {
            int spacePhotoSetting = preferences.getInt("storage_space_photo", Voyager.storageSpacePhotoDefault);
            // A setting of -1 is replaced by 1022976 MB.
            if (spacePhotoSetting == -1) {
                spacePhotoSetting = 1022976;
            }
            int total = (int) this.database.sumSize(Voyager.cardPath, 1, "MB");
            // Free room is the smaller of quota left and free card megabytes, or quota left alone
            // when the card reports -1. Example: quota 500, photos 480, card 1000 gives 20; with a
            // last photo of 5 MB nothing is deleted, with 25 MB one file is.
            int freeDR = spacePhotoSetting - total;
            int freeCard = FileManager.getAvailableMegabytes(Voyager.cardPath);
            int freeSpace;
            if (freeCard == -1) {
                freeSpace = freeDR;
            } else {
                freeSpace = Math.min(freeDR, freeCard);
            }
            int ps = this.database.getLastFileSizeMb(1);
            // A card with no more free megabytes than the last photo's size forces 3 deletions
            // whatever the quota says; an overrun quota gives 2.
            if (freeCard > -1 && freeCard <= ps) {
                delete = 3;
            } else if (freeSpace < 0) {
                delete = 2;
            } else if (freeSpace < ps) {
                delete = 1;
            }
            AppUtil.log("cleanupThreadPhoto: total=" + total + ", freeDR=" + freeDR + ", freeCard=" + freeCard + ", ps=" + ps + ", files=" + delete);
        }
        // In "both" mode this check runs second and only raises delete, so a 3 from the space
        // check stays.
        if (storageLimit.equals("number") || storageLimit.equals("both")) {
            int numberPhoto = Integer.parseInt(preferences.getString("storage_number_photo", Voyager.defaultRecordLimit));
            int countFiles = this.database.countFiles(1);
            // Example: limit 100 with 101 photos gives nr -1 and 2 deletions; exactly 100 gives nr
            // 0 and 1 deletion.
            int nr = numberPhoto - countFiles;
            if (nr < 0) {
                delete = Math.max(delete, 2);
            } else if (nr < 1) {
                delete = Math.max(delete, 1);
            }
            AppUtil.log("cleanupThreadPhoto: number limit=" + numberPhoto + ", db=" + countFiles + ", nr=" + nr + ", files=" + delete);
        }

        if (delete > 0) {
            if (!preferences.getBoolean("delete_old_photo", Voyager.deleteOldPhotoDefault)) {
                UiHelper.postMessage(this.handler, 106, null);
            } else {
                Cursor oldestFiles = this.database.queryByTypeLimit(1, delete);
                if (oldestFiles == null) {
                    AppUtil.log("cleanupThreadPhoto fetchOldestFiles returned null");
                } else {
                    if (oldestFiles.moveToFirst()) {
                        do {
                            long fileId = oldestFiles.getLong(oldestFiles.getColumnIndex("fileId"));
                            FileManager.deleteRecording(fileId, this.context);
                        } while (oldestFiles.moveToNext());
                    }
                    oldestFiles.close();
                }
            }
        }
        // local broadcast: file totals changed
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("localbroadcast.file_totals"));
    }

}
