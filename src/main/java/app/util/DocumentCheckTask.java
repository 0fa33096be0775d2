/*
 * Runnable that hands root and documentUri to FileManager.copyDocumentFile. When that returns true
 * it deletes targetUri and, if notify is set, saves a thumbnail for documentUri. When it returns
 * false and notify is set, it posts an ErrorDialogTask to the main looper.
 */
package app.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.taldevio.util.ui.ThumbnailHelper;

import androidx.documentfile.provider.DocumentFile;

final class DocumentCheckTask implements Runnable {
	final DocumentFile root;
	final Uri documentUri;
	final Uri targetUri;
	final boolean notify;
	final String fileName;
	
	DocumentCheckTask(DocumentFile rootFolder, Uri uri, Uri temp, boolean notifyAfterSaving, String name) {
		root = rootFolder;
		documentUri = uri;
		targetUri = temp;
		notify = notifyAfterSaving;
		fileName = name;
	}
	
	@Override
	public void run() {
		boolean result = FileManager.copyDocumentFile(root, documentUri);
		
		if (result) {
			// targetUri is deleted only after the copy reports success, so a failed copy leaves it
			// in place.
			StorageManager.getInstance().deleteDocument(targetUri);
			if (notify) {
				ThumbnailHelper.saveThumbnail(documentUri.toString(), "Videos", fileName);
			}
		} else if (notify) {
			// show the error dialog through the main looper
			new Handler(Looper.getMainLooper()).post(new ErrorDialogTask(this));
		}
	}
}
