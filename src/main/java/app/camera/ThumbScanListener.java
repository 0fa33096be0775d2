/*
 * Runs when the media scanner finishes a file. It records the returned content URI for fileId in
 * the files table and then, if the photo_thumbs preference is on, broadcasts a scan-file intent
 * for that URI.
 */
package app.camera;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.taldevio.activities.Voyager;

class ThumbScanListener implements MediaScannerConnection.OnScanCompletedListener
{
	final PhotoCaptureCallback session;
	final long fileId;

	ThumbScanListener(
		final PhotoCaptureCallback session,
		final long fileId)
	{
		this.session = session;
		this.fileId = fileId;
	}

	@Override
	public void onScanCompleted(
			final String path,
			final Uri uri)
	{
		// A null URI, which the scanner gives when a scan fails, skips both steps.
		if (uri == null)
			return;
		this.session.owner.app.database.updateStringField(
			"files",
			"fileId", this.fileId,
			"mediaUri", uri.toString ());
		// Voyager.photoThumbsDefault is only the default, used when photo_thumbs has never been set.
		if (this.session.owner.prefs.getBoolean(
			"photo_thumbs",
				Voyager.photoThumbsDefault))
		{
			Intent intent = new Intent (
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData (uri);
			this.session.owner.context.sendBroadcast (intent);
		}
	}
}
