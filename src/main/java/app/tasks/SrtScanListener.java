package app.tasks;

import android.media.MediaScannerConnection;
import android.net.Uri;

import app.util.FileDatabase;

/**
 * Used only when the subtitle was written by path; it stores the content URI once the media
 * scanner has indexed the file.
 */
class SrtScanListener implements MediaScannerConnection.OnScanCompletedListener {
        final SrtWriterThread owner;
        final FileDatabase database;

        SrtScanListener(SrtWriterThread owner, FileDatabase database) {
            this.owner = owner;
            this.database = database;
        }

        @Override
        public void onScanCompleted(String path, Uri contentUri) {
            // Runs later, on the scanner's callback, so the record gets its URI after run() has
            // already returned.
            this.database.updateStringField("files", "fileId", owner.fileId, "srtUri", contentUri.toString());
        }
    }
