// Stand-in for CloudRail's GoogleDrive service (com.cloudrail.si, the cloud-storage SDK; Google Drive can't be
// reached here), keeping the account on this device (see LocalCloudService). advancedRequest answers Drive's
// resumable upload as Drive does: POST .../upload/drive/v3/files?uploadType=resumable with {"name"} and
// X-Upload-Content-Length opens a session and answers its address in the Location header; each PUT there with
// Content-Range "bytes A-B/TOTAL" takes the bytes from A (A may not lie past the bytes received) and answers
// 308 with Range "bytes=0-LAST" while bytes are missing (no Range before the first byte), 200 once all TOTAL
// bytes are there (the file is then stored at "/" + name), 404 for an unknown session.
package com.cloudrail.si.services;

import android.content.Context;

import com.cloudrail.si.types.AdvancedRequestResponse;
import com.cloudrail.si.types.AdvancedRequestSpecification;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GoogleDrive extends LocalCloudService {

    private static final String RESUMABLE = "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable";

    public GoogleDrive(Context context, String clientId, String clientSecret, String redirectUri, String state) {
        super(context, "google_drive");
    }

    public boolean exists(String path) {
        signIn();
        return file(path).exists();
    }

    public void createFolder(String path) {
        signIn();
        if (!file(path).mkdirs()) {
            throw new IllegalArgumentException("can't create folder " + path);
        }
    }

    public void move(String sourcePath, String destinationPath) {
        signIn();
        synchronized (LOCK) {
            File source = file(sourcePath);
            if (!source.exists()) {
                throw new IllegalArgumentException("not found: " + sourcePath);
            }
            if (!source.renameTo(file(destinationPath))) {
                throw new IllegalArgumentException("can't move " + sourcePath + " to " + destinationPath);
            }
        }
    }

    public AdvancedRequestResponse advancedRequest(AdvancedRequestSpecification request) {
        signIn();
        String url = request.getUrl();
        try {
            synchronized (LOCK) {
                if (request.getMethod().equals("POST") && url.equals(RESUMABLE)) {
                    JSONObject meta = new JSONObject()
                            .put("name", new JSONObject(readAll(request.getBody())).getString("name"))
                            .put("total", Long.parseLong(request.getHeaders().get("X-Upload-Content-Length")));
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Location", RESUMABLE + "&upload_id=" + newSession(meta));
                    return answer(200, headers, "");
                }
                if (request.getMethod().equals("PUT") && url.startsWith(RESUMABLE + "&upload_id=")) {
                    String id = url.substring((RESUMABLE + "&upload_id=").length());
                    JSONObject meta = readMeta(id);
                    if (meta == null) {
                        return answer(404, null, "Not Found");
                    }
                    // Content-Range: bytes A-B/TOTAL
                    String range = request.getHeaders().get("Content-Range");
                    long from = Long.parseLong(range.substring(range.indexOf(' ') + 1, range.indexOf('-')));
                    long received = received(id);
                    if (from <= received) {
                        received = writeAt(id, from, request.getBody());
                    }
                    if (received >= meta.getLong("total")) {
                        commit(id, "/" + meta.getString("name"));
                        return answer(200, null, new JSONObject().put("id", id).put("name", meta.getString("name")).toString());
                    }
                    Map<String, String> headers = new HashMap<>();
                    if (received > 0) {
                        headers.put("Range", "bytes=0-" + (received - 1));
                    }
                    return answer(308, headers, "");
                }
            }
        } catch (JSONException | IOException | RuntimeException e) {
            throw new IllegalArgumentException("bad request to " + url + ": " + e.getMessage());
        }
        throw new IllegalArgumentException("not served by this stand-in: " + url);
    }
}
