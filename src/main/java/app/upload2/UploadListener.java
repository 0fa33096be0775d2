/*
 * Callbacks for upload completion, failure with a code, and status codes.
 */
package app.upload2;

public interface UploadListener {

    void onFinished();
    void onFailed(int code);
    void onStatus(int code);
}
