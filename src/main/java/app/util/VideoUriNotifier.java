/*
 * Runnable that, when run, passes its stored URI as a string and file name to
 * ThumbnailHelper.saveThumbnail with the fixed "Videos" argument.
 */
package app.util;

import android.net.Uri;

import com.taldevio.util.ui.ThumbnailHelper;

final class VideoUriNotifier implements Runnable {

	final Uri uri;
	final String fileName;
	
	VideoUriNotifier(Uri folder, String fname) {
		uri = folder;
		fileName = fname;
	}
	
	@Override
	public void run() {
		ThumbnailHelper.saveThumbnail(uri.toString(), "Videos", fileName);
	}
}
