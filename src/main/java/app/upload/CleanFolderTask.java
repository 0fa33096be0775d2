package app.upload;

import android.os.AsyncTask;

import app.util.AppUtil;
import app.util.StorageManager;

import b.b.g.f.a_2;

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

        a_2 docFile = StorageManager.getInstance().getRootOrDefault().b(
                folderPath);

        if (docFile != null && docFile.f()) {
            a_2[] docFiles = docFile.h();
            for (a_2 dFile : docFiles) {
                dFile.a();
            }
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
