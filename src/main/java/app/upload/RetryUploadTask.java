/*
 * Repeats one upload through the cloud manager after the service's upload delay, then tells the
 * listener on the UI thread whether it finished or failed. Track, segment, file name, password and
 * flags are fixed at construction; only the file id comes in as the first execute argument.
 */
package app.upload;

import android.os.AsyncTask;

import app.upload2.CloudManager;
import app.upload2.UploadListener;

import com.taldevio.services.UploadService;

public class RetryUploadTask extends AsyncTask<Integer, Void, Boolean> {

    private final CloudManager uploader;
    private UploadListener listener;

    private final long trackId;
    private final int segmentIndex;
    private final String fileName;
    private final int flags;
    private final String password;

    public RetryUploadTask(CloudManager uploader, long trackId, int segmentIndex,
                           final String fileName, final String password, int flags) {
        this.uploader = uploader;
        this.trackId = trackId;
        this.segmentIndex = segmentIndex;
        this.fileName = fileName;
        this.password = password;
        this.flags = flags;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        int fileId = params[0];

        try {
            // An interrupted delay is ignored, and the upload still runs.
            Thread.sleep(UploadService.uploadDelay);
        } catch (InterruptedException e) {
        }

        return uploader.upload(trackId, segmentIndex, fileName, password, flags, fileId);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (listener != null) {
            if (result) {
                listener.onFinished();
            } else {
                // The failure code comes from the manager's uploader and is read after the attempt
                // has returned false.
                listener.onFailed(uploader.getUploader().getResultCode());
            }
        }
    }
}
