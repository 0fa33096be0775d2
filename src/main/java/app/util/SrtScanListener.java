/*
 * Scan-completion callback that stores the scanned subtitle URI as the srtUri field of the files
 * row matching fileId; a null URI leaves the row unchanged.
 */
package app.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class SrtScanListener implements MediaScannerConnection.OnScanCompletedListener {
	final FileDatabase owner;
	final long fileId;
	
	public SrtScanListener(FileDatabase owner, long id) {
		this.owner = owner;
		fileId = id;
	}

	@Override
	public void onScanCompleted(String srtPath, Uri srtUri) {
		if (srtUri == null) {
			return;
		}
		owner.updateStringField("files", "fileId", fileId, "srtUri", srtUri.toString());
	}
}
