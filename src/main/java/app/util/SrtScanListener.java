package app.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * When the scanner finishes the subtitle file, stores its content URI in the srtUri column of the
 * matching files row.
 */
final class SrtScanListener implements MediaScannerConnection.OnScanCompletedListener {
	final VideoDatabase owner;
	final long fileId;
	
	SrtScanListener(VideoDatabase owner, long id) {
		this.owner = owner;
		fileId = id;
	}

	@Override
	public void onScanCompleted(String srtPath, Uri srtUri) {
		owner.updateStringField("files", "fileId", fileId, "srtUri", srtUri.toString());
	}
}
