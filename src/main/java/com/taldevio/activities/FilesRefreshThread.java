/*
 * Runs on a background thread to remove recordings under Voyager.cardPath whose files no longer
 * exist. It walks the database rows for that path prefix, checks each file through DocumentFile
 * and deletes missing ones through FileManager. It then posts the message code given at
 * construction to FilesList.sharedHandler. FilesList.dirty works as a cancel flag: it is read
 * after each row and again before posting.
 */
package com.taldevio.activities;

import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import app.util.AppUtil;
import app.util.FileManager;
import app.util.StorageManager;
import androidx.documentfile.provider.DocumentFile;

class FilesRefreshThread extends Thread {
    final FilesList filesList;
    /**
     * Message code sent to the shared handler when the scan completes.
     */
    final int what;

    FilesRefreshThread(FilesList filesList, int what) {
        this.filesList = filesList;
        this.what = what;
    }

    @Override
    public void run() {
        // With a storage root set, each file is checked through its saved mediaUri; without one,
        // it is checked through filePath joined with fileName.
        boolean dfsBasedPLollipop = StorageManager.getInstance().isRootSet();
        Cursor c = this.filesList.app.database.queryByPathPrefix(Voyager.cardPath);
        if (c != null) {
            if (c.moveToFirst()) {
                try {
                    DocumentFile df;
                    // Remove the entries whose file no longer exists.
                    do {
                        long idx = c.getLong(c.getColumnIndex("fileId"));
                        String name = c.getString(c.getColumnIndex("fileName"));
                        if (dfsBasedPLollipop) {
                            df = DocumentFile.fromSingleUri(this.filesList, Uri.parse(c.getString(c.getColumnIndex("mediaUri"))));
                        } else {
                            // For example, filePath /sdcard/rec and fileName a.mp4 are checked as
                            // /sdcard/rec/a.mp4 and, if absent, removed by their fileId.
                            df = DocumentFile.fromFile(new File(c.getString(c.getColumnIndex("filePath")) + File.separator + name));
                        }
                        if (!df.exists()) {
                            FileManager.deleteRecording(idx, this.filesList);
                        }
                        if (this.filesList.dirty) {
                            break;
                        }
                    } while (c.moveToNext());
                } catch (IllegalStateException e) {
                    // An IllegalStateException from the cursor ends the scan early. The finally
                    // block still closes the cursor, and completion is still posted unless dirty
                    // is set.
                    AppUtil.log("refreshThread exception: " + e.getMessage());
                } finally {
                    c.close();
                }
            } else {
                // A query that returns no rows is closed here, and the run goes straight to the
                // completion message.
                c.close();
            }
        }
        // The handler hears of completion only when the list was not cancelled during the scan.
        if (!this.filesList.dirty) {
            FilesList.sharedHandler.sendEmptyMessage(this.what);
        }
    }
}
