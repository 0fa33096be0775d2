/*
 * Deletes, on its own background thread, every recording the file database returns for one folder
 * under a filter picked by mode, then sends a local broadcast that file totals changed. The
 * constructor calls start itself, so creating the object is the whole call.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.util.FileDatabase;
import app.util.FileManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FileDeleteThread extends Thread {
    Context context;
    String folder;
    int mode;

    public FileDeleteThread(Context context, String type, int mode) {
        this.context = context;
        folder = type;
        this.mode = mode;
        start();
    }

    @Override
    public void run() {
        String filter;
        // Mode 11 selects "files_nobm", 12 selects "files_upload", and any other value falls back
        // to "files_all".
        switch (this.mode) {
            case 11:
                filter = "files_nobm";
                break;
            case 12:
                filter = "files_upload";
                break;
            default:
                filter = "files_all";
                break;
        }
        Cursor cursor = FileDatabase.getInstance(this.context).queryByPathAndFilter(this.folder, filter, 0L);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // An IllegalStateException from the cursor ends the loop and skips the remaining
                // rows, yet the broadcast below is still sent; an empty cursor sends none.
                try {
                    do {
                        long fileId = cursor.getLong(cursor.getColumnIndex("fileId"));
                        FileManager.deleteRecording(fileId, this.context);
                    } while (cursor.moveToNext());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // local broadcast: file totals changed
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("localbroadcast.file_totals"));
            }
            cursor.close();
        }
    }
}
