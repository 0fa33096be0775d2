package app.camera;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * When scanning finishes, stores the URI the scanner assigned to the file in the files row for
 * fileId.
 */
class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener
{
	final CaptureManager recorder;
	final long fileId;

	MediaScanListener(
		final CaptureManager recorder,
		final long fileId)
	{
		this.recorder = recorder;
		this.fileId = fileId;
	}

	@Override
	public void onScanCompleted(
			final String path,
			final Uri uri)
	{
		this.recorder.app.database.updateStringField(
			"files",
			"fileId", this.fileId,
			"mediaUri", uri.toString ());
	}
}
