/*
 * Walks a cursor of file rows on a background thread and starts one LocationLookupThread per row
 * with its id, path and name; the lookups run in parallel and are not awaited. The thread takes
 * the cursor over and closes it when done.
 */
package app.tasks;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtil;

public class LocationLoopThread extends Thread {
    private final Cursor cursor;
    private final Context context;

    public LocationLoopThread(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        start();
    }

    @Override
    public void run() {
        if (this.cursor != null) {
            if (this.cursor.moveToFirst()) {
                do {
                    // A row whose columns cannot be read is logged and skipped, and the loop goes
                    // on with the next row.
                    try {
                        long fileId = this.cursor.getLong(this.cursor.getColumnIndex("fileId"));
                        String gpsPath = this.cursor.getString(this.cursor.getColumnIndex("filePath"));
                        String gpsFileName = this.cursor.getString(this.cursor.getColumnIndex("fileName"));
                        new LocationLookupThread(this.context, fileId, gpsPath, gpsFileName);
                    } catch (IllegalStateException e) {
                        AppUtil.log("LocationLoopThread exception: " + e.getMessage());
                    }
                } while (this.cursor.moveToNext());
            }
            this.cursor.close();
        }
    }
}
