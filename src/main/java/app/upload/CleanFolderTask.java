/*
 * Deletes each entry listed directly inside one folder under the storage root on a background
 * thread, then notifies a listener on the UI thread. The folder name is the first execute
 * argument. A name that isn't found, or isn't a directory, deletes nothing but still reaches
 * onFinished.
 */
package app.upload;

import android.os.AsyncTask;

import app.util.AppUtil;
import app.util.StorageManager;

import androidx.documentfile.provider.DocumentFile;

public class CleanFolderTask extends AsyncTask<String, Void, Void> {

    private CleanFolderListener listener;

    public interface CleanFolderListener {
        void onFinished();
    }

    public void setListener(CleanFolderListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... params) {

        String folderPath = params[0];
        AppUtil.log("cleanFolder: " + folderPath);

        // findFile matches a single child name of the root, so the argument must be a plain folder
        // name and not a nested path.
        DocumentFile docFile = StorageManager.getInstance().getRootOrDefault().findFile(
                folderPath);

        if (docFile != null && docFile.isDirectory()) {
            DocumentFile[] docFiles = docFile.listFiles();
            for (DocumentFile dFile : docFiles) {
                dFile.delete();
            }
            // The logged count is how many entries were listed, not how many deletes returned
            // true.
            AppUtil.log("cleanFolder deleted: " + docFiles.length);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (listener != null) {
            listener.onFinished();
        }
    }
}
