/*
 * Uploads one file as a multipart POST to either a user-configured server or an endpoint built
 * from the stored base server URL, then reports the outcome to a listener on the UI thread. The
 * server and credentials come from default shared preferences, chosen by path, isOverlay and the
 * app variant. For some upload kinds a GET check runs first, and a reply of "0" ends the task as a
 * success without sending the file. The first line of the POST response is parsed into resultCode,
 * which decides success and is passed to onStatus on failure.
 */
package app.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.upload2.UploadListener;
import app.util.AppUtil;
import app.util.EventLogger;
import app.util.FileDatabase;
import app.util.UploadHelper;

import androidx.documentfile.provider.DocumentFile;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.taldevio.services.UploadService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UploadTask extends AsyncTask<String, Void, Boolean> {

    private final Context context;
    private final FileDatabase database;
    private UploadListener listener;
    private final String path;

    private final DocumentFile sourceFile;

    private final long trackId;
    /**
     * uploadMode and resourcePack are read only by the pre-check condition in doInBackground.
     */
    private final int uploadMode;
    private final int resourcePack;
    /**
     * On a non-custom path this selects the overlay endpoint. It always enables the pre-check,
     * omits the visibility field, and in verbose mode swaps title and description for the display
     * settings.
     */
    private final boolean isOverlay;
    private final boolean verbose;
    private final long segmentId;

    /**
     * Stays 0 when the pre-check skips the upload. Otherwise it holds the parsed first response
     * line, -1 for an unparsable reply or a caught failure, or -3 when the server answered 401.
     */
    private int resultCode;

    private final SharedPreferences prefs;

    public UploadTask(final String path, final DocumentFile sourceFile,
                      final long trackId, int uploadMode, int resourcePack,
                      boolean isOverlay, boolean verbose, final long segmentId) {
        this.path = path;
        this.sourceFile = sourceFile;
        this.trackId = trackId;
        this.uploadMode = uploadMode;
        this.resourcePack = resourcePack;
        this.isOverlay = isOverlay;
        this.verbose = verbose;
        this.segmentId = segmentId;

        context = DRApp.getAppContext();
        database = FileDatabase.getInstance(context);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // A one-element holder, so the IOException handler can ask the opened connection for its
        // HTTP status.
        final HttpURLConnection[] conn = new HttpURLConnection[1];
        boolean result = false;

        final String fileName = params[0];

        try {
            Thread.sleep(UploadService.uploadDelay);
        } catch (InterruptedException e) {
        }

        String username;
        String password;
        String visib;

        try {
            String uploadServerUrl;
            boolean customServer;

            // The literal path "custom" selects the user's own server and credentials. Any other
            // path uses the stored base server URL, with an endpoint chosen below.
            if (path.equals("custom")) {
                uploadServerUrl = prefs.getString("upload_server_url", "");
                username = prefs.getString("upload_server_username", "");
                password = prefs.getString("upload_server_password", "");
                visib = prefs.getString("upload_server_visib", Voyager.visibDefault);
                // customServer is read only by the pre-check condition. Setting it false here
                // means custom-path uploads can be pre-checked too.
                customServer = false;
            } else {
                if (isOverlay) {
                    uploadServerUrl = prefs.getString("taldevio_server_url", "") + "/overlays/upload2.php";
                    customServer = true;
                } else {
                    // Variant 2 uses the tracking endpoint and skips the pre-check unless the
                    // upload is an overlay.
                    if (DRApp.appVariant == 2) {
                        uploadServerUrl = prefs.getString("taldevio_server_url", "") + "/tracking/upload.php";
                        customServer = true;
                    } else {
                        uploadServerUrl = prefs.getString("taldevio_server_url", "") + "/app/upload2.php";
                        customServer = false;
                    }
                }
                username = prefs.getString("taldevio_username", "");
                password = prefs.getString("taldevio_password", "");
                visib = prefs.getString("taldevio_visib", Voyager.visibDefault);
            }

            // Example: a non-overlay upload on the default endpoint with uploadMode 0 and
            // resourcePack -1 is checked first. With uploadMode 1, or resourcePack 0, the file is
            // sent without a check.
            if (isOverlay || (!customServer && uploadMode != 1 &&
                    (resourcePack == -1 || resourcePack == 3))) {
                String testURL = uploadServerUrl + "?check=true" + "&u=" + URLEncoder.encode(username);
                // The password goes through md5 and then appendRandomHex, the same treatment as
                // the POST's "p" field.
                testURL += "&p=" + AppUtil.appendRandomHex(AppUtil.md5(password));
                testURL += "&partFile=" + URLEncoder.encode(fileName, "UTF-8");

                String testResult = UploadHelper.fetchUrl(testURL);

                // Exactly "0" counts as success and returns before any connection is opened,
                // leaving resultCode at 0. Any other reply falls through to the full upload.
                if (testResult.equals("0")) {
                    return true;
                }
            }

            URL url = new URL(uploadServerUrl);
            conn[0] = (HttpURLConnection) url.openConnection();

            conn[0].setDoInput(true);
            conn[0].setDoOutput(true);
            conn[0].setUseCaches(false);
            // Chunked streaming sends the body in pieces of up to 1,024,000 bytes, so the whole
            // file need not be buffered to learn its length.
            conn[0].setChunkedStreamingMode(1024000);
            conn[0].setRequestMethod("POST");
            conn[0].setRequestProperty("Connection", "Keep-Alive");
            // This boundary must match the "--*****" lines written below.
            conn[0].setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");

            DataOutputStream dos = new DataOutputStream(conn[0].getOutputStream());

            UploadHelper.writeFormField(dos, "u", username);
            UploadHelper.writeFormField(dos, "p", AppUtil.appendRandomHex(AppUtil.md5(password)));
            UploadHelper.writeFormField(dos, "to", String.valueOf(segmentId));

            if (!isOverlay) {
                UploadHelper.writeFormField(dos, "v", visib);
            }

            if (verbose) {
                writeTrackFields(dos);
            }

            // The file part follows all plain fields, named "uploadedfile" with fileName as its
            // file name; the blank line ends its headers.
            dos.writeBytes("--*****\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" +
                    fileName + "\"" + "\r\n");
            dos.writeBytes("\r\n");

            InputStream inputStream = DRApp.getAppContext().getContentResolver().openInputStream(
                    sourceFile.getUri());

            try {
                int bufferSize = 100000;
                byte[] buffer = new byte[bufferSize];
                // Copies in 100,000-byte reads until read returns -1 at end of stream; an empty
                // file sends an empty part.
                int bytesRead = inputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    dos.write(buffer, 0, bytesRead);
                    bytesRead = inputStream.read(buffer, 0, bufferSize);
                }
                // The CRLF ends the file data, and "--*****--" closes the multipart body.
                dos.writeBytes("\r\n");

                dos.writeBytes("--*****--\r\n");
            } finally {
                // The source stream is closed even when writing to the connection throws.
                inputStream.close();
            }
            dos.flush();
            // Closing the request stream ends the chunked body before the response is read.
            dos.close();

            DataInputStream dis = new DataInputStream(conn[0].getInputStream());

            String response;

            // Only this first line decides the result. If no line arrives, readLine returns null,
            // the parse below fails, and resultCode becomes -1.
            response = dis.readLine();

            if (verbose || !"0".equals(response)) {
                AppUtil.log("server response: " + response);
            }

            // Any remaining lines are drained and always logged.
            while (true) {
                String line = dis.readLine();
                if (line == null) break;
                AppUtil.log("server response: " + line);
            }

            dis.close();

            // the first response line carries the result code
            try {
                resultCode = Integer.parseInt(response);
            } catch (NumberFormatException e) {
                resultCode = -1;
            }

            // Any other parsed code leaves result false and is passed to onStatus.
            if (resultCode == 0) {
                result = true;
            }

        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError is caught here and reported as -1 instead of ending the task.
            AppUtil.log("upload error: " + e.getMessage());
            e.printStackTrace();
            resultCode = -1;
        } catch (IOException e) {
            AppUtil.log("upload exception: " + e.getMessage());
            resultCode = -1;

            if (conn[0] != null) {
                try {
                    // If no status is available this throws too, and resultCode stays -1. A 401
                    // status maps to -3.
                    final int code = conn[0].getResponseCode();
                    AppUtil.log("upload code: " + code);
                    if (code == 401) {
                        resultCode = -3;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            AppUtil.log("upload exception: " + e.getMessage());
            e.printStackTrace();
            resultCode = -1;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // On failure the listener receives resultCode through onStatus; there is no separate
        // failure callback.
        if (listener != null) {
            if (result) {
                listener.onFinished();
            } else {
                listener.onStatus(resultCode);
            }
        }
    }

    /**
     * Writes the verbose fields to the same multipart stream, so it must run before the file part.
     * The order is: a source tag "s" chosen by app variant (unlisted variants get "DRV"); the
     * stored track's latitude, longitude, speed and elevation sequences; title and description
     * unless overlay; the overlay display settings; then device info.
     */
    private void writeTrackFields(DataOutputStream dos) throws IOException {

        switch (DRApp.appVariant) {
            case 4:
                UploadHelper.writeFormField(dos, "s", "DRIVER");
                break;
            case 1:
                UploadHelper.writeFormField(dos, "s", "DRV_PRO");
                break;
            case 6:
                UploadHelper.writeFormField(dos, "s", "FLEETUP");
                break;
            case 7:
                UploadHelper.writeFormField(dos, "s", "SIYATA");
                break;
            case 2:
                UploadHelper.writeFormField(dos, "s", "DRT");
                break;
            case 5:
                UploadHelper.writeFormField(dos, "s", "DR_SOURCENEXT");
                break;
            default:
                UploadHelper.writeFormField(dos, "s", "DRV");
                break;
        }


        // Track fields are written only when the query returns at least one row; with no row, the
        // form simply lacks them.
        final Cursor cursor = database.queryFile(trackId);

        if (cursor != null && cursor.getCount() > 0) {
            UploadHelper.writeFormField(dos, "la", cursor.getString(cursor.getColumnIndex("latSeq")));
            UploadHelper.writeFormField(dos, "lo", cursor.getString(cursor.getColumnIndex("lonSeq")));
            UploadHelper.writeFormField(dos, "sp", cursor.getString(cursor.getColumnIndex("speedSeq")));
            UploadHelper.writeFormField(dos, "el", cursor.getString(cursor.getColumnIndex("elevSeq")));
            if (!isOverlay)
                UploadHelper.writeFormField(dos, "t", cursor.getString(cursor.getColumnIndex("title")));
            if (!isOverlay)
                UploadHelper.writeFormField(dos, "d", cursor.getString(cursor.getColumnIndex("descr")));
        }

        if (cursor != null) {
            cursor.close();
        }

        if (isOverlay) {
            final Locale locale = Locale.getDefault();
            // Locale.toString gives a form such as "en_US".
            UploadHelper.writeFormField(dos, "lang", locale.toString());
            UploadHelper.writeFormField(dos, "date",
                    prefs.getString("date_format", Voyager.dateFormatDefault));
            UploadHelper.writeFormField(dos, "unit",
                    prefs.getString("unit", Voyager.unitDefault));
            UploadHelper.writeFormField(dos, "speed",
                    prefs.getString("video_speed", Voyager.videoSpeedDefault));
            UploadHelper.writeFormField(dos, "time",
                    prefs.getString("video_time", Voyager.videoSpeedDefault));
            UploadHelper.writeFormField(dos, "elev",
                    prefs.getString("video_elev", Voyager.defaultVideoElev));
            UploadHelper.writeFormField(dos, "gps",
                    prefs.getString("video_gps", Voyager.defaultVideoGps));

            final Map<String, String> data = new HashMap<>();
            // The event carries the locale's English display name, such as "English (United
            // States)".
            data.put("locale", locale.getDisplayName(Locale.ENGLISH));
            EventLogger.logEventWithParams("ovrlExport", data);
        }

        UploadHelper.writeDeviceInfo(dos, context);
    }
}
