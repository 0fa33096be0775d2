/*
 * Uploads a file to Google Drive with its resumable upload protocol, sending 512 KiB part files
 * from the local Upload folder through CloudRail's advancedRequest. Part 1 opens a session, and
 * the session URL is saved as the row's uploadId. Each part is then PUT to that URL with a
 * Content-Range derived from its part number. Progress is written after each response, and a
 * failed part rolls progress back to its start. The file is created in the Drive root and moved
 * into the app folder once the server reports it complete.
 */
package app.upload2;

import android.content.ContentValues;
import android.text.TextUtils;

import app.util.AppUtil;

import androidx.documentfile.provider.DocumentFile;

import com.cloudrail.si.services.GoogleDrive;
import com.cloudrail.si.types.AdvancedRequestResponse;
import com.cloudrail.si.types.AdvancedRequestSpecification;
import com.taldevio.lib.DRApp;
import com.taldevio.services.UploadService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class DriveUploader extends BaseUploader {
    private String uploadUrl;
    private GoogleDrive drive;

    public DriveUploader(String serviceName) {
        super(serviceName);
        drive = new GoogleDrive(DRApp.getAppContext(), DRApp.googleClientId, "", DRApp.oauthRedirectUri, "");
    }

    private boolean startResumableUpload(boolean sessionExpired) {
        // The POST carries only the name; size and type go in the X-Upload headers, and the
        // session URL is read back from the Location header.
        AdvancedRequestSpecification request = new AdvancedRequestSpecification("https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable");
        request.disableBaseUrl();
        request.setMethod("POST");
        // Backslashes are escaped before quotes: the name a"b becomes a\"b, while escaping quotes
        // first would then double the new backslash and give a\\"b.
        String json = "{\"name\": \"" + fileName.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        request.setBodyAsString(json);
        Map<String, String> headers = new HashMap<String, String>();
            headers.put("X-Upload-Content-Type", "application/octet-stream");
        headers.put("X-Upload-Content-Length", fileSize + "");
        headers.put("Content-Type", "application/json; charset=UTF-8");
        // Content-Length counts UTF-8 bytes, so a name with non-ASCII characters is given its byte
        // length, not its char count.
        headers.put("Content-Length", json.getBytes(StandardCharsets.UTF_8).length + "");
        request.setHeaders(headers);

        try {
            AdvancedRequestResponse response = drive.advancedRequest(request);

            uploadUrl = (String)response.getHeaders().get("Location");
            if (uploadUrl == null) {
                throw new RuntimeException("no Location header found");
            }
            // The URL is stored as uploadId so a later part, even in a new uploader instance, can
            // reload it through loadRecord.
            database.updateStringField("filesCloud", "id", recordId, "uploadId", uploadUrl);

            return uploadChunk(1, sessionExpired);
        } catch (Exception e) {
            AppUtil.log("cloudUpload exception: " + e.getMessage());
            resultCode = -1;
            e.printStackTrace();
        }
        return false;
    }

    private void moveToFolder() {
        String folder = getRemoteDir();
        // Moves the file from the Drive root, where the session created it, into the folder from
        // getRemoteDir.
        drive.move("/" + fileName, folder + fileName);
    }

    @Override
    public boolean uploadPart(int partNumber) {
        boolean sessionExpired = false;
        if (partNumber == 1) {
            if (!checkPreconditions()) {
                resultCode = -1;
                return false;
            }
            return startResumableUpload(sessionExpired);
        } else {
            // A null URL means this instance did not open the session; the stored URL is reloaded
            // and the part is flagged so onNewSession runs.
            if (uploadUrl == null) {
                ContentValues row = loadRecord(false);
                if (row != null) {
                    uploadUrl = row.getAsString("uploadId");
                }
                sessionExpired = true;
            }
            if (TextUtils.isEmpty(uploadUrl)) {
                AppUtil.log("no upload URL found, trying again...");
                // A new session is opened with part 1, and the parts up to this one follow.
                if (!startResumableUpload(true)) {
                    return false;
                }
                for (int p = 2; p < partNumber; p++) {
                    if (!uploadChunk(p, false)) {
                        return false;
                    }
                }
                return uploadChunk(partNumber, false);

            }
            return uploadChunk(partNumber, sessionExpired);
        }
    }

    @Override
    public String getRemoteDir() {
        // The app folder is created on first use; the trailing slash lets callers append a file
        // name directly.
        String remoteFolder = "/";
        try {
            remoteFolder = "/" + DRApp.appDisplayName;
            if (!drive.exists(remoteFolder)) {
                drive.createFolder(remoteFolder);
            }
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
        remoteFolder += "/";
        return remoteFolder;
    }

    public GoogleDrive getDrive() {
        return drive;
    }

    private boolean uploadChunk(int partNumber, boolean sessionExpired) {
        // Part n starts at (n - 1) * 524288. For a 1,200,000-byte file, part 3 starts at 1,048,576
        // and only 151,424 bytes remain, so Content-Range reads bytes 1048576-1199999/1200000.
        long offset = chunkOffset(partNumber);
        if (sessionExpired) {
            onNewSession();
        }
        AdvancedRequestSpecification request = new AdvancedRequestSpecification(uploadUrl);
        request.disableBaseUrl();
        request.setMethod("PUT");
        long rangeStart = offset;
        long rangeEnd = offset;
        long chunkSize = 524288L;
        // With strict less-than, a chunk ending exactly at fileSize takes the else branch, which
        // gives the same 524288 size.
        if (524288L + offset < fileSize) {
            rangeEnd += 524288L;
        } else {
            chunkSize = fileSize - offset;
            rangeEnd += chunkSize;
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Length", chunkSize + "");
        headers.put("Content-Range", "bytes " + rangeStart + "-" + (rangeEnd - 1) + "/" + fileSize);
        headers.put("Content-Type", "application/octet-stream");
        request.setHeaders(headers);

        // The part file is fileName plus _ plus the part number; if it is missing, getUri throws
        // inside the try and the generic catch handles it.
        DocumentFile partFile = uploadFolder.findFile(fileName + "_" + partNumber);
        InputStream stream = null;
        try {
            stream = DRApp.getAppContext().getContentResolver().openInputStream(partFile.getUri());
            request.setBodyAsStream(stream);

            AdvancedRequestResponse response = drive.advancedRequest(request);
            closeQuietly(stream);

            // Google Drive might not accept the whole chunk at once
            // we have to check, how much it accepted using the "Range" header
            switch(response.getStatus()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    // 200 or 201 means the server holds the whole file, so progress is set to the
                    // full size and the file is moved.
                    saveProgress(fileSize, partNumber);
                    moveToFolder();
                    return true;

                case 308: // 308 RESUME INCOMPLETE
                    String rangeHeader = (String)response.getHeaders().get("Range");
                    if (rangeHeader == null) {
                        AppUtil.log("no range header, restarting upload...");
                        saveProgress(0, 0);
                        resultCode = -3;
                        return false;
                    }
                    try {
                        // Range looks like bytes=0-524287. The number after the dash plus one is
                        // the next byte expected, 524288 here, and it must equal this chunk's end.
                        int dashPos = 1 + rangeHeader.indexOf('-');
                        long nextPos = Long.parseLong(rangeHeader.substring(dashPos)) + 1;
                        if (nextPos != rangeEnd) {
                            // A partial acceptance rolls progress back to this chunk's start and
                            // the previous part count.
                            resultCode = -2;
                            saveProgress(rangeStart, partNumber - 1);
                            return false;
                        }
                        saveProgress(nextPos, partNumber);
                        UploadService.adjustUploadDelay(true);
                        return true;
                    } catch(NumberFormatException e2) {
                        AppUtil.log("error parsing range: " + rangeHeader);
                        saveProgress(rangeStart, partNumber - 1);
                        resultCode = -1;
                        return false;
                    }

                case HttpURLConnection.HTTP_NOT_FOUND:
                    // 404 is handled like a 308 without Range: progress goes back to zero and
                    // resultCode becomes -3.
                    AppUtil.log("session expired, restarting upload...");
                    saveProgress(0, 0);
                    resultCode = -3;
                    return false;

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    AppUtil.log("401 error code");
                    return false;

                default:
                    AppUtil.log("HTTP error code: " + response.getStatus());
                    saveProgress(rangeStart, partNumber - 1);
                    // Other statuses roll this part back and take resultCode from
                    // UploadService.adjustUploadDelay(false); a successful 308 calls it with true
                    // instead.
                    resultCode = UploadService.adjustUploadDelay(false);
                    return false;
            }

        } catch(Exception e) {
            AppUtil.log("uploadChunk exception: " + e.getMessage());
            saveProgress(rangeStart, partNumber - 1);
            resultCode = UploadService.adjustUploadDelay(false);
            e.printStackTrace();
        } finally {
            closeQuietly(stream);
        }
        return false;
    }

    private long chunkOffset(int partNumber) {
        if (partNumber == 1) {
            return 0;
        } else {
            return (partNumber - 1) * 524288L;
        }
    }
}
