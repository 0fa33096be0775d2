/*
 * Scan-completion callback that stores the scanned media URI as the mediaUri field of the files
 * row matching fileId; a null URI leaves the row unchanged.
 */
package app.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
	final FileDatabase owner;
	final long fileId;
	
	public MediaScanListener(FileDatabase db, long id) {
		owner = db;
		fileId = id;
	}

	@Override
	public void onScanCompleted(String mediaPath, Uri mediaUri) {
		if (mediaUri == null) {
			return;
		}
		owner.updateStringField("files", "fileId", fileId, "mediaUri", mediaUri.toString());
	}
}
