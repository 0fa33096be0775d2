/*
 * Runnable that, when run, passes its stored folder path and file name to
 * ThumbnailHelper.saveThumbnail with the fixed "Videos" argument.
 */
package app.util;

import com.taldevio.util.ui.ThumbnailHelper;

final class VideoFolderNotifier implements Runnable {

	final String fileName;
	final String folderPath;
	
	VideoFolderNotifier(String folder, String fname) {
		folderPath = folder;
		fileName = fname;
	}
	
	@Override
	public void run() {
		ThumbnailHelper.saveThumbnail(folderPath, "Videos", fileName);
	}
}
