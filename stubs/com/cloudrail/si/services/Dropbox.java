// Stand-in for CloudRail's Dropbox service (com.cloudrail.si, the cloud-storage SDK; Dropbox can't be reached
// here), keeping the account on this device (see LocalCloudService). advancedRequest answers Dropbox's upload
// session API as Dropbox does: upload_session/start (with "close") gives {"session_id"}; append_v2 takes the
// bytes at the cursor's offset, which must be the number received so far; finish stores the session's bytes at
// commit.path. A refused request throws with Dropbox's error body as message, e.g.
// {"error":{".tag":"incorrect_offset","correct_offset":N}}, {"error":{".tag":"not_found"}}, {"error":{".tag":"closed"}}.
package com.cloudrail.si.services;

import android.content.Context;

import com.cloudrail.si.types.AdvancedRequestResponse;
import com.cloudrail.si.types.AdvancedRequestSpecification;

import org.json.JSONException;
import org.json.JSONObject;

public class Dropbox extends LocalCloudService {

    public Dropbox(Context context, String clientId, String clientSecret, String redirectUri, String state) {
        super(context, "dropbox");
    }

    public AdvancedRequestResponse advancedRequest(AdvancedRequestSpecification request) {
        signIn();
        String url = request.getUrl();
        try {
            String header = request.getHeaders().get("Dropbox-API-Arg");
            JSONObject arg = new JSONObject(header == null ? "{}" : header);
            synchronized (LOCK) {
                if (url.equals("https://content.dropboxapi.com/2/files/upload_session/start")) {
                    String id = newSession(new JSONObject().put("closed", arg.optBoolean("close")));
                    writeAt(id, 0, request.getBody());
                    return answer(200, null, new JSONObject().put("session_id", id).toString());
                }
                if (url.equals("https://content.dropboxapi.com/2/files/upload_session/append_v2")) {
                    String id = cursorSession(arg);
                    JSONObject meta = readMeta(id);
                    if (meta.getBoolean("closed")) {
                        throw error("closed", 0);
                    }
                    writeAt(id, arg.getJSONObject("cursor").getLong("offset"), request.getBody());
                    writeMeta(id, meta.put("closed", arg.optBoolean("close")));
                    return answer(200, null, "null");
                }
                if (url.equals("https://content.dropboxapi.com/2/files/upload_session/finish")) {
                    String id = cursorSession(arg);
                    long size = writeAt(id, arg.getJSONObject("cursor").getLong("offset"), request.getBody());
                    String path = arg.getJSONObject("commit").getString("path");
                    commit(id, path);
                    return answer(200, null, new JSONObject().put("path_display", path).put("size", size).toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad request to " + url + ": " + e.getMessage());
        }
        throw new IllegalArgumentException("not served by this stand-in: " + url);
    }

    /** The cursor's session, when it exists and the offset is the number of bytes it has received. */
    private String cursorSession(JSONObject arg) throws JSONException {
        JSONObject cursor = arg.getJSONObject("cursor");
        String id = cursor.getString("session_id");
        if (readMeta(id) == null) {
            throw error("not_found", 0);
        }
        if (cursor.getLong("offset") != received(id)) {
            throw error("incorrect_offset", received(id));
        }
        return id;
    }

    private static RuntimeException error(String tag, long correctOffset) throws JSONException {
        JSONObject error = new JSONObject().put(".tag", tag);
        if (tag.equals("incorrect_offset")) {
            error.put("correct_offset", correctOffset);
        }
        return new IllegalStateException(new JSONObject().put("error", error).toString());
    }
}
